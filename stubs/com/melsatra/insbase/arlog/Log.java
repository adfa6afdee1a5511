/* Stand-in for the vendor base library's logger: writes to android.util.Log. */
package com.melsatra.insbase.arlog;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
