/*
 * Writes each message at info level to the Android log under the fixed tag.
 */
package com.netease.nimlib.analyze.common.log;

import android.util.Log;

public final class AnalyzeLogger {

    private static final String TAG = "AnalyzeLogger";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
