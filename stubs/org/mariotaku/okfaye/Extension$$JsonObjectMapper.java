/*
 * Stand-in for okfaye's generated LoganSquare mapper of Extension, which subclass mappers such as
 * FayeExtension's call for the fields they don't know: Extension has none, so it ignores them and
 * writes nothing.
 */
package org.mariotaku.okfaye;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class Extension$$JsonObjectMapper extends JsonMapper<Extension> {

    @Override
    public Extension parse(JsonParser jsonParser) throws IOException {
        jsonParser.skipChildren();
        return new Extension();
    }

    @Override
    public void parseField(Extension instance, String fieldName, JsonParser jsonParser) throws IOException {
        jsonParser.skipChildren();
    }

    @Override
    public void serialize(Extension object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
            jsonGenerator.writeEndObject();
        }
    }
}
