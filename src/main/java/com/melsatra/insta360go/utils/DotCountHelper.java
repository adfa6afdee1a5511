/*
 * Drives a repeating dot counter on the main thread. startCount subscribes an RxJava interval.
 * Each tick advances mCurCount, wraps it from past mMaxCount back to mMinCount, and reports the
 * value to the callback. stopCount disposes the subscription. The bounds and the callback are read
 * on every tick, but the interval is fixed when counting starts.
 */
package com.melsatra.insta360go.utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class DotCountHelper {

    private Disposable mDotCountSubscription;   // 计数任务RxJava
    private int mMaxCount = 3;                  // 最大计数
    private int mMinCount = 0;                  // 最小计数
    private int mCountInterval = 750;           // 计数间隔
    private int mCurCount = 0;                  // 当前第几个点
    private ICountCallback mCountCallback;

    /**
     * 开始循环计数
     */
    public void startCount() {
        // A running subscription is kept, so a second start neither restarts the counter nor picks
        // up a new interval.
        if (isCounting()) {
            return;
        }
        // 启动计数任务
        mDotCountSubscription = Observable.interval(mCountInterval, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((proce) -> {
                    // With the default bounds 0 to 3, the values go 1, 2, 3, 0, 1 and so on. The
                    // first tick arrives after one interval, not immediately.
                    mCurCount++;
                    if (mCurCount > mMaxCount) {
                        mCurCount = mMinCount;
                    }
                    if (mCountCallback != null) {
                        mCountCallback.onCount(mCurCount);
                    }
                });
    }

    /**
     * 结束计数
     */
    public void stopCount() {
        if (isCounting()) {
            mDotCountSubscription.dispose();
            // mCurCount is not reset here, so a later startCount continues from the last value.
            mDotCountSubscription = null;
        }
    }

    public int getCurCount() {
        return mCurCount;
    }

    /**
     * 是否在计数中
     */
    public boolean isCounting() {
        // A null subscription and a disposed one both mean counting has stopped.
        if (mDotCountSubscription != null && !mDotCountSubscription.isDisposed()) {
            return true;
        }
        return false;
    }

    /*
     * Get/Set
    **/
    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public void setMinCount(int minCount) {
        mMinCount = minCount;
    }

    public void setCountInterval(int countInterval) {
        mCountInterval = countInterval;
    }

    public void setCountCallback(ICountCallback countCallback) {
        mCountCallback = countCallback;
    }

    /*
     * Interface
    **/
    public interface ICountCallback {

        void onCount(int curCount);
    }
}
