/*
 * Reads and writes FayeExtension as JSON with LoganSquare over Jackson's streaming API. It handles
 * access_token and version itself and passes every other field to the mapper for Extension. parse
 * walks one JSON object and hands each field to parseField, and serialize writes the two fields
 * and then the parent's fields into the same object.
 */
package com.calmevel.haidongnbaspace.network.im;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import org.mariotaku.okfaye.Extension;

public final class FayeExtension$$JsonObjectMapper extends JsonMapper<FayeExtension> {
  private static final JsonMapper<Extension> parentObjectMapper = LoganSquare.mapperFor(Extension.class);

  @Override
  public FayeExtension parse(JsonParser jsonParser) throws IOException {
    FayeExtension instance = new FayeExtension();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as an array or a bare string, is skipped whole and
    // yields null instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value that parseField left unread, so the next nextToken lands on the
      // following field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(FayeExtension instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("access_token".equals(fieldName)) {
      instance.accessToken = jsonParser.getValueAsString(null);
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.getValueAsString(null);
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(FayeExtension object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.accessToken != null) {
      jsonGenerator.writeStringField("access_token", object.accessToken);
    }
    if (object.version != null) {
      jsonGenerator.writeStringField("version", object.version);
    }
    // Passing false lets the parent write its fields inside the object opened here; e.g. token "t"
    // and version "v1" give {"access_token":"t","version":"v1", then the parent's fields}.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
