/*
 * Converts enum values to and from JSON strings by their constant name; one adapter instance
 * serves a single enum class.
 */
package com.melsatra.insta360go.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson enum type serializer
 */
public class GsonEnumTypeAdapter<E extends Enum<E>> implements JsonSerializer<E>, JsonDeserializer<E> {

    /**
     * Needed because erased generics give no other way to call Enum.valueOf for E.
     */
    private Class<E> mEnumClass;

    public GsonEnumTypeAdapter(Class<E> enumClass) {
        mEnumClass = enumClass;
    }


    /**
     * The string must match a constant name exactly; an unknown name yields null instead of
     * failing the parse, but only IllegalArgumentException is caught here.
     */
    @Override
    public E deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            String name = json.getAsString();
            return Enum.valueOf(mEnumClass, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public JsonElement serialize(E src, Type typeOfSrc, JsonSerializationContext context) {
        // A null enum value produces no JSON element rather than a string.
        if (src == null) {
            return null;
        }
        return new JsonPrimitive(src.name());
    }
}
