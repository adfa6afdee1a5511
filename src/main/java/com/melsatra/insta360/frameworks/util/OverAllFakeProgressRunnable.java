/*
 * Produces a smoothed progress percentage that trails a real progress fraction set from outside.
 * Each run nudges the fake value toward the real one and sends it in a MSG_UPDATE_PROGRESS
 * message. It then reposts itself after a delay derived from the time since the previous run. The
 * real, fake and last-real values and the last update time are shared between run and the delay
 * calculation. The repost chain continues until the handler's callbacks are removed.
 */
package com.melsatra.insta360.frameworks.util;

import android.os.Handler;
import android.os.Message;

/**
 * A overall fake progress bar which is used to
 * smoothly update progress bar
 * When it needs, simply call {@link #setRealProgress(float)} to
 * set the real progress and post this runnable by a handler
 */
public class OverAllFakeProgressRunnable implements Runnable {

    /**
     * The message's obj carries the percentage as a Float.
     */
    public static final int MSG_UPDATE_PROGRESS = 0xFF01;

    /**
     * This is a percentage cap, so the displayed value never reaches 100.
     */
    private static final float MAX_FAKE_PROGRESS = 99.9f;

    private Handler mHandler;
    private float mRealProgress = 0;
    private float mFakeProgress = 0;
    private float mLastTrueProgress = 0;
    private long mLastFakeProgressUpdateTime = System.currentTimeMillis();

    public OverAllFakeProgressRunnable(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        // The delay is computed from the values before this step's advance.
        float time = calculateWaitingTimeWithFakeProgress(mFakeProgress, mRealProgress);
        // When fake has caught up, it creeps by 0.001. Otherwise it closes a quarter of the gap,
        // capped at 0.09. For real 0.5 and fake 0.1, a quarter is 0.1, so it adds 0.09; for real
        // 0.5 and fake 0.46, it adds 0.01.
        if (mFakeProgress >= mRealProgress) {
            mFakeProgress += 0.001;
        } else {
            float fakeProgress = (float) ((mRealProgress - mFakeProgress) / 4.0);
            if (fakeProgress > 0.09) {
                mFakeProgress += 0.09;
            } else {
                mFakeProgress += fakeProgress;
            }
        }

        // Turns the fraction into a percentage with one decimal: 0.4567 becomes 456.7, rounds to
        // 457, then 45.7. The negated test also clamps NaN.
        float value = Math.round(mFakeProgress * 100 * 10) / 10.0f;
        if (!(value <= MAX_FAKE_PROGRESS)) {
            value = MAX_FAKE_PROGRESS;
        }

        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.obj = value;
            msg.what = MSG_UPDATE_PROGRESS;
            mHandler.sendMessage(msg);
            mHandler.postDelayed(this, ((long) (time * 1000)));
        }
    }

    /**
     * Returns the next delay in seconds from the elapsed time since the previous call. If real is
     * at or ahead of fake, the delay is 0.6 times the elapsed time, at least 0.25. If real lags,
     * it uses 1.02 when real did not rise, 1.01 when it rose by up to 1 point, else 0.6, capped at
     * 100. For example, 2 s elapsed with no rise gives 2.04.
     */
    private float calculateWaitingTimeWithFakeProgress(float fakeProgress, float realProgress) {
        final long curTime = System.currentTimeMillis();
        float time = (curTime - mLastFakeProgressUpdateTime) / 1000.0f;
        float result;
        if (realProgress >= fakeProgress) {
            result = (float) (time * 0.6);
            if (result <= 0.25) {
                result = 0.25f;
            }
        } else {
            float progressIncrease = (realProgress - mLastTrueProgress) * 100;
            double multiple;
            if (progressIncrease <= 0) {
                multiple = 1.02;
            } else if (progressIncrease <= 1) {
                multiple = 1.01;
            } else {
                multiple = 0.6;
            }
            result = (float) (time * multiple);
            if (result > 100) {
                result = 100;
            }
        }
        // Both values are updated on every call, so the next call measures rise and elapsed time
        // from here.
        mLastTrueProgress = realProgress;
        mLastFakeProgressUpdateTime = curTime;
        return result;
    }

    public void setRealProgress(float progress) {
        mRealProgress = progress;
    }

}
