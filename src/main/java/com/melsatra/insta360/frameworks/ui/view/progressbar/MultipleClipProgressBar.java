/*
 * Multi-clip progress bar: a FrameLayout that wraps an inflated thumbnail strip and a time label,
 * and draws a divider at each clip boundary after the first plus a white centre marker. init
 * routes the strip's source lookups to the caller's callback, and its scroll events into a label
 * refresh, a redraw and a listener call with fromUser true. updateProgressTime drives the same
 * path from playback with fromUser false. The clip start list and mIsInit are shared state: the
 * custom drawing and the time label are skipped until init, and release resets both.
 */
package com.melsatra.insta360.frameworks.ui.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多段进度条
 */
public class MultipleClipProgressBar extends FrameLayout {

    /**
     * Half of the 14dp divider icon, so its bounds can be centred on a boundary position.
     */
    private final int CLIP_DIVIDER_HALF_WIDTH = FrameworksSystemUtils.dp2px(14) / 2;
    /**
     * Half of the larger 24dp background square; also the margin used to decide whether a boundary
     * is on screen.
     */
    private final int CLIP_DIVIDER_BG_HALF_WIDTH = FrameworksSystemUtils.dp2px(24) / 2;

    private PlayerProgressThumbnail mProgressThumbnail;
    private TextView mTimeText;
    private Drawable mClipDividerDrawable;
    private Drawable mClipDividerBgDrawable;
    private Paint mPaint;

    private IMultipleClipProgressCallback mCallback;
    /**
     * Start time of each clip on the whole timeline; index 0 is skipped when drawing dividers.
     * init stores the caller's list by reference and release replaces it with an empty one.
     */
    private List<Long> mClipStartTimeList = new ArrayList<>(); // 各片段的起始时间戳

    private IMultipleClipProgressListener mListener;

    /**
     * uptimeMillis of the last thumbnail refresh; -1 before any refresh, so the first throttled
     * call goes through.
     */
    private long mLastUpdateProgressThumbnailTime = -1;
    /**
     * Set by init and cleared by release; gates the divider and marker drawing and the time label.
     */
    private boolean mIsInit = false;

    public MultipleClipProgressBar(@NonNull Context context) {
        this(context, null);
    }

