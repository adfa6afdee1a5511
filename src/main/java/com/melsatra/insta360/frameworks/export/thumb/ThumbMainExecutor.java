/*
 * One shared instance runs work on the Android main thread by posting it to a Handler bound to the
 * main looper.
 */
package com.melsatra.insta360.frameworks.export.thumb;

import android.os.Handler;
import android.os.Looper;

public class ThumbMainExecutor {

    private static final ThumbMainExecutor mInstance = new ThumbMainExecutor();
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ThumbMainExecutor() {

    }

    public static ThumbMainExecutor getInstance() {
        return mInstance;
    }

    public void execute(Runnable runnable) {
        // Posting only queues the runnable, so it runs later even when called from the main
        // thread.
        mMainHandler.post(runnable);
    }


}
