/*
 * Converts PlayerSaveData to and from Gson JSON trees, and registers the same ordinal-based
 * adapters for Record.Type and UnitSystem on both paths. Writing hands the whole object to a fresh
 * Gson that lacks this adapter, so fields map by name. Reading first checks mVersion and rewrites
 * the raw tree for old formats: record point angles and distances for version 4 and below, and the
 * floating-text list below version 6. It then maps the patched tree the same way, so a version 4
 * file receives both rewrites.
 */
package com.melsatra.insta360.editor.single.player.newPlayer.data;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.util.FovDistanceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PlayerSaveDataSerializer implements JsonSerializer<PlayerSaveData>,
        JsonDeserializer<PlayerSaveData> {

    private static Logger sLogger = Logger.getLogger(PlayerSaveDataSerializer.class);

    @Override
    public JsonElement serialize(PlayerSaveData data, Type type,
                                 JsonSerializationContext context) {
        // A new builder without PlayerSaveDataSerializer lets toJsonTree map fields by reflection
        // instead of calling back into this method.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Record.Type.class, new RecordSerializer());
        builder.registerTypeAdapter(UnitSystem.class, new UnitSystemSerializer());
        Gson gson = builder.create();
        return gson.toJsonTree(data);
    }

    @Override
    public PlayerSaveData deserialize(JsonElement json, Type type,
                                      JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        // 若需要，转换版本4及以下的playerSaveData
        JsonElement version = object.get("mVersion");
        // Runs before object mapping so that Gson binds the converted units rather than the stored
        // ones.
        if (version.getAsInt() <= 4) {
            sLogger.d("deserialize a version <= 4 PlayerSaveData");
            JsonElement jsonElement = object.get("mRecordList");
            // Elements of unexpected shape at any level of this walk are skipped rather than
            // rejected, and the remaining elements are still converted.
            if (jsonElement.isJsonArray()) {
                JsonArray recordArray = jsonElement.getAsJsonArray();
                for (int i = 0; i < recordArray.size(); i++) {
                    JsonElement element = recordArray.get(i);
                    if (element.isJsonObject()) {
                        JsonElement member = ((JsonObject) element).get("mPointList");
                        if (member.isJsonArray()) {
                            JsonArray pointsArray = member.getAsJsonArray();
                            for (int j = 0; j < pointsArray.size(); j++) {
                                JsonElement point = pointsArray.get(j);
                                if (point.isJsonObject()) {
                                    JsonObject object_state = (JsonObject) point;
                                    // 角度: 从deg转为rad
                                    float deg = object_state.get("fov").getAsFloat();
                                    // The stored angle is in degrees; for example 90 becomes about
                                    // 1.5708 radians.
                                    float rad = (float) Math.toRadians(deg);
                                    object_state.remove("fov");
                                    object_state.addProperty("fov", rad);
                                    // 距离: 从Rajawali距离转为Bmg距离
                                    float rajawaliDistance = object_state.get("distance").getAsFloat();
                                    // The converted distance replaces the old distance key, in the
                                    // same way as the fov value above.
                                    float bgmDistance = FovDistanceUtils.convertRajawaliDistanceToBmgDistance(rajawaliDistance);
                                    object_state.remove("distance");
                                    object_state.addProperty("distance", bgmDistance);
                                    sLogger.d("convert StatePoint, fov: " + deg + " to " + rad + ", distance: " + rajawaliDistance + " to " + bgmDistance);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (version.getAsInt() < 6) {
            sLogger.d("deserialize a version < 6 PlayerSaveData");
            // JsonObject.add replaces any existing value, so data older than version 6 always
            // loads with no floating text.
            object.add("mFloatTextDataList", new JsonArray());
        }

        // Built the same way as in serialize so that enum ordinals read back under the same
        // mapping they were written with.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Record.Type.class, new RecordSerializer());
        builder.registerTypeAdapter(UnitSystem.class, new UnitSystemSerializer());
        Gson gson = builder.create();
        return gson.fromJson(object, PlayerSaveData.class);
    }
}
