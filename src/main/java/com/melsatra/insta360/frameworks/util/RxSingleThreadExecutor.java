/*
 * Runs each submitted Runnable in order on this HandlerThread's looper. The thread must be started
 * before execute is called.
 */
package com.melsatra.insta360.frameworks.util;

import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

public class RxSingleThreadExecutor extends HandlerThread implements Executor {

    private volatile Handler mHandler;

    public RxSingleThreadExecutor(String name) {
        super(name);
    }

    @Override
    protected void onLooperPrepared() {
        // Created on the thread itself, so it binds to this thread's looper.
        mHandler = new Handler();
        super.onLooperPrepared();
    }

    @Override
    public void execute(@NonNull Runnable command) {
        // If execute runs before onLooperPrepared, the handler is built from getLooper, which
        // waits for the looper.
        Handler handler = mHandler;
        if (handler == null) {
            handler = new Handler(getLooper());
            mHandler = handler;
        }
        handler.post(command);
    }
}
