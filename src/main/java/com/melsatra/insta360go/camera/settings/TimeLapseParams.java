/*
 * Value object bundling timelapse duration, exposure interval and acceleration, with equality and
 * hashing based only on duration and interval.
 */
package com.melsatra.insta360go.camera.settings;

public class TimeLapseParams {

    /**
     * 持续拍摄时长，单位：秒
     */
    public int mDurationInS;
    /**
     * 曝光间隔，单位：毫秒
     */
    public int mIntervalInMs;
    /**
     * 加速频率
     */
    public int mAccelerateFequency;

    public TimeLapseParams(int durationInS, int intervalInMs, int accelerate_feq) {
        mDurationInS = durationInS;
        mIntervalInMs = intervalInMs;
        mAccelerateFequency = accelerate_feq;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (!(obj instanceof TimeLapseParams)) {
            return false;
        } else {
            TimeLapseParams targetObj = (TimeLapseParams) obj;
            // mAccelerateFequency takes no part, so (60, 500, 2) equals (60, 500, 4).
            return mDurationInS == targetObj.mDurationInS && mIntervalInMs == targetObj.mIntervalInMs;
        }
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields as equals so equal objects share a hash; for 60 s and 500 ms
        // it gives 31*60+500 = 2360.
        return 31 * mDurationInS + mIntervalInMs;
    }

    @Override
    public String toString() {
        return "mDurationInS: " + mDurationInS + ", mIntervalInMs: " + mIntervalInMs;
    }
}