    public MultipleClipProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MultipleClipProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attaches the layout to this view, so the strip and label lookups below find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_multiple_clip_progress_bar, this, true);
        mProgressThumbnail = findViewById(R.id.player_multiple_progress_bar_player_progress);
        mTimeText = findViewById(R.id.player_multiple_progress_bar_text);

        mClipDividerDrawable = getResources().getDrawable(R.drawable.ic_progress_clip_divider, null);
        mClipDividerBgDrawable = getResources().getDrawable(R.drawable.ic_progress_clip_divider_bg, null);

        mPaint = new Paint();
    }

    /**
     * 初始化
     *
     * @param totalDuration     视频时长
     * @param videoParamsList   视频参数列表
     * @param clipStartTimeList 各片段在整段视频的起始时间戳
     * @param isPreview         是否预览
     */
    public void init(long totalDuration, @NonNull List<IVideoParams> videoParamsList, @NonNull List<Long> clipStartTimeList, boolean isPreview, @NonNull IMultipleClipProgressCallback callback) {
        mIsInit = true;
        mCallback = callback;
        // Source-info and render-parameter lookups go to the caller's callback, read from the
        // field at call time; scroll distances pass through unchanged.
        mProgressThumbnail.setPlayerProgressThumbnailCallback(new IPlayerProgressThumbnailCallback() {
            @Override
            public SrcInfo getSrcInfo(long progressTime) {
                return mCallback.getSrcInfo(progressTime);
            }

            @Nullable
            @Override
            public ProgressRenderParam getProgressRenderParam(long srcTime) {
                return mCallback.getProgressRenderParam(srcTime);
            }

            @Override
            public float filterDistance(float distance) {
                return distance;
            }
        });
        // Only scroll events are handled: each refreshes the label, redraws the dividers and
        // reports progress with fromUser true; state and time-scale changes are ignored.
        mProgressThumbnail.setPlayerProgressThumbnailListener(new IPlayerProgressThumbnailListener() {
            @Override
            public void onScroll(float position) {
                updateTimeView();
                invalidate();
                onProgressChanged(true);
            }

            @Override
            public void onScrollStateChange(ScrollState state) {

            }

            @Override
            public void onTimeScaleChange() {

            }
        });
        // Passes half the current width, the same value onSizeChanged later gives setEdge; before
        // layout getWidth() is 0.
        mProgressThumbnail.init(totalDuration, videoParamsList, clipStartTimeList, getWidth() / 2, isPreview, -1);
        // Kept by reference for dispatchDraw, so later changes to the caller's list show on the
        // next redraw.
        mClipStartTimeList = clipStartTimeList;
    }

    public void release() {
        mIsInit = false;
        mProgressThumbnail.release();
        mClipStartTimeList = new ArrayList<>();
    }

    public void setMultipleClipProgressListener(IMultipleClipProgressListener listener) {
        mListener = listener;
    }

    /**
     * 更新进度
     */
    public void updateProgressTime(long time) {
        // Moves the strip to the position for this time, then takes the same refresh path as a
        // user scroll but reports fromUser false.
        mProgressThumbnail.updateProgress(mProgressThumbnail.convertTimeToPosition(time));
        updateTimeView();
        invalidate();
        onProgressChanged(false);
    }

    /**
     * 更新视图
     */
    public void updateProgressThumbnail() {
        mProgressThumbnail.updateView(true);
    }

    /**
     * 刷新进度标尺上的预览图（节流，500ms）
     */
    public void updateProgressThumbnailThrottle() {
        // Refreshes at most once per 500ms of uptime; calls inside the window are dropped, not
        // deferred. Example: calls at 1000, 1200 and 1600 refresh at 1000 and 1600 only.
        if (SystemClock.uptimeMillis() - mLastUpdateProgressThumbnailTime > 500) {
            updateProgressThumbnail();
            mLastUpdateProgressThumbnailTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the dividers and the marker land on top of the thumbnails.
        super.dispatchDraw(canvas);
        if (!mIsInit) {
            return;
        }
        // 绘制片段分割线
        for (int clipIndex = 1; clipIndex < mClipStartTimeList.size(); clipIndex++) { // 第一段的起始时间戳不需要显示分割线
            long clipStartTime = mClipStartTimeList.get(clipIndex);
            // Screen x of this boundary on the drawing axis; it can be negative or past the width
            // when the boundary is scrolled away.
            int index = mProgressThumbnail.getDrawingOffset(clipStartTime);
            // 不在可视区域内的无需绘制
            if (index <= -CLIP_DIVIDER_BG_HALF_WIDTH || index >= getMeasuredWidth() + CLIP_DIVIDER_BG_HALF_WIDTH) {
                // A boundary is skipped only when the wider background would lie wholly off
                // screen. Example: with a 12px half width and a 1080px width, x from -11 to 1091
                // is drawn.
                continue;
            }
            // Both squares are centred on the boundary x, and vertically on the middle of the
            // thumbnail row (strip top plus half of DEFAULT_IMAGE_SIZE). Example: x 300 with a 7px
            // half width gives left 293 and right 307.
            mClipDividerDrawable.setBounds(index - CLIP_DIVIDER_HALF_WIDTH,
                    mProgressThumbnail.getTop() + PlayerProgressThumbnail.DEFAULT_IMAGE_SIZE / 2 - CLIP_DIVIDER_HALF_WIDTH,
                    index + CLIP_DIVIDER_HALF_WIDTH,
                    mProgressThumbnail.getTop() + PlayerProgressThumbnail.DEFAULT_IMAGE_SIZE / 2 + CLIP_DIVIDER_HALF_WIDTH);
            mClipDividerBgDrawable.setBounds(index - CLIP_DIVIDER_BG_HALF_WIDTH,
                    mProgressThumbnail.getTop() + PlayerProgressThumbnail.DEFAULT_IMAGE_SIZE / 2 - CLIP_DIVIDER_BG_HALF_WIDTH,
                    index + CLIP_DIVIDER_BG_HALF_WIDTH,
                    mProgressThumbnail.getTop() + PlayerProgressThumbnail.DEFAULT_IMAGE_SIZE / 2 + CLIP_DIVIDER_BG_HALF_WIDTH);
            // Drawn before the divider, so the divider lies on top of its background.
            mClipDividerBgDrawable.draw(canvas);
            mClipDividerDrawable.draw(canvas);
        }
        // 绘制底边刻度线
        mPaint.setColor(Color.WHITE);
        // A 2dp-wide, 50dp-tall bar at the horizontal centre, reaching the bottom edge; the centre
        // is also the edge value handed to the strip.
        canvas.drawRect(new Rect(getWidth() / 2 - FrameworksSystemUtils.dp2px(1),
                getHeight() - FrameworksSystemUtils.dp2px(50),
                getWidth() / 2 + FrameworksSystemUtils.dp2px(1),
                getHeight()),
                mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the strip's edge at half the width on every resize, in line with the centred
        // marker.
        mProgressThumbnail.setEdge(w / 2);
    }

    /**
     * 更新时间显示
     */
    private void updateTimeView() {
        if (!mIsInit) {
            return;
        }
        // Reads the time back from the strip's cursor position, so the label follows both scrolls
        // and updateProgressTime.
        long time = mProgressThumbnail.convertPositionToTime(mProgressThumbnail.getCurrentPosition());
        mTimeText.setText(formatTime(time));
    }

    /**
     * 格式化时间字符串
     */
    private String formatTime(long time) {
        // Negative times are clamped so the label never shows a negative value.
        if (time < 0) {
            time = 0;
        }
        // Rounds to whole seconds before splitting. Example: 59600ms becomes 60s and shows 01:00,
        // and 125400ms becomes 125s and shows 02:05. Minutes are not folded into hours, so 6000s
        // shows 100:00.
        float second = time / 1000.0f;
        int minutes = Math.round(second) / 60;
        int seconds = Math.round(second) % 60;
        String sMinutes;
        if (minutes < 10) {
            sMinutes = "0" + minutes;
        } else {
            sMinutes = "" + minutes;
        }
        String sSeconds;
        if (seconds < 10) {
            sSeconds = "0" + seconds;
        } else {
            sSeconds = "" + seconds;
        }
        return sMinutes + ":" + sSeconds;
    }

    private void onProgressChanged(boolean fromUser) {
        // 刷新预览图
        updateProgressThumbnailThrottle();
        // The listener gets the time recomputed from the strip's position, not the value passed to
        // updateProgressTime.
        if (mListener != null) {
            mListener.onProgressChanged(mProgressThumbnail.convertPositionToTime(mProgressThumbnail.getCurrentPosition()), fromUser);
        }
    }

    /**
     * Gets the timeline time after each position change; fromUser is true for strip scrolls and
     * false for updateProgressTime.
     */
    public interface IMultipleClipProgressListener {
        void onProgressChanged(long time, boolean fromUser);
    }

    /**
     * Supplied to init; the strip's source-info and render-parameter lookups are forwarded to
     * these two methods.
     */
    public interface IMultipleClipProgressCallback {
        /**
         * 获取原视频信息
         *
         * @param progressTime 进度时间戳
         */
        IPlayerProgressThumbnailCallback.SrcInfo getSrcInfo(long progressTime);

        /**
         * 获取绘制参数
         *
         * @param srcTime 原始时间戳
         */
        @Nullable
        ProgressRenderParam getProgressRenderParam(long srcTime);
    }
}
