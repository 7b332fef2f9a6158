/*
 * Every JSON conversion here goes through one static Gson, so all callers share its default
 * settings. Parse errors are caught and turned into null, which means callers must check the
 * result for null rather than catch exceptions.
 */
package com.mimelor.sdk.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;

/**
 * One shared Gson for all JSON in and out. Text that fails to parse gives null.
 */
public class Convert {

    private static final Gson GSON = new Gson();

    /**
     * Passes through the Type overload, so both entry points share the same catch.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Reads one value from the reader's current position; the reader is left open here.
     */
    public static <T> T fromJson(JsonReader reader, Type type) {
        try {
            return GSON.fromJson(reader, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }

    public static String toJson(Object src, Type type) {
        return GSON.toJson(src, type);
    }
}
