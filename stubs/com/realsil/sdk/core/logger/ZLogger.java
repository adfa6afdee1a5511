/* Stand-in for the Realtek SDK's logger: writes to the Android log under the tag ZLogger. */
package com.realsil.sdk.core.logger;

import android.util.Log;

public class ZLogger {
    private static final String TAG = "ZLogger";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }
}
