package com.calmevel.haidongnbaspace.network.koalahttp;

import com.calmevel.haidongnbaspace.network.response.model.ConversationMessage;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * Gson with transient fields left out. A message's conversation is not written, since the
 * conversation's top_message points back at the message.
 */
public class KoalaGson {

    private static final Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaringClass() == ConversationMessage.class && f.getName().equals("conversation");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /**
     * Returns null for null, empty or malformed JSON.
     */
    public static <T> T fromJson(Class<T> cls, String json) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static String toJson(Object o) {
        return gson.toJson(o);
    }
}
