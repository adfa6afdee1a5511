/*
 * Supplies a "local" key-value pair whose value is the country from the application's fetched
 * location result, or "UnKnown" while no result is stored.
 */
package com.melsatra.insta360go.utils;

import com.melsatra.insta360go.app.GoApplication;

import java.util.AbstractMap;
import java.util.Map;

public class GoUmengUtils {

    private static final String KEY_LOCAL = "local";

    /**
     * local
     */
    public static Map.Entry<String, String> getLocal() {
        return new AbstractMap.SimpleEntry<>(KEY_LOCAL, GoApplication.getInstance().mFetchLocationResultData != null
                ? GoApplication.getInstance().mFetchLocationResultData.country : "UnKnown");
    }

}
