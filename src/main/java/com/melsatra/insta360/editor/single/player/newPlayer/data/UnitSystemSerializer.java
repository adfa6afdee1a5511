/*
 * Writes UnitSystem values to JSON as ordinal integers and reads integers back by indexing
 * values(), so inserting or reordering constants changes how saved dashboard units load.
 */
package com.melsatra.insta360.editor.single.player.newPlayer.data;

import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UnitSystemSerializer implements JsonSerializer<UnitSystem>, JsonDeserializer<UnitSystem> {


    @Override
    public JsonElement serialize(UnitSystem type, Type type1, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(type.ordinal());
    }

    @Override
    public UnitSystem deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Any index equal to or above the constant count yields null instead of a constant; with
        // two constants, 1 maps to the second and 2 gives null.
        if (jsonElement.getAsInt() < UnitSystem.values().length)
            return UnitSystem.values()[jsonElement.getAsInt()];

        return null;
    }

}
