/*
 * A horizontal progress bar for the editor. It stacks a scrollable thumbnail strip
 * (PlayerProgressThumbnail) under a cover (PlayerProgressCover) that draws trim, speed and
 * free-capture editing, and many public methods just forward to one of the two. Scrolling the
 * strip is what moves progress: touch handling sets drag mode, and the strip's listener turns
 * scrolls into start, stop and progress-changed events for the deprecated IListener and every
 * registered IProgressListener. ITimerConverter maps between progress-bar time, source time and
 * media time, and IEditDataProvider supplies duration and render data, with IListener as fallback.
 * Set the converter, provider or listener before init, because init reads the duration from them.
 */
package com.melsatra.insta360.frameworks.ui.view.progressbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.abseditor.AbsTrimUI;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class PlayerProgress extends FrameLayout implements AbsTrimUI.TrimSectionSelector {

    /**
     * Used only to report an invalid duration in getDuration.
     */
    private static Logger sLogger = Logger.getLogger(PlayerProgress.class);
    /**
     * Horizontal distance, in MotionEvent x units, that a move must reach from the down point
     * before it reaches the children; e.g. down at x=100 and move to x=108 gives |8| < 10, so the
     * move is swallowed.
     */
    private static final int ACTION_MOVE_TOLERANCE_DISTANCE = 10;

    /**
     * Set by init and cleared by destroy, so the strip is released at most once per init.
     */
    private boolean mInit = false;
    /**
     * True once a move in the current gesture passes the tolerance, cleared on ACTION_UP; it
     * separates finger scrolls from programmatic scrolls when deciding whether to fire
     * onStartTrackingTouch.
     */
    private boolean mIsDragMode;
    private float mActionDownPointX;
    /**
     * True from the first scroll in drag mode until the strip reports idle, so each
     * onStartTrackingTouch is paired with one onStopTrackingTouch.
     */
    private boolean mIsDragging;

    public PlayerProgressCover mPlayerProgressCover;
    public PlayerProgressThumbnail mPlayerProgressThumbnail;


    @Deprecated
    private IListener mListener;
    /**
     * Registered through addProgressBarListener, which skips a listener already contained.
     */
    private List<IProgressListener> mProgressListeners = new ArrayList<>();
    private IEditDataProvider mDataProvider;
    /**
     * Must be set before trimStart(long, long) or trimEnd(long, long), which use it without a null
     * check.
     */
    private ITimerConverter mTimerConverter;

    public PlayerProgress(@NonNull Context context) {
        this(context, null);
    }

    public PlayerProgress(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerProgress(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Returning true also makes this view the receiver for the rest of a gesture whose ACTION_DOWN
     * no child consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 消耗 FrameLayout 上的触摸事件，防止触摸事件穿透到下层 ViewGroup
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When disabled, every event is consumed here and neither the cover nor the strip sees it.
        if (isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onActionDown(event);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A move inside the tolerance returns true before super is called, so the children
                // never see small jitter.
                if (onActionMove(event)) {
                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                onActionUp(event);
            }
            // Down, up and moves past the tolerance all reach the children, so the strip can
            // scroll.
            return super.dispatchTouchEvent(event);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the strip on detach, so a view that is attached again needs init again.
        destroy();
    }

    public boolean isEditState() {
        return mPlayerProgressCover.isEditState();
    }

    public void resetEditStatus() {
        mPlayerProgressCover.resetEditStatus();
    }

    public void init(IVideoParams param, boolean isLeftEdge, long currentProgress, int thumbnailCount) {
        // Passing -1 picks the strip's init overload without tick spacing.
        init(param, isLeftEdge, currentProgress, thumbnailCount, -1);
    }

    /**
     * Resets the drag flags, installs the strip callbacks, sizes the strip from getDuration, then
     * places the playhead at currentProgress with negatives clamped to 0.
     */
    public void init(IVideoParams param, boolean isLeftEdge, long currentProgress, int thumbnailCount, float thumbnailTickSpacingPercent) {
        mInit = true;
        mIsDragMode = false;
        mIsDragging = false;

        mPlayerProgressThumbnail.setPlayerProgressThumbnailCallback(new IPlayerProgressThumbnailCallback() {
            @Override
            public SrcInfo getSrcInfo(long displayTime) {
                SrcInfo srcInfo = new SrcInfo();
                // The clip index is always 0. The converter supplies srcTime, and a deprecated
                // listener, if present, overwrites that value. With neither set, srcTime keeps the
                // SrcInfo default.
                srcInfo.clipIndex = 0;
                if (mTimerConverter != null) {
                    srcInfo.srcTime = mTimerConverter.getSrcTimeByProgressBarTime(isEditState(), displayTime);
                }

                if (mListener != null) {
                    srcInfo.srcTime = mListener.convertToSrcTime(displayTime);
                }
                return srcInfo;
            }

            @Override
            public float filterDistance(float distance) {
                return mPlayerProgressCover.filterDistance(distance);
            }

            @Nullable
            @Override
            public ProgressRenderParam getProgressRenderParam(long videoTime) {
                // The data provider wins over the deprecated listener; with neither set, null is
                // returned.
                if (mDataProvider != null) {
                    return mDataProvider.getProgressRenderParam(videoTime);
                } else if (mListener != null) {
                    return mListener.getProgressRenderParam(videoTime);
                }
                return null;
            }
        });

        mPlayerProgressThumbnail.setPlayerProgressThumbnailListener(new IPlayerProgressThumbnailListener() {
            @Override
            public void onScroll(float position) {
                // The cover is refreshed on every scroll, but tracking starts only for the first
                // scroll of a real drag.
                mPlayerProgressCover.onScroll();
                if (mIsDragMode && !mIsDragging) {
                    mIsDragging = true;
                    if (mListener != null) {
                        mListener.onStartTrackingTouch();
                    }
                    // IProgressListener
                    if (mProgressListeners != null) {
                        for (IProgressListener listener : mProgressListeners) {
                            listener.onStartTrackingTouch();
                        }
                    }
                }
                // Reports byUser = true on every scroll, including scrolls that are not in drag
                // mode.
                notifyProgressChanged(true);
            }

            @Override
            public void onScrollStateChange(ScrollState scrollState) {
                // Stop is sent only if a drag had started, so a programmatic scroll that settles
                // emits no stop.
                if (scrollState == ScrollState.idle && mIsDragging) {
                    mIsDragging = false;
                    if (mListener != null) {
                        mListener.onStopTrackingTouch();
                    }
                    // IProgressListener
                    if (mProgressListeners != null) {
                        for (IProgressListener listener : mProgressListeners) {
                            listener.onStopTrackingTouch();
                        }
                    }
                }
            }

            @Override
            public void onTimeScaleChange() {
                mPlayerProgressCover.invalidate();
            }
        });
        // A negative spacing, such as the -1 from the shorter init, selects the overload without a
        // spacing argument.
        if (thumbnailTickSpacingPercent < 0) {
            mPlayerProgressThumbnail.init(getDuration(), param, thumbnailCount, isLeftEdge);
        } else {
            mPlayerProgressThumbnail.init(getDuration(), param, thumbnailCount, isLeftEdge, thumbnailTickSpacingPercent);
        }

        // Negative start positions are clamped, e.g. -500 becomes 0.
        updateProgress(currentProgress > 0 ? currentProgress : 0);
    }

    /**
     * Prefers the provider's source duration converted to progress-bar time and falls back to the
     * listener. Any result below 1, including the -1 default, is logged and replaced by 1, so the
     * strip never gets a zero or negative length.
     */
    private long getDuration() {
        long duration = -1;
        if (mDataProvider != null && mTimerConverter != null) {
            duration = mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), mDataProvider.getDurationSrc());
        } else if (mListener != null) {
            duration = mListener.getDuration();
        }
        if (duration < 1) {
            sLogger.e("init param error: duration = " + duration);
            duration = 1;
        }
        return duration;
    }

    public void destroy() {
        // Guarded by mInit, so a second call, or a call before init, does nothing.
        if (mInit) {
            mInit = false;
            mPlayerProgressThumbnail.release();
        }
    }

    public void setEdge(int edge) {
        mPlayerProgressThumbnail.setEdge(edge);
        invalidate();
    }

    @Deprecated
    public void updateProgress(long currentProgress) {
        // The time is mapped to a strip position first and the cover is redrawn to match;
        // listeners hear of the change with byUser = false.
        mPlayerProgressThumbnail.updateProgress(mPlayerProgressThumbnail.convertTimeToPosition(currentProgress));
        mPlayerProgressCover.invalidate();
        notifyProgressChanged(false);

    }

    /**
     * Reads the current time back from the strip position. Each IProgressListener gets it
     * converted to media time and is skipped entirely when no converter is set; the deprecated
     * listener gets the raw progress-bar time.
     */
    private void notifyProgressChanged(boolean byUser) {
        long time = mPlayerProgressThumbnail.convertPositionToTime(mPlayerProgressThumbnail.getCurrentPosition());
        // IProgressListener
        if (mProgressListeners != null && mTimerConverter != null) {
            for (IProgressListener listener : mProgressListeners) {
                listener.onProgressChanged(mTimerConverter.getMediaTimeByProgressBarTime(isEditState(), time), byUser);
            }
        }
        if (mListener != null) {
            mListener.onProgressChanged(mPlayerProgressThumbnail.convertPositionToTime(mPlayerProgressThumbnail.getCurrentPosition()), byUser);
        }
    }

    /**
     * Same path as updateProgress, but the caller chooses the byUser flag.
     */
    public void setProgressFromOutside(long timeMs, boolean byUser) {
        mPlayerProgressThumbnail.updateProgress(mPlayerProgressThumbnail.convertTimeToPosition(timeMs));
        mPlayerProgressCover.invalidate();
        notifyProgressChanged(byUser);
    }

    /**
     * Always reported as a user change, unlike updateProgress.
     */
    public void seek(long positionMs) {
        mPlayerProgressThumbnail.updateProgress(mPlayerProgressThumbnail.convertTimeToPosition(positionMs));
        mPlayerProgressCover.invalidate();
        notifyProgressChanged(true);
    }

    /**
     * Progress-bar time at the strip's current position, not source or media time.
     */
    public long getTime() {
        return mPlayerProgressThumbnail.convertPositionToTime(mPlayerProgressThumbnail.getCurrentPosition());
    }

    public long getCurrentSrcTime() {
        return mPlayerProgressCover.getCurrentSrcTime();
    }

    public void updateProgressThumbnail(boolean isEdit) {
        mPlayerProgressThumbnail.updateView(isEdit);
    }

    public void trimStart() {
        mPlayerProgressCover.trimStart();
    }

    @Override
    public void trimStart( long srcStartTime, long srcEndTime) {
        // The cover moves the start handle, then the playhead jumps to the trim start converted
        // into progress-bar time.
        mPlayerProgressCover.trimStart(srcStartTime, srcEndTime);
        seek(mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), srcStartTime));
    }

    @Override
    public void trimEnd(long srcStartTime, long srcEndTime) {
        // Mirrors trimStart, but the playhead jumps to the trim end instead.
        mPlayerProgressCover.trimEnd(srcStartTime, srcEndTime);
        seek(mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), srcEndTime));
    }

    @Override
    public void setTrimSectionListener(AbsTrimUI.TrimSectionListener trimSectionListener) {
        mPlayerProgressCover.setTrimSectionListener(trimSectionListener);
    }

    public void trimEnd() {
        mPlayerProgressCover.trimEnd();
    }

    public void startEditSpeed(long srcStartTime, long srcEndTime) {
        mPlayerProgressCover.startEditSpeed(srcStartTime, srcEndTime);
    }

    public void stopEditSpeed() {
        mPlayerProgressCover.stopEditSpeed();
    }

    public void setTimerConverter(ITimerConverter timerConverter) {
        // Shared with the cover so both convert times the same way.
        mTimerConverter = timerConverter;
        mPlayerProgressCover.setTimerConverter(timerConverter);
    }

    @Override
    public void stopTrim() {
        mPlayerProgressCover.stopTrim();
    }

    public void hideFreeCapture() {
        mPlayerProgressCover.hideFreeCapture();
    }

    public void showFreeCapture() {
        mPlayerProgressCover.showFreeCapture();
    }

    public void setDeleteEnable(boolean enable) {
        mPlayerProgressCover.setDeleteEnable(enable);
    }

    public void setRecordDeleteEnable(boolean enable) {
        mPlayerProgressCover.setRecordDeleteEnable(enable);
    }

    public void setMinTrimSpace(int width) {
        mPlayerProgressCover.setMinTrimSpace(width);
    }
    public void setMinRecordTrimSpace(int width) {
        mPlayerProgressCover.setMinRecordTrimSpace(width);
    }

    public void hideThumbnail() {
        mPlayerProgressThumbnail.hideThumbnail();
    }

    public void showThumbnail() {
        mPlayerProgressThumbnail.showThumbnail();
    }

    public void enterSpeedEditingMode() {
        mPlayerProgressCover.enterSpeedEditingMode();
    }

    public void leaveSpeedEditingMode() {
        mPlayerProgressCover.leaveSpeedEditingMode();
    }

    @Deprecated
    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void setFreeCaptureListener(IFreeCaptureListener listener) {
        mPlayerProgressCover.setFreeCaptureListener(listener);
    }

    public void updateCoverView() {
        mPlayerProgressCover.invalidate();
    }

    public void clearDeleteInfo() {
        mPlayerProgressCover.clearDeleteInfo();
    }

    private void initView() {
        // The layout must contain both child ids, since most methods dereference the two children
        // without null checks.
        LayoutInflater.from(getContext()).inflate(R.layout.view_player_progress, this);
        setBackgroundColor(Color.parseColor("#F20D0D0D"));
        mPlayerProgressThumbnail = findViewById(R.id.player_progress_thumb);
        mPlayerProgressCover = findViewById(R.id.player_progress_cover);
        // Bridges the cover's trim callbacks to the deprecated listener; without one, both trim
        // positions read as 0 and changes are dropped.
        mPlayerProgressCover.setOldTrimListener(new PlayerProgressCover.ITrimOperationListener() {
            @Override
            public long getStartTrimPosition() {
                if (mListener != null) {
                    return mListener.getStartTrimPosition();
                }
                return 0;
            }

            @Override
            public long getEndTrimPosition() {
                if (mListener != null) {
                    return mListener.getEndTrimPosition();
                }
                return 0;
            }

            @Override
            public void onTrimStartPositionChange(long startTime) {
                if (mListener != null) {
                    mListener.onTrimStartPositionChange(startTime);
                }
            }

            @Override
            public void onTrimEndPositionChange(long endTime) {
                if (mListener != null) {
                    mListener.onTrimEndPositionChange(endTime);
                }
            }

            @Override
            public void onTrimming() {
                if (mListener != null) {
                    mListener.onTrimming();
                }
            }
        });

        // Bridges the speed callbacks; without a listener the section list is a new empty list and
        // the current section is null.
        mPlayerProgressCover.setOldSpeedListener(new PlayerProgressCover.ISpeedOperationListener() {
            @Override
            public List<SpeedSection> getSpeedSectionList() {

                if (mListener != null) {
                    return mListener.getSpeedSectionList();
                }
                return new ArrayList<>();
            }

            @Override
            public SpeedSection getCurrentSpeedSection() {
                if (mListener != null) {
                    return mListener.getCurrentSpeedSection();
                }
                return null;
            }

            @Override
            public void onSpeedSectionDeleteBtnClicked(SpeedSection section) {
                if (mListener != null) {
                    mListener.onSpeedSectionDeleteBtnClicked(section);
                }
            }

            @Override
            public void onSpeedPositionChange(long startTime) {
                if (mListener != null) {
                    mListener.onSpeedPositionChange(startTime);
                }
            }
        });
        // The strip acts as the cover's time and position converter, so handles and playhead share
        // one scale.
        mPlayerProgressCover.setPlayerProgressTimePositionConverter(mPlayerProgressThumbnail);
    }

    private void onActionDown(MotionEvent event) {
        // Kept as the reference point for the tolerance check in onActionMove.
        mActionDownPointX = event.getX();
        mPlayerProgressCover.onActionDown(event);
    }

    /**
     * Each move is measured from the down point, so a finger that drifts back within 10 has its
     * moves swallowed again while mIsDragMode stays true.
     */
    private boolean onActionMove(MotionEvent event) {
        // 超过可移动范围才进入滑动逻辑
        if (Math.abs(event.getX() - mActionDownPointX) < ACTION_MOVE_TOLERANCE_DISTANCE) {
            return true;
        }
        mIsDragMode = true;
        return false;
    }

    private void onActionUp(MotionEvent event) {
        // Clearing drag mode before the event reaches the strip means later scrolls in this
        // gesture no longer start tracking.
        mIsDragMode = false;
        mPlayerProgressCover.onActionUp(event);
    }

    public void setEditDataProvider(IEditDataProvider listener) {
        // Shared with the cover, and it takes precedence over the deprecated listener for duration
        // and render data.
        this.mDataProvider = listener;
        mPlayerProgressCover.setEditDataProvider(listener);
    }

    public void addProgressBarListener(IProgressListener listener) {
        // contains uses equals, so an equal listener is not added twice.
        if (!mProgressListeners.contains(listener)) {
            mProgressListeners.add(listener);
        }
    }

    /**
     * Source-side edit data. getDurationSrc is converted into progress-bar time in getDuration.
     */
    public interface IEditDataProvider {

        ProgressRenderParam getProgressRenderParam(long videoTimeUs);

        long getDurationSrc();// 素材时长 - 不是剪辑后时长

        /**
         * 剪辑开始的时间 - 剪辑相关
         */
        long getTrimStartSrc();

        /**
         * 剪辑结束时间 - 剪辑相关
         */
        long getTrimEndSrc();

        /**
         * 获取手动变速的区间
         */
        List<SpeedSection> getSpeedSectionList();

        /**
         * 获取选中的手动变速区间
         */
        SpeedSection getCurrentSpeedSection();
    }

    /**
     * Start and stop default to no-ops, so a listener that only needs progress can implement just
     * one method.
     */
    public interface IProgressListener {
        default void onStartTrackingTouch() {
        }

        default void onStopTrackingTouch() {
        }

        /**
         * timeMs is media time from the timer converter, not progress-bar time.
         */
        void onProgressChanged(long timeMs, boolean byUser);
    }

    /**
     * Its times are raw progress-bar times; it is still consulted as a fallback or override in
     * several callbacks above.
     */
    @Deprecated
    public interface IListener {

        /**
         * 获取剪辑开始的时间
         */
        long getStartTrimPosition();

        /**
         * 获取剪辑结束时间
         */
        long getEndTrimPosition();

        /**
         * 获取手动变速的区间
         */
        List<SpeedSection> getSpeedSectionList();

        /**
         * 获取选中的手动变速区间
         */
        default SpeedSection getCurrentSpeedSection() {
            return null;
        }

        /**
         * 若非视频编辑模式，通过SrcInfo的srcTime 来标识是否选择素材；
         */
        default long convertToSrcTime(long displayTime) {
            return -1;
        }

        @Nullable
        ProgressRenderParam getProgressRenderParam(long videoTime);

        /**
         * 获取视频时长
         */
        long getDuration();

        /**
         * 开始拖动进度条
         */
        void onStartTrackingTouch();

        /**
         * 进度条拖动结束
         */
        void onStopTrackingTouch();

        /**
         * 进度条拖动
         */
        void onProgressChanged(long timeMs, boolean byUser);

        default void onTrimming() {
        }

        default void onTrimStartPositionChange(long position) {
        }

        default void onTrimEndPositionChange(long position) {
        }

        default void onSpeedSectionDeleteBtnClicked(SpeedSection speedSection) {
        }

        default void onSpeedPositionChange(long startTime) {
        }
    }

    /**
     * Handed straight to the cover by setFreeCaptureListener; the default methods let implementers
     * skip the record and pivot events.
     */
    public interface IFreeCaptureListener {

        @NonNull
        List<Record> getSmartTrackRecordList();

        @NonNull
        List<Record> getPivotRecordList();

        Record getCurrentSmartTrack();

        @NonNull
        List<Record> getViewFinderRecordList();

        Record getCurrentViewFinder();

        void onFreeCaptureDeleteBtnClicked(int currentClipIndex);

        /**
         * 录制段被选中时的回调
         *
         * @param recordIndex：需要查看的录制片段
         * @param isRecordEditMode:true-遍历时选中的录制段；false-点击选中的录制段
         */
        default void onEnterEditRecord(int recordIndex, long timestampMs, boolean isRecordEditMode) {
            // do nothing
        }

        /**
         * 退出录制段编辑回调
         * @param recordIndex：当前选中的录制段
         */
        default void onExitEditRecord(int recordIndex) {
            // do nothing
        }

        /**
         * 进入空闲点
         * @param pivotIndex：空闲点下标
         */
        default void onEnterPivotPoint(int pivotIndex) {
            // do nothing
        }

        /**
         * 退出空闲点
         * @param pivotIndex：空闲点下标
         */
        default void onLeavePivotPoint(int pivotIndex) {
            // do nothing
        }

        /**
         * @return 代表当前的录制的精彩时刻
         */
        default List<Long> getHighlightList(){
            return new ArrayList<>();
        }

        /**
         * 默认原样返回传入的时间
         */
        default long[] onTrimRecord(int index, long[] srcTimes, boolean isTrimStart){
            // The default returns the same array instance, leaving the trim times unchanged.
            return srcTimes;
        }

    }
}
