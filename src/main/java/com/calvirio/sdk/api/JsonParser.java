package com.calvirio.sdk.api;

import com.calvirio.sdk.utils.Logger;
import com.calvirio.sdk.utils.Utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Turns a server reply into model objects. Only fields marked @Expose are read. An empty or
 * unparsable reply gives null.
 */
public class JsonParser {
    private Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public Object parseObjecta(String json, Type type) {
        if (Utility.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.e("JsonParser", "parse error: " + e.getMessage());
            return null;
        }
    }
}
