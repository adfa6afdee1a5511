/*
 * Wraps PlayerOperationHelper's trim editing, replacing unset trim values with the video bounds.
 * Trim start and end change callbacks are forwarded to an optional ITrimListener that can be set
 * at any time. A static formatter turns a duration into an mm:ss label, and a minimum-length check
 * gates trimming. After destroy, the instance must not be used.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

public class TrimHelper {

    private static final long MIN_TIME_FOR_TRIM = 1000L;     // 视频长于1s才开启裁剪功能

    private long mVideoDuration;
    private PlayerOperationHelper mPlayerOperationHelper;
    private ITrimListener mTrimListener;

    public TrimHelper(PlayerOperationHelper playerOperationHelper, long videoDuration) {
        mPlayerOperationHelper = playerOperationHelper;
        // Events that arrive while no ITrimListener is set are dropped.
        mPlayerOperationHelper.setOnTrimChangedListener(new PlayerOperationHelper.IOnTrimChangedListener() {
            @Override
            public void onTrimStartChanged() {
                if (mTrimListener != null) {
                    mTrimListener.onTrimStartChanged();
                }
            }

            @Override
            public void onTrimEndChanged() {
                if (mTrimListener != null) {
                    mTrimListener.onTrimEndChanged();
                }
            }
        });
        mVideoDuration = videoDuration;
    }

    /**
     * Clears the operation helper, so any later call on this instance throws NullPointerException.
     */
    public void destroy() {
        mPlayerOperationHelper.setOnTrimChangedListener(null);
        mPlayerOperationHelper = null;
    }

    public long getTrimStart() {
        // A negative stored start reads as 0. In getTrimEnd, a stored end of 0 or less reads as
        // the duration given to the constructor.
        return mPlayerOperationHelper.getTrimStart() >= 0 ? mPlayerOperationHelper.getTrimStart() : 0;
    }

    public long getTrimEnd() {
        return  mPlayerOperationHelper.getTrimEnd() > 0 ? mPlayerOperationHelper.getTrimEnd() : mVideoDuration;
    }

    public void setTrimStart(long startTime) {
        mPlayerOperationHelper.setTrimStart(startTime);
    }

    public void setTrimEnd(long endTime) {
        mPlayerOperationHelper.setTrimEnd(endTime);
    }

    public boolean isTrimEdited() {
        return mPlayerOperationHelper.isTrimEdited();
    }

    public void abandonTrim() {
        mPlayerOperationHelper.abandonTrim();
    }

    public void saveTrim() {
        mPlayerOperationHelper.saveTrim();
    }

    /**
     * Rounds to the nearest whole second before splitting into minutes and seconds. For example,
     * 59600 ms becomes 60 s and "01:00", and 125400 ms becomes "02:05". Negative input shows
     * "00:00", and minutes above 99 print with more digits.
     */
    public static String formatTrimDurationText(long durationMs) {
        durationMs = durationMs < 0 ? 0 : durationMs;
        float durationSecond = durationMs / 1000f;
        int minute = Math.round(durationSecond) / 60;
        int second = Math.round(durationSecond) % 60;
        return (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second;
    }

    public void setTrimListener(ITrimListener trimListener) {
        mTrimListener = trimListener;
    }

    /**
     * Checks the duration passed in, not the one given to the constructor. The test is strictly
     * greater, so exactly 1000 ms returns false.
     */
    public boolean isTrimEnabled(long videoDuration) {
        return videoDuration > MIN_TIME_FOR_TRIM;
    }

    public interface ITrimListener {
        void onTrimStartChanged();

        void onTrimEndChanged();
    }
}
