/*
 * Converts PlayerSaveData to and from JSON with Gson, using PlayerSaveDataSerializer for that
 * type. Failures are logged and returned as null instead of being thrown.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveDataSerializer;
import com.melsatra.insta360.frameworks.log.Logger;
import com.google.gson.GsonBuilder;

public class RecordConvertUtils {

    private static final Logger sLogger = Logger.getLogger("RecordUtils");

    /**
     * Logs the full JSON at info level on each call.
     */
    public static String playerSaveData2String(PlayerSaveData data) {
        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(PlayerSaveData.class, new PlayerSaveDataSerializer());
            String recordJson = gsonBuilder.create().toJson(data);
            sLogger.fi("[playerSaveData2String]: " + recordJson);
            return recordJson;
        } catch (Exception e) {
            sLogger.fe("playerSaveData2String fail!!!");
            sLogger.fe(e.getMessage());
            return null;
        }
    }

    /**
     * Null or empty input gives null. With usePreviousMethod, the string is first Base64-decoded
     * and gunzipped before parsing. new String uses the platform default charset, which on Android
     * is UTF-8.
     */
    public static PlayerSaveData string2PlayerSaveData(String string, boolean usePreviousMethod) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }

        try {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(PlayerSaveData.class, new PlayerSaveDataSerializer());
            return gsonBuilder.create().fromJson(usePreviousMethod ? new String(GZipUtils.decompress(Base64.decode(string, Base64.DEFAULT))) : string, PlayerSaveData.class);
        } catch (Exception e) {
            sLogger.fe("string2PlayerSaveData fail!!!");
            sLogger.fe(e.getMessage());
            return null;
        }
    }
}
