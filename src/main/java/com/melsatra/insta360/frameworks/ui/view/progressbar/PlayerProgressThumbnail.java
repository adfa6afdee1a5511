/*
 * Draws a horizontal strip of square thumbnails for a media timeline, scrolled by a pixel offset
 * and zoomed by a time scale, and fetches those thumbnails on demand. Each visible tile time goes
 * through two stages. First it is exported to a JPEG in a per-file cache folder by a single
 * ProgressThumbTask at a time, with a 3000 ms throttle for non-local files. Then it is decoded
 * into a Bitmap by a pool of at most three RenderThumbnailWrapper workers. Results go into an LRU
 * cache plus an "expired" map that keeps stale bitmaps drawable until replaced or scrolled far
 * away. init must run before anything draws, and release must run before init can be called again.
 */
package com.melsatra.insta360.frameworks.ui.view.progressbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.arvbmg.exporter.BMGImageExport;
import com.melsatra.arvbmg.exporter.DashBoardImage;
import com.melsatra.arvbmg.exporter.ExportError;
import com.melsatra.arvbmg.exporter.ImageExportInfo;
import com.melsatra.arvbmg.exporter.OneExportCallback;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.export.ExportManager;
import com.melsatra.insta360.frameworks.export.IExportListener;
import com.melsatra.insta360.frameworks.export.task.batch.progress.ProgressThumbTask;
import com.melsatra.insta360.frameworks.export.task.batch.progress.SimpleExportProgressThumbParams;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.delegate.CameraDelegate;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayerProgressThumbnail extends View implements IPlayerProgressTimePositionCallback {

    /**
     * Shared by every instance; logs export and render progress per thumbnail time.
     */
    private static final Logger sLogger = Logger.getLogger(PlayerProgressThumbnail.class);

    // 每个缩略图的尺寸
    protected static final int DEFAULT_IMAGE_SIZE = FrameworksSystemUtils.dp2px(48f);
    // 相邻两次远程截图请求的间隔时间
    private static final int DEFAULT_CAPTURE_DELAY_TIME = 3000;
    // 缩略图边长
    private static final int THUMBNAIL_SIZE = 150;
    // 视频导出最小时间步长
    private static final int THUMBNAIL_MIN_DURATION_STEP = 50;

    private Paint mPaint;
    /**
     * Placeholder tile drawn wherever no bitmap is available or thumbnails are hidden.
     */
    private Drawable mEmptyThumbDrawable;
    // 相机参数，可以有多个
    private List<IVideoParams> mVideoParamsList;
    private GestureDetector mGestureDetector;
    // 播放以及时间回调
    private IPlayerProgressThumbnailCallback mPlayerProgressThumbnailCallback;
    /**
     * Receives scroll-state, scroll-distance and time-scale notifications; set to null by release.
     */
    private IPlayerProgressThumbnailListener mPlayerProgressThumbnailListener;
    // 总时长
    private long mDuration;
    // 当前拖动距离
    private float mCurrentPos;
    // 每一个子Clip开始时间
    private List<Long> mClipStartTimeList;
    // 导出缓冲任务列表
    private final List<Long> mWaitExportThumbList = Collections.synchronizedList(new ArrayList<Long>());
    // 导出缓冲正在执行的任务
    private Long mCurExportThumbTime;
    /**
     * The export task plus the params it was built for, reused while consecutive thumbnails come
     * from the same params object and released when the export queue drains.
     */
    private Pair<IVideoParams, ProgressThumbTask> mProgressThumbTaskPair;
    // 缓冲渲染任务列表
    private final List<Long> mWaitRenderThumbList = Collections.synchronizedList(new ArrayList<Long>());
    // 渲染缓冲池, 过期缓存池, 待渲染空闲队列, 正在渲染中映射表, 最大一次渲染数
    private LruCache<Long, Bitmap> mBitmapCache;
    /**
     * Bitmaps moved out of the LRU or rendered off-screen; they are still drawn but re-requested,
     * and are recycled by onDraw once outside checkIsInCacheEdge.
     */
    private Map<Long, Bitmap> mExpiredBitmaps = new HashMap<>();
    /**
     * Initialised workers not running a render; reused before new ones are created.
     */
    private ArrayList<RenderThumbnailWrapper> mIdleRenderExportList = new ArrayList<>();
    /**
     * Keyed by thumbnail time; a render result is accepted only while its worker is still a value
     * here.
     */
    private HashMap<Long, RenderThumbnailWrapper> mWorkingRenderExportMap = new HashMap<>();
    /**
     * Upper bound on idle plus working workers, set to 3 in init.
     */
    private int mMaxRenderExportCount;
    // 远程缓存
    private List<Long> mCachedCaptureRequest = Collections.synchronizedList(new ArrayList<Long>());
    /**
     * True while mCaptureRunnable is pending, so at most one copy of it is queued.
     */
    private boolean mCapturePosted;
    // url缓存
    private Map<Long, String> mPicUrlCache = new HashMap<>();
    // 是否是本地文件
    private boolean mIsLocalFile = true;

    // 左右边际, 用于扣除时间轴两端间隔
    private int mEdge;
    // 当前拖动状态
    private IPlayerProgressThumbnailListener.ScrollState mCurrentState;
    // 缩放
    private float mLastTimeScale = -1;
    /**
     * Zoom factor: each tile covers mStandardPeerDuration / mTimeScale ms, so 2 halves the time
     * per tile.
     */
    private float mTimeScale = 1;
    /**
     * Milliseconds covered by one tile at time scale 1.
     */
    private float mStandardPeerDuration;
    private long mScaleChangeCenterTime;
    /**
     * Drives mTimeScale between levels; paused rather than cancelled when replaced or released.
     */
    private ValueAnimator mScaleAnimation;
    /**
     * Decays fling velocity to zero, moving mCurrentPos on each frame.
     */
    private ValueAnimator mFlingAnimation;
    /**
     * Bound to the looper of the thread that built the view; carries the scroll-state delay and
     * the capture throttle.
     */
    private Handler mHandler;

    // 是否已初始化
    private boolean mIsInit = false;
    // 是否显示缩略图
    private boolean mShowThumbnail = true;

    public PlayerProgressThumbnail(Context context) {
        this(context, null);
    }

    public PlayerProgressThumbnail(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Software layer type is set before initView so all drawing, including bitmap clipping,
     * happens on a software canvas.
     */
    public PlayerProgressThumbnail(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initView();
    }

    /**
     * Uses standardTimeScale -1, which selects the 1000 ms-per-tile default.
     */
    public synchronized void init(long duration, @NonNull IVideoParams videoParams, int edge, boolean isLocalFile) {
        init(duration, videoParams, edge, isLocalFile, -1);
    }

    /**
     * Treats the single video as one clip starting at time 0.
     */
    public synchronized void init(long duration, @NonNull IVideoParams videoParams, int edge, boolean isLocalFile, float standardTimeScale) {
        init(duration, Collections.singletonList(videoParams), Collections.<Long>singletonList(0L), edge, isLocalFile, standardTimeScale);
    }

    /**
     * Throws if already initialised. The clip start list is kept by reference and must be
     * ascending and begin at 0, because onDraw walks it in order to align tiles to clip starts.
     */
    public synchronized void init(long duration, @NonNull List<IVideoParams> videoParamsList, @NonNull List<Long> clipStartTimeList, int edge, boolean isLocalFile, float standardTimeScale) {
        if (mIsInit) {
            throw new RuntimeException("the progressThumbnail has init, you should release first");
        }
        mIsInit = true;
        mDuration = duration;
        mEdge = edge;
        // A positive standardTimeScale is read as ms per pixel. For example 20 with a 144 px tile
        // gives 2880 ms per tile. Otherwise each tile is 1000 ms.
        mStandardPeerDuration = standardTimeScale > 0 ? (DEFAULT_IMAGE_SIZE * standardTimeScale) : 1_000;
        mVideoParamsList = new ArrayList<>();
        for (IVideoParams videoParams : videoParamsList) {
            // Each params object is cloned before it is changed, so the caller's playback params
            // keep stitching, colour adjustment and fusion.
            videoParams = videoParams.clone();
            videoParams.setDynamicStitch(false);
            videoParams.setColorAdjustEnabled(false);
            videoParams.setImageFusion(false);
            videoParams.setRotateScreenRatioEnabled(true);
            mVideoParamsList.add(videoParams);
        }
        mClipStartTimeList = clipStartTimeList;
        mIsLocalFile = isLocalFile;
        // Holds one screen of tiles plus four. If the view is not measured yet this is 0 + 4, and
        // onSizeChanged resizes it later.
        mBitmapCache = new LruCache<>(getMeasuredWidth() / DEFAULT_IMAGE_SIZE + 4);
        mMaxRenderExportCount = 3;
        mCurrentPos = 0;
        invalidate();
    }

    // 同步当前进度
    public void updateProgress(float progress) {
        // progress is a pixel offset along the timeline, not a time or fraction.
        mCurrentPos = progress;
        invalidate();
    }

    public void updateView(boolean isClearCache) {
        if (!mIsInit) {
            return;
        }
        if (isClearCache) {
            // Current bitmaps are moved to the expired map so they keep drawing while fresh
            // renders are requested; evictAll alone would leave blank tiles.
            mExpiredBitmaps.putAll(mBitmapCache.snapshot());
            mBitmapCache.evictAll();
        }
        invalidate();
    }

    public void hideThumbnail() {
        mShowThumbnail = false;
        invalidate();
    }

    public void showThumbnail() {
        mShowThumbnail = true;
        invalidate();
    }

    @Override
    public long convertPositionToTime(float position) {
        // Pixels to ms, rounded and clamped to [0, mDuration]. Example: 2.5 tiles at 1000 ms per
        // tile gives 2500.
        return Math.max(Math.min(Math.round(position * getPeerDuration() / DEFAULT_IMAGE_SIZE), mDuration), 0);
    }

    /**
     * Float variant used by onDraw so snapping to tile boundaries is not skewed by rounding.
     */
    public float convertPositionToTimeF(int position) {
        return Math.max(Math.min(position * getPeerDuration() / DEFAULT_IMAGE_SIZE, mDuration), 0);
    }

    @Override
    public float convertTimeToPosition(long time) {
        // Clamps time first, then maps ms to pixels at the current scale; the inverse of
        // convertPositionToTime.
        return Math.max(Math.min(time, mDuration), 0) * DEFAULT_IMAGE_SIZE / getPeerDuration();
    }

    /**
     * Position at time scale 1; changeToTimeScale multiplies it by the change in scale to keep a
     * centre time fixed on screen.
     */
    public int convertTimeToPositionWithoutTimeScale(long time) {
        return Math.round(Math.max(Math.min(time, mDuration), 0) * DEFAULT_IMAGE_SIZE / mStandardPeerDuration);
    }

    @Override
    public int getEdge() {
        return mEdge;
    }

    public void setEdge(int edge) {
        mEdge = edge;
        invalidate();
    }

    @Override
    public float getCurrentPosition() {
        return mCurrentPos;
    }

    @Override
    public int getDrawingStartPosition() {
        // Timeline pixel at the view's left border; mEdge is an inset so time 0 sits mEdge px in
        // from the left when the offset is 0.
        return (int) (mCurrentPos - mEdge);
    }

    @Override
    public int getDrawingEndPosition() {
        // Timeline pixel at the view's right border.
        return (int) (mCurrentPos + getMeasuredWidth() - mEdge);
    }

    @Override
    public int getDrawingOffset(long time) {
        // Screen x of a time: its timeline pixel minus the left-border pixel.
        return (int) (convertTimeToPosition(time) - mCurrentPos + mEdge);
    }

    @Override
    public long getProgressTime(int offset) {
        // Screen x to time, clamped by convertPositionToTime.
        return convertPositionToTime(offset + getDrawingStartPosition());
    }

    private float getMaxScrollPosition() {
        // Pixel length of the whole duration at the current scale; scrolling is clamped to [0,
        // this].
        return mDuration * DEFAULT_IMAGE_SIZE / getPeerDuration();
    }

    private float getPeerDuration() {
        return mStandardPeerDuration / mTimeScale;
    }

    public void setPlayerProgressThumbnailCallback(IPlayerProgressThumbnailCallback mPlayerProgressThumbnailCallback) {
        this.mPlayerProgressThumbnailCallback = mPlayerProgressThumbnailCallback;
    }

    public void setPlayerProgressThumbnailListener(IPlayerProgressThumbnailListener playerProgressThumbnailListener) {
        this.mPlayerProgressThumbnailListener = playerProgressThumbnailListener;
    }

    /**
     * Synchronized with init so a reset cannot interleave with setup. Pending runnables are
     * dropped before the export task is stopped, so a throttled capture cannot start a new export
     * afterwards.
     */
    public synchronized void release() {

        // 重置数据
        mIsInit = false;
        mVideoParamsList = null;
        mClipStartTimeList = null;
        mPlayerProgressThumbnailCallback = null;
        mPlayerProgressThumbnailListener = null;

        // 清空数据
        mPicUrlCache.clear();
        mCachedCaptureRequest.clear();
        mCapturePosted = false;
        mWaitExportThumbList.clear();
        mCurExportThumbTime = null;
        mWaitRenderThumbList.clear();
        mExpiredBitmaps.clear();

        // 取消导出任务
        mHandler.removeCallbacksAndMessages(null);
        // Stops the running export through ExportManager and frees the task so a later init builds
        // a new one.
        if (mProgressThumbTaskPair != null) {
            ExportManager.getInstance().stopExport(mProgressThumbTaskPair.second.getEventId());
            mProgressThumbTaskPair.second.release();
            mProgressThumbTaskPair = null;
        }

        // 释放渲染队列
        for (RenderThumbnailWrapper renderThumbnailWrapper : mIdleRenderExportList) {
            renderThumbnailWrapper.release();
        }
        mIdleRenderExportList.clear();
        for (RenderThumbnailWrapper renderThumbnailWrapper : mWorkingRenderExportMap.values()) {
            renderThumbnailWrapper.release();
        }
        mWorkingRenderExportMap.clear();

        // 重置缩放
        mTimeScale = 1;
        if (mScaleAnimation != null) {
            mScaleAnimation.pause();
            mScaleAnimation = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mIsInit) {
            // Keeps LRU capacity at visible tiles plus four; skipped before init because the cache
            // does not exist yet.
            mBitmapCache.resize(w / DEFAULT_IMAGE_SIZE + 4);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // On finger lift during a drag, idle is set after a short delay. onFling, called below for
        // the same event, removes this runnable when the lift becomes a fling.
        if (event.getAction() == MotionEvent.ACTION_UP && mCurrentState == IPlayerProgressThumbnailListener.ScrollState.drag) {
            mHandler.postDelayed(mChangeScrollStateRunnable, CHANGE_SCROLL_STATE_DELAY);
        }

        // Every event is consumed so the detector sees the full gesture, even when a listener
        // method returns false.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void invalidate() {

        // Export and render callbacks can arrive off the main thread, where invalidate is not
        // allowed, so those calls go through postInvalidate.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.invalidate();
        } else {
            super.postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsInit) {
            return;
        }

        if (mPlayerProgressThumbnailCallback == null) {
            return;
        }

        // startPos is the time of the first tile; drawStart becomes its screen x.
        float startPos = 0;
        int clipIndex = 0;
        // Left-border pixel on the timeline; negative when the timeline start is still inside the
        // left inset.
        int drawStart = (int) (mCurrentPos - mEdge);
        if (drawStart >= 0) {
            float realPos = convertPositionToTimeF(drawStart);
            // Advances to the last clip whose start is below the left-border time.
            while (clipIndex + 1 < mClipStartTimeList.size()) {
                if (mClipStartTimeList.get(clipIndex + 1) < realPos) {
                    clipIndex++;
                } else {
                    break;
                }
            }
            // Snaps to a whole number of tiles after the clip start, so tiles align per clip.
            // Example: clip starts [0, 2500], 1000 ms per tile, left time 3700 gives clip 1 and
            // 2500 + floor(1200/1000)*1000 = 3500.
            startPos = (float) (mClipStartTimeList.get(clipIndex) + Math.floor((realPos - mClipStartTimeList.get(clipIndex)) / getPeerDuration()) * getPeerDuration());
            // Screen x of the snapped tile, which is 0 or negative, so the first tile may be
            // partly off-screen.
            drawStart = (int) convertTimeToPosition((long) startPos) - drawStart;
        } else {
            // The timeline starts to the right of the border, so the first tile (time 0) is drawn
            // at that distance from the left.
            drawStart = -drawStart;
        }

        // Remote capture requests are rebuilt from this frame's missing tiles, so tiles scrolled
        // past are no longer captured.
        if (!mCachedCaptureRequest.isEmpty()) {
            mCachedCaptureRequest.clear();
        }

        // Draws tiles until one tile past the right border or until the end of the duration.
        while (drawStart < getMeasuredWidth() + DEFAULT_IMAGE_SIZE && startPos < mDuration) {
            // While a later clip exists, tiles are clipped at that clip's start, so a short last
            // tile does not overlap the next clip.
            if (clipIndex + 1 < mClipStartTimeList.size()) {
                drawBitmap(canvas, (long) startPos, drawStart, getDrawingOffset(mClipStartTimeList.get(clipIndex + 1)));
                startPos += getPeerDuration();
                drawStart += DEFAULT_IMAGE_SIZE;
                // Once a step passes the next clip start, time and x jump to that start and the
                // walk continues in the next clip.
                if (startPos > mClipStartTimeList.get(clipIndex + 1)) {
                    startPos = mClipStartTimeList.get(clipIndex + 1);
                    drawStart = getDrawingOffset(mClipStartTimeList.get(clipIndex + 1));
                    clipIndex++;
                }
            } else {
                // The last clip is clipped at the end of the duration.
                drawBitmap(canvas, (long) startPos, drawStart, getDrawingOffset(mDuration));
                startPos += getPeerDuration();
                drawStart += DEFAULT_IMAGE_SIZE;
            }
        }

        // Queued exports and renders that left the visible band (one tile before, two after) are
        // dropped.
        for (Iterator<Long> iterator = mWaitExportThumbList.iterator(); iterator.hasNext(); ) {
            long progressTime = iterator.next();
            if (!checkIsInDrawEdge(progressTime)) {
                iterator.remove();
            }
        }
        for (Iterator<Long> iterator = mWaitRenderThumbList.iterator(); iterator.hasNext(); ) {
            long progressTime = iterator.next();
            if (!checkIsInDrawEdge(progressTime)) {
                iterator.remove();
            }
        }
        // Expired bitmaps more than about 20 tiles away are recycled and removed; those nearer
        // stay drawable.
        for (Iterator<Map.Entry<Long, Bitmap>> iterator = mExpiredBitmaps.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Long, Bitmap> entry = iterator.next();
            if (!checkIsInCacheEdge(entry.getKey())) {
                if (entry.getValue() != null) {
                    entry.getValue().recycle();
                }
                iterator.remove();
            }
        }
    }

    private void initView() {
        mPaint = new Paint();
        mEmptyThumbDrawable = getResources().getDrawable(R.drawable.ic_player_new_progress_bar_none_preview);
        mEdge = 0;
        mCurrentState = IPlayerProgressThumbnailListener.ScrollState.idle;
        // The handler uses the constructing thread's looper, normally the main thread.
        mHandler = new Handler();
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch during a fling stops it and reports idle before the new gesture starts.
                if (mFlingAnimation != null && mFlingAnimation.isRunning() && mPlayerProgressThumbnailCallback != null) {
                    changeScrollState(IPlayerProgressThumbnailListener.ScrollState.idle);
                    mFlingAnimation.pause();
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mPlayerProgressThumbnailCallback == null) {
                    return false;
                }

                // The first scroll of a gesture switches idle to drag; later scrolls only move the
                // position.
                if (mCurrentState == IPlayerProgressThumbnailListener.ScrollState.idle) {
                    changeScrollState(IPlayerProgressThumbnailListener.ScrollState.drag);
                }
                onCurrentPositionChange(distanceX);
                invalidate();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // Only a fling that follows a drag starts the animation; otherwise the scroll state is
            // left unchanged.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mHandler.removeCallbacks(mChangeScrollStateRunnable);

                if (mCurrentState == IPlayerProgressThumbnailListener.ScrollState.drag) {
                    changeScrollState(IPlayerProgressThumbnailListener.ScrollState.fling);
                    mFlingAnimation = ValueAnimator.ofFloat(velocityX, 0);
                    // Duration in ms is |velocity| / 10 * 1.5. For example 2000 px/s lasts 300 ms.
                    mFlingAnimation.setDuration((long) (Math.abs(velocityX) / 10 * 1.5));
                    mFlingAnimation.setInterpolator(new DecelerateInterpolator());
                    mFlingAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            long time = animation.getCurrentPlayTime();
                            // Distance is elapsed ms times the current velocity in px/s / 1000. It
                            // is negated because fling velocity and scroll distance use opposite
                            // signs.
                            int distance = (int) -((time - mFlingAnimationTime) * (float) animation.getAnimatedValue() / 1000);
                            mFlingAnimationTime = time;
                            onCurrentPositionChange(distance);
                            invalidate();
                            // The decay reaches exactly 0 on the last frame, which reports idle.
                            if ((float) animation.getAnimatedValue() == 0) {
                                changeScrollState(IPlayerProgressThumbnailListener.ScrollState.idle);
                            }
                        }
                    });
                    mFlingAnimationTime = 0;
                    mFlingAnimation.start();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Play time of the previous fling frame, reset to 0 before each fling so the first frame's
     * delta starts from zero.
     */
    private long mFlingAnimationTime;

    /**
     * Cancel makes the fling stop at its current offset and reports idle; it does nothing when no
     * fling is running.
     */
    public void stopFlingAnim() {
        if (mFlingAnimation != null && mFlingAnimation.isRunning()) {
            mFlingAnimation.cancel();
            changeScrollState(IPlayerProgressThumbnailListener.ScrollState.idle);
        }
    }

    /**
     * Animates the zoom over duration ms while keeping centerTime at the same screen x. Any
     * running zoom is paused first, and equal scales return without animating.
     */
    public void changeToTimeScale(float timeScale, long centerTime, long duration) {
        if (mScaleAnimation != null) {
            mScaleAnimation.pause();
        }
        if (mTimeScale == timeScale) {
            return;
        }
        mScaleChangeCenterTime = centerTime;
        mLastTimeScale = mTimeScale;
        // Starts from the current scale, so a zoom interrupted mid-way continues from where it
        // stopped.
        mScaleAnimation = ValueAnimator.ofFloat(mTimeScale, timeScale);
        mScaleAnimation.setDuration(duration);
        mScaleAnimation.addUpdateListener(animation -> {
            mTimeScale = (float) mScaleAnimation.getAnimatedValue();
            // Position scales linearly with time scale, so the shift equals the scale change times
            // centerTime's unscaled position. Example: unscaled 1000 px, scale 1 to 2 adds 1000
            // px.
            mCurrentPos = (int) (mCurrentPos + (mTimeScale - mLastTimeScale) * convertTimeToPositionWithoutTimeScale(centerTime));
            // Keeps the offset within [0, full length] at the new scale.
            mCurrentPos = Math.max(0, Math.min(convertTimeToPosition(mDuration), mCurrentPos));
            mLastTimeScale = mTimeScale;
            if (mPlayerProgressThumbnailListener != null) {
                mPlayerProgressThumbnailListener.onTimeScaleChange();
            }
            invalidate();
        });
        mScaleAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mScaleAnimation.start();
    }

    /**
     * drawEnd is a screen x past which this tile is clipped, such as the next clip start or the
     * end of the duration.
     */
    private void drawBitmap(Canvas canvas, long time, int drawStart, int drawEnd) {
        if (mPlayerProgressThumbnailCallback != null) {
            // The LRU is checked first; expired bitmaps are a fallback that is still drawn but
            // marked for refresh.
            Bitmap bitmap = mBitmapCache.get(time);
            boolean isExpiredBitmap = false;
            if (bitmap == null) {
                bitmap = mExpiredBitmaps.get(time);
                isExpiredBitmap = true;
            }

            canvas.save();
            // The clip limits only the right side, so a tile cut by a clip boundary shows just its
            // left part.
            canvas.clipRect(0, 0, drawEnd, DEFAULT_IMAGE_SIZE);
            if (bitmap != null && mShowThumbnail) {
                canvas.drawBitmap(bitmap, null, new Rect(drawStart, 0, drawStart + DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE), mPaint);
            } else {
                mEmptyThumbDrawable.setBounds(drawStart, 0, drawStart + DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE);
                mEmptyThumbDrawable.draw(canvas);
            }
            canvas.restore();

            // Missing or expired tiles are requested only while thumbnails are shown, so hiding
            // them stops all fetching.
            if (mShowThumbnail && (bitmap == null || isExpiredBitmap)) {
                renderBitmap(time);
            }
        }
    }

    /**
     * Without a cached JPEG path the tile must be exported first; with one it only needs
     * rendering.
     */
    private void renderBitmap(long progressTime) {
        if (TextUtils.isEmpty(mPicUrlCache.get(progressTime))) {
            // Exports are not started while zoom animates, because tile times change every frame.
            if (mScaleAnimation == null || !mScaleAnimation.isRunning()) {
                loadThumbCapture(progressTime, !mIsLocalFile);
            }
        } else {
            renderThumb(progressTime);
        }
    }

    /**
     * Local files export at once. Other files queue the time for mCaptureRunnable, which later
     * feeds them here one by one with isOverScreen false.
     */
    private void loadThumbCapture(final long progressTime, boolean isOverScreen) {
        sLogger.fi("[loadThumbCapture] progressTime = " + progressTime);

        if (!isOverScreen) {
            addExportThumbnailTask(progressTime);
        } else {
            // Only one runnable is pending at a time. It reposts itself while requests
            // remain.
            if (!mCapturePosted) {
                mCapturePosted = true;
                mHandler.postDelayed(mCaptureRunnable, DEFAULT_CAPTURE_DELAY_TIME);
            }
            mCachedCaptureRequest.add(progressTime);
        }
    }

    /**
     * Skips times already queued or being exported. It starts the chain only when nothing is
     * running; a running export calls exportNextThumbnail when it finishes.
     */
    private void addExportThumbnailTask(long progressTime) {
        if (!mWaitExportThumbList.contains(progressTime)) {
            if (mCurExportThumbTime == null || mCurExportThumbTime != progressTime) {
                mWaitExportThumbList.add(progressTime);
                if (mCurExportThumbTime == null) {
                    exportNextThumbnail();
                }
            }
        }
    }

    /**
     * Handles the oldest queued time. It either reuses an existing JPEG and recurses at once, or
     * starts one export and waits for its listener. An empty queue releases the export task.
     */
    private void exportNextThumbnail() {
        if (!mWaitExportThumbList.isEmpty()) {
            long thumbnailTime = mWaitExportThumbList.remove(0);

            IPlayerProgressThumbnailCallback.SrcInfo srcInfo = mPlayerProgressThumbnailCallback.getSrcInfo(thumbnailTime);
            // Source time is quantised to 50 ms steps, so nearby times share a file. Example: 1234
            // ms gives step 24, file 24.jpg, exported at 1200 ms.
            int srcTimeFixed = (int) (srcInfo.srcTime / THUMBNAIL_MIN_DURATION_STEP);
            IVideoParams videoParams = mVideoParamsList.get(srcInfo.clipIndex);
            String thumbnailPath = getProgressCachePath(videoParams) + srcTimeFixed + ".jpg";
            // A JPEG from an earlier export, even from an earlier session, is reused without
            // exporting.
            if (new File(thumbnailPath).exists()) {
                sLogger.d("export thumbnail but file is exist, thumbnailTime: " + thumbnailTime + ", thumbnailPath: " + thumbnailPath);
                mPicUrlCache.put(thumbnailTime, thumbnailPath);
                invalidate();
                exportNextThumbnail();
            } else {
                sLogger.d("export thumbnail, thumbnailTime: " + thumbnailTime + ", srcTime: " + srcTimeFixed * THUMBNAIL_MIN_DURATION_STEP + ", thumbnailPath: " + thumbnailPath);
                // Reuses the task when the clip's params object is the same instance; another clip
                // rebuilds it.
                initExportTaskIfNeed(videoParams);
                ProgressThumbTask progressThumbTask = mProgressThumbTaskPair.second;
                progressThumbTask.setExportInfo(srcTimeFixed * THUMBNAIL_MIN_DURATION_STEP, thumbnailPath);
                progressThumbTask.setExportListener(new IExportListener() {
                    @Override
                    public void onCancel(int eventId) {
                        sLogger.d("export canceled, thumbnailTime: " + thumbnailTime + ", thumbnailPath: " + thumbnailPath);
                    }

                    @Override
                    public void onComplete(int eventId) {
                        sLogger.d("export complete, thumbnailTime: " + thumbnailTime + ", thumbnailPath: " + thumbnailPath);
                        // Results are ignored unless this time is still current, so a finish after
                        // release or reset does not start new work.
                        if (mCurExportThumbTime != null && mCurExportThumbTime == thumbnailTime) {
                            mPicUrlCache.put(thumbnailTime, thumbnailPath);
                            mCurExportThumbTime = null;
                            invalidate();
                            exportNextThumbnail();
                        }
                    }

                    @Override
                    public void onError(int eventId, int exportError, String msg) {
                        sLogger.e("export error, thumbnailTime: " + thumbnailTime + ", thumbnailPath: " + thumbnailPath);
                        if (mCurExportThumbTime != null && mCurExportThumbTime == thumbnailTime) {
                            mCurExportThumbTime = null;
                            exportNextThumbnail();
                        }
                    }
                });
                ExportManager.getInstance().startExport(progressThumbTask);
                mCurExportThumbTime = thumbnailTime;
            }
        } else if (mProgressThumbTaskPair != null) {
            mProgressThumbTaskPair.second.release();
            mProgressThumbTaskPair = null;
        }
    }

    private void initExportTaskIfNeed(IVideoParams videoParams) {
        // Compares by identity; each clip's cloned params object gets its own task.
        if (mProgressThumbTaskPair == null || mProgressThumbTaskPair.first != videoParams) {
            if (mProgressThumbTaskPair != null) {
                mProgressThumbTaskPair.second.release();
            }
            SimpleExportProgressThumbParams p = new SimpleExportProgressThumbParams();
            // Panoramic exports are 300x150. Other media keep the short side at 150: 1920x1080
            // gives 266x150, and 1080x1920 gives 150x266.
            int width = 300;
            int height = THUMBNAIL_SIZE;
            if (videoParams.getFileType() == FileType.UNPANORAMA) {
                if (videoParams.getWidth() > videoParams.getHeight()) {
                    width = THUMBNAIL_SIZE * videoParams.getWidth() / videoParams.getHeight();
                } else {
                    width = THUMBNAIL_SIZE;
                    height = THUMBNAIL_SIZE * videoParams.getHeight() / videoParams.getWidth();
                }
            }
            p.setWidth(width);
            p.setHeight(height);
            ProgressThumbTask progressThumbTask = new ProgressThumbTask(FrameworksApplication.getInstance().getEventId(), videoParams, p);
            mProgressThumbTaskPair = new Pair<>(videoParams, progressThumbTask);
        }
    }

    /**
     * Folder is storage root, thumbnail cache dir, file name without extension, then stabilisation
     * type, so settings do not share JPEGs. It is created if missing.
     */
    private String getProgressCachePath(IVideoParams videoParams) {
        String cachePath = FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE_PROGRESS_THUMBNAIL + FileUtils.removeFileExtension(videoParams.getName()) + "/" + videoParams.getStabType() + "/";
        File progressCacheFolder = new File(cachePath);
        if (!progressCacheFolder.exists()) {
            progressCacheFolder.mkdirs();
        }
        return cachePath;
    }

    private void renderThumb(long progressTime) {
        addRenderThumbTask(progressTime);
    }

    /**
     * Skips times already waiting or rendering. It starts work when an idle worker exists or the
     * pool is below its limit; otherwise a finishing worker picks the time up.
     */
    private void addRenderThumbTask(long progressTime) {
        if (!mWaitRenderThumbList.contains(progressTime) && !mWorkingRenderExportMap.keySet().contains(progressTime)) {
            mWaitRenderThumbList.add(progressTime);
            if (!mIdleRenderExportList.isEmpty() || mIdleRenderExportList.size() + mWorkingRenderExportMap.size() < mMaxRenderExportCount) {
                renderNextThumbnail();
            }
        }
    }

    /**
     * Takes the oldest waiting time, finds or creates a worker within the limit, and starts
     * decoding. Each worker's completion recursively pulls the next time.
     */
    private void renderNextThumbnail() {
        if (!mWaitRenderThumbList.isEmpty()) {
            long thumbnailTime = mWaitRenderThumbList.remove(0);
            String thumbPath = mPicUrlCache.get(thumbnailTime);
            // The JPEG may have been deleted since export; such times are skipped and the next one
            // is tried.
            if (!new File(thumbPath).exists()) {
                sLogger.w("render, but thumbnail file not find, thumbnailTime: " + thumbnailTime);
                renderNextThumbnail();
                return;
            }
            RenderThumbnailWrapper renderThumbnailWrapper;
            // A new worker is created only if idle plus working is below the limit.
            if (mIdleRenderExportList.isEmpty()) {
                if (mIdleRenderExportList.size() + mWorkingRenderExportMap.size() >= mMaxRenderExportCount) {
                    return;
                }
                renderThumbnailWrapper = new RenderThumbnailWrapper();
                renderThumbnailWrapper.init();
            } else {
                renderThumbnailWrapper = mIdleRenderExportList.remove(0);
            }
            IPlayerProgressThumbnailCallback.SrcInfo srcInfo = mPlayerProgressThumbnailCallback.getSrcInfo(thumbnailTime);
            IVideoParams videoParams = mVideoParamsList.get(srcInfo.clipIndex);
            // Params with no size cannot give an aspect ratio, so the worker goes back to idle and
            // nothing renders.
            if (videoParams.getWidth() == 0 || videoParams.getHeight() == 0) {
                mIdleRenderExportList.add(renderThumbnailWrapper);
                return;
            }

            RenderThumbnailWrapper finalRenderExportWrapper = renderThumbnailWrapper;
            // The completion runs on the view's handler. It acts only if the view is still
            // initialised and this worker is still in the working map.
            renderThumbnailWrapper.startExport(videoParams, thumbPath, thumbnailTime, bitmap -> {
                if (mIsInit && mWorkingRenderExportMap.values().contains(finalRenderExportWrapper)) {
                    if (bitmap != null) {
                        // A fresh bitmap replaces any expired one for the same time, which is
                        // recycled first.
                        Bitmap oldBitmap = mExpiredBitmaps.remove(thumbnailTime);
                        if (oldBitmap != null) {
                            oldBitmap.recycle();
                        }
                        // Tiles scrolled out of the visible band while rendering go to the expired
                        // map, so they do not push visible tiles out of the LRU.
                        if (checkIsInDrawEdge(thumbnailTime)) {
                            mBitmapCache.put(thumbnailTime, bitmap);
                        } else {
                            mExpiredBitmaps.put(thumbnailTime, bitmap);
                        }
                    }
                    mWorkingRenderExportMap.remove(thumbnailTime);
                    mIdleRenderExportList.add(finalRenderExportWrapper);
                    renderNextThumbnail();
                    invalidate();
                }
            });
            // Recorded after starting, so the completion check and addRenderThumbTask both treat
            // this time as busy.
            mWorkingRenderExportMap.put(thumbnailTime, renderThumbnailWrapper);
        }
    }

    /**
     * Wraps one reusable BMGImageExport that decodes a thumbnail JPEG into a square Bitmap,
     * optionally applying the view's per-time camera transform. One render runs at a time per
     * wrapper.
     */
    private class RenderThumbnailWrapper {

        private IVideoParams mVideoParams;
        private int mExportWidth = 1;
        private int mExportHeight = 1;
        private Long mThumbnailTime;
        private BMGImageExport mImageExport;
        private IRenderCallback mRenderCallback;
        private boolean mIsRunning;
        private boolean mIsRelease;

        /**
         * Builds the exporter once with a 1x1 size and an empty source; startExport then supplies
         * real sources and sizes for each render.
         */
        private void init() {

            // One-slot holder filled by onDecodeData and read by the state callback when the
            // render completes.
            Bitmap[] bitmap = new Bitmap[1];
            BMGImageExport.ThumbExportCallback exportCallback = new BMGImageExport.ThumbExportCallback() {

                private CameraDelegate mCameraDelegate;

                @Override
                public ClipRenderInfo onGetClipRenderInfo(int nClipIndex) {
                    return getClipRenderInfo();
                }

                // For panoramic media, the caller's per-time transform is applied to this render's
                // camera when one is supplied. Unpanoramic media skip it.
                @Override
                public void onFrameRender(int i, double v, double v1, double v2) {
                    synchronized (this) {
                        if (mIsInit && mPlayerProgressThumbnailCallback != null && mVideoParams.getFileType() != FileType.UNPANORAMA) {
                            Transform transform = null;
                            ProgressRenderParam progressRenderParam = mPlayerProgressThumbnailCallback.getProgressRenderParam(mThumbnailTime);
                            if (progressRenderParam != null) {
                                transform = progressRenderParam.getTransform();
                            }
                            if (transform != null) {
                                mCameraDelegate.setTransform(transform);
                            }
                        }
                    }
                }

                @Override
                public void onDecodeData(ByteBuffer buffer, int sx, int sy) {
                    sLogger.d("onDecodeData, thumbnailTime: " + mThumbnailTime);
                    // The buffer holds sx by sy ARGB_8888 pixels, copied into a new bitmap.
                    Bitmap srcBitmap = Bitmap.createBitmap(sx, sy, Bitmap.Config.ARGB_8888);
                    srcBitmap.copyPixelsFromBuffer(buffer);
                    // Non-square exports are cropped to a 150x150 square centred on the long side.
                    // For 266x150 the crop starts at x = 58.
                    if (mExportWidth != mExportHeight) {
                        // 从长边居中裁剪出正方形缩略图
                        Bitmap finalBitmap;
                        if (mExportWidth > mExportHeight) {
                            finalBitmap = Bitmap.createBitmap(srcBitmap, (mExportWidth - mExportHeight) / 2, 0, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                        } else {
                            finalBitmap = Bitmap.createBitmap(srcBitmap, 0, (mExportHeight - mExportWidth) / 2, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
                        }
                        srcBitmap.recycle();
                        bitmap[0] = finalBitmap;
                    } else {
                        bitmap[0] = srcBitmap;
                    }
                }

                @Override
                public DashBoardImage onGetDashboard(int i, double v, double v1, double v2) {
                    return null;
                }

                // A new camera delegate is made on each call. Only non-panoramic-excluded types,
                // meaning panoramic ones, pass its camera controller to the renderer.
                private ClipRenderInfo getClipRenderInfo() {
                    initCameraDelegate();
                    ClipRenderInfo mClipRenderInfo_ = new ClipRenderInfo();
                    mClipRenderInfo_.setImageLayout(0);
                    if (mVideoParams.getFileType() != FileType.UNPANORAMA) {
                        mClipRenderInfo_.setModelType(3);
                        mClipRenderInfo_.setBaseCameraController(mCameraDelegate.getCameraController());
                    } else {
                        mClipRenderInfo_.setModelType(20);
                    }
                    mClipRenderInfo_.setPlaneRotationDegreee(0);
                    return mClipRenderInfo_;
                }

                private void initCameraDelegate() {
                    mCameraDelegate = new CameraDelegate();
                    mCameraDelegate.setCameraParams(mVideoParams);
                    if (mCameraDelegate.supportCamera()) {
                        mCameraDelegate.setCameraController(new BaseCameraController());
                        mCameraDelegate.updateCameraAspectIfNeeded();
                    }
                }
            };

            // Placeholder export info with an empty source, replaced on every startExport.
            String[] strings = new String[1];
            long[] longs = new long[0];
            ImageExportInfo exportInfo = new ImageExportInfo(strings, mExportWidth, mExportHeight, false, false,
                    true, 4, true, true, longs, 1, 1);

            mImageExport = new BMGImageExport(exportInfo, exportCallback);
            // Each end state reports through the current render callback: null on error or cancel,
            // the decoded bitmap on completion. Callbacks are posted to the view's handler.
            mImageExport.setStateCallback(new OneExportCallback() {
                @Override
                public void onExportStateNotify(int state, ExportError exportError) {

                    mIsRunning = false;
                    // 0: 出错, 1: 取消, 2: 完成
                    switch (state) {
                        case 0:
                            sLogger.e("render error, thumbnailTime: " + mThumbnailTime + ", exportError: " + (exportError != null ? exportError.getDomain() + "-" + exportError.getDesc() : ""));
                            mRenderCallback.onRenderSuccess(null);
                            break;
                        case 1:
                            sLogger.d("render canceled, thumbnailTime: " + mThumbnailTime);
                            mRenderCallback.onRenderSuccess(null);
                            break;
                        case 2:
                            sLogger.d("render complete, thumbnailTime: " + mThumbnailTime);
                            mRenderCallback.onRenderSuccess(bitmap[0]);
                            break;
                        default:
                            break;
                    }

                    // If release came while a render was running, the exporter is freed here,
                    // after cancel finishes.
                    if (mIsRelease) {
                        mImageExport.release();
                    }
                }

                @Override
                public void onExportProgressNotify(double v) {

                }
            }, getHandler());
        }

        /**
         * Ignored while released or already running. Export size keeps the media's aspect with the
         * short side at 150 and is swapped for 90 or 270 degree rotation.
         */
        private void startExport(IVideoParams videoParams, String strUrl, long nT, IRenderCallback callback) {
            if (mIsRelease || mIsRunning) {
                return;
            }

            mVideoParams = videoParams;
            mThumbnailTime = nT;
            mRenderCallback = callback;
            // {-1, -1} stands for "no screen ratio set"; that value or null gives a square 150x150
            // export.
            int[] ratio = {-1, -1};
            if (videoParams.getFileType() == FileType.UNPANORAMA || (videoParams.getScreenRatio() != null && !Arrays.equals(videoParams.getScreenRatio(), ratio))) {
                int drawingWidth;
                int drawingHeight;
                if (videoParams.getFileType() == FileType.UNPANORAMA) {
                    ratio = new int[]{videoParams.getWidth(), videoParams.getHeight()};
                } else {
                    ratio = videoParams.getScreenRatio();
                }
                // 短边固定为缩略图边长，长边按比例放大
                if (ratio[0] > ratio[1]) {
                    drawingHeight = THUMBNAIL_SIZE;
                    drawingWidth = ratio[0] * THUMBNAIL_SIZE / ratio[1];
                } else {
                    drawingWidth = THUMBNAIL_SIZE;
                    drawingHeight = ratio[1] * THUMBNAIL_SIZE / ratio[0];
                }
                // Example: a 9:16 ratio gives 150x266; at 90 degrees the export becomes 266x150.
                int degree = videoParams.getRotateDegree();
                boolean isVertical = degree == 90 || degree == 270;
                mExportWidth = isVertical ? drawingHeight : drawingWidth;
                mExportHeight = isVertical ? drawingWidth : drawingHeight;
            } else {
                mExportWidth = THUMBNAIL_SIZE;
                mExportHeight = THUMBNAIL_SIZE;
            }

            // Real source for this render, replacing the placeholder from init.
            String[] strings = {strUrl};
            long[] longs = new long[0];
            ImageExportInfo exportInfo = new ImageExportInfo(strings,
                    mExportWidth, mExportHeight, false, false,
                    true, 4, true, true, longs, 1, 1);
            mImageExport.updateImageExportInfo(exportInfo);
            mImageExport.start();
            mIsRunning = true;
        }

        /**
         * Marks the worker released. An idle exporter is freed now; a running one is cancelled and
         * freed in its state callback.
         */
        private void release() {
            mIsRelease = true;
            if (!mIsRunning) {
                mImageExport.release();
            } else {
                mImageExport.cancel();
            }
        }
    }

    /**
     * Visible time band from one tile before the left border to two tiles after the right border,
     * clamped to [0, mDuration]; used for queue pruning and LRU placement.
     */
    private boolean checkIsInDrawEdge(long progressTime) {
        long minPosition = (long) Math.max(((mCurrentPos - mEdge) / DEFAULT_IMAGE_SIZE - 1f) * getPeerDuration(), 0);
        long maxPosition = (long) Math.min(((mCurrentPos - mEdge + getMeasuredWidth()) / DEFAULT_IMAGE_SIZE + 2f) * getPeerDuration(), mDuration);
        return progressTime >= minPosition && progressTime <= maxPosition;
    }

    /**
     * Wider band of 20 tiles each side; expired bitmaps inside it stay cached.
     */
    private boolean checkIsInCacheEdge(long progressTime) {
        long minPosition = (long) Math.max(((mCurrentPos - mEdge) / DEFAULT_IMAGE_SIZE - 20f) * getPeerDuration(), 0);
        long maxPosition = (long) Math.min(((mCurrentPos - mEdge + getMeasuredWidth()) / DEFAULT_IMAGE_SIZE + 20f) * getPeerDuration(), mDuration);
        return progressTime >= minPosition && progressTime <= maxPosition;
    }

    private interface IRenderCallback {
        void onRenderSuccess(Bitmap bitmap);
    }

    /**
     * Milliseconds between finger lift and the idle report, giving onFling a chance to cancel it.
     */
    private static final int CHANGE_SCROLL_STATE_DELAY = 5;

    /**
     * Posted on ACTION_UP after a drag and removed by onFling.
     */
    private Runnable mChangeScrollStateRunnable = new Runnable() {
        @Override
        public void run() {
            changeScrollState(IPlayerProgressThumbnailListener.ScrollState.idle);
        }
    };

    /**
     * Stores the state and notifies the listener, even when the state did not change.
     */
    private void changeScrollState(IPlayerProgressThumbnailListener.ScrollState state) {
        mCurrentState = state;
        if (mPlayerProgressThumbnailListener != null) {
            mPlayerProgressThumbnailListener.onScrollStateChange(mCurrentState);
        }
    }

    /**
     * All position changes from scroll and fling pass through the clamp and the caller's filter
     * before being reported.
     */
    private void onCurrentPositionChange(float distanceX) {
        distanceX = filterDistance(distanceX);
        mCurrentPos += distanceX;
        if (mPlayerProgressThumbnailListener != null) {
            mPlayerProgressThumbnailListener.onScroll(distanceX);
        }
    }

    /**
     * Limits a move so the position stays in [0, full length]. Example: position 10 with distance
     * -30 returns -10. The caller's callback can then adjust the result further.
     */
    private float filterDistance(float distanceX) {
        float afterFilterDistance;
        float endPos = getMaxScrollPosition();
        float realPosition = mCurrentPos;
        float estimatedPosition = realPosition + distanceX;
        if (estimatedPosition < 0) {
            afterFilterDistance = 0 - realPosition;
        } else if (estimatedPosition > endPos) {
            afterFilterDistance = endPos - realPosition;
        } else {
            afterFilterDistance = distanceX;
        }

        sLogger.d("after filter, distance = " + afterFilterDistance);
        // The callback receives the already clamped distance, so its result is not clamped again.
        if (mPlayerProgressThumbnailCallback != null) {
            afterFilterDistance = mPlayerProgressThumbnailCallback.filterDistance(afterFilterDistance);
        }
        return afterFilterDistance;
    }

    /**
     * Every 3000 ms sends the oldest pending remote request to the export path, and reposts itself
     * while requests remain. Locking the synchronized list's monitor keeps the take and the empty
     * check consistent.
     */
    private Runnable mCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (mCachedCaptureRequest) {
                if (mCachedCaptureRequest == null || mCachedCaptureRequest.isEmpty()) {
                    mCapturePosted = false;
                    return;
                }
                // Oldest first; onDraw rebuilds this list each frame, so only recently visible
                // tiles remain.
                long curTime = mCachedCaptureRequest.remove(0);
                loadThumbCapture(curTime, false);
                if (!mCachedCaptureRequest.isEmpty()) {
                    mHandler.postDelayed(this, DEFAULT_CAPTURE_DELAY_TIME);
                } else {
                    mCapturePosted = false;
                }
            }
        }
    };
}
