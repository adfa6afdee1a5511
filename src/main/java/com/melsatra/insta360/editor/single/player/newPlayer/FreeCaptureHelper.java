/*
 * Drives the viewfinder and smart-track capture modes during playback. It records camera
 * transforms through PlayerOperationHelper and ends each session before it runs into the next
 * existing record or the trim end. A start call sets mLimitPosition from the first record starting
 * at or after the start time, or from the trim end, minus NEAR_TRIM_END. onProgressChanged and
 * onCompletion stop the active session at that limit and notify the listener. Viewfinder zoom is
 * kept as a 0–1 controller value that maps linearly onto the view mode's fov and distance ranges.
 * The top third of that range switches to a little-star state that interpolates pitch.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import androidx.annotation.NonNull;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.ui.player.params.Record;

import java.util.List;

public class FreeCaptureHelper {

    /**
     * Margin subtracted from the next record's start or the trim end when computing
     * mLimitPosition. It is also the window before trim end used by
     * isViewFinderAndSmartTrackEnabled.
     */
    private final static long NEAR_TRIM_END = 100;
    private final static int AUTO_STOP_LIMIT = 100;
    /**
     * The 0–1 controller value is scaled by FREE_CAPTURE_SEEK_BAR_ALL; scaled values at or above
     * FREE_CAPTURE_SEEK_BAR_DIVIDE form the little-star part.
     */
    public static final float FREE_CAPTURE_SEEK_BAR_ALL = 3f;
    public static final float FREE_CAPTURE_SEEK_BAR_DIVIDE = 2f;

    /**
     * When both flags are set, onCompletion and onProgressChanged handle only the viewfinder.
     */
    private boolean mIsViewFindering = false;
    private boolean mIsSmartTracking = false;

    /**
     * Little-star interpolation state: the first values are the start of the current sweep and the
     * target values its end. mLastPercent detects the controller moving back.
     */
    private double mCurrentPitch;
    private double mFirstPitch;

    private double mCurrentRoll;
    private double mFirstRoll;

    private double mTargetPitch;
    private double mTargetRoll;

    private double mFirstPercent;
    private double mLastPercent;

    /**
     * End position of the active session; both stop methods reset it to 0.
     */
    private long mLimitPosition = 0;
    private boolean mIsLittleStarMode = false;

    /**
     * Used as the trim end when the helper reports no positive trim end.
     */
    private long mVideoDuration;

    private PlayerOperationHelper mPlayerOperationHelper;

    private IFreeCaptureListener mFreeCaptureListener;

    public interface IFreeCaptureListener {
        // viewfinder
        void onViewFinderEnd();
        void onViewFinderFovDistanceChanged(float mFovValue, float mDistanceValue);
        void onViewFinderStatus(boolean mIsViewFindering, double mCurrentPitch);
        void onViewFinderControllerValueChanged(float fov_distance);
        // smartTrack
        void onSmartTrackEnd();
    }

    public FreeCaptureHelper(PlayerOperationHelper playerOperationHelper, long duration) {
        mPlayerOperationHelper = playerOperationHelper;
        mVideoDuration = duration;
    }

    public void destroy() {
        mPlayerOperationHelper = null;
        mFreeCaptureListener = null;
    }

    /**
     * Reaching the end of playback stops the active session at mLimitPosition, not at the actual
     * end position, so the recorded end equals the limit set at start.
     */
    public void onCompletion(Transform transform) {
        if (mIsViewFindering) {
            stopViewFinder(mLimitPosition, transform);
            if (mFreeCaptureListener != null) {
                mFreeCaptureListener.onViewFinderEnd();
            }
        } else if (mIsSmartTracking) {
            stopSmartTrack(mLimitPosition, transform);
            if (mFreeCaptureListener != null) {
                mFreeCaptureListener.onSmartTrackEnd();
            }
        }
    }

    public void onProgressChanged(long currentPosition, @NonNull Transform transform) {
        if (mIsViewFindering) {
            // Once playback reaches the limit the session ends there. Before that, each progress
            // tick adds one viewfinder sample with the current transform.
            if (currentPosition >= mLimitPosition) {
                stopViewFinder(mLimitPosition, transform);
                if (mFreeCaptureListener != null) mFreeCaptureListener.onViewFinderEnd();
            } else {
                mPlayerOperationHelper.recordViewFinder(currentPosition, transform.getFov(), transform.getDistance(), transform.getPitch(), transform.getYaw(), 0);
            }
        } else if (mIsSmartTracking) {
            // Smart track only checks the limit here; its samples come from onTrackSuccess.
            if (currentPosition >= mLimitPosition) {
                stopSmartTrack(mLimitPosition, transform);
                if (mFreeCaptureListener != null) mFreeCaptureListener.onSmartTrackEnd();
            }
        }
    }

    /**
     * Maps a fov/distance pair back to the controller value, updates the little-star state and
     * echoes the value to the listener. Calls are ignored outside the viewfinder.
     */
    public void onFovDistanceChanged(float fov, float distance, double mPitch) {
        if (mIsViewFindering) {
            float fov_distance = getViewFinderControllerValueByFovDistance(fov, distance);
            updateViewFinderStatus(fov_distance, mPitch, 0);
            if (mFreeCaptureListener != null) {
                mFreeCaptureListener.onViewFinderControllerValueChanged(fov_distance);
            }
        }
    }

    /**
     * Works the opposite way to onFovDistanceChanged: clamps the controller value to 0–1 (1.2
     * becomes 1), then derives fov and distance from it for the listener.
     */
    public void onControllerValueChanged(float fov_distance, double mPitch) {
        if (mIsViewFindering) {
            fov_distance = Math.max(0, Math.min(fov_distance, 1));
            updateViewFinderStatus(fov_distance, mPitch, 0);
            float fov = getViewFinderFovByControllerValue(fov_distance);
            float distance = getViewFinderDistanceByControllerValue(fov_distance);
            if (mFreeCaptureListener != null) {
                mFreeCaptureListener.onViewFinderFovDistanceChanged(fov, distance);
            }
        }
    }

    /**
     * True once currentPosition is within NEAR_TRIM_END of the trim end or beyond it; with a trim
     * end of 5000 it is true from 4900 on.
     */
    public boolean isViewFinderAndSmartTrackEnabled(long currentPosition) {
        long trimEnd = getTrimEndInSrc();
        return currentPosition >= trimEnd - NEAR_TRIM_END;
    }

    public void deleteRecord(int recordId) {
        Record record = getRecordById(recordId);
        if (null != record) {
            mPlayerOperationHelper.removeRecord(record);
        }
    }

    /**
     * Linear search that returns the first record with the id, or null when nothing matches or the
     * list is null.
     */
    private Record getRecordById(int recordId) {
        List<Record> dataList = mPlayerOperationHelper.getRecordList();
        if (null == dataList) {
            return null;
        }
        for (int i = 0; i < dataList.size(); i++) {
            Record data = dataList.get(i);
            if (data.getId() == recordId) {
                return data;
            }
        }
        return null;
    }

    /**
     * smart track
     */
    public void startSmartTrack(long startTime, int[] faceId, String uid, @NonNull Transform transform) {
        mIsSmartTracking = true;
        // The session may run only up to NEAR_TRIM_END before the next record starting at or after
        // startTime, or before the trim end if no such record exists.
        mLimitPosition = findLastRecordStartTime(startTime) - NEAR_TRIM_END;
        mPlayerOperationHelper.startSmartTrack(startTime, faceId, uid, mPlayerOperationHelper.getViewMode().getDefaultFov(),
                mPlayerOperationHelper.getViewMode().getDefaultDistance(), transform.getPitch(), transform.getYaw(), 0);
    }

    public void stopSmartTrack(long endTime, @NonNull Transform transform) {
        mIsSmartTracking = false;
        mPlayerOperationHelper.stopSmartTrack(endTime, mPlayerOperationHelper.getViewMode().getDefaultFov(),
                mPlayerOperationHelper.getViewMode().getDefaultDistance(), transform.getPitch(), transform.getYaw(), 0);
        mLimitPosition = 0;
    }

    /**
     * Each successful track adds one sample at the view mode's default fov and distance, with the
     * transform's pitch and yaw.
     */
    public void onTrackSuccess(long currentPosition, int faceId, Transform transform) {
        mPlayerOperationHelper.recordSmartTrack(currentPosition, mPlayerOperationHelper.getViewMode().getDefaultFov(),
                mPlayerOperationHelper.getViewMode().getDefaultDistance(), transform.getPitch(), transform.getYaw(), 0, false);
    }

    public void onTrackFail(long currentPosition, Transform transform) {
        // A failed track ends the session at the failure position without calling onSmartTrackEnd.
        stopSmartTrack(currentPosition, transform);
    }

    /**
     * viewfinder
     */
    public boolean startViewFinder(long startTime, int[] faceId, @NonNull Transform transform) {
        mLimitPosition = findLastRecordStartTime(startTime) - NEAR_TRIM_END;
        mPlayerOperationHelper.startViewFinder(startTime, faceId, transform.getFov(), transform.getDistance(), transform.getPitch(), transform.getYaw(), 0);
        // The helper's viewfinder is started either way, but the session is flagged active only
        // when startTime is before the limit. Starting at 4950 with trim end 5000 gives limit
        // 4900, so false is returned.
        mIsViewFindering = startTime < mLimitPosition;
        return mIsViewFindering;
    }

    public void stopViewFinder(long endTime, @NonNull Transform transform) {
        mIsViewFindering = false;
        mPlayerOperationHelper.stopViewFinder(endTime, transform.getFov(), transform.getDistance(), transform.getPitch(), transform.getYaw(), 0);
        mLimitPosition = 0;
    }

    /**
     * The controller value is scaled by 3. Below 2 the view is in normal mode; from 2 upward the
     * remainder, capped at 0.999, is little-star progress. So 0.8 gives 2.4 and progress about
     * 0.4, and 1.0 gives 0.999.
     */
    private void updateViewFinderStatus(float fov_distance, double mPitch, double mYaw) {
        boolean isLittleStarMode = false;
        double percent = FREE_CAPTURE_SEEK_BAR_ALL * fov_distance;
        if (percent >= FREE_CAPTURE_SEEK_BAR_DIVIDE) {
            isLittleStarMode = true;
            percent = percent - FREE_CAPTURE_SEEK_BAR_DIVIDE;
            if (percent >= 1) {
                percent = 0.999f;
            }
        }
        // Entering little-star mode takes the current pitch and yaw as the sweep start. It aims
        // pitch at plus or minus 89 degrees, following the sign of the current pitch, and roll at
        // 0.
        if (isLittleStarMode) {
            if (!mIsLittleStarMode) {
                mCurrentPitch = mPitch;
                mFirstPitch = mPitch;

                mCurrentRoll = mYaw;
                mFirstRoll = mYaw;

                mFirstPercent = 0;
                mLastPercent = 0;

                mTargetPitch = mCurrentPitch >= 0 ? Math.toRadians(89) : -Math.toRadians(89);
                mTargetRoll = 0;
            } else {
                // Moving the controller back restarts the sweep from the live pitch and yaw, so
                // interpolation continues from where the view is now.
                if (percent < mLastPercent) {
                    mFirstPitch = mPitch;
                    mFirstRoll = mYaw;
                }

                mLastPercent = percent;

                // Linear interpolation: with first pitch 0.2, target about 1.553 rad (89 degrees)
                // and progress 0.5, the pitch reported is about 0.877.
                mCurrentPitch = mFirstPitch + percent * (mTargetPitch - mFirstPitch);
                mCurrentRoll = mFirstRoll + percent * (mTargetRoll - mFirstRoll);
            }
            if (mFreeCaptureListener != null) {
                mFreeCaptureListener.onViewFinderStatus(true, mCurrentPitch);
            }
        } else if (mIsLittleStarMode) {
            if (mFreeCaptureListener != null) {
                mFreeCaptureListener.onViewFinderStatus(false, 0);
            }
        }
        mIsLittleStarMode = isLittleStarMode;
    }

    /**
     * Uses the fov range when it is non-empty, otherwise the distance range, otherwise 0, and
     * clamps the result to 0–1. For example, fov 80 in a 60–120 range gives 0.333.
     */
    public float getViewFinderControllerValueByFovDistance(float fov, float distance) {
        float result = 1;
        if (mPlayerOperationHelper.getViewMode().getMaxFov() != mPlayerOperationHelper.getViewMode().getMinFov()) {
            result = (fov - mPlayerOperationHelper.getViewMode().getMinFov()) / (mPlayerOperationHelper.getViewMode().getMaxFov() - mPlayerOperationHelper.getViewMode().getMinFov());
        } else if (mPlayerOperationHelper.getViewMode().getMaxDistance() != mPlayerOperationHelper.getViewMode().getMinDistance()) {
            result = (distance - mPlayerOperationHelper.getViewMode().getMinDistance()) / (mPlayerOperationHelper.getViewMode().getMaxDistance() - mPlayerOperationHelper.getViewMode().getMinDistance());
        } else {
            result = 0;
        }
        return Math.max(0, Math.min(result, 1));
    }

    /**
     * Linear inverse of the fov branch above; with range 60–120 and value 0.5 it gives 90.
     */
    public float getViewFinderFovByControllerValue(float fov_distance) {
        return mPlayerOperationHelper.getViewMode().getMinFov() + (mPlayerOperationHelper.getViewMode().getMaxFov() - mPlayerOperationHelper.getViewMode().getMinFov()) * fov_distance;
    }

    public float getViewFinderDistanceByControllerValue(float fov_distance) {
        return mPlayerOperationHelper.getViewMode().getMinDistance() + (mPlayerOperationHelper.getViewMode().getMaxDistance() - mPlayerOperationHelper.getViewMode().getMinDistance()) * fov_distance;
    }

    /**
     * Builds a pivot record at the view mode's default fov and distance, with the transform's
     * pitch and yaw and the given point.
     */
    public Record makePoint(long currentPosition, int[] faceId, @NonNull Transform transform, double[] point) {
        return mPlayerOperationHelper.makePivotPoint(currentPosition, faceId, mPlayerOperationHelper.getViewMode().getDefaultFov(), mPlayerOperationHelper.getViewMode().getDefaultDistance(), transform.getPitch(), transform.getYaw(), 0, point);
    }

    public Record findRecord(int id) {
        List<Record> records = mPlayerOperationHelper.getRecordList();
        for (Record record : records) {
            if (record.getId() == id) {
                return record;
            }
        }
        return null;
    }

    public Record findRecordByTime(long currentPosition) {
        List<Record> records = mPlayerOperationHelper.getRecordList();
        for (Record record : records) {
            if (record.inTimeRange(currentPosition)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Relies on the list being ordered by start time. It keeps the latest pivot ending before
     * startTime and stops at the first record starting at or after it.
     */
    public Record findLastPivotRecordBeforeTime(long startTime) {
        Record result = null;
        List<Record> records = mPlayerOperationHelper.getRecordList();
        for (Record record : records) {   // assume in sequence
            if (record.getEndTime() < startTime && record.getType() == Record.Type.PIVOTPOINT) {
                result = record;
            }
            if (record.getStartTime() >= startTime) {
                break;
            }
        }
        return result;
    }

    public boolean hasRecord() {
        List<Record> records = mPlayerOperationHelper.getRecordList();
        if (null != records && !records.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A pivot matches only its exact start time; other records cover the half-open span from start
     * to end.
     */
    public boolean isPositionFreeCaptured(long currentPosition) {
        List<Record> records = mPlayerOperationHelper.getRecordList();
        for (Record record : records) {
            if (record.getType() == Record.Type.PIVOTPOINT) {
                // a pivot point only covers its own start time
                if (currentPosition == record.getStartTime()) {
                    return true;
                }
            } else if (currentPosition >= record.getStartTime() && currentPosition < record.getEndTime()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the start of the first record in list order at or after limit, skipping null
     * entries, or the trim end when none qualifies. With records starting at 1000 and 3000 and
     * limit 2000, it returns 3000.
     */
    private long findLastRecordStartTime(long limit) {
        List<Record> records = mPlayerOperationHelper.getRecordList();
        for (Record record : records) {
            if (null != record && record.getStartTime() >= limit) {
                return record.getStartTime();
            }
        }
        return getTrimEndInSrc();
    }

    /**
     * A trim end of 0 or less counts as untrimmed, so the full duration is used.
     */
    private long getTrimEndInSrc() {
        return mPlayerOperationHelper.getTrimEnd() > 0 ? mPlayerOperationHelper.getTrimEnd() : mVideoDuration;
    }

    public void setFreeCaptureListener(IFreeCaptureListener freeCaptureListener) {
        mFreeCaptureListener = freeCaptureListener;
    }
}
