/* Stand-in for the render SDK's cut-scene JSON reader. */
package com.melsatra.arvbmg.render.lottie.utils;

import com.melsatra.arvbmg.render.lottie.data.CompositionData;

import org.json.JSONException;
import org.json.JSONObject;

public class CutSceneJsonUtils {
    /** The parsed scene, or null when json is not a JSON object. */
    public static CompositionData parseCutSceneJson(String json) {
        try {
            return json == null ? null : new CompositionData(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }
}
