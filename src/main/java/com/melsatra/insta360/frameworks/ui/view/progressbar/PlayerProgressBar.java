/*
 * A FrameLayout that inflates a layout holding a PlayerProgress track, a time label and an
 * add-point icon, and forwards most calls to the track, usually behind a null check. Progress
 * changes reported by the track refresh the mm:ss label and, at most once per 500 ms, the progress
 * thumbnail. Times given from outside pass through the ITimerConverter before reaching the track,
 * so setProgressFromOutside needs setTimerConverter called first. A thumbnail redraw is forced
 * when the listener's render parameter for the current time differs from the last one cached.
 * Detaching from the window destroys the track and clears that cache.
 */
package com.melsatra.insta360.frameworks.ui.view.progressbar;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.abseditor.AbsTrimUI;
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.List;

public class PlayerProgressBar extends FrameLayout implements AbsTrimUI.TrimSectionSelector {

    private static Logger sLogger = Logger.getLogger("PlayerProgressBar");

    /**
     * Assigned in initView during construction; the methods that skip the null check rely on that.
     */
    public PlayerProgress mPlayerProgress;
    private TextView mTimeText;
    private ImageView mAddPointIcon;
    private IActionListener mActionListener;

    /**
     * Uptime in ms of the last throttled thumbnail refresh; starting at 0 lets the first call
     * through once the device has been up more than 500 ms.
     */
    private long mLastUpdateProgressThumbnailTime = 0;
    /**
     * Render parameter cached by the last updateProgressThumbnailIfNeed call; null makes the next
     * call force a redraw, and destroy resets it to null.
     */
    ProgressRenderParam mCurrentRenderParam;
    @Deprecated
    PlayerProgress.IListener mListener;
    /**
     * Maps source times to progress-bar times; it is also handed to the track.
     */
    private ITimerConverter mTimerConverter;

    public PlayerProgressBar(@NonNull Context context) {
        this(context, null);
    }

