/*
 * Holds the editing state of one player session and converts it to and from PlayerSaveData. Motion
 * blur, trim and background music each keep a committed value and a pending editing value: setters
 * write the pending value, getters prefer it, save* copies it into the committed field, and
 * abandon* discards it. Speed sections and viewfinder records are collected in pending lists
 * first. Smart-track and pivot-point records go straight into a shared record list, which is kept
 * ordered by time. Changes are announced through optional listeners, and prepare() fires the
 * record-list listener. getSaveData snapshots the current state, and resumeSaveData rebuilds it
 * after clearing the cache.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.editor.project.data.ProjectDataExtKt;
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData;
import com.melsatra.insta360.editor.single.utils.RecordPointUtils;
import com.melsatra.insta360.editor.single.utils.ViewModeUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint;
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Description: 状态同步辅助类
 */
public class PlayerOperationHelper {

    /**
     * Used to log out-of-order calls, such as updating or stopping a speed section that was never
     * started.
     */
    private static final Logger sLogger = Logger.getLogger(PlayerOperationHelper.class);

    /**
     * Marks a trim, BGM or screen-ratio value as not set. Because the marker is -1, a real value
     * of -1 cannot be told apart from "unset".
     */
    private static final int INVALID_DATA = -1;

    /**
     * Every listener is optional: each call site null-checks it first. destroy() sets them all
     * back to null.
     */
    private IOnSpeedListChangedListener mOnSpeedListChangedListener;
    private IOnScreenRatioChangedListener mOnScreenRatioChangedListener;
    private IOnBgmChangedListener mOnBgmChangedListener;
    private IOnRecordListChangedListener mOnRecordListChangedListener;
    private IOnTrimChangedListener mOnTrimChangedListener;
    private IOnDashBoardChangedListener mOnDashBoardChangedListener;

    /**
     * Committed motion-blur flag. mEditingMotionBlur is the pending edit, and it is a boxed
     * Boolean so that null can mean there is no pending change.
     */
    private boolean mMotionBlur = true;
    private Boolean mEditingMotionBlur = null;

    /**
     * Set by setViewMode or rebuilt in resumeSaveData. startViewFinder and makePivotPoint
     * dereference it, so it must be non-null before either is called.
     */
    private ViewMode mViewMode;

    private boolean mDrifterOptimize = false;

    private float mSourceVolume = 1;

    private int mFrameCount = 0;

    /**
     * Two-element array that starts as INVALID_DATA in both slots. The setter keeps the caller's
     * array reference and the getter returns the same reference.
     */
    private int[] mScreenRatio = new int[]{INVALID_DATA, INVALID_DATA};

    private int mFitMode = 1;

    /* TRIM */

    private long mTrimStart = INVALID_DATA;
    /**
     * Pending trim start. INVALID_DATA means no pending edit, so getTrimStart falls back to
     * mTrimStart.
     */
    private long mEditingTrimStart = INVALID_DATA;

    private long mTrimEnd = INVALID_DATA;
    private long mEditingTrimEnd = INVALID_DATA;

    /**
     * Committed and pending background-music fields follow the same pattern as trim. null or
     * INVALID_DATA means unset, and the getters then substitute defaults.
     */
    private String mBgmUrl = null;
    private String mEditingBgmUrl = null;

    private float mBgmWeight = INVALID_DATA;
    private float mEditingBgmWeight = INVALID_DATA;

    private long mBgmOffset = INVALID_DATA;
    private long mEditingBgmOffset = INVALID_DATA;

    private long mBgmDuration = INVALID_DATA;
    private long mEditingBgmDuration = INVALID_DATA;

    /**
     * Pitch and yaw of the last sample stored by recordSmartTrack, used to skip repeated samples.
     * They are reset to 0 in stopSmartTrack, so a first sample at exactly pitch 0 and yaw 0 is
     * skipped unless forceRecord is set.
     */
    private float mLastPitchForSmartTrack = 0f;
    private float mLastYawForSmartTrack = 0f;

    // RecordList //

    private List<Record> mRecordList = new ArrayList<>();

    // ViewFinder //
    private Record mCurrentViewFinder;
    /**
     * Finished viewfinder records waiting for saveViewFinder to insert them into mRecordList, or
     * for abandonViewFinder to drop them.
     */
    private List<Record> mCurrentViewFinderList = new ArrayList<>();

    // SmartTrack //
    private Record mCurrentSmartTrack;

    // SpeedSection
    private List<SpeedSection> mSpeedSectionList = new ArrayList<>();
    /**
     * Section being dragged out between startSpeedSection and stopSpeedSection; null when no
     * section is open.
     */
    private SpeedSection mCurrentSpeedSection;
    /**
     * Finished but uncommitted sections. saveSpeedSection merges them into mSpeedSectionList.
     */
    private List<SpeedSection> mCurrentSpeedSectionList = new ArrayList<>();
    /**
     * Committed sections marked by deleteSpeedSection. They are removed from mSpeedSectionList
     * only on saveSpeedSection.
     */
    private List<SpeedSection> mDeleteSpeedSectionList = new ArrayList<>();

    /**
     * Only assigned in resumeSaveData. clearCache does not touch it, so reset() keeps it, and it
     * is null on a fresh instance.
     */
    private List<FloatTextData> mFloatTextDataList;

