/*
 * Restartable one-shot timeout on a Handler, using the main looper when none is given. start posts
 * the timeout runnable after mTimeoutTime ms (1000 by default), recount restarts the wait only
 * while counting, and stop cancels it. The runnable checks the counting flag under the same lock,
 * so a stop that wins the race suppresses the callback. A callback must be set before any timeout
 * fires, because it is called without a null check.
 */
package com.melsatra.insta360.frameworks.util;

import android.os.Handler;
import android.os.Looper;

public class TimeoutHelper {
    public interface ITimeoutCallback {
        void onTimeout();
    }

    private Handler mCountTimeoutHandler;
    private long mTimeoutTime;
    private ITimeoutCallback mTimeoutCallback;

    private boolean mIsCounting;
    private boolean mIsTimeout;

    public TimeoutHelper(Handler countTimeoutHandler) {
        mCountTimeoutHandler = countTimeoutHandler != null ? countTimeoutHandler : new Handler(Looper.getMainLooper());
        mTimeoutTime = 1000;
        mTimeoutCallback = null;
        mIsCounting = false;
        mIsTimeout = false;
    }

    public void startCountTimeout() {
        synchronized (TimeoutHelper.this) {
            // Removing first keeps a single pending post when start is called repeatedly.
            mCountTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mCountTimeoutHandler.postDelayed(mTimeoutRunnable, mTimeoutTime);
            mIsCounting = true;
            mIsTimeout = false;
        }
    }

    public void recountTimeout() {
        synchronized (TimeoutHelper.this) {
            if (mIsCounting) {
                mCountTimeoutHandler.removeCallbacks(mTimeoutRunnable);
                mCountTimeoutHandler.postDelayed(mTimeoutRunnable, mTimeoutTime);
            }
        }
    }

    public void stopCountTimeout() {
        synchronized (TimeoutHelper.this) {
            mIsCounting = false;
            mCountTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        }
    }

    public void setTimeoutTime(long timeoutTime) {
        // Applies only to the next start or recount; a delay already posted is not changed.
        mTimeoutTime = timeoutTime;
    }

    public void setTimeoutCallback(ITimeoutCallback timeoutCallback) {
        mTimeoutCallback = timeoutCallback;
    }

    public boolean hasTimeout() {
        return mIsTimeout;
    }

    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            boolean needRun = false;
            synchronized (TimeoutHelper.this) {
                // Rechecked under the lock in case stop ran after this runnable had already been
                // dequeued.
                needRun = mIsCounting;
                if (mIsCounting) {
                    mIsCounting = false;
                    mIsTimeout = true;
                }
            }
            if (needRun) {
                // Called after the lock is released, so the callback does not block other threads'
                // start or stop calls.
                mTimeoutCallback.onTimeout();
            }
        }
    };
}
