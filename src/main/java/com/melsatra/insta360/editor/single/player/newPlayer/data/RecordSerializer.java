/*
 * Stores Record.Type values in JSON as their ordinal integers and maps those integers back to
 * constants. Saved data therefore depends on the enum's declaration order.
 */
package com.melsatra.insta360.editor.single.player.newPlayer.data;

import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class RecordSerializer implements JsonSerializer<Record.Type>, JsonDeserializer<Record.Type> {


    @Override
    public JsonElement serialize(Record.Type type, Type type1, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(type.ordinal());
    }

    @Override
    public Record.Type deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // An index at or past the constant count gives null; with three constants, 2 maps to the
        // third and 3 gives null.
        if (jsonElement.getAsInt() < Record.Type.values().length)
            return Record.Type.values()[jsonElement.getAsInt()];
        return null;
    }

}