    private boolean mDashBoardSpeedOn;
    private boolean mDashBoardElevationOn;
    private boolean mDashBoardDirectionOn;
    private boolean mDashBoardDistanceOn;
    private boolean mDashBoardGradeOn;
    private boolean mDashBoardTrackOn;
    /**
     * Starts false on a new instance. clearCache sets it to true, and resumeSaveData loads it from
     * the saved data.
     */
    private boolean misImageFusionOn;

    /**
     * null on a new instance until clearCache or resumeSaveData assigns it.
     */
    private UnitSystem mDashBoardUnitSystem;

    private boolean mIsProtectOffsetOn;

    /**
     * Returns the editing state to defaults without notifying any listener. Lists are replaced
     * with new instances rather than cleared, so a list handed out earlier by a getter keeps its
     * old contents. Listeners, the float-text list and the smart-track last pitch/yaw are left as
     * they are.
     */
    private void clearCache() {
        mMotionBlur = true;
        mEditingMotionBlur = null;

        mViewMode = null;

        mSpeedSectionList = new ArrayList<>();
        mCurrentSpeedSectionList = new ArrayList<>();
        mDeleteSpeedSectionList = new ArrayList<>();
        mCurrentSpeedSection = null;

        mTrimStart = INVALID_DATA;
        mEditingTrimStart = INVALID_DATA;

        mTrimEnd = INVALID_DATA;
        mEditingTrimEnd = INVALID_DATA;

        mBgmUrl = null;
        mEditingBgmUrl = null;

        mBgmWeight = INVALID_DATA;
        mEditingBgmWeight = INVALID_DATA;

        mBgmOffset = INVALID_DATA;
        mEditingBgmOffset = INVALID_DATA;

        mBgmDuration = INVALID_DATA;
        mEditingBgmDuration = INVALID_DATA;

        mRecordList = new ArrayList<>();
        mCurrentViewFinder = null;
        mCurrentViewFinderList = new ArrayList<>();
        mCurrentSmartTrack = null;

        mDrifterOptimize = false;

        mSourceVolume = 1;

        mFrameCount = 0;

        mScreenRatio = new int[]{INVALID_DATA, INVALID_DATA};

        mFitMode = 1;

        mDashBoardSpeedOn = false;
        mDashBoardElevationOn = false;
        mDashBoardDirectionOn = false;
        mDashBoardDistanceOn = false;
        mDashBoardGradeOn = false;
        mDashBoardTrackOn = false;
        mDashBoardUnitSystem = UnitSystem.METRIC;

        mIsProtectOffsetOn = false;

        misImageFusionOn = true;
    }

    /**
     * Clears the editing state but keeps the registered listeners.
     */
    public void reset() {
        clearCache();
    }

    /**
     * Also drops every listener, so later state changes trigger no callbacks.
     */
    public void destroy() {
        clearCache();

        mOnRecordListChangedListener = null;
        mOnTrimChangedListener = null;
        mOnSpeedListChangedListener = null;
        mOnScreenRatioChangedListener = null;
        mOnBgmChangedListener = null;
        mOnDashBoardChangedListener = null;
    }

    public void setOnRecordListChangedListener(IOnRecordListChangedListener onRecordListChangedListener) {
        mOnRecordListChangedListener = onRecordListChangedListener;
    }

    public void setOnSpeedListChangedListener(IOnSpeedListChangedListener listener) {
        mOnSpeedListChangedListener = listener;
    }

    public void setOnTrimChangedListener(IOnTrimChangedListener listener) {
        mOnTrimChangedListener = listener;
    }

    public void setOnScreenRatioChangedListener(IOnScreenRatioChangedListener listener) {
        mOnScreenRatioChangedListener = listener;
    }

    public void setOnBgmChangedListener(IOnBgmChangedListener listener) {
        mOnBgmChangedListener = listener;
    }

    public void setOnDashBoardChangedListener(IOnDashBoardChangedListener listener) {
        mOnDashBoardChangedListener = listener;
    }

    // Motion Blur //

    public void setMotionBlur(boolean on) {
        // Writes only the pending value. The committed flag changes on saveMotionBlur.
        mEditingMotionBlur = on;
    }

    public boolean isMotionBlur() {
        // The pending edit wins whenever one exists.
        return (mEditingMotionBlur != null) ? mEditingMotionBlur : mMotionBlur;
    }

    public boolean isMotionBlurEdited() {
        // A pending value equal to the committed one does not count as an edit. Example: committed
        // true, setMotionBlur(true) gives false here.
        return mEditingMotionBlur != null &&
                mEditingMotionBlur != mMotionBlur;
    }

    public void abandonMotionBlur() {
        mEditingMotionBlur = null;
    }

    /**
     * No listener is notified when motion blur is committed.
     */
    public void saveMotionBlur() {
        if (mEditingMotionBlur != null) {
            mMotionBlur = mEditingMotionBlur;
            mEditingMotionBlur = null;
        }
    }

    public boolean isDrifterOptimize() {
        return mDrifterOptimize;
    }

    public void setDrifterOptimize(boolean mDrifterOptimize) {
        this.mDrifterOptimize = mDrifterOptimize;
    }

    public float getSourceVolume() {
        return mSourceVolume;
    }

    public void setSourceVolume(float SourceVolume) {
        this.mSourceVolume = SourceVolume;
    }

