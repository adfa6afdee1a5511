/* Stand-in for Crashlytics (crash reporting): log lines go to logcat, exceptions to logcat with their stack trace. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final Crashlytics INSTANCE = new Crashlytics();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "non-fatal", throwable);
    }
}
