/* Stand-in for the Kakao SDK's log helper: writes to logcat. */
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {

    public static int e(String msg) {
        return Log.e("Kakao", msg);
    }
}