    public int getFrameCount() {
        return mFrameCount;
    }

    public void setFrameCount(int mFrameCount) {
        this.mFrameCount = mFrameCount;
    }

    public int[] getScreenRatio() {
        return mScreenRatio;
    }

    /**
     * Unlike setViewMode, this does not fire the screen-ratio listener.
     */
    public void setScreenRatio(int[] mScreenRatio) {
        this.mScreenRatio = mScreenRatio;
    }

    public int getFitMode() {
        return mFitMode;
    }

    public void setFitMode(int mFitMode) {
        this.mFitMode = mFitMode;
    }

    /**
     * Fires the record-list listener through prepare() first, then the screen-ratio listener.
     */
    public void setViewMode(ViewMode viewMode) {
        mViewMode = viewMode;
        prepare();
        if (mOnScreenRatioChangedListener != null) {
            mOnScreenRatioChangedListener.onScreenRatioChanged();
        }
    }

    public ViewMode getViewMode() {
        return mViewMode;
    }

    // SpeedSection //

    public void startSpeedSection(float speed, long startValue) {
        // A new section starts with its end equal to its start, so it has zero length until
        // updateSpeedSection moves the end. A second start while one is open is logged and
        // ignored, and the first section stays.
        if (mCurrentSpeedSection == null) {
            mCurrentSpeedSection = new SpeedSection();
            mCurrentSpeedSection.setSpeed(speed);
            mCurrentSpeedSection.setStartTime(startValue);
            mCurrentSpeedSection.setEndTime(startValue);
        } else {
            sLogger.e("startSpeedSection, but mCurrentSpeedSection is not null!!!");
        }
    }

    public void updateSpeedSection(long endValue) {
        if (mCurrentSpeedSection == null) {
            sLogger.e("updateSpeedSection, but mCurrentSpeedSection is null!!!");
        } else {
            // The end may move before the start when dragging backward; stopSpeedSection puts the
            // two back in order.
            mCurrentSpeedSection.setEndTime(endValue);
        }
    }

    /**
     * With saveSection true, a section with speed above 0 has its start and end swapped if needed
     * and goes to the pending list. Example: start 5000 and end 2000 become 2000–5000. The open
     * section is cleared in every case, including when it is discarded.
     */
    public void stopSpeedSection(boolean saveSection) {
        if (saveSection) {
            if (mCurrentSpeedSection == null) {
                sLogger.e("stopSpeedSection, but mCurrentSpeedSection is null!!!");
            } else if (mCurrentSpeedSection.getSpeed() <= 0) {
                sLogger.e("stopSpeedSection, but mCurrentSpeedSection is invalid!!!");
            } else {
                long startTime = mCurrentSpeedSection.getStartTime();
                long endTime = mCurrentSpeedSection.getEndTime();
                if (startTime > endTime) {
                    mCurrentSpeedSection.setStartTime(endTime);
                    mCurrentSpeedSection.setEndTime(startTime);
                }
                // startTime and endTime are locals read before the swap, so this check still tests
                // the original pair. Zero-length sections are dropped.
                if (startTime != endTime) {
                    mCurrentSpeedSectionList.add(mCurrentSpeedSection);
                }
            }
        }
        mCurrentSpeedSection = null;
    }