    public PlayerProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children are inflated and bound here, so the fields exist before any setter runs.
        initView();
    }

    public void setTimerConverter(ITimerConverter converter) {
        this.mTimerConverter = converter;
        mPlayerProgress.setTimerConverter(converter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    public void init(IVideoParams videoParams, boolean isPanoram, long duration) {
        if (null != mPlayerProgress) {
            // Passes the same half-width that onSizeChanged later gives to setEdge; if called
            // before measurement, this value is 0.
            mPlayerProgress.init(videoParams, isPanoram, duration, getMeasuredWidth() / 2);
        }
    }

    public void destroy() {
        mCurrentRenderParam = null;
        if (null != mPlayerProgress) {
            mPlayerProgress.destroy();
        }
    }

    public boolean isEditState() {
        if (null != mPlayerProgress) {
            return mPlayerProgress.isEditState();
        }
        return false;
    }

    public void resetEditStatus() {
        mPlayerProgress.resetEditStatus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPlayerProgress.setEnabled(enabled);
    }

    public void setMinTrimSpace(int minSpace) {
        mPlayerProgress.setMinTrimSpace(minSpace);
    }

    public void setMinRecordTrimSpace(int minSpace) {
        mPlayerProgress.setMinRecordTrimSpace(minSpace);
    }

    @Deprecated
    public void updateProgress(long time) {
        if (null != mPlayerProgress) {
            mPlayerProgress.updateProgress(time);
        }
    }

    public void setProgressFromOutside(long time, boolean needDrawProgressThumbnail) {
        if (null != mPlayerProgress) {
            // The source time is converted according to the current edit state before the track
            // sees it, so the same source time can land at a different position while editing.
            mPlayerProgress.setProgressFromOutside(mTimerConverter.getProgressBarTimeBySrcTime(isEditState(), time), needDrawProgressThumbnail);
        }
    }

    public long getTime() {
        if (null != mPlayerProgress) {
            return mPlayerProgress.getTime();
        }
        // Returns 0 when there is no track.
        return 0;
    }

    public long getCurrentSrcTime() {
        if (null != mPlayerProgress) {
            return mPlayerProgress.getCurrentSrcTime();
        }
        return 0;
    }

    @Deprecated
    public void updateProgressThumbnail(boolean forceUpdate) {
        if (null != mPlayerProgress) {
            mPlayerProgress.updateProgressThumbnail(forceUpdate);
        }
    }

    public void updateProgressThumbnailIfNeed() {
        // With a listener, a redraw is forced only when the render parameter at the current time
        // differs from the cached one; an equal parameter lets the track decide. Without a
        // listener, every call forces a redraw.
        if (null != mListener) {
            ProgressRenderParam currentParam = mListener.getProgressRenderParam(getTime());
            if (mCurrentRenderParam == null || !mCurrentRenderParam.equals(currentParam)) {
                if (null != mPlayerProgress) {
                    mPlayerProgress.updateProgressThumbnail(true);
                }
            } else {
                if (null != mPlayerProgress) {
                    mPlayerProgress.updateProgressThumbnail(false);
                }
            }
            // The result is cached even when it is null, so a listener that returns null forces a
            // redraw on every call.
            mCurrentRenderParam = currentParam;
        } else {
            if (null != mPlayerProgress) {
                mPlayerProgress.updateProgressThumbnail(true);
            }
        }
    }

    public void updateProgressThumbnailThrottle() {
        // Example: after a refresh stamped at 10000 ms, a call at 10400 gives 400, which is not
        // above 500, so it is skipped; a call at 10501 runs. The stamp is taken after the refresh
        // finishes.
        if (SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime > 500) {
            updateProgressThumbnailIfNeed();
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis();
        }
    }

    public void trimStart() {
        if (null != mPlayerProgress) {
            mPlayerProgress.trimStart();
        }
    }

    public void trimEnd() {
        if (null != mPlayerProgress) {
            mPlayerProgress.trimEnd();
        }
    }

    @Override
    public void setTrimSectionListener(AbsTrimUI.TrimSectionListener trimSectionListener) {
        if (null != mPlayerProgress) {
            mPlayerProgress.setTrimSectionListener(trimSectionListener);
        }
    }

    @Override
    public void trimStart(long trimStart, long trimEnd) {
        if (null != mPlayerProgress) {
            mPlayerProgress.trimStart(trimStart, trimEnd);
        }
        // The cover is refreshed after the trim range reaches the track, so it reflects the new
        // bounds.
        updateCoverView();
    }

    @Override
    public void trimEnd(long trimStart, long trimEnd) {
        if (null != mPlayerProgress) {
            mPlayerProgress.trimEnd(trimStart, trimEnd);
        }
        updateCoverView();
    }

    public void startEditSpeed(long curSpeedPosition, long nextSpeedPosition) {
        if (null != mPlayerProgress) {
            mPlayerProgress.startEditSpeed(curSpeedPosition, nextSpeedPosition);
        }
    }

    public void stopEditSpeed() {
        if (null != mPlayerProgress) {
            mPlayerProgress.stopEditSpeed();
        }
    }

    @Override
    public void stopTrim() {
        if (null != mPlayerProgress) {
            mPlayerProgress.stopTrim();
        }
    }

    public void hideFreeCapture() {
        if (null != mPlayerProgress) {
            mPlayerProgress.hideFreeCapture();
        }
    }

    public void showFreeCapture() {
        if (null != mPlayerProgress) {
            mPlayerProgress.showFreeCapture();
        }
    }

    public void setDeleteEnable(boolean enabled) {
        if (null != mPlayerProgress) {
            mPlayerProgress.setDeleteEnable(enabled);
        }
    }

    public void setRecordDeleteEnable(boolean enabled) {
        mPlayerProgress.setRecordDeleteEnable(enabled);
    }

    public void hideThumbnail() {
        if (null != mPlayerProgress) {
            mPlayerProgress.hideThumbnail();
        }
    }

    public void showThumbnail() {
        if (null != mPlayerProgress) {
            mPlayerProgress.showThumbnail();
        }
    }

    public void enterSpeedEditingMode() {
        if (null != mPlayerProgress) {
            mPlayerProgress.enterSpeedEditingMode();
        }
    }

    public void leaveSpeedEditingMode() {
        if (null != mPlayerProgress) {
            mPlayerProgress.leaveSpeedEditingMode();
        }
    }

    public void setEditDataProvider(PlayerProgress.IEditDataProvider editDataProvider) {
        if (null != mPlayerProgress) {
            mPlayerProgress.setEditDataProvider(editDataProvider);
        }
    }

    public void addProgressBarListener(PlayerProgress.IProgressListener listener) {
        mPlayerProgress.addProgressBarListener(listener);
    }

    public void setAddPivotPointVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
        if (isVisible) {
            mAddPointIcon.setVisibility(View.VISIBLE);
        } else {
            mAddPointIcon.setVisibility(View.GONE);
        }
    }

    @Deprecated
    public void setListener(PlayerProgress.IListener listener) {
        this.mListener = listener;
        // The wrapper updates the time label before passing on each progress change; every other
        // callback is forwarded unchanged to the given listener.
        mPlayerProgress.setListener(new PlayerProgress.IListener() {
            @Override
            public long getDuration() {
                return listener.getDuration();
            }

            @Override
            public void onProgressChanged(long progress, boolean fromUser) {
                updateTimeView();
                listener.onProgressChanged(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch() {
                listener.onStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch() {
                listener.onStopTrackingTouch();
            }

            @Override
            public long getStartTrimPosition() {
                return listener.getStartTrimPosition();
            }

            @Override
            public long getEndTrimPosition() {
                return listener.getEndTrimPosition();
            }

            @Override
            public List<SpeedSection> getSpeedSectionList() {
                return listener.getSpeedSectionList();
            }

            @Override
            public SpeedSection getCurrentSpeedSection() {
                return listener.getCurrentSpeedSection();
            }

            @Override
            public void onSpeedPositionChange(long speedPosition) {
                listener.onSpeedPositionChange(speedPosition);
            }

            @Override
            public void onTrimStartPositionChange(long startTrimPosition) {
                listener.onTrimStartPositionChange(startTrimPosition);
            }

            @Override
            public void onTrimEndPositionChange(long endTrimPosition) {
                listener.onTrimEndPositionChange(endTrimPosition);
            }

            @Override
            public void onTrimming() {
                listener.onTrimming();
            }

            @Override
            public void onSpeedSectionDeleteBtnClicked(SpeedSection speedSection) {
                listener.onSpeedSectionDeleteBtnClicked(speedSection);
            }

            @Nullable
            @Override
            public ProgressRenderParam getProgressRenderParam(long time) {
                return listener.getProgressRenderParam(time);
            }

            @Override
            public long convertToSrcTime(long time) {
                return listener.convertToSrcTime(time);
            }
        });
    }

    public void setFreeCaptureListener(PlayerProgress.IFreeCaptureListener listener) {
        mPlayerProgress.setFreeCaptureListener(listener);
    }

    public void setUIActionListener(IActionListener listener) {
        this.mActionListener = listener;
    }

    public void updateCoverView() {
        mPlayerProgress.updateCoverView();
    }

    public void clearDeleteInfo() {
        mPlayerProgress.clearDeleteInfo();
    }

    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_player_progress_bar, this);
        mPlayerProgress = root.findViewById(R.id.player_progress_bar_player_progress);
        mTimeText = root.findViewById(R.id.player_progress_bar_text);
        mAddPointIcon = root.findViewById(R.id.player_progress_add_point);
        // Registered once at construction: every progress change, from the user or from outside,
        // updates the label and then the throttled thumbnail.
        mPlayerProgress.addProgressBarListener(new PlayerProgress.IProgressListener() {
            @Override
            public void onProgressChanged(long progress, boolean fromUser) {
                updateTimeView();
                updateProgressThumbnailThrottle();
            }
        });
        mAddPointIcon.setOnClickListener(v -> {
            // Clicks do nothing until setUIActionListener provides a listener.
            if (null != mActionListener) {
                mActionListener.onAddPivotPointClick();
            }
        });
    }

    private void updateTimeView() {
        if (null != mTimeText) {
            if (null != mPlayerProgress) {
                // The label shows the track's progress-bar time, not the converted source time.
                mTimeText.setText(formatTime(mPlayerProgress.getTime()));
            }
        }
    }

    /**
     * Negative input is clamped to 0, and the value is rounded to whole seconds before it is
     * split. Example: 59500 ms rounds to 60 s and gives "01:00", and 61400 ms gives "01:01".
     * Minutes are not capped, so 6000000 ms gives "100:00".
     */
    public static String formatTime(long millisecond) {
        if (millisecond < 0) {
            millisecond = 0;
        }
        float dr = millisecond / 1000f;
        int min = Math.round(dr) / 60;
        int sec = Math.round(dr) % 60;
        return (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track's edge is half of the new width, so it follows layout changes after init.
        mPlayerProgress.setEdge(w / 2);
    }

    /**
     * Lets the host react to a tap on the add-point icon.
     */
    public interface IActionListener {
        void onAddPivotPointClick();
    }
}