    /**
     * Counts as edited while a section is still open or while any add or delete is pending.
     */
    public boolean isSpeedSectionEdited() {
        if (mCurrentSpeedSection != null
                || (mCurrentSpeedSectionList != null && !mCurrentSpeedSectionList.isEmpty())
                || (mDeleteSpeedSectionList != null && !mDeleteSpeedSectionList.isEmpty())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes and keeps an open section first, so it is included in the merge.
     */
    public void saveSpeedSection() {
        if (mCurrentSpeedSection != null) {
            stopSpeedSection(true);
        }

        // Returns early when nothing is pending, which skips the sort and the listener call.
        if ((mCurrentSpeedSectionList != null && !mCurrentSpeedSectionList.isEmpty())
                || (mDeleteSpeedSectionList != null && !mDeleteSpeedSectionList.isEmpty())) {
            mSpeedSectionList.addAll(mCurrentSpeedSectionList);
            // Additions are merged before deletions are removed. removeAll drops every committed
            // element equal to a marked one, so a section marked twice is still removed cleanly.
            mSpeedSectionList.removeAll(mDeleteSpeedSectionList);

            mCurrentSpeedSectionList.clear();
            mDeleteSpeedSectionList.clear();
        } else {
            return;
        }

        // Keeps the committed list in SpeedSection's natural order after the merge.
        Collections.sort(mSpeedSectionList);

        if (mOnSpeedListChangedListener != null) {
            mOnSpeedListChangedListener.onSpeedSectionListChanged();
        }
    }

    /**
     * Drops the open section without saving it and clears both pending lists. Committed sections
     * are untouched.
     */
    public void abandonSpeedSection() {
        if (mCurrentSpeedSection != null) {
            stopSpeedSection(false);
        }
        mCurrentSpeedSectionList.clear();
        mDeleteSpeedSectionList.clear();
    }

    /**
     * The time is matched inclusively at both ends. The first committed section covering it is
     * only marked for deletion until the next save, while the first pending section covering it is
     * removed at once. One call can do both.
     */
    public void deleteSpeedSection(long time) {
        //1确认应该删除的section
        //删除已保存的某个区域
        SpeedSection deleteSpeedSection = null;
        if (mSpeedSectionList != null) {
            for (SpeedSection s : mSpeedSectionList) {
                if (s.getStartTime() <= time && s.getEndTime() >= time) {
                    deleteSpeedSection = s;
                    break;
                }
            }
            if (deleteSpeedSection != null) {
                mDeleteSpeedSectionList.add(deleteSpeedSection);
                // Reset so that the committed match is not passed to the pending-list removal
                // below when no pending section matches.
                deleteSpeedSection = null;
            }
        }
        //删除未保存的当前某个区域，mCurrentSpeedSectionList
        if (mCurrentSpeedSectionList != null) {
            for (SpeedSection s : mCurrentSpeedSectionList) {
                if (s.getStartTime() <= time && s.getEndTime() >= time) {
                    deleteSpeedSection = s;
                    break;
                }
            }
        }
        if (mCurrentSpeedSectionList != null && deleteSpeedSection != null) {
            mCurrentSpeedSectionList.remove(deleteSpeedSection);
        }
    }

    public SpeedSection getCurrentSpeedSection() {
        return mCurrentSpeedSection;
    }

    public List<SpeedSection> getCurrentSpeedSectionList() {
        return mCurrentSpeedSectionList;
    }

    public List<SpeedSection> getDeleteSpeedSectionList() {
        return mDeleteSpeedSectionList;
    }

    /**
     * After resumeSaveData this holds whatever list the saved data returned, which may be null.
     */
    @Nullable
    public List<SpeedSection> getSpeedSectionList() {
        return mSpeedSectionList;
    }

    /**
     * Empties only the committed list; the pending add and delete lists remain.
     */
    public void clearSpeedSectionList() {
        mSpeedSectionList.clear();
        if (mOnSpeedListChangedListener != null) {
            mOnSpeedListChangedListener.onSpeedSectionListChanged();
        }
    }


    // Trim //

    public long getTrimStart() {
        // Returns INVALID_DATA (-1) when neither a pending nor a committed start is set.
        return mEditingTrimStart != INVALID_DATA ? mEditingTrimStart : mTrimStart;
    }

    /**
     * Any value is stored, including INVALID_DATA, which effectively cancels the pending start.
     * The trim listener fires before the record-list listener.
     */
    public void setTrimStart(long Start) {
        mEditingTrimStart = Start;
        if (mOnTrimChangedListener != null) {
            mOnTrimChangedListener.onTrimStartChanged();
        }
        prepare();
    }

    public long getTrimEnd() {
        return mEditingTrimEnd != INVALID_DATA ? mEditingTrimEnd : mTrimEnd;
    }

    /**
     * Values of 0 or below are ignored, yet both listeners still fire. Example: setTrimEnd(0)
     * leaves the pending end unchanged but still notifies.
     */
    public void setTrimEnd(long End) {
        if (End > 0) {
            mEditingTrimEnd = End;
        }
        if (mOnTrimChangedListener != null) {
            mOnTrimChangedListener.onTrimEndChanged();
        }
        prepare();
    }

    /**
     * Edited when either pending end is set and differs from its committed value.
     */
    public boolean isTrimEdited() {
        if (mEditingTrimStart != INVALID_DATA && mEditingTrimStart != mTrimStart) {
            return true;
        }

        if (mEditingTrimEnd != INVALID_DATA && mEditingTrimEnd != mTrimEnd) {
            return true;
        }

        return false;
    }

    /**
     * Both trim callbacks fire so that views reload the committed values.
     */
    public void abandonTrim() {
        mEditingTrimEnd = INVALID_DATA;
        mEditingTrimStart = INVALID_DATA;
        // 舍弃修改 重新更新
        if (mOnTrimChangedListener != null) {
            mOnTrimChangedListener.onTrimStartChanged();
            mOnTrimChangedListener.onTrimEndChanged();
        }

        prepare();
    }

    /**
     * Copies only the pending values that are set, then always notifies both trim callbacks and
     * the record-list listener.
     */
    public void saveTrim() {
        if (mEditingTrimStart != INVALID_DATA) {
            mTrimStart = mEditingTrimStart;
            mEditingTrimStart = INVALID_DATA;
        }

        if (mEditingTrimEnd != INVALID_DATA) {
            mTrimEnd = mEditingTrimEnd;
            mEditingTrimEnd = INVALID_DATA;
        }

        if (mOnTrimChangedListener != null) {
            mOnTrimChangedListener.onTrimStartChanged();
            mOnTrimChangedListener.onTrimEndChanged();
        }
        prepare();
    }

    // Bgm //

    public String getBgmUrl() {
        // Never returns null; with no pending or committed URL it returns an empty string.
        return mEditingBgmUrl != null ? mEditingBgmUrl : (mBgmUrl != null ? mBgmUrl : "");
    }

    public void setBgmUrl(String path) {
        mEditingBgmUrl = path;
    }

    /**
     * Defaults to 0.5 when neither a pending nor a committed weight is set.
     */
    public float getBgmWeight() {
        return mEditingBgmWeight != INVALID_DATA ? mEditingBgmWeight
                : (mBgmWeight != INVALID_DATA ? mBgmWeight : 0.5f);
    }

    public void setBgmWeight(float weight) {
        mEditingBgmWeight = weight;
    }

    /**
     * Defaults to 0 when unset; getBgmDuration below uses the same fallback.
     */
    public long getBgmOffset() {
        return mEditingBgmOffset != INVALID_DATA ? mEditingBgmOffset
                : (mBgmOffset != INVALID_DATA ? mBgmOffset : 0);
    }

    public void setBgmOffset(long offset) {
        mEditingBgmOffset = offset;
    }

    public long getBgmDuration() {
        return mEditingBgmDuration != INVALID_DATA ? mEditingBgmDuration
                : (mBgmDuration != INVALID_DATA ? mBgmDuration : 0);
    }

    public void setBgmDuration(long duration) {
        mEditingBgmDuration = duration;
    }

    /**
     * Edited if any pending BGM field is set and differs from its committed value. A pending URL
     * compared against a null committed URL always counts as edited.
     */
    public boolean isBgmEdited() {
        if (mEditingBgmUrl != null && !mEditingBgmUrl.equals(mBgmUrl)) {
            return true;
        }

        if (mEditingBgmWeight != INVALID_DATA && mEditingBgmWeight != mBgmWeight) {
            return true;
        }

        if (mEditingBgmOffset != INVALID_DATA && mEditingBgmOffset != mBgmOffset) {
            return true;
        }

        if (mEditingBgmDuration != INVALID_DATA && mEditingBgmDuration != mBgmDuration) {
            return true;
        }

        return false;
    }

    /**
     * Discards pending BGM edits without notifying the BGM listener.
     */
    public void abandonBgm() {
        mEditingBgmUrl = null;
        mEditingBgmWeight = INVALID_DATA;
        mEditingBgmOffset = INVALID_DATA;
        mEditingBgmDuration = INVALID_DATA;
    }

    /**
     * Commits each pending field that is set, then notifies the BGM listener whether or not
     * anything changed.
     */
    public void saveBgm() {
        if (mEditingBgmUrl != null) {
            mBgmUrl = mEditingBgmUrl;
            mEditingBgmUrl = null;
        }

        if (mEditingBgmWeight != INVALID_DATA) {
            mBgmWeight = mEditingBgmWeight;
            mEditingBgmWeight = INVALID_DATA;
        }

        if (mEditingBgmOffset != INVALID_DATA) {
            mBgmOffset = mEditingBgmOffset;
            mEditingBgmOffset = INVALID_DATA;
        }

        if (mEditingBgmDuration != INVALID_DATA) {
            mBgmDuration = mEditingBgmDuration;
            mEditingBgmDuration = INVALID_DATA;
        }

        if (mOnBgmChangedListener != null) {
            mOnBgmChangedListener.onBgmChanged();
        }
    }

    /**
     * Clears only the committed values. Pending edits survive and still take priority in the
     * getters.
     */
    public void clearBgm() {
        mBgmUrl = null;
        mBgmWeight = INVALID_DATA;
        mBgmOffset = INVALID_DATA;
        mBgmDuration = INVALID_DATA;

        if (mOnBgmChangedListener != null) {
            mOnBgmChangedListener.onBgmChanged();
        }
    }


    // ViewFinder //

    public void startViewFinder(long timeStamp, int[] screenRatio, double hFov, double distance, float pitch, float yaw, float roll) {

        // The record starts with one point at the start timestamp. Any viewfinder already in
        // progress is replaced without being kept.
        List<StatePoint> pointList = new ArrayList<>();
        StatePoint point = createPoint(timeStamp, hFov, distance, pitch, yaw, roll, null);
        pointList.add(point);

        // Requires mViewMode to be non-null, since its name is stored in the record.
        mCurrentViewFinder = new Record(Record.Type.VIEWFINDER, screenRatio, getViewMode().getViewModeName(), pointList, null);

    }

    /**
     * Ignored when no viewfinder is in progress.
     */
    public void recordViewFinder(long timeStamp, double hFov, double distance, float pitch, float yaw, float roll) {
        if (mCurrentViewFinder != null && mCurrentViewFinder.getPointList() != null) {
            StatePoint point = createPoint(timeStamp, hFov, distance, pitch, yaw, roll, null);
            mCurrentViewFinder.getPointList().add(point);
        }
    }

    /**
     * Appends the end point, then keeps the record in the pending list only if its duration is
     * above 0. It reaches mRecordList only through saveViewFinder.
     */
    public void stopViewFinder(long endPoint, double hFov, double distance, float pitch, float yaw, float roll) {
        if (mCurrentViewFinder == null) {
            return;
        }
        recordViewFinder(endPoint, hFov, distance, pitch, yaw, roll);

        if (mCurrentViewFinder.getDuration() > 0) {
            mCurrentViewFinderList.add(mCurrentViewFinder);
        } else {
            sLogger.e("stopFreeCapture Error. End point is too small, start = " + mCurrentViewFinder.getStartTime() + ", end = " + endPoint);
        }

        mCurrentViewFinder = null;
    }

    public void saveViewFinder() {
        if (mCurrentViewFinderList == null && mCurrentViewFinderList.isEmpty()) {
            return;
        }
        // Each insert goes through insertRecord, so the record-list listener fires once per
        // inserted record.
        for (Record record : mCurrentViewFinderList) {
            insertRecord(record);
        }
        mCurrentViewFinderList.clear();
        mCurrentViewFinder = null;
    }

    /**
     * Drops both the pending records and any viewfinder still in progress.
     */
    public void abandonViewFinder() {
        mCurrentViewFinderList.clear();
        mCurrentViewFinder = null;
    }

    public List<Record> getCurrentViewFinderList() {
        return mCurrentViewFinderList;
    }

    public Record getCurrentViewFinder() {
        return mCurrentViewFinder;
    }

    // SmartTrack //

    public void startSmartTrack(long timeStamp, int[] screenRatio, String viewModeName, double hFov, double distance, float pitch, float yaw, float roll) {
        // The record starts with an empty point list; recordSmartTrack supplies its points.
        List<StatePoint> pointList = new ArrayList<>();
        mCurrentSmartTrack = new Record(Record.Type.SMARTTRACK, screenRatio, viewModeName, pointList, null);
    }

    public void recordSmartTrack(long timeStamp, double hFov, double distance, float pitch, float yaw, float roll, boolean forceRecord) {
        if (mCurrentSmartTrack != null && mCurrentSmartTrack.getPointList() != null) {
            // A sample is skipped when both pitch and yaw match the last stored sample; roll, fov
            // and distance are not compared. Example: pitch 10 and yaw 20 twice in a row stores
            // one point unless forceRecord is true.
            if (!forceRecord && mLastPitchForSmartTrack == pitch && mLastYawForSmartTrack == yaw) {
                return;
            }
            mLastPitchForSmartTrack = pitch;
            mLastYawForSmartTrack = yaw;

            StatePoint point = createPoint(timeStamp, hFov, distance, pitch, yaw, roll, null);
            mCurrentSmartTrack.getPointList().add(point);
        }
    }

    public void stopSmartTrack(long endPoint, double hFov, double distance, float pitch, float yaw, float roll) {
        if (mCurrentSmartTrack == null) {
            return;
        }

        // The point list is replaced by the list RecordPointUtils.insertLostTrackPoint returns,
        // before the duration check below.
        List<StatePoint> pointList = RecordPointUtils.insertLostTrackPoint(mCurrentSmartTrack.getPointList());
        mCurrentSmartTrack.setPointList(pointList);

        // Unlike viewfinder records, a smart track is inserted into mRecordList directly, with no
        // pending stage, if its duration is above 100 in Record's time units.
        if (mCurrentSmartTrack.getDuration() > 100) {
            insertRecord(mCurrentSmartTrack);
        } else {
            sLogger.e("stopSmartTrack Error. End point is too small, start = " + mCurrentSmartTrack.getStartTime() + ", end = " + endPoint);
        }

        mCurrentSmartTrack = null;
        mLastPitchForSmartTrack = 0f;
        mLastYawForSmartTrack = 0f;
    }

    public Record getCurrentSmartTrack() {
        return mCurrentSmartTrack;
    }


    // PivotPoint //

    public Record makePivotPoint(long timeStamp, int[] screenRatio, double hFov, double distance, float pitch, float yaw, float roll, double[] Odt) {
        // Builds a one-point pivot record and inserts it right away. The record is also returned
        // to the caller. Requires mViewMode to be non-null.
        List<StatePoint> pointList = new ArrayList<>();
        StatePoint point = createPoint(timeStamp, hFov, distance, pitch, yaw, roll, Odt);
        pointList.add(point);
        Record record = new Record(Record.Type.PIVOTPOINT, screenRatio, getViewMode().getViewModeName(), pointList, null);
        // Searched before insertRecord, so the new record cannot match itself. An earlier pivot's
        // constraint name and first point's pre-roll are copied to the new one.
        Record preRecord = findNearestFrontPivotPoint(record);
        if (preRecord != null) {//继承之前的Pivot的PreRoll和约束
            record.setConstraintName(preRecord.getConstraintName());
            point.setPreRoll(preRecord.getPointList().get(0).getPreRoll());
        }
        insertRecord(record);
        return record;
    }

    /**
     * Scans mRecordList from the end and returns the latest pivot whose last point is not after
     * the new record's first point. Example: pivots at 1000 and 5000, new point at 3000, gives the
     * pivot at 1000. Every record needs a non-empty point list.
     */
    private Record findNearestFrontPivotPoint(Record currentRecord) {
        Record preRecord = null;
        for (int i = mRecordList.size() - 1; i >= 0; i--) {
            if (mRecordList.get(i).getType() == Record.Type.PIVOTPOINT) {
                int targetListSize = mRecordList.get(i).getPointList().size();
                if (currentRecord.getPointList().get(0).getTime() >= mRecordList.get(i).getPointList().get(targetListSize - 1).getTime()) {
                    preRecord = mRecordList.get(i);
                    break;
                }
            }
        }
        return preRecord;
    }

    /**
     * Fov and distance are narrowed from double to float. r is stored as the position values;
     * viewfinder and smart-track points pass null.
     */
    private StatePoint createPoint(long timeStamp, double hFov, double distance, float pitch, float yaw, float roll, double[] r) {
        StatePoint point = new StatePoint();
        point.setFov((float) hFov);
        point.setDistance((float) distance);
        point.setTime(timeStamp);
        point.setYaw(yaw);
        point.setPitch(pitch);
        point.setRoll(roll);
        point.setPositionValues(r);
        return point;
    }

    // RecordList API ////////////////////////////////////

    private void insertRecord(Record record) {
        // null and records already present (by List.contains equality) are ignored, so the
        // listener fires only when the list actually grows.
        if (record != null && !mRecordList.contains(record)) {
            int pos = getInsertPosition(record);
            mRecordList.add(pos, record);
            prepare();
        }
    }

    /**
     * Returns the index just after the last record whose final point is at or before the new
     * record's first point, or 0 if there is none. Example: records ending at 2000 and 6000, new
     * one starting at 4000, gives index 1. Ties place the new record after the existing one.
     */
    private int getInsertPosition(Record record) {
        int insertPosition = 0;
        for (int i = mRecordList.size() - 1; i >= 0; i--) {
            int size = mRecordList.get(i).getPointList().size();
            if (record.getPointList().get(0).getTime() >= mRecordList.get(i).getPointList().get(size - 1).getTime()) {
                insertPosition = i + 1;
                break;
            }
        }
        return insertPosition;
    }

    /**
     * The listener fires only when a record was present and removed.
     */
    public void removeRecord(Record record) {
        if (mRecordList != null && !mRecordList.isEmpty()) {
            if (record != null && mRecordList.contains(record)) {
                mRecordList.remove(record);
                prepare();
            }
        }
    }

    /**
     * Notifies only the record-list listener. Trim and view-mode changes also call it, so the
     * listener also fires for those changes.
     */
    private void prepare() {
        if (mOnRecordListChangedListener != null) {
            mOnRecordListChangedListener.onRecordListChanged();
        }
    }

    /**
     * Returns the live list, so changes made by the caller bypass the listener.
     */
    public List<Record> getRecordList() {
        return mRecordList;
    }

    public void clearRecordList() {
        mRecordList.clear();
        prepare();
    }

    /**
     * Builds a new list on each call, holding the same Record objects that match the type.
     */
    public List<Record> getRecordList(Record.Type type) {
        List<Record> records = new ArrayList<>();
        for (Record record : mRecordList) {
            if (record.getType() == type) {
                records.add(record);
            }
        }
        return records;

    }

    // DashBoard //

    public boolean isDashBoardSpeedOn() {
        return mDashBoardSpeedOn;
    }

    /**
     * Each dashboard setter notifies even when the value does not change.
     */
    public void setDashBoardSpeedOn(boolean on) {
        mDashBoardSpeedOn = on;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public boolean isDashBoardElevationOn() {
        return mDashBoardElevationOn;
    }

    public void setDashBoardElevationOn(boolean on) {
        mDashBoardElevationOn = on;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public boolean isDashBoardDirectionOn() {
        return mDashBoardDirectionOn;
    }

    public void setDashBoardDirectionOn(boolean on) {
        mDashBoardDirectionOn = on;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public boolean isDashBoardDistanceOn() {
        return mDashBoardDistanceOn;
    }

    public void setDashBoardDistanceOn(boolean on) {
        mDashBoardDistanceOn = on;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public boolean isDashBoardGradeOn() {
        return mDashBoardGradeOn;
    }

    public void setDashBoardGradeOn(boolean on) {
        mDashBoardGradeOn = on;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public boolean isDashBoardTrackOn() {
        return mDashBoardTrackOn;
    }

    public void setDashBoardTrackOn(boolean on) {
        mDashBoardTrackOn = on;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public UnitSystem getDashBoardUnitSystem() {
        return mDashBoardUnitSystem;
    }

    public void setDashBoardUnitSystem(UnitSystem unitSystem) {
        mDashBoardUnitSystem = unitSystem;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    /**
     * True if any of the six toggles is on; the unit system is not considered.
     */
    public boolean isDashBoardOn() {
        return mDashBoardSpeedOn || mDashBoardElevationOn || mDashBoardDirectionOn
                || mDashBoardDistanceOn || mDashBoardGradeOn || mDashBoardTrackOn;
    }

    /**
     * Resets every toggle to off and the units to METRIC, then notifies once.
     */
    public void clearDashBoard() {
        mDashBoardSpeedOn = false;
        mDashBoardElevationOn = false;
        mDashBoardDirectionOn = false;
        mDashBoardDistanceOn = false;
        mDashBoardGradeOn = false;
        mDashBoardTrackOn = false;
        mDashBoardUnitSystem = UnitSystem.METRIC;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    /**
     * null until resumeSaveData supplies a list.
     */
    public List<FloatTextData> getFloatTextList() {
        return mFloatTextDataList;
    }

    /**
     * Trim, BGM and motion blur are read through their getters, so pending unsaved edits are
     * included and unset BGM fields are written with their defaults. For speed sections only the
     * committed list is written; pending sections are excluded.
     */
    public PlayerSaveData getSaveData() {
        PlayerSaveData saveData = new PlayerSaveData();
        saveData.setVersion(13);
        saveData.setRecordList(mRecordList);

        saveData.setTrimStart(getTrimStart());
        saveData.setTrimEnd(getTrimEnd());

        saveData.setSpeedSectionList(mSpeedSectionList);

        // The view-mode name is written only when a view mode has been set.
        if (getViewMode() != null)
            saveData.setViewModeName(getViewMode().getViewModeName());

        saveData.setMotionBlur(isMotionBlur());

        saveData.setBgmUrl(getBgmUrl());
        saveData.setBgmOffset(getBgmOffset());
        saveData.setBgmWeight(getBgmWeight());
        saveData.setBgmDuration(getBgmDuration());

        saveData.setDrifferOptimize(mDrifterOptimize);

        saveData.setSourceVolume(mSourceVolume);
        saveData.setFrameCount(mFrameCount);
        saveData.setScreenRatio(mScreenRatio);

        saveData.setFitMode(mFitMode);

        saveData.setDashBoardSpeedOn(mDashBoardSpeedOn);
        saveData.setDashBoardElevationOn(mDashBoardElevationOn);
        saveData.setDashBoardDirectionOn(mDashBoardDirectionOn);
        saveData.setDashBoardDistanceOn(mDashBoardDistanceOn);
        saveData.setDashBoardGradeOn(mDashBoardGradeOn);
        saveData.setDashBoardTrackOn(mDashBoardTrackOn);
        saveData.setDashBoardUnitSystem(mDashBoardUnitSystem);
        saveData.setFloatTextDataList(mFloatTextDataList);

        saveData.setProtectOffsetOn(mIsProtectOffsetOn);

        saveData.setImageFusionOn(misImageFusionOn);

        return saveData;
    }

    /**
     * Clears the cache first, so any field not loaded below keeps its default. No listener is
     * notified while the state is rebuilt.
     */
    public void resumeSaveData(IWork work, @NonNull PlayerSaveData saveData) {
        if (saveData == null) {
            sLogger.e("resumeSaveData, but PlayerSaveData is null");
            return;
        }

        clearCache();

        mRecordList = saveData.getRecordList();
        if (mRecordList != null) {
            for (Record item : mRecordList) {
                // Each restored record receives a fresh id from the application's event-id source.
                item.setId(FrameworksApplication.getInstance().getEventId());
            }
        }

        mTrimStart = saveData.getTrimStart();
        mTrimEnd = saveData.getTrimEnd();

        mSpeedSectionList = saveData.getSpeedSectionList();

        // The view mode is rebuilt from the saved name where a constraint resolves for it.
        // Otherwise the fallback below builds one from the screen ratio alone, so mViewMode is
        // non-null after this method.
        if (saveData.getViewModeName() != null) {
            Constraint constraint = ViewModeUtils.getConstraint(work, saveData.getScreenRatio(), saveData.getViewModeName());
            if (constraint != null) {
                mViewMode = new ViewMode(saveData.getScreenRatio(), constraint);
            }
        }

        if (mViewMode == null) {
            Constraint constraint = ProjectDataExtKt.tryGetConstraint(work, saveData.getScreenRatio());
            mViewMode = new ViewMode(saveData.getScreenRatio(), constraint);
        }

        mMotionBlur = saveData.isMotionBlur();

        mBgmUrl = saveData.getBgmUrl();
        // Offset, weight and duration are loaded only when a URL was saved. Without one they stay
        // INVALID_DATA and the getters return their defaults.
        if (mBgmUrl != null) {
            mBgmOffset = saveData.getBgmOffset();
            mBgmWeight = saveData.getBgmWeight();
            mBgmDuration = saveData.getBgmDuration();
        }

        mDrifterOptimize = saveData.isDrifferOptimize();

        mSourceVolume = saveData.getSourceVolume();
        mFrameCount = saveData.getFrameCount();
        mScreenRatio = saveData.getScreenRatio();

        mFitMode = saveData.getFitMode();

        mDashBoardSpeedOn = saveData.isDashBoardSpeedOn();
        mDashBoardElevationOn = saveData.isDashBoardElevationOn();
        mDashBoardDirectionOn = saveData.isDashBoardDirectionOn();
        mDashBoardDistanceOn = saveData.isDashBoardDistanceOn();
        mDashBoardGradeOn = saveData.isDashBoardGradeOn();
        mDashBoardTrackOn = saveData.isDashBoardTrackOn();
        mDashBoardUnitSystem = saveData.getDashBoardUnitSystem();
        mFloatTextDataList = saveData.getFloatTextDataList();

        mIsProtectOffsetOn = saveData.isProtectOffsetOn();

        misImageFusionOn = saveData.isImageFusionOn();
    }

    //////////////////////////////////////////////////

    public interface IOnRecordListChangedListener {
        /**
         * Fired through prepare() after record-list, trim and view-mode changes.
         */
        void onRecordListChanged();
    }

    public interface IOnTrimChangedListener {
        /**
         * Fired by setTrimStart, abandonTrim and saveTrim.
         */
        void onTrimStartChanged();

        /**
         * Fired by setTrimEnd, abandonTrim and saveTrim.
         */
        void onTrimEndChanged();
    }

    public interface IOnSpeedListChangedListener {
        /**
         * Fired when saveSpeedSection commits changes and by clearSpeedSectionList.
         */
        void onSpeedSectionListChanged();
    }

    public interface IOnScreenRatioChangedListener {
        /**
         * Fired only from setViewMode.
         */
        void onScreenRatioChanged();
    }

    public interface IOnBgmChangedListener {
        /**
         * Fired by saveBgm and clearBgm, but not by the BGM setters or abandonBgm.
         */
        void onBgmChanged();
    }

    public interface IOnDashBoardChangedListener {
        /**
         * Fired by each dashboard setter and by clearDashBoard.
         */
        void onDashBoardChanged();
    }

    public interface IOnFloatTextChangedListener {
        void onFloatTextChanged();
    }
}
