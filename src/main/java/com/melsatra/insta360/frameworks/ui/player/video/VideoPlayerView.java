/*
 * Hosts a video or image preview: a GraphicView drawn by a BMGPreviewerSessionRender, plus
 * optional overlay views (dashboard, float text, pivot point, grid mask, smart-track cover, debug
 * text) that are driven by delegates. Callers must call setParams and then play. play loads extra
 * data, the stabilizer, GPS and proxy on a worker thread, then on the main thread creates the
 * views, renderer and gesture controller once and binds them to a fresh play id. Renderer
 * callbacks are checked against that id and ignored once destroyResources clears it. On each
 * render pass updateEulerToCamera picks the camera pose from smart tracking, view-finder head
 * tracking, a constraint-switch animation, the free-capture keyframe path with gesture blending,
 * or plain gestures, and one queued setting change is run.
 */
package com.melsatra.insta360.frameworks.ui.player.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melsatra.arvbmg.dollyzoom.DollyZoom;
import com.melsatra.arvbmg.dollyzoom.DollyZoomInfo;
import com.melsatra.arvbmg.longtracker.LongTrackInfo;
import com.melsatra.arvbmg.previewer.BMGPreviewerSession;
import com.melsatra.arvbmg.previewer.BMGPreviewerSessionRender;
import com.melsatra.arvbmg.previewer.BMGPreviewerSource;
import com.melsatra.arvbmg.previewer.BMGPreviewerSourceBuilder;
import com.melsatra.arvbmg.previewer.BMGSessionRender;
import com.melsatra.arvbmg.previewer.BMGSourceClip;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.camera.GestureController;
import com.melsatra.arvbmg.render.camera.HeadTrackerController;
import com.melsatra.arvbmg.render.gyro.BMGSequenceStabilizer;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.arvbmg.render.lottie.transform.LottieUpdateInfo;
import com.melsatra.arvbmg.util.PreviewerUtil;
import com.melsatra.graphicpath.insmedia.previewer2.Options;
import com.melsatra.graphicpath.insmedia.previewer2.Previewer2;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.graphicpath.render.source.AssetInfo;
import com.melsatra.graphicpath.ui.GraphicView;
import com.melsatra.insbase.joml.Vector3f;
import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.listener.ILoadStabilizerListener;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilterOriginal;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.insta360.frameworks.ui.player.IVideoPlayer;
import com.melsatra.insta360.frameworks.ui.player.ReleasableImpl;
import com.melsatra.insta360.frameworks.ui.player.delegate.AnimationDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.CameraDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.DashBoardDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.ExtraViewDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.FloatTextDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.FreeCaptureDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.PivotPointDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.ProxyDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RectSelectorDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.WatermarkDelegate;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IOnFloatTextClickListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IPositionConvertListener;
import com.melsatra.insta360.frameworks.ui.player.listener.ITimeConvertListener;
import com.melsatra.insta360.frameworks.ui.player.listener.ITrackImageListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.utils.BMGUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.FilterInfoUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.GeneralParamsUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.LoadExtraUtils;
import com.melsatra.insta360.frameworks.ui.player.widget.GridMaskView;
import com.melsatra.insta360.frameworks.ui.player.widget.PivotPointView;
import com.melsatra.insta360.frameworks.ui.player.widget.dashboard.DashBoardView;
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData;
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextView;
import com.melsatra.insta360.frameworks.util.FovDistanceUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 支持播放 视频/图片
 *
 * 需要手动调用setParams和play
 */
public class VideoPlayerView extends FrameLayout implements LifecycleObserver, ITimeConvertListener, IPositionConvertListener, IVideoPlayer {
    private final static Logger sLogger = Logger.getLogger(VideoPlayerView.class);

    private final static boolean VIEW_ANGLE_DEBUG = false;

    /**
     * Length in media milliseconds of the blend from the pose a scroll or fling left behind back
     * to the free-capture keyframe path. updateEulerToCamera divides the media time elapsed since
     * the blend started by this value to get the blend fraction, and uses it to compute the media
     * time at which the blend ends.
     */
    private final static int SCROLL_ANIMATION_DURATION = 300;

    /**
     * Built in setParams from the main source and used only to map between media time and source
     * time. destroyParams frees it and sets it to null, after which both convert methods log an
     * error and return 0.
     */
    private Previewer2 mPreviewer2;

    /**
     * Both parameter objects are set together in setParams and cleared together in destroyParams.
     * Most private helpers dereference them without checks, so they must be non-null whenever
     * resources exist.
     */
    private IVideoParams mVideoParams;
    private IPlayVideoParams mPlayVideoParams;

    /**
     * Caller-chosen play range in media milliseconds, as {start, end}. A negative entry makes that
     * end fall back to the trimmed bound. resetParams sets it back to {-1, -1}, and it is read
     * only while play range is enabled.
     */
    private long[] mCustomizedPlayRange;
    private BMGPreviewerSessionRender mRender;
    private GraphicView mGraphicView;
    private ImageView mLoadingImageView;
    private AnimationDelegate mAnimationDelegate;
    private FrameLayout mViewContainer;
    private DashBoardView mDashBoardView;
    private FloatTextView mFloatTextView;
    private PivotPointView mPivotPointView;
    private TextView mDebugView;
    private GestureController mGestureController;
    private HeadTrackerController mHeadTrackerController;
    private GridMaskView mGridMaskView;
    private WatermarkDelegate mWatermarkDelegate;
    private ProxyDelegate mProxyDelegate;
    private RenderOptionDelegate mRenderOptionDelegate;
    private CameraDelegate mCameraDelegate;
    private PivotPointDelegate mPivotPointDelegate;
    private DashBoardDelegate mDashBoardDelegate;
    private FloatTextDelegate mFloatTextDelegate;
    private ExtraViewDelegate mExtraViewDelegate;
    private FreeCaptureDelegate mFreeCaptureDelegate;
    private RectSelectorDelegate mRectSelectorDelegate;
    private IWorkReferenceReleasable mWorkPlayerReleasableImpl;
    private int mId;
    /**
     * Setting changes that must reach the render models. Setters offer runnables, and
     * onRenderBefore polls and runs at most one per render pass, so two runnables queued by one
     * setter take effect on two consecutive passes. createDelegates creates it and resetParams
     * clears it and sets it to null.
     */
    private ConcurrentLinkedQueue<Runnable> mSettingRunnableNeedUpdateModels;
    /**
     * Id of the current play request, taken from the application's event id; -1 means nothing is
     * playing. It is volatile because the loader thread compares it with the id it captured to
     * learn whether it was cancelled.
     */
    private volatile int mPlayId;
    /**
     * Play id the renderer was bound to in bindRenderer. Renderer callbacks are honoured only
     * while it equals a non-negative mPlayId. destroyResources sets it to -1 before terminating
     * the renderer, so late callbacks from that renderer are ignored.
     */
    private int mRenderPlayId;
    private boolean mIsLoading;
    private Lifecycle mLifecycle;
    private IBasePlayerViewListener mBasePlayerViewListener;
    private IVideoPlayerViewListener mVideoPlayerViewListener;
    private IGestureListener mGestureListener;
    private ITrackImageListener mTrackImageListener;
    private IOnFloatTextClickListener mOnFloatTextClickListener;
    private boolean mIsFloatTextClickEnabled = false;
    private ImageView mSmartTrackCoverView;
    private Runnable mSmartTrackRunnable;
    private int mSmartTrackWaitForOnRenderBeforeFrameCount;
    private boolean mIsPrepared;
    private boolean mIsSubStreamPrepared;
    private boolean mIsResourcesAvailable;
    private boolean mIsPlayComplete;
    private String mFps;
    private int mSeekId;
    private int mSubStreamSeekId;
    private long mSubStreamSeekPosition;
    private boolean mSubStreamSeekPaused;
    /**
     * mSeekId and mSubStreamSeekId hold the ids returned by the renderer's seek calls, or -1 when
     * no seek of that kind is pending. isSeeking reports true while either one is non-negative.
     * mResumeOnSeekId names the main seek after which playback resumes.
     */
    private int mResumeOnSeekId;
    /**
     * Set when a main seek completes, so the next onFrameRender logs the time of the first frame
     * after the seek and then clears the flag.
     */
    private boolean mLogFrameAfterSeek;
    /**
     * Index of the free-capture play state last applied to the camera. -2 marks an undefined
     * state: it forces the next lookup to reapply the keyframe pose even when the new index is
     * negative.
     */
    private int mLastPlayStateIndex;
    private boolean mOnFirstRenderBefore;
    /**
     * Source timestamp in ms of the last rendered frame, limited to the play range by
     * FreeCaptureDelegate, or -1 before the first frame. It drives keyframe lookups, overlay
     * updates and whether startSmartTrack must wait for render passes.
     */
    private long mFrameSrcTimestamp = -1;
    /**
     * Id of the thread that first ran onRenderBefore, or -1. destroyResources compares the calling
     * thread with it and logs an exception when called from that thread.
     */
    private long mRenderThreadId;
    /**
     * Set after a seek when the params ask to reset the view angle. The next renderFrame turns it
     * into mLastPlayStateIndex = -2, so the keyframe pose is applied again.
     */
    private boolean mResetLastPlayStateIndexOnNextFrameRender;
    /**
     * Passed to setHorizontalVertical to flip the horizontal gesture direction. It is recomputed
     * on every touch-down from whether the camera pitch lies outside (-π/2, π/2].
     */
    private boolean mRevertHorizontal;
    /**
     * Yaw gathered from gestures while in view-finder mode. On touch-down and on scroll end, the
     * controller's horizontal rotation is added to it and the controller rotation is set back to
     * zero. The camera horizontal angle is this value plus the live rotation.
     */
    private float mViewFinderGestureYaw;
    private boolean mIsSmartTracking;
    private boolean mIsViewFindering;
    /**
     * True from the first scroll, zoom or fling callback until ScrollHandler runs, 100 ms after
     * the gesture ends. While it is true, the free-capture branch makes the camera follow the
     * gesture controller directly.
     */
    private boolean mIsScrollingOrFlinging;
    /**
     * Source timestamp at which the blend back to the keyframe path began. -1 means not started
     * yet; the first blended frame records it.
     */
    private long mGestureAnimationStartTime;
    /**
     * Camera pose captured when a scroll or fling ended. While it is non-null and no gesture is
     * active, updateEulerToCamera blends from this pose toward the keyframe path.
     */
    private Transform mScrollingOrFlingingEndState;
    /**
     * Turns true on the first play state change, posted to the UI thread. Until then the
     * free-capture poses are skipped and the camera follows the gesture controller. It is volatile
     * because the render pass reads it.
     */
    private volatile boolean mApplyViewAngle = false;

    /**
     * Debounces the end of a gesture. An end message is posted 100 ms after each end event, and
     * any new gesture start or reset removes it. Created once per view, so it outlives
     * destroyResources.
     */
    private ScrollHandler mScrollHandler = new ScrollHandler(this);

    /**
     * Every constructor ends in initView, so the loading image and the reset playback state exist
     * before setParams or play are called.
     */
    public VideoPlayerView(Context context) {
        super(context);
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Event id that tags this view's work-reference name and the loader's log tags, keeping
        // several player views apart.
        mId = FrameworksApplication.getInstance().getEventId();
        initLoadingImageView();
        resetParams();
    }

    /**
     * The loading image is added once and survives destroyResources. createViews later inserts the
     * graphic view at index 0, so the loading image stays drawn above the video.
     */
    private void initLoadingImageView() {
        mLoadingImageView = new ImageView(getContext());
        mLoadingImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mLoadingImageView.setVisibility(View.GONE);
        addView(mLoadingImageView);
    }

    /**
     * Registers this view so that onResume and onDestroy fire. createRenderer also passes this
     * lifecycle to the renderer's register, so it should be set before play creates resources.
     */
    public void setLifecycle(Lifecycle lifecycle) {
        mLifecycle = lifecycle;
        mLifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        // Restarts playback when params are still held but resources are gone, for example after
        // destroyResources(false) released them while the host was in the background.
        if (mVideoParams != null && mPlayVideoParams != null) {
            if (!mIsResourcesAvailable) {
                play();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // Releases resources and params; the observer is then removed so this view stops getting
        // lifecycle events.
        destroyResources(true);
        if (mLifecycle != null) {
            mLifecycle.removeObserver(this);
            mLifecycle = null;
        }
    }

    /**
     * Order matters: the renderer binds to the graphic view created first, and the size is
     * computed before the renderer exists, so its filter update is skipped here. The flag is set
     * last, so play and onSizeChanged see resources only once all parts exist.
     */
    private void createResources() {
        sLogger.d("createResources");
        createViews();
        calculateGraphicViewSize();
        createRenderer();
        createController();
        mIsResourcesAvailable = true;
    }

    /**
     * Run on every successful play, after createResources has run once. Overlay views are attached
     * to their delegates, sized, and the renderer is tagged with the new play id so its callbacks
     * start passing isPlayIdMatched.
     */
    private void bindResources(int playId) {
        sLogger.d("bindResources");
        bindViews();
        calculateDelegateViewSize();
        bindRenderer(playId);
        bindController();
    }

    /**
     * Returns the graphic view's laid-out size in pixels; it needs createResources to have run,
     * since the graphic view does not exist before that.
     */
    public Pair<Integer, Integer> getGraphSize() {
        return new Pair<>(mGraphicView.getWidth(), mGraphicView.getHeight());
    }

    private void createViews() {
        // Views are built in z-order: graphic view at the bottom, then the overlay container,
        // pivot point and grid mask, smart-track cover, rect selector, and the debug text on top.
        mGraphicView = new GraphicView(getContext());
        mGraphicView.setBackgroundColor(getGraphicViewBackgroundColor());
        mGraphicView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // When the rect selector consumes a touch, the event is rewritten as ACTION_CANCEL before
        // the gesture controller sees it, so any gesture in progress ends instead of moving the
        // camera. The listener always returns true, so the graphic view consumes every touch.
        mGraphicView.setOnTouchListener((v, event) -> {
            if (mRectSelectorDelegate != null &&
                    mRectSelectorDelegate.onGraphicViewTouch(event)) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                mGestureController.onUpdate(event);
                return true;
            } else {
                mGestureController.onUpdate(event);
                return true;
            }
        });
        addView(mGraphicView, 0);

        // Dashboard and float text share one full-size container, so both can be sized and removed
        // together.
        if (applyDashBoard() || applyFloatText()) {
            mViewContainer = new FrameLayout(getContext());
            mViewContainer.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (applyDashBoard()) {
                mDashBoardView = new DashBoardView(getContext());
                mViewContainer.addView(mDashBoardView);
            }
            if (applyFloatText()) {
                mFloatTextView = new FloatTextView(getContext());
                mViewContainer.addView(mFloatTextView);
            }
            addView(mViewContainer);
        }

        // The grid mask starts hidden; the pivot point delegate shows it later, for example when
        // the video is paused.
        if (applyPivotPoint()) {
            mPivotPointView = new PivotPointView(getContext());
            addView(mPivotPointView);

            mGridMaskView = new GridMaskView(getContext());
            mGridMaskView.setVisibility(View.GONE);
            addView(mGridMaskView);
        }

        // The smart-track cover exists only when a camera applies. startSmartTrack and
        // stopSmartTrack use it without a null check.
        if (applyCamera()) {
            mSmartTrackCoverView = new ImageView(getContext());
            addView(mSmartTrackCoverView);
            mSmartTrackCoverView.setImageResource(R.drawable.ic_smart_track_cover);
            mSmartTrackCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
            mSmartTrackCoverView.setVisibility(View.GONE);
        }

        // mRectSelectorDelegate is always created in createDelegates before createResources runs,
        // so it is non-null here.
        mRectSelectorDelegate.createView(this);

        // Fixed 120 by 200 dp text block, centred vertically on the left. It starts empty and is
        // filled only by the debug formatter of the render callback.
        mDebugView = new TextView(getContext());
        mDebugView.setTextSize(10);
        mDebugView.setTextColor(Color.parseColor("#FFFFFF"));
        mDebugView.setLayoutParams(new LayoutParams(FrameworksSystemUtils.dp2px(120), FrameworksSystemUtils.dp2px(200), Gravity.LEFT | Gravity.CENTER_VERTICAL));
        addView(mDebugView);
    }

    /**
     * Connects the overlay views created in createViews to their delegates. The same apply checks
     * are used, so a view is bound only when it was created.
     */
    private void bindViews() {
        if (applyDashBoard()) {
            mDashBoardDelegate.setDashBoardView(mDashBoardView);
            mDashBoardDelegate.setDashBoardNoGpsDataTipsEnabled(true);
        }
        if (applyFloatText()) {
            mFloatTextDelegate.setFloatTextView(mFloatTextView);
            mFloatTextDelegate.setFloatTextClickEnable(mIsFloatTextClickEnabled);
            // Wrapped in a lambda so that a float-text click listener set after binding is still
            // reached through the field.
            mFloatTextDelegate.setOnFloatTextClickListener(data -> {
                if (mOnFloatTextClickListener != null) {
                    mOnFloatTextClickListener.onFloatTextClick(data);
                }
            });
        }
        if (applyPivotPoint()) {
            mPivotPointDelegate.setPivotPointView(mPivotPointView);
            mPivotPointDelegate.setGridMaskView(mGridMaskView);
        }
    }

    /**
     * The graphic view is sized first because the delegate views are laid out to the same
     * rectangle.
     */
    private void calculateViewsSize() {
        calculateGraphicViewSize();
        calculateDelegateViewSize();
    }

    /**
     * The watermark filter depends on the drawing size, so after new layout params are applied the
     * renderer gets filter infos rebuilt from the new width and height.
     */
    private void calculateGraphicViewSize() {
        if (mGraphicView == null) {
            return;
        }
        mGraphicView.setLayoutParams(getGraphicViewLayoutParams());
        ViewGroup.LayoutParams lp = mGraphicView.getLayoutParams();

        if (mRender != null) {
            mRender.onFilterChanged(getClipFilterInfos(lp.width, lp.height));
        }
    }

    private void calculateLoadingViewSize() {
        if (mLoadingImageView != null) {
            mLoadingImageView.setLayoutParams(getGraphicViewLayoutParams());
        }
    }

    /**
     * The extra views and the rect selector get the same centred rectangle as the graphic view, so
     * overlays line up with the video.
     */
    private void calculateDelegateViewSize() {
        if (mExtraViewDelegate != null) {
            mExtraViewDelegate.updateExtraViewSize(getGraphicViewLayoutParams(), applyDashBoard(), applyFloatText(), applyPivotPoint());
        }
        if (mRectSelectorDelegate != null) {
            mRectSelectorDelegate.calculateViewSize(getGraphicViewLayoutParams());
        }
    }

    /**
     * Fits the screen ratio into the view and centres it. A null ratio or {-1, -1} fills the
     * measured size. Example: a 1600x900 view with ratio 4:3 gives 1600/4*3 = 1200 > 900, so the
     * height is limited: width 900*4/3 = 1200, height 900. The ratio is swapped when rotation of
     * the ratio is enabled and the rotate degree calls for a width/height swap.
     */
    private FrameLayout.LayoutParams getGraphicViewLayoutParams() {
        int[] screenRatio = null;
        if (mVideoParams != null) {
            screenRatio = GeneralParamsUtils.switchValueIfNeeded(mVideoParams.getScreenRatio(),
                    mVideoParams.isRotateScreenRatioEnabled() &&
                            GeneralParamsUtils.switchWidthAndHeight(mVideoParams.isRotateEnabled(), mVideoParams.getRotateDegree()));
        }
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (screenRatio == null || Arrays.equals(screenRatio, new int[]{-1, -1})) {
            lp.width = getMeasuredWidth();
            lp.height = getMeasuredHeight();
        } else {
            int availableWidth = getWidth();
            int availableHeight = getHeight();
            if (availableWidth / screenRatio[0] * screenRatio[1] > availableHeight) {
                lp.width = availableHeight * screenRatio[0] / screenRatio[1];
                lp.height = availableHeight;
            } else {
                lp.width = availableWidth;
                lp.height = availableWidth * screenRatio[1] / screenRatio[0];
            }
        }
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        sLogger.d("onSizeChanged, width: " + oldw + " to " + w + ", height: " + oldh + " to " + h);
        // The loading image is sized in all cases because it exists from construction on. The
        // graphic and delegate views are sized only once resources exist.
        calculateLoadingViewSize();

        if (mIsResourcesAvailable) {
            calculateViewsSize();
            // Re-measures with exact specs so the children pick up the layout params just changed,
            // without waiting for another layout request.
            measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    private void createRenderer() {
        // Work reference attached to the video params. When the params release it, a failure is
        // reported and destroyResources is posted to the UI thread instead of being run inline.
        mWorkPlayerReleasableImpl = new ReleasableImpl(getClass().getSimpleName() + mId + "_player",
                new Runnable() {
                    @Override
                    public void run() {
                        if (mBasePlayerViewListener != null) {
                            mBasePlayerViewListener.onFail(-10001, VideoPlayerView.this.getClass().getSimpleName(), "terminated by work reference releasable");
                        }
                        post(() -> destroyResources(true));
                    }
                });
        // destroyResources removes this reference again before it sets the field to null.
        mVideoParams.addReference(mWorkPlayerReleasableImpl);

        // Both callback objects and the renderer are given a main-looper Handler. Each callback
        // that changes player state first checks the play id, so a renderer that is being
        // terminated cannot affect the next play.
        mRender = new BMGPreviewerSessionRender(
                getContext().getApplicationContext(),
                new BMGSessionRender.Callbacks() {
                    @Override
                    public void onPrepared() {
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        sLogger.d("onPrepared");
                        mIsPrepared = true;
                        updatePlayRange();
                        setLoading(false);
                        if (mPlayVideoParams.isAutoPlayAfterPrepared()) {
                            mRender.start();
                        }
                        if (mBasePlayerViewListener != null) {
                            mBasePlayerViewListener.onLoadingFinish();
                        }
                        onPlayStateChanged();
                        if (mFrameSrcTimestamp > -1) {
                            onProgressChanged();
                        }
                    }

                    @Override
                    public void onSeek(int eventId, int seekId, String Tag2, String Tag3) {
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        sLogger.d("onSeek, seekId is " + seekId);
                        if (mSeekId == seekId) { //seek complete
                            sLogger.d("onSeek, seekId matched");
                            mIsPlayComplete = false;
                            // Gestures are reset and then fully re-enabled, since seekTo forced
                            // them all off while the seek was running.
                            resetUserGesture();
                            post(() -> {
                                synchronized (VideoPlayerView.this) { //hack to wait for animation complete callback
                                    updateExtraView();
                                }
                            });
                            forceGestureControllerEnabled(null);
                            if (mPlayVideoParams.isResetViewAngleOnSeekComplete()) {
                                mResetLastPlayStateIndexOnNextFrameRender = true;
                            }
                            if (mVideoPlayerViewListener != null) {
                                mVideoPlayerViewListener.onSeekComplete();
                            }
                            // Resumes when the sub-stream seek had paused a playing video, or when
                            // resume() chose to restart from the trim start. Both conditions can
                            // call resume in the same callback.
                            if (mSubStreamSeekPaused) { //was playing before the sub stream seek paused it
                                resume();
                            }
                            if (mResumeOnSeekId == seekId) {
                                sLogger.d("onSeek, resume after seek");
                                mResumeOnSeekId = -1;
                                resume();
                            }
                            // Clearing the id ends isSeeking for the main stream.
                            mSeekId = -1;
                            mLogFrameAfterSeek = true;
                        } else {
                            if (mIsPlayComplete) { //seek from complete state
                                sLogger.d("onSeek, from complete state");
                                mIsPlayComplete = false;
                                // A loop restart resets the view angle only when looping and
                                // reset-on-seek are both enabled.
                                if (mPlayVideoParams.isLooping() && mPlayVideoParams.isResetViewAngleOnSeekComplete()) {
                                    mResetLastPlayStateIndexOnNextFrameRender = true;
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete(int eventId) {
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        sLogger.d("onComplete");
                        mIsPlayComplete = true;
                        resetUserGesture();
                        onPlayStateChanged();
                        if (mVideoPlayerViewListener != null) {
                            mVideoPlayerViewListener.onCompletion();
                        }
                    }

                    @Override
                    public void onDecodeReport(int reportId, int failedFrameCount) {

                    }

                    @Override
                    public void onFail(int errorCode, String nativeMessage, String extra2) {
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        sLogger.e("onFail, errorCode is " + errorCode + ", domain is " + nativeMessage
                                + ", desc is " + extra2);
                        // The loading image is hidden on failure so the host can show its own
                        // error state.
                        setLoading(false);
                        if (mBasePlayerViewListener != null) {
                            mBasePlayerViewListener.onFail(errorCode, nativeMessage, extra2);
                        }
                    }

                    @Override
                    public void onLifecycleResume() {

                    }

                    @Override
                    public void onLifecyclePause() {

                    }

                    @Override
                    public void onLifecycleDestroy() {

                    }

                    @Override
                    public void onReBuffer(int code, int reason) {
                        if (code == 500) {
                            sLogger.d("buffer start~");
                        } else {
                            if (code == 502) {
                                sLogger.d("buffer end~");
                            }
                        }

                        if (mVideoPlayerViewListener != null) {
                            mVideoPlayerViewListener.onReBuffer(code, reason);
                        }
                    }

                    @Override
                    public void onSubStreamPrepared() {
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        // Only after this does seekTo take the sub-stream path; until then seeks
                        // go straight to the main stream.
                        mIsSubStreamPrepared = true;
                    }

                    @Override
                    public void onSubStreamDecodeReport(int reportId, int failedFrameCount) {

                    }

                    @Override
                    public void onSubStreamSeek(int eventId, int seekId, String Tag2, String Tag3) {
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        sLogger.d("onSubStreamSeek, seekId is " + seekId);
                        if (mSubStreamSeekId == seekId) { //seek complete
                            sLogger.d("onSubStreamSeek, seekId matched");
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mRender != null) {
                                        mSeekId = mRender.seek(mSubStreamSeekPosition);
                                        sLogger.d("seekTo " + mSubStreamSeekPosition + ", seekId is " + mSeekId);
                                        mSubStreamSeekId = -1;
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onSubStreamReBuffer(int code, int reason) {
                    }

                    @Override
                    public void onSubStreamFail(int errorCode, String nativeMessage, String extra2) {
                    }

                    @Override
                    public void onFpsNotify(double fps) {
                        DecimalFormat formatter = new DecimalFormat("#.##");
                        mFps = formatter.format(fps);
                        if (mVideoPlayerViewListener != null) {
                            mVideoPlayerViewListener.onFpsNotify(fps);
                        }
                    }

                    @Override
                    public void onStartLoading() {
                        sLogger.w("BMGPreviewerSessionRender, onStartLoading");
                    }


                    @Override
                    public void onStopLoading() {
                        sLogger.w("BMGPreviewerSessionRender, onStopLoading");
                    }
                }, new BMGSessionRender.PreviewerRenderCallback() {
                    // Fields of the render callback shared by its helpers; assetInfo is read from
                    // the video params once, when the renderer is created.
                    DecimalFormat formatter = new DecimalFormat("#.##");
                    StringBuilder sb = new StringBuilder();
                    AssetInfo assetInfo = mVideoParams.getAssetInfo();

                    @Override
                    public void onFrameRender(int clipIndex, double outMediaTime, double sourceSrcTime, double opaque) {
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        if (mLogFrameAfterSeek) {
                            mLogFrameAfterSeek = false;
                            sLogger.d("onFrameRender(seek complete): " + outMediaTime);
                        }
                        renderFrame(outMediaTime, sourceSrcTime);
                        onProgressChanged();
                    }

                    @Override
                    public void onSubStreamFrameRender(int clipIndex, double outMediaTime, double sourceSrcTime, double opaque) {
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        sLogger.d("onSubStreamFrameRender(seeking): " + outMediaTime);
                        renderFrame(outMediaTime, sourceSrcTime);
                    }

                    @Override
                    public void onCutSceneFrameRender(int clipIndex, double outMediaTime, double sourceSrcTime, double opaque, int cutsceneIndex, double cutsceneMediaTime, double cutsceneDelayedTime, double cutsceneId) {
                        // 不支持cutscene
                    }

                    @Override
                    public void onRenderBefore() {
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        // Only the first call stores the id; resetParams sets it back to -1 for
                        // the next play.
                        if (mRenderThreadId < 0) {
                            mRenderThreadId = Thread.currentThread().getId();
                        }
                        try {
                            updateEulerToCamera();
                            post(() -> {
                                synchronized (VideoPlayerView.this) { //hack to wait for animation complete callback
                                    updateExtraView();
                                }
                            });
                        } catch (Exception e) {
                            sLogger.t(e);
                        }

                        Runnable runnable = mSettingRunnableNeedUpdateModels.poll();
                        if (runnable != null) {
                            sLogger.d("execute a setting runnable~");
                            runnable.run();
                        }
                        // startSmartTrack sets the count to 2, so the track starts after the
                        // second render pass once the new transform has been drawn.
                        if (mSmartTrackWaitForOnRenderBeforeFrameCount > 0) {
                            --mSmartTrackWaitForOnRenderBeforeFrameCount;
                            if (mSmartTrackWaitForOnRenderBeforeFrameCount <= 0) {
                                sLogger.d("StartSmartTrack which is waiting for OnRenderBeforeFrameCount");
                                post(mSmartTrackRunnable);
                            }
                        }
                    }

                    @Override
                    public void onRenderNotify(int code, int arg1, int arg2) {
                    }

                    @Override
                    public ClipRenderInfo onGetClipRenderInfo(int clipIndex) {
                        // Stale play ids still get a usable ClipRenderInfo with a fixed model
                        // type, so the renderer never receives null.
                        if (!isPlayIdMatched()) {
                            //minimal render info for a stale play id
                            ClipRenderInfo clipRenderInfo = new ClipRenderInfo();
                            clipRenderInfo.setModelType(20);
                            return clipRenderInfo;
                        }

                        sLogger.d("onGetClipRenderInfo, clipIndex: " + clipIndex);
                        return getClipRenderInfo();
                    }

                    @Override
                    public BMGSessionRender.LottieSetupInfo onLottieSetup(int clipIndex, int layerIndex, double clipMediaTime) {
                        return new BMGSessionRender.LottieSetupInfo();
                    }

                    @Override
                    public LottieUpdateInfo onLottieUpdate(int clipIndex, int layerIndex, double clipMediaTime) {
                        return new LottieUpdateInfo(0, 0, null, null, null);
                    }

                    @Override
                    public void onTrackStart(String key, boolean Multi) {
                        sLogger.d("onTrackStart() called with: object = [" + key + "]");
                        if (mTrackImageListener != null) {
                            mTrackImageListener.onTrackStart(key, Multi);
                        }
                    }

                    @Override
                    public void onTrackUpdate(int code, float indicator, float[] objectRect, float[] contours) {
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        if (mTrackImageListener != null) {
                            mTrackImageListener.onTrackStatusNotify(code, indicator, objectRect, contours);
                        }
                    }

                    @Override
                    public void onStopTrack(long trackId) {
                        if (mTrackImageListener != null) {
                            mTrackImageListener.onStopTrack(trackId);
                        }
                    }

                    // Builds the render settings for the clip from the params and delegates.
                    // Camera facing is set only for model types that support it, plane rotation
                    // only for rotated flat files, colour adjust and blend angle only when
                    // blending is needed, and stabilizer data only when a stabilizer has been
                    // loaded.
                    private ClipRenderInfo getClipRenderInfo() {
                        ClipRenderInfo clipRenderInfo = new ClipRenderInfo();

                        RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(
                                mPlayVideoParams.getRenderModelType());
                        clipRenderInfo.setModelType(renderModelType.getType());

                        clipRenderInfo.setVRMode(mVideoParams.getVRMode());

                        if (mCameraDelegate.supportCameraFacing(renderModelType.getType())) {
                            clipRenderInfo.setCameraFacing(mVideoParams.getCameraFacing());
                        }

                        if (mVideoParams.isRotateEnabled() && mVideoParams.getFileType() == FileType.UNPANORAMA) {
                            clipRenderInfo.setPlaneRotationDegreee(mVideoParams.getRotateDegree());
                        }

                        if (mRenderOptionDelegate.needBlend(mVideoParams.getFileType(), renderModelType.getType())) {
                            clipRenderInfo.setColorAdjust(mVideoParams.isColorAdjustEnabled());
                            // A negative blend angle leaves the renderer's default in place.
                            if (mVideoParams.getBlendAngleRad() >= 0) {
                                clipRenderInfo.setBlendAngleRad(mVideoParams.getBlendAngleRad());
                            }
                        }

                        clipRenderInfo.setImageFusion(false);
                        clipRenderInfo.setContentMode(mRenderOptionDelegate.getFitMode());
                        clipRenderInfo.setImageLayout(mRenderOptionDelegate.getImageLayout(false));
                        clipRenderInfo.setSubStreamImageLayout(mRenderOptionDelegate.getSubStreamImageLayout());
                        clipRenderInfo.setBaseCameraController(mCameraDelegate.getCameraController());

                        BMGStabilizer stabilizer = mVideoParams.getStabilizer();
                        if (stabilizer != null) {
                            clipRenderInfo.setStabilizer(stabilizer);
                            clipRenderInfo.setStabilizingType(mVideoParams.getStabilizingType());
                        }

                        // Same arguments as the later dynamic-stitch updates in the colour-adjust,
                        // image-fusion and dynamic-stitch setters, so a rebuild and a live change
                        // give the same stitch type.
                        clipRenderInfo.setDynamicStitchType(mRenderOptionDelegate.getDynamicStitchType(
                                false,
                                mVideoParams.isColorAdjustEnabled(),
                                false,
                                renderModelType.getType(),
                                mVideoParams.getStabilizer(),
                                true
                        ));
                        clipRenderInfo.setOffset(renderModelType.getOffset());
                        clipRenderInfo.setLogoInfo(mRenderOptionDelegate.getLogoInfo(isLogoEnabled()));
                        clipRenderInfo.setFilterInfos(getClipFilterInfos());
                        // Mesh resolution of the sphere model, 100 slices by 50 stacks.
                        clipRenderInfo.setSphereSlices(100);
                        clipRenderInfo.setSphereStacks(50);
                        return clipRenderInfo;
                    }

                    // Videos use the output media time and images the source time. The value is
                    // formatted by FreeCaptureDelegate against the play range in source time, so
                    // later keyframe lookups use one time base.
                    private void renderFrame(double outMediaTime, double sourceSrcTime) {
                        long[] playRange = getCurrentPlayRange(0);
                        long timestamp = mVideoParams.isVideo() ? (long) outMediaTime : (long) sourceSrcTime;
                        mFrameSrcTimestamp = FreeCaptureDelegate.getFrameTimestampFormatted(timestamp, playRange[0], playRange[1]);
                        if (mResetLastPlayStateIndexOnNextFrameRender) {
                            //reset to undefined state
                            mLastPlayStateIndex = -2;
                            mResetLastPlayStateIndexOnNextFrameRender = false;
                        }
                    }

                    // Formats the debug overlay from the frame timestamp, record list and camera
                    // state. Any exception while formatting is printed and the text stays empty.
                    private void updateDebugView() {
                        if (!mIsResourcesAvailable) {
                            return;
                        }
                        synchronized (VideoPlayerView.this) { //hack to wait for animation complete callback
                            if (mDebugView != null) {
                                mDebugView.setText("");
                            }
                            if (mVideoParams == null) {
                                return;
                            }
                            List<Record> list = mVideoParams.getRecordList();
                            Record lastRecord = null;
                            Record currentRecord = null;
                            Record nextRecord = null;
                            // Scans records in list order: the last record that ended before the
                            // frame, the record that contains it, or the next one that starts at
                            // or after it. The loop stops at the first containing or upcoming
                            // record.
                            for (int i = 0; i < list.size(); i++) {
                                Record record = list.get(i);
                                if (record == null) {
                                    continue;
                                }
                                if (mFrameSrcTimestamp > record.getLastPoint().getTime()) {
                                    lastRecord = record;
                                }
                                if (mFrameSrcTimestamp <= record.getFirstPoint().getTime()) {
                                    nextRecord = record;
                                    break;
                                } else if (mFrameSrcTimestamp > record.getFirstPoint().getTime() && mFrameSrcTimestamp <= record.getLastPoint().getTime()) {
                                    currentRecord = record;
                                    break;
                                }
                            }

                            Transform cameraTransform = mCameraDelegate != null ? mCameraDelegate.getTransform() : null;
                            Object horizontal = mCameraDelegate != null ? mCameraDelegate.getHorizontalAngle() : null;
                            Object vertical = mCameraDelegate != null ? mCameraDelegate.getVerticalAngle() : null;
                            if (mDebugView != null) {
                                sb.setLength(0);

                                try {
                                    int[] constraintRatio = null;
                                    if (cameraTransform != null) {
                                        constraintRatio = GeneralParamsUtils.switchValueIfNeeded(mVideoParams.getConstraintRatio(), GeneralParamsUtils.switchWidthAndHeight(mVideoParams.isRotateEnabled(), mVideoParams.getRotateDegree()));
                                    }
                                    String info = sb.append("Fps:").append(mFps).append("(").append(formatter.format(mVideoParams.getFps()))
                                            .append(")\n")
                                            .append("FileType:").append(mVideoParams.getFileType())
                                            .append("\n")
                                            .append("Rotate:").append(mVideoParams.getRotateDegree()).append("(").append(mVideoParams.isRotateEnabled() ? "enabled" : "disabled").append(")\n")
                                            .append("Mode:").append(currentRecord != null ? currentRecord.getConstraintName() :
                                                    (lastRecord != null ? lastRecord.getConstraintName() : (mVideoParams.getConstraint() != null ? "Null(" + mVideoParams.getConstraint().getName() + ")" : "Unsupport"))
                                                    + " to " +
                                                    (nextRecord != null ? nextRecord.getConstraintName() : (mVideoParams.getConstraint() != null ? "Null(" + mVideoParams.getConstraint().getName() + ")" : "Unsupport"))).append("\n")
                                            .append("Yaw:").append(cameraTransform != null ? cameraTransform.getYaw() : "/").append("\n")
                                            .append("Pitch:").append(cameraTransform != null ? cameraTransform.getPitch() : "/").append("\n")
                                            .append("Roll:").append(cameraTransform != null ? cameraTransform.getRoll() : "/").append("\n")
                                            .append("Horizontal:").append(horizontal != null ? horizontal : "/").append("\n")
                                            .append("Vertical:").append(vertical != null ? vertical : "/").append("\n")
                                            .append("Fov:").append(cameraTransform != null ? "X:" + formatter.format(FovDistanceUtils.convertYFovToXFov(Math.toDegrees(cameraTransform.getFov()), constraintRatio[0], constraintRatio[1])) + ", Y:" + formatter.format(Math.toDegrees(cameraTransform.getFov())) : "/").append("\n")
                                            .append("radianFov:").append(cameraTransform.getFov()).append("\n")
                                            .append("Distance:").append(cameraTransform != null ? FovDistanceUtils.convertBmgDistanceToRajawaliDistance(cameraTransform.getDistance()) : "/").append("\n")
                                            .append("RollingShutter:").append(assetInfo.gyroFilterType != null ? (assetInfo.gyroFilterType == 1 ? "Brute" : (assetInfo.gyroFilterType == 2 ? "AKF" : "Unknown")) : "Unsupport").append("\n")
                                            .append("GyroFix:").append(mVideoParams.getStabilizer() instanceof BMGSequenceStabilizer ? ((BMGSequenceStabilizer) mVideoParams.getStabilizer()).getDelayTimeMs() - mVideoParams.getGyroDelayTime() : "Unsupport")
                                            .toString();
                                    mDebugView.setText(info);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Handler(Looper.getMainLooper()));
        mRender.register(mLifecycle);
        mRender.setFps(30.0);
        mRender.setEndBehaviour(mPlayVideoParams.isLooping() ? BMGPreviewerSession.EndBehaviour.LOOP : BMGPreviewerSession.EndBehaviour.PAUSE_ON_LAST_FRAME);
        mRender.bindView(mGraphicView);
    }

    private ClipRenderInfo.FilterInfo[] getClipFilterInfos() {
        // Uses the measured size of the graphic view; calculateGraphicViewSize passes the new
        // layout size instead.
        return getClipFilterInfos(mGraphicView.getMeasuredWidth(), mGraphicView.getMeasuredHeight());
    }

    private ClipRenderInfo.FilterInfo[] getClipFilterInfos(int measuredWidth, int measuredHeight) {
        // Global filters from the render options are merged with the watermark filter when it is
        // enabled; otherwise null is merged in its place.
        ClipRenderInfo.FilterInfo[] globalRenderInfos = mRenderOptionDelegate.getFilterInfoArray(false);
        boolean useWatermark = mWatermarkDelegate.isWatermarkEnabled(mPlayVideoParams.isApplyWatermark());
        return FilterInfoUtils.mergeFilterInfos(globalRenderInfos,
                useWatermark ? mWatermarkDelegate.getWatermarkFilterInfo(measuredWidth, measuredHeight, mPlayVideoParams.isApplyWatermark())
                        : null);
    }

    private void bindRenderer(int playId) {
        mRenderPlayId = playId;
    }

    /**
     * Both ids must agree and mPlayId must be non-negative. Example: after destroyResources,
     * mRenderPlayId is -1 while mPlayId is also -1, so every later callback is rejected and
     * logged.
     */
    private boolean isPlayIdMatched() {
        boolean matched = false;
        if (mPlayId >= 0 && mRenderPlayId == mPlayId) {
            matched = true;
        }
        if (!matched) {
            sLogger.w("playId is not matched, maybe player is destroyed?");
        }
        return matched;
    }

    private void createController() {
        // Gestures start out enabled from the params. A camera-less source with horizontal,
        // vertical or zoom requested only logs an error, because each of those checks already
        // returns false without a camera.
        mGestureController = new GestureController(getContext());
        forceGestureControllerEnabled(null);
        if (!applyCamera() && (isGestureHorizontalEnabled() || isGestureVerticalEnabled() || isGestureZoomEnabled())) {
            sLogger.e("camera is not supported, but gesture horizontal/vertical/zoom is enabled, ignored!");
        }
        mGestureController.setOnGestureChangeListener(getOnGestureChangeListener());
        // The head tracker starts with animation frequency 0; it drives the camera only in
        // view-finder mode.
        mHeadTrackerController = new HeadTrackerController(getContext(), 0);
        mHeadTrackerController.setAnimationFrequency(0);
    }

    /**
     * A null argument restores every switch from the params, where camera-related switches also
     * need a camera. true or false forces all six switches. seekTo passes false and the
     * seek-complete callback passes null.
     */
    private void forceGestureControllerEnabled(Boolean forceEnabled) {
        mGestureController.setEnabled(forceEnabled != null ? forceEnabled : isGestureEnabled());
        mGestureController.setHorizontalEnabled(forceEnabled != null ? forceEnabled : (applyCamera() && isGestureHorizontalEnabled()));
        mGestureController.setVerticalEnabled(forceEnabled != null ? forceEnabled : (applyCamera() && isGestureVerticalEnabled()));
        mGestureController.setZoomEnabled(forceEnabled != null ? forceEnabled : (applyCamera() && isGestureZoomEnabled()));
        mGestureController.setFovChangeEnabled(forceEnabled != null ? forceEnabled : (applyCamera() && isGestureFovChangeEnabled()));
        mGestureController.setDistanceChangeEnabled(forceEnabled != null ? forceEnabled : (applyCamera() && isGestureDistanceChangeEnabled()));
    }

    private void bindController() {
        // A fresh camera controller is made on every bind and shared by the gesture controller and
        // the pivot point delegate, so all three act on one camera. The fov and distance limits
        // come from the current constraint, which must be non-null when a camera applies.
        if (applyCamera()) {
            mCameraDelegate.setCameraController(new BaseCameraController());

            mGestureController.setCameraController(mCameraDelegate.getCameraController());
            mGestureController.setFovDistanceConstraint(
                    mVideoParams.getConstraint().getMinFov(),
                    mVideoParams.getConstraint().getMaxFov(),
                    mVideoParams.getConstraint().getMinDistance(),
                    mVideoParams.getConstraint().getMaxDistance()
            );
            mCameraDelegate.updateCameraAspectIfNeeded(); //update aspect again
            if (applyPivotPoint()) {
                mPivotPointDelegate.setBaseCameraController(mCameraDelegate.getCameraController());
            }
        }
    }

    private int getRenderBackgroundColor() {
        return Color.TRANSPARENT;
    }

    private int getGraphicViewBackgroundColor() {
        return Color.parseColor("#000000");
    }

    /**
     * Chooses the camera pose for the next frame, and the first matching case wins: smart tracking
     * leaves the pose to the tracker; view-finder mixes the head-tracker pose with gesture yaw; a
     * running switch animation follows the animation; otherwise free capture uses keyframes and
     * gesture blending, or the raw gesture state when free capture is off.
     */
    private void updateEulerToCamera() {
        if (!applyCamera() || mCameraDelegate.getCameraController() == null) {
            return;
        }
        if (mIsSmartTracking) {
            return; //hack smart track animation
        }

        if (mIsViewFindering) {
            // In view-finder mode the pitch comes from the head tracker and the horizontal angle
            // is the stored gesture yaw plus the live rotation; roll is forced to 0.
            float[] rotate = mGestureController.getRotate();
            Vector3f quaternionEulerAnglesXYZ = mHeadTrackerController.getQuaternion().getEulerAnglesYXZ(new Vector3f());
            mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
            mCameraDelegate.setYawPitchRoll(quaternionEulerAnglesXYZ.y(), quaternionEulerAnglesXYZ.x(), 0);
            mCameraDelegate.setHorizontalVertical(GeneralParamsUtils.formatEuler(mViewFinderGestureYaw + rotate[0], 0), 0, mRevertHorizontal);
            return;
        }

        float animationPercent = mAnimationDelegate.getAnimationPercent();
        // A negative percent means no switch animation is running.
        if (animationPercent >= 0) { //switch mode animation
            synchronized (this) {
                Transform transform = mAnimationDelegate.getAnimationTransform(animationPercent);
                sLogger.d("animating: " + transform.getDistance());
                // The limits are pinned to the animated fov and distance so gesture clamping
                // cannot pull the camera off the animation; at percent 1 or more the constraint's
                // real limits are restored.
                mGestureController.setFovDistanceConstraint(transform.getFov(), transform.getFov(), transform.getDistance(), transform.getDistance());
                mGestureController.setFov(transform.getFov());
                mGestureController.setDistance(transform.getDistance());
                mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
                if (animationPercent >= 1) {
                    Constraint constraint = mVideoParams.getConstraint();
                    if (constraint != null) {
                        mGestureController.setFovDistanceConstraint(constraint.getMinFov(), constraint.getMaxFov(), constraint.getMinDistance(), constraint.getMaxDistance());
                        mFreeCaptureDelegate.setConstraint(constraint);
                    }
                }
                return;
            }
        }

        // Free-capture poses apply only after the first play state change has set mApplyViewAngle.
        if (applyCamera() && applyFreeCapture() && mApplyViewAngle) {
            // On the first render pass the camera starts from the restore transform when one is
            // given, otherwise from the keyframe pose at the current frame.
            if (mOnFirstRenderBefore) {
                Transform transform = mPlayVideoParams.getRestoreCameraTransform();
                if (transform != null) {
                    mGestureController.setFov(transform.getFov());
                    mGestureController.setDistance(transform.getDistance());
                    mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                    mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
                } else {
                    transform = mFreeCaptureDelegate.getTransform(mFrameSrcTimestamp, true);
                    mGestureController.setFov(transform.getFov());
                    mGestureController.setDistance(transform.getDistance());
                    mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                    mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
                }
                mOnFirstRenderBefore = false;
            }

            // With no gesture active, a free-capture transform with no null fallback (the "track
            // image" case) is applied every frame. Otherwise the keyframe pose is applied only
            // when the play state index changes.
            if (!mIsScrollingOrFlinging) { //user gesture or track image
                if (mScrollingOrFlingingEndState == null) {
                    Transform transform = mFreeCaptureDelegate.getTransform(mFrameSrcTimestamp, false);
                    if (transform != null) { //track image
                        mGestureController.setFov(transform.getFov());
                        mGestureController.setDistance(transform.getDistance());
                        mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                        mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
                    } else {
                        int currentPlayStateIndex = mFreeCaptureDelegate.getPlayStateIndex(mFrameSrcTimestamp);
                        // A change counts when the index differs and either the previous state was
                        // undefined (-2) or the new index is non-negative. Example: -2 then -1
                        // applies the pose and stores -1; -1 again does nothing; 3 applies; -1
                        // after 3 does nothing, so leaving a state keeps the last pose.
                        boolean playStateChanged = currentPlayStateIndex != mLastPlayStateIndex && (mLastPlayStateIndex == -2 || currentPlayStateIndex >= 0);
                        if (playStateChanged) {
                            mLastPlayStateIndex = currentPlayStateIndex;
                        }
                        if (playStateChanged) {
                            transform = mFreeCaptureDelegate.getTransform(mFrameSrcTimestamp, true);
                            mGestureController.setFov(transform.getFov());
                            mGestureController.setDistance(transform.getDistance());
                            mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                            mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
                        }
                    }
                } else { //drop from scrolling or flinging
                    // The blend target is the keyframe pose; a null target leaves the camera where
                    // the gesture left it.
                    Transform transform = mFreeCaptureDelegate.getTransform(mFrameSrcTimestamp, false, false);
                    if (transform == null) {
                        return;
                    }
                    if (mGestureAnimationStartTime < 0) {
                        mGestureAnimationStartTime = mFrameSrcTimestamp;
                    }
                    // The blend ends 300 media ms after its start, capped at the total duration,
                    // and is converted back to source time. Example: a start at media 1000 ms in a
                    // 1200 ms video gives an end of media 1200.
                    long gestureAnimationEndTime = Math.min(convertSrcTimeToMediaTime(mGestureAnimationStartTime) + SCROLL_ANIMATION_DURATION, getVideoTotalDuration());
                    final long startTime = mGestureAnimationStartTime;
                    final long endTime = convertMediaTimeToSrcTime(gestureAnimationEndTime);
                    transform = mFreeCaptureDelegate.getTransform(endTime, true);
                    // A frame outside [start, end], for example after passing the end or seeking
                    // backwards, snaps to the target pose and clears the gesture state.
                    if (mFrameSrcTimestamp < startTime || mFrameSrcTimestamp > endTime) { //animation complete
                        mGestureController.setFov(transform.getFov());
                        mGestureController.setDistance(transform.getDistance());
                        mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                        mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
                        resetUserGesture();
                        return;
                    }
                    // Re-checked because resetUserGesture, called from other paths, may have
                    // cleared the end state since this branch was entered.
                    if (mScrollingOrFlingingEndState == null) {
                        return;
                    }

                    // Linear blend by media time. Example: start at media 1000, frame at 1150,
                    // gives 150/300 = 0.5; with an end-state yaw of 1.0 and a target yaw of 0.2,
                    // yaw is 0.2*0.5 + 1.0*0.5 = 0.6. End yaw and pitch are first re-expressed
                    // through formatEuler against the target values.
                    float scrollAnimationPercent = (convertSrcTimeToMediaTime(mFrameSrcTimestamp) - convertSrcTimeToMediaTime(startTime)) * 1.f / SCROLL_ANIMATION_DURATION;
                    mScrollingOrFlingingEndState.setYaw(GeneralParamsUtils.formatEuler(mScrollingOrFlingingEndState.getYaw(), transform.getYaw()));
                    mScrollingOrFlingingEndState.setPitch(GeneralParamsUtils.formatEuler(mScrollingOrFlingingEndState.getPitch(), transform.getPitch()));
                    mGestureController.setFov(transform.getFov() * scrollAnimationPercent + mScrollingOrFlingingEndState.getFov() * (1 - scrollAnimationPercent));
                    mGestureController.setDistance(transform.getDistance() * scrollAnimationPercent + mScrollingOrFlingingEndState.getDistance() * (1 - scrollAnimationPercent));
                    mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                    mCameraDelegate.setYawPitchRoll(transform.getYaw() * scrollAnimationPercent + mScrollingOrFlingingEndState.getYaw() * (1 - scrollAnimationPercent),
                            transform.getPitch() * scrollAnimationPercent + mScrollingOrFlingingEndState.getPitch() * (1 - scrollAnimationPercent),
                            transform.getRoll() * scrollAnimationPercent + mScrollingOrFlingingEndState.getRoll() * (1 - scrollAnimationPercent));
                }
            } else { //scrolling or flinging
                // During a gesture the camera follows the controller's rotation, fov and distance
                // directly.
                mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                mCameraDelegate.setHorizontalVertical(mGestureController.getRotate()[0], mGestureController.getRotate()[1], mRevertHorizontal);
            }
        } else {
            mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
            mCameraDelegate.setHorizontalVertical(mGestureController.getRotate()[0], mGestureController.getRotate()[1], mRevertHorizontal);
        }
    }

    public void setParams(IVideoParams videoParams, IPlayVideoParams playVideoParams) {
        sLogger.fi("[setParams]");
        // Any previous playback and its params are torn down first, so calling setParams twice
        // replaces everything. Only the params and the time-mapping previewer are set up here;
        // play must still be called.
        destroyResources(true);
        mVideoParams = videoParams;
        mPlayVideoParams = playVideoParams;

        mPreviewer2 = new Previewer2(null);
        // getSource runs with the new params before any delegate exists, so the proxy check is
        // false and the plain play URLs are used for time mapping.
        mPreviewer2.setSource(PreviewerUtil.getPreviewerSource(getSource(true)));
    }

    public IPlayVideoParams getPlayVideoParams() {
        return mPlayVideoParams;
    }

    @Override
    public void play() {
        sLogger.fi("[play]");
        if (mVideoParams == null) {
            sLogger.fe("play, but videoParams is null!");
            return;
        }
        if (mPlayVideoParams == null) {
            sLogger.fe("play, but playVideoParams is null!");
            return;
        }
        // play is refused while resources exist or a load is in progress; destroyResources must
        // run before playing again.
        if (mIsResourcesAvailable) {
            sLogger.fe("play, but resources already created!");
            return;
        }
        if (isLoading()) {
            return;
        }
        setLoading(true);
        calculateLoadingViewSize();
        // A new play id invalidates any loader thread still running from an earlier play, because
        // its isCanceled check now fails.
        mPlayId = FrameworksApplication.getInstance().getEventId();
        // The params and play id are copied to locals so the worker uses this play's values even
        // if setParams replaces the fields meanwhile.
        IVideoParams videoParams = mVideoParams;
        IPlayVideoParams playVideoParams = mPlayVideoParams;
        int playId = mPlayId;
        // Delegates are created on the UI thread before the worker starts, because the stabilizer,
        // proxy and apply checks the worker needs read them.
        createDelegates();
        Thread threadLoadInfo = new Thread(new Runnable() {
            @Override
            public void run() {
                // One-element array so the posted lambda can read the worker's result. Each step
                // runs only while the code is still 0 and the play id is unchanged, so the first
                // failure or cancellation skips every later step.
                final int[] errorCode = new int[]{0};
                if (!isCanceled(playId) && errorCode[0] == 0) {
                    errorCode[0] = LoadExtraUtils.loadExtraData(videoParams, getClass().getSimpleName() + mId, -10001);
                }
                if (!isCanceled(playId) && errorCode[0] == 0) {
                    errorCode[0] = LoadExtraUtils.loadStabilizer(videoParams,
                            new ILoadStabilizerListener() {
                                @Override
                                public void onStabilizerLoadProgress(long curProgress, long maxProgress) {
                                    // Stabilizer progress is reported as a fraction, curProgress /
                                    // maxProgress.
                                    sLogger.d(Arrays.toString(videoParams.getUrlsForPlay()) + " onStabilizerLoadProgress: " + curProgress + " / " + maxProgress);
                                    if (mVideoPlayerViewListener != null) {
                                        mVideoPlayerViewListener.onCalculateAntiShakeDataProgress(curProgress * 1.f / maxProgress);
                                    }
                                }
                            },
                            getClass().getSimpleName() + mId, -10000, -10001);
                }
                if (!isCanceled(playId) && errorCode[0] == 0) {
                    // Primes the stabilizer for the preview from a source built from the main
                    // stream at timestamp 0.
                    videoParams.updateStabilizerByFrameTimestampInMsForPreview(
                            BMGPreviewerSource.create(getSource(true)), 0);
                }
                if (!isCanceled(playId) && errorCode[0] == 0 && playVideoParams.isNeedLoadGpsInfo()) {
                    errorCode[0] = LoadExtraUtils.loadGpsData(videoParams, getClass().getSimpleName() + mId, -10001);
                }
                if (!isCanceled(playId) && errorCode[0] == 0 && playVideoParams.isApplyProxy()) {
                    errorCode[0] = LoadExtraUtils.prepareProxy(videoParams, mProxyDelegate, getClass().getSimpleName() + mId, -10001);
                }
                if (!isCanceled(playId) && errorCode[0] == 0 && videoParams.getOptimizationRunnable() != null) {
                    errorCode[0] = videoParams.getOptimizationRunnable().run();
                }
                // The result is handled on the main thread. A cancelled play only hides loading; a
                // failure hides loading and reports the code; on success resources are created if
                // needed, bound to this play id, and the source is loaded.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isCanceled(playId)) {
                        sLogger.w("playId is not matched, maybe player is destroyed?");
                        setLoading(false);
                        return;
                    }

                    if (errorCode[0] != 0) {
                        sLogger.e("load info failed!");
                        setLoading(false);
                        if (mBasePlayerViewListener != null) {
                            mBasePlayerViewListener.onFail(errorCode[0], VideoPlayerView.this.getClass().getSimpleName(), "load info failed!");
                        }
                        return;
                    }

                    if (!mIsResourcesAvailable) {
                        createResources();
                    }
                    bindResources(playId);
                    playInner();
                });
            }

            // Cancelled when the view was reset (mPlayId < 0) or a newer play replaced this one.
            private boolean isCanceled(int playId2) {
                return mPlayId < 0 || playId2 != mPlayId;
            }
        });
        threadLoadInfo.setPriority(Thread.MAX_PRIORITY);
        threadLoadInfo.start();
    }

    private void createDelegates() {
        // A new queue per play, so setting changes queued for a previous renderer are never run.
        mSettingRunnableNeedUpdateModels = new ConcurrentLinkedQueue<>();

        mWatermarkDelegate = new WatermarkDelegate(mVideoParams);

        mProxyDelegate = new ProxyDelegate();
        mProxyDelegate.setProxyDelegateCallback(new ProxyDelegate.IProxyDelegateCallback() {
            @Override
            public void onPrepareProxyFileProgress(double progress) {
                if (mVideoPlayerViewListener != null) {
                    mVideoPlayerViewListener.onGenerateProxyFileProgress((float) progress);
                }
            }
        });
        mProxyDelegate.setProxyParams(mVideoParams);

        mRenderOptionDelegate = new RenderOptionDelegate(mVideoParams, mVideoParams);

        mCameraDelegate = new CameraDelegate();
        mCameraDelegate.setCameraParams(mVideoParams);

        // The free-capture delegate exists only when a camera applies, and the free-capture paths
        // in updateEulerToCamera depend on that.
        if (applyCamera()) {
            mFreeCaptureDelegate = new FreeCaptureDelegate();
            mFreeCaptureDelegate.setFreeCaptureParams(mVideoParams);
        }

        mDashBoardDelegate = new DashBoardDelegate();
        mDashBoardDelegate.setDashBoardParams(mVideoParams);
        // The dashboard and pivot point delegates get this view as their converter between media
        // time, source time and screen positions.
        mDashBoardDelegate.setTimeConvertListener(this);

        mPivotPointDelegate = new PivotPointDelegate();
        mPivotPointDelegate.setPivotPointParams(mVideoParams);
        mPivotPointDelegate.setTimeConvertListener(this);
        mPivotPointDelegate.setPositionConvertListener(this);
        mPivotPointDelegate.setDisplayGridMaskOnPause(mPlayVideoParams.isDisplayGridMaskOnPause());

        mFloatTextDelegate = new FloatTextDelegate();
        mFloatTextDelegate.setFloatTextParams(mVideoParams);

        mExtraViewDelegate = new ExtraViewDelegate();
        mExtraViewDelegate.setExtraViewParams(mVideoParams);
        mExtraViewDelegate.setDashboardDelegate(mDashBoardDelegate);
        mExtraViewDelegate.setFloatTextDelegate(mFloatTextDelegate);
        mExtraViewDelegate.setPivotPointDelegate(mPivotPointDelegate);

        mAnimationDelegate = new AnimationDelegate();

        mRectSelectorDelegate = new RectSelectorDelegate();
    }

    private void playInner() {
        // The start position in media time is the trim start mapped to media time plus the restore
        // offset. Example: a trim start that maps to 2000 ms and a restore position of 500 ms
        // start playback at 2500.
        Options mainOptions = getOptions(true);
        long initPlayPos = convertSrcTimeToMediaTime(mVideoParams.getTrimStart())
                + mPlayVideoParams.getRestorePlayPosition();
        Options subOptions = getOptions(false);
        mRender.rebuildRenderWithSource(getSource(true), mainOptions, initPlayPos,
                getSource(false), subOptions);
    }

    /**
     * Synchronized because the loader thread and the UI thread both build sources. The main source
     * uses the play or proxy URLs with audio and BGM; the sub stream uses the low-resolution URLs,
     * has no audio, and keeps only the first extra-info position.
     */
    private synchronized BMGPreviewerSource getSource(boolean main) {
        if (main || useSubStreamSeek()) { //the sub stream source is only built when sub stream seek is used
            mVideoParams.loadExtraData();
            long bgmOffset = 0; //only used when the main source contains bgm
            boolean applyProxy = applyProxy();
            // With a play range, the BGM offset is shifted by the range start and wrapped into [0,
            // bgmDuration). Example: offset 2000, range start 5000, duration 4000 gives (2000 -
            // 5000) % 4000 = -3000, plus 4000 = 1000. A non-positive BGM duration logs and keeps
            // an offset of 0.
            if (main && mVideoParams.containsBgmData()) {
                if (mPlayVideoParams.isPlayRangeEnabled()) {
                    if (mVideoParams.getBgmDuration() > 0) {
                        bgmOffset = (mVideoParams.getBgmOffset() - getCurrentPlayRange(1)[0])
                                % mVideoParams.getBgmDuration();
                        if (bgmOffset < 0) {
                            bgmOffset += mVideoParams.getBgmDuration();
                        }
                    } else {
                        sLogger.ft(new Exception("getSource, but mVideoParams.getBgmDuration() is "
                                + mVideoParams.getBgmDuration()));
                    }
                } else {
                    bgmOffset = mVideoParams.getBgmOffset();
                }
            }
            return BMGPreviewerSourceBuilder.buildPreviwerSouce(
                    new BMGSourceClip[]{BMGUtils.prepareBMGSourceClip(
                            applyProxy ? mProxyDelegate.getProxyUrls() :
                                    (main ? mVideoParams.getUrlsForPlay() : mVideoParams.getLrvUrlsForPlay()),
                            mVideoParams.isVideo(),
                            applyProxy ? mProxyDelegate.getProxyFps() : mVideoParams.getFps(),
                            applyProxy ? mProxyDelegate.getProxyDurationInMs() : mVideoParams.getDurationInMs(),
                            main ? mVideoParams.hasAudio() : false,
                            mVideoParams.getSourceVolume(),
                            mVideoParams.getSpeedSectionList(),
                            mVideoParams.getSpeedFactor(),
                            mVideoParams.getTrimStart(),
                            mVideoParams.getTrimEnd(),
                            0,
                            main ? mPlayVideoParams.getMuteBgmWhenSpeedMoreThan() : 0,
                            main ? mVideoParams.getExtraInfoPos() : new long[]{mVideoParams.getExtraInfoPos()[0]},
                            false
                    )},
                    main ? (!mVideoParams.containsBgmData() ? null :
                            BMGUtils.prepareEntireBgmSourceClip(
                                    mVideoParams.getBgmUrl(),
                                    mVideoParams.getBgmDuration(),
                                    bgmOffset
                            )
                    ) : null,
                    mVideoParams.containsBgmData() ? mVideoParams.getBgmWeight() : 0,
                    FrameworksPathUtils.getCacheCutSceneVideoPath());
        }
        return null;
    }

    public Options getOptions(boolean main) {
        // No options are built for the sub stream unless sub-stream seek is in use, which matches
        // getSource returning null in that case.
        if (!(main || useSubStreamSeek()))
            return null;
        Options options = new Options();
        options.setBool(7, !mVideoParams.isLocal());
        options.setBool(8, true);
        options.setBool(24, true);
        options.setBool(2, false);
        return options;
    }

    /**
     * Two-stage seeking is used only for non-local sources with low-resolution URLs and no proxy.
     */
    private boolean useSubStreamSeek() {
        return !applyProxy() &&
                mVideoParams.getLrvUrlsForPlay() != null &&
                mVideoParams.getLrvUrlsForPlay().length != 0 &&
                !mVideoParams.isLocal();
    }

    public void setLoadingImageResId(int loadingImageResId) {
        // These loading setters only store the values in the play params; they take effect the
        // next time setLoading(true) runs.
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setLoadingImageResId(loadingImageResId);
        }
    }

    public void setLoadingBackgroundColor(int backgroundColor) {
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setLoadingBackgroundColor(backgroundColor);
        }
    }

    public void setForceGridMaskDisplay(boolean forceGridMaskDisplay) {
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setForceGridMaskDisplay(forceGridMaskDisplay);
        }
        if (mPivotPointDelegate != null) {
            mPivotPointDelegate.setForceGridMaskDisplay(forceGridMaskDisplay);
        }
    }

    public void setVolume(float volume) {
        if (mRender != null) {
            mRender.setVolume(volume);
        }
    }

    private void setLoading(boolean loading) {
        sLogger.d("setLoading " + loading);
        if (loading) {
            // A resource id of -1 keeps the image the loading view already shows; the background
            // colour is always applied.
            if (mPlayVideoParams.getLoadingImageResId() != -1) {
                mLoadingImageView.setImageResource(mPlayVideoParams.getLoadingImageResId());
            }
            mLoadingImageView.setBackgroundColor(mPlayVideoParams.getLoadingBackgroundColor());
            mLoadingImageView.setVisibility(View.VISIBLE);
        } else {
            mLoadingImageView.setVisibility(View.GONE);
        }
        mIsLoading = loading;
        if (mBasePlayerViewListener != null) {
            mBasePlayerViewListener.onLoadingStatusChanged();
        }
    }

    /**
     * The new range reaches the renderer at once when one exists; otherwise onPrepared applies it.
     */
    public void setCustomizedPlayRange(long startInMs, long endInMs) {
        mCustomizedPlayRange = new long[]{startInMs, endInMs};
        updatePlayRange();
    }

    public void setPlayRangeEnabled(boolean playRangeEnabled) {
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setPlayRangeEnable(playRangeEnabled);
            updatePlayRange();
        }
    }

    /**
     * The renderer's play range is in media time, mode 1.
     */
    private void updatePlayRange() {
        if (mRender == null) {
            return;
        }
        long[] playRange = getCurrentPlayRange(1);
        mRender.setPlayRange(new BMGPreviewerSession.PlayRange(playRange[0], playRange[1]));
    }

    /**
     * @param timeMode 0 for source timestamps, otherwise media time
     */
    private long[] getCurrentPlayRange(int timeMode) {
        // Example, range enabled with custom {-1, 8000}: media mode gives {trimStart in media
        // time, 8000}, source mode gives {trimStart, 8000 mapped to source time}. With the range
        // disabled the result is {0, duration}, with the duration mapped to media time in media
        // mode.
        if (mPlayVideoParams.isPlayRangeEnabled()) {
            long[] customPlayRange = mCustomizedPlayRange;
            if (timeMode == 0) {
                return new long[]{
                        customPlayRange[0] >= 0 ? convertMediaTimeToSrcTime(customPlayRange[0]) : mVideoParams.getTrimStart(),
                        customPlayRange[1] >= 0 ? convertMediaTimeToSrcTime(customPlayRange[1]) : mVideoParams.getTrimEnd()
                };
            }
            return new long[]{
                    customPlayRange[0] >= 0 ? customPlayRange[0] : convertSrcTimeToMediaTime(mVideoParams.getTrimStart()),
                    customPlayRange[1] >= 0 ? customPlayRange[1] : convertSrcTimeToMediaTime(mVideoParams.getTrimEnd())
            };
        } else {
            if (timeMode == 0) {
                return new long[]{0, mVideoParams.getDurationInMs()};
            }
            return new long[]{0, convertSrcTimeToMediaTime(mVideoParams.getDurationInMs())};
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public boolean isSeeking() {
        return mSeekId >= 0 || mSubStreamSeekId >= 0;
    }

    @Nullable
    public Transform getCameraTransform() {
        if (mCameraDelegate != null) {
            return mCameraDelegate.getTransform();
        }
        return null;
    }

    /**
     * Fov and distance go through the gesture controller first, so the camera gets the values
     * after the controller applies its limits.
     */
    public void setCameraTransform(@NonNull Transform transform) {
        if (mCameraDelegate != null) {
            mGestureController.setFov(transform.getFov());
            mGestureController.setDistance(transform.getDistance());
            mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
            mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
        }
    }

    public void seekTo(long seekPositionInMs) {
        if (mRender == null) {
            return;
        }
        // The target is clamped into the play range in media time. Example: range {0, 10000} and a
        // request of 12000 seeks to 10000.
        long[] playRange = getCurrentPlayRange(1);
        if (seekPositionInMs < playRange[0]) {
            sLogger.e("seek position(" + seekPositionInMs + ") < minSeekPosition(" + playRange[0] + "), format it " +
                    "to minSeekPosition");
            seekPositionInMs = playRange[0];
        }
        if (seekPositionInMs > playRange[1]) {
            sLogger.e("seek position(" + seekPositionInMs + ") > maxSeekPosition(" + playRange[1] + "), format it " +
                    "to maxSeekPosition");
            seekPositionInMs = playRange[1];
        }
        // Gestures stay off until the main seek completes and onSeek restores them from the
        // params.
        forceGestureControllerEnabled(false);

        // Once the sub stream is prepared, a seek goes to it first. Playback is paused only at the
        // start of a sub-stream seek, and whether it was playing is stored so it can resume.
        // Repeated seeks during one sub-stream seek replace the target without pausing again.
        if (useSubStreamSeek() && mIsSubStreamPrepared) {
            if (mSubStreamSeekId < 0) { //not in subStream seek
                mSubStreamSeekPaused = isPlaying(); // store pause status
                pause();
            }
            mSubStreamSeekId = mRender.seekSubStream(seekPositionInMs);
            mSubStreamSeekPosition = seekPositionInMs;
            sLogger.d("subStreamSeekTo " + seekPositionInMs + ", subStreamSeekId is " + mSubStreamSeekId);
        } else {
            mSeekId = mRender.seek(seekPositionInMs);
            sLogger.d("seekTo " + seekPositionInMs + ", seekId is " + mSeekId);
        }
    }

    @Override
    public void pause() {
        sLogger.fi("pause");
        if (mRender != null) {
            // The listener is told only when playback actually stopped.
            if (mRender.isPlaying()) {
                mRender.pause();
                onPlayStateChanged();
            }
        }
    }

    @Override
    public void resume() {
        sLogger.fi("resume");
        if (mRender != null) {
            // At the end, or past the trim end, resume seeks back to the trim start and resumes
            // when that seek finishes: mResumeOnSeekId for a main seek, mSubStreamSeekPaused for a
            // sub-stream seek. Example: after completion, onSeek clears mIsPlayComplete and calls
            // resume again, which now starts the renderer.
            if (mIsPlayComplete || getVideoCurrentPosition() >= convertSrcTimeToMediaTime(mVideoParams.getTrimEnd())) {
                seekTo(convertSrcTimeToMediaTime(mVideoParams.getTrimStart()));
                if (mSubStreamSeekId >= 0) {
                    mSubStreamSeekPaused = true;
                } else {
                    mResumeOnSeekId = mSeekId;
                }
            } else {
                mRender.start();
                onPlayStateChanged();
            }
        }
    }

    public boolean isPlaying() {
        return mRender != null && mRender.isPlaying();
    }

    /**
     * The listener is told at once. The view-angle flag and the overlays are updated later on the
     * UI thread, under the same monitor as the switch animation.
     */
    private void onPlayStateChanged() {
        if (mVideoPlayerViewListener != null) {
            mVideoPlayerViewListener.onPlayStateChanged();
        }
        post(() -> {
            mApplyViewAngle = true;
            synchronized (this) { //hack to wait for animation complete callback
                updateExtraView();
            }
        });
    }

    private void onProgressChanged() {
        // Progress is not reported before onPrepared, because the renderer's clock and duration
        // are not yet valid.
        if (!mIsPrepared) {
            return;
        }
        long current = getVideoCurrentPosition();
        long total = getVideoTotalDuration();
        if (mVideoPlayerViewListener != null) {
            mVideoPlayerViewListener.onProgressChanged(current, total);
        }
    }

    public long getCurrentFrameTime() {
        return mFrameSrcTimestamp;
    }

    @Override
    public synchronized long getVideoCurrentPosition() {
        if (mRender != null) {
            return (long) mRender.getPlaybackProgress().getClockTime();
        } else {
            return 0;
        }
    }

    public synchronized long getVideoTotalDuration() {
        return getVideoTotalDuration(false);
    }

    /**
     * With a renderer the duration is the renderer's media duration. ignorePlayRange clamps it
     * against the trim bounds: above the trim end it returns the trim end, below the trim start it
     * returns the trim start, otherwise the duration minus the trim start. Without a renderer the
     * values come from the params.
     */
    public synchronized long getVideoTotalDuration(boolean ignorePlayRange) {
        if (mRender != null) {
            long durationSrcMediaTime = (long) mRender.getDuration();
            if (ignorePlayRange) {
                long trimStart = convertSrcTimeToMediaTime(mVideoParams.getTrimStart());
                long trimEnd = convertSrcTimeToMediaTime(mVideoParams.getTrimEnd());
                if (durationSrcMediaTime > trimEnd) {
                    return trimEnd;
                } else if (durationSrcMediaTime < trimStart) {
                    return trimStart;
                } else {
                    return durationSrcMediaTime - trimStart;
                }
            }
            return durationSrcMediaTime;
        } else {
            if (mVideoParams != null) {
                if (ignorePlayRange) {
                    return convertSrcTimeToMediaTime(mVideoParams.getTrimEnd()) - convertSrcTimeToMediaTime(mVideoParams.getTrimStart());
                }
                return convertSrcTimeToMediaTime(mVideoParams.getDurationInMs());
            } else {
                sLogger.e("getVideoTotalDuration, but mVideoParams is null!");
                return 0;
            }
        }
    }

    @Override
    public long convertMediaTimeToSrcTime(long mediaTimeMs) {
        // Both converters return 0 before setParams, after destroyParams, or when the previewer
        // cannot map the time.
        if (mPreviewer2 == null) {
            sLogger.e("convertMediaTimeToSrcTime called before setParams or after destroyResources(true)");
            return 0;
        }
        Previewer2.SrcPosition srcPosition = mPreviewer2.mapMediaTimeToSrcTime(mediaTimeMs);
        if (srcPosition == null) {
            sLogger.e("convertMediaTimeToSrcTime called before setParams or after destroyResources(true)");
            return 0;
        }
        return (long) srcPosition.clipSrcTimeMs;
    }

    @Override
    public long convertSrcTimeToMediaTime(long srcTimeMs) {
        if (mPreviewer2 == null) {
            sLogger.e("convertSrcTimeToMediaTime called before setParams or after destroyResources(true)");
            return 0;
        }
        // Maps against clip 0, the only clip getSource builds.
        Previewer2.MediaPosition mediaPosition = mPreviewer2.mapSrcTimeToMediaTime(0, srcTimeMs);
        if (mediaPosition == null) {
            sLogger.e("convertSrcTimeToMediaTime called before setParams or after destroyResources(true)");
            return 0;
        }
        return (long) mediaPosition.mediaTimeMs;
    }

    /**
     * @return x, y, z
     */
    public double[] screenPointToSpherePoint(double[] xy) {
        // Both point converters return a zero point and log when no camera delegate exists, that
        // is before play or after destroyResources.
        if (mCameraDelegate != null) {
            return mCameraDelegate.screenPointToSpherePoint(xy);
        }
        sLogger.e("screenPointToSpherePoint, but mCameraDelegate is null");
        return new double[]{0, 0, 0};
    }

    /**
     * @return x, y
     */
    @Override
    public double[] spherePointToScreenPoint(double[] xyz) {
        if (mCameraDelegate != null) {
            return mCameraDelegate.spherePointToScreenPoint(xyz);
        }
        sLogger.e("spherePointToScreenPoint, but mCameraDelegate is null");
        return new double[]{0, 0};
    }

    public IVideoParams getVideoParams() {
        return mVideoParams;
    }

    @Override
    public void destroyResources() {
        // Keeps the params so a later play, or onResume, can start again without setParams.
        destroyResources(false);
    }

    @Override
    public void destroyResources(boolean autoDestroyParams) {
        sLogger.d("destroyResources, thread name: " + Thread.currentThread().getName() + ", thread id: " + Thread.currentThread().getId());
        // Calls made from the thread that runs onRenderBefore are only logged; teardown still
        // continues.
        if (mRenderThreadId >= 0 && Thread.currentThread().getId() == mRenderThreadId) {
            sLogger.t(new RuntimeException("destroyResources() called from RenderThread"));
        }
        // Cleared before terminating the renderer so callbacks still in flight fail
        // isPlayIdMatched.
        mRenderPlayId = -1;
        if (mScrollHandler != null) {
            // Pending scroll-end messages are removed because they read the camera delegate, which
            // is set to null below.
            mScrollHandler.removeCallbacksAndMessages(null);
        }

        //destroy first to avoid onRenderBefore accessing destroyed resources
        synchronized (this) { //hack to wait for animation complete callback
            if (mRender != null) {
                mRender.terminate();
                mRender = null;
            }
        }

        // The work reference is detached so the params no longer trigger this view's release
        // runnable.
        if (mVideoParams != null) {
            if (mWorkPlayerReleasableImpl != null) {
                mVideoParams.removeReference(mWorkPlayerReleasableImpl);
            }
            mWorkPlayerReleasableImpl = null;
        }

        if (mDashBoardView != null) {
            removeView(mDashBoardView);
            mDashBoardView = null;
        }
        if (mFloatTextView != null) {
            removeView(mFloatTextView);
            mFloatTextView = null;
        }
        if (mViewContainer != null) {
            removeView(mViewContainer);
            mViewContainer = null;
        }

        if (mGridMaskView != null) {
            removeView(mGridMaskView);
            mGridMaskView = null;
        }
        if (mPivotPointView != null) {
            removeView(mPivotPointView);
            mPivotPointView = null;
        }
        if (mSmartTrackCoverView != null) {
            removeView(mSmartTrackCoverView);
            mSmartTrackCoverView = null;
        }
        if (mGraphicView != null) {
            removeView(mGraphicView);
            mGraphicView.destroy();
            mGraphicView = null;
        }
        if (mDebugView != null) {
            removeView(mDebugView);
            mDebugView = null;
        }
        if (mGestureController != null) {
            mGestureController.destroy();
            mGestureController = null;
        }
        if (mHeadTrackerController != null) {
            mHeadTrackerController.destroy();
            mHeadTrackerController = null;
        }
        // Cancels any stabilizer work still running for these params.
        if (mVideoParams != null) {
            mVideoParams.cancelStabilizer();
        }
        if (mWatermarkDelegate != null) {
            mWatermarkDelegate = null;
        }
        if (mProxyDelegate != null) {
            mProxyDelegate.cancelProxyFile();
            mProxyDelegate.reset();
            mProxyDelegate = null;
        }
        if (mRenderOptionDelegate != null) {
            mRenderOptionDelegate = null;
        }
        if (mCameraDelegate != null) {
            mCameraDelegate.reset();
            mCameraDelegate = null;
        }
        if (mFreeCaptureDelegate != null) {
            mFreeCaptureDelegate.reset();
            mFreeCaptureDelegate = null;
        }
        if (mPivotPointDelegate != null) {
            mPivotPointDelegate.reset();
            mPivotPointDelegate = null;
        }
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.reset();
            mDashBoardDelegate = null;
        }
        if (mFloatTextDelegate != null) {
            mFloatTextDelegate.reset();
            mFloatTextDelegate = null;
        }
        if (mExtraViewDelegate != null) {
            mExtraViewDelegate = null;
        }
        if (mAnimationDelegate != null) {
            mAnimationDelegate = null;
        }
        if (mRectSelectorDelegate != null) {
            mRectSelectorDelegate.destroyView();
            mRectSelectorDelegate = null;
        }

        // resetParams runs after the delegates are gone and sets mIsResourcesAvailable to false,
        // so play and onResume see a clean state.
        resetParams();

        if (autoDestroyParams) {
            destroyParams();
        }
    }

    /**
     * After this the params and time mapping are gone, so play does nothing and the converters
     * return 0 until setParams is called again.
     */
    private void destroyParams() {
        mVideoParams = null;
        mPlayVideoParams = null;
        if (mPreviewer2 != null) {
            mPreviewer2.free();
            mPreviewer2 = null;
        }
    }

    /**
     * Returns every piece of playback state to its initial value. mPlayId = -1 cancels a loader
     * still running, and mLastPlayStateIndex = -2 with mOnFirstRenderBefore = true makes the next
     * play apply its first pose from scratch.
     */
    private void resetParams() {
        mPlayId = -1;
        mRenderPlayId = -1;
        mIsLoading = false;
        mIsPrepared = false;
        mIsSubStreamPrepared = false;
        mCustomizedPlayRange = new long[]{-1, -1};
        if (mSettingRunnableNeedUpdateModels != null) {
            mSettingRunnableNeedUpdateModels.clear();
            mSettingRunnableNeedUpdateModels = null;
        }
        mIsResourcesAvailable = false;
        mIsPlayComplete = false;
        mFps = "NA";
        mSeekId = -1;
        mSubStreamSeekId = -1;
        mSubStreamSeekPosition = -1;
        mSubStreamSeekPaused = false;
        mResumeOnSeekId = -1;
        mLogFrameAfterSeek = false;
        mLastPlayStateIndex = -2;
        mOnFirstRenderBefore = true;
        mFrameSrcTimestamp = -1;
        mSmartTrackWaitForOnRenderBeforeFrameCount = 0;
        mRenderThreadId = -1;
        mResetLastPlayStateIndexOnNextFrameRender = false;
        mRevertHorizontal = false;
        mIsSmartTracking = false;
        mIsScrollingOrFlinging = false;
        mGestureAnimationStartTime = -1;
        mScrollingOrFlingingEndState = null;
        mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
    }

    /**
     * The pivot point and the grid mask are shown only when they apply and either isInstaMedia()
     * is false or stabilization is on (stab type not -1). Calls with no extra-view delegate do
     * nothing.
     */
    private void updateExtraView() {
        if (mExtraViewDelegate != null) {
            mExtraViewDelegate.updateExtraView(mFrameSrcTimestamp, isPlaying(),
                    applyDashBoard(), applyFloatText(),
                    applyPivotPoint() && (!mVideoParams.isInstaMedia() || mVideoParams.getStabType() != -1),
                    applyGridMask() && (!mVideoParams.isInstaMedia() || mVideoParams.getStabType() != -1));
        }
    }

    public boolean isLooping() {
        if (mPlayVideoParams != null) {
            return mPlayVideoParams.isLooping();
        }
        return false;
    }

    public void setLooping(boolean isLooping) {
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setLooping(isLooping);
            if (mRender != null) {
                // Looping is applied to the renderer at once; with no renderer the value is used
                // when the next renderer is created.
                mRender.setEndBehaviour(mPlayVideoParams.isLooping() ? BMGPreviewerSession.EndBehaviour.LOOP : BMGPreviewerSession.EndBehaviour.PAUSE_ON_LAST_FRAME);
            }
        }
    }


    public void setOffset(String offset) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setOffsetForPlay(offset);
        }
        // The offset is stored in the params now and applied on a later render pass, through the
        // render model type the render options compute.
        mSettingRunnableNeedUpdateModels.offer(() -> {
            if (mRender != null) {
                mRender.onUpdateOffset(mRenderOptionDelegate.getRenderModelType(mPlayVideoParams.getRenderModelType()).getOffset());
            }
        });
    }

    public String getOffset() {
        if (mVideoParams != null) {
            return mVideoParams.getOffsetForPlay();
        }
        return null;
    }

    public void setStabType(int stabType) {
        if (mRender == null) {
            return;
        }
        // Changing the stabilization type needs both a renderer and a loaded stabilizer; otherwise
        // the call is ignored and the params are not changed.
        if (mVideoParams.getStabilizer() == null) {
            return;
        }
        mVideoParams.setStabType(stabType);
        mVideoParams.updateStabilizer(stabType);
    }

    public int getStabType() {
        return mVideoParams.getStabType();
    }

    public boolean isStabEnabled() {
        return mVideoParams.getStabType() != -1;
    }

    public void setLogoEnabled(boolean logoEnabled) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setLogoEnabled(logoEnabled);
        }
        mRender.updateLogo(mRenderOptionDelegate.getLogoInfo(logoEnabled));
    }

    public boolean isLogoEnabled() {
        if (mRenderOptionDelegate != null) {
            return mRenderOptionDelegate.isLogoEnabled();
        }
        return false;
    }

    public void setLutFilter(LutFilter lutFilter) {
        if (mRender == null) {
            return;
        }
        // Unlike the other filter setters, mVideoParams is used without a null check. The renderer
        // gets the full merged filter array, watermark included.
        mVideoParams.setLutFilter(lutFilter);
        mRender.onFilterChanged(getClipFilterInfos());
    }

    public LutFilter getLutFilter() {
        if (mRenderOptionDelegate != null) {
            return mRenderOptionDelegate.getLutFilter();
        }
        return LutFilterOriginal.getInstance();
    }

    public void setStyleFilter(StyleFilter styleFilter) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setStyleFilter(styleFilter);
        }
        mRender.onFilterChanged(getClipFilterInfos());
    }

    public StyleFilter getStyleFilter() {
        if (mRenderOptionDelegate != null) {
            return mRenderOptionDelegate.getStyleFilter();
        }
        return StyleFilterOriginal.getInstance();
    }

    public void setStyleFilterIntensity(float intensity) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setStyleFilterIntensity(intensity);
        }
        // Intensity is sent straight to the renderer, without rebuilding the filter array.
        mRender.updateLutStyleFilterIntensity(intensity);
    }

    public float getStyleFilterIntensity() {
        if (mRenderOptionDelegate != null) {
            return mRenderOptionDelegate.getStyleFilterIntensity();
        }
        return 1;
    }

    public void setBeautyFilterLevel(int beautyFilterLevel) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setBeautyFilterLevel(beautyFilterLevel);
        }
        mRender.onFilterChanged(getClipFilterInfos());
    }

    public int getBeautyFilterLevel() {
        if (mRenderOptionDelegate != null) {
            return mRenderOptionDelegate.getBeautyFilterLevel();
        }
        return 0;
    }

    public void setColorControlFilterContrastIntensity(float intensity) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setContrastIntensity(intensity);
        }
        mRender.onFilterChanged(getClipFilterInfos());
    }

    public float getColorControlFilterContrastIntensity() {
        if (mRenderOptionDelegate != null) {
            return mRenderOptionDelegate.getColorControlFilterContrastIntensity();
        }
        return 0;
    }

    public void setSharpnessFilterIntensity(float intensity) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setSharpnessIntensity(intensity);
        }
        mRender.onFilterChanged(getClipFilterInfos());
    }

    public float getSharpnessFilterIntensity() {
        if (mRenderOptionDelegate != null) {
            return mRenderOptionDelegate.getSharpnessFilterIntensity();
        }
        return 0;
    }

    /**
     * Besides storing the mode, the overlays are resized and the play state is marked undefined so
     * the keyframe pose is applied again. Content mode and camera aspect are updated on two
     * consecutive render passes, and the aspect update then runs on the UI thread.
     */
    public void setFitMode(int fitMode) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setFitMode(fitMode);
            calculateDelegateViewSize();
            mLastPlayStateIndex = -2;
        }
        mSettingRunnableNeedUpdateModels.offer(() -> {
            if (mRender != null) {
                mRender.onContentModeChanged(mRenderOptionDelegate.getFitMode());
            }
        });
        mSettingRunnableNeedUpdateModels.offer(() -> {
            if (mRender != null) {
                post(() -> {
                    mCameraDelegate.updateCameraAspectIfNeeded();
                });
            }
        });
    }

    public int getFitMode() {
        return mVideoParams.getFitMode();
    }

    /**
     * Colour adjust is sent first, then the stitch type is recomputed from the new flag on the
     * next render pass.
     */
    public void setColorAdjustEnabled(boolean colorAdjustEnabled) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setColorAdjustEnabled(colorAdjustEnabled);
        }
        mSettingRunnableNeedUpdateModels.offer(() -> {
            if (mRender != null) {
                mRender.onColorAdjustInternal(colorAdjustEnabled);
            }
        });
        mSettingRunnableNeedUpdateModels.offer(() -> {
            if (mRender != null) {
                RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(
                        mPlayVideoParams.getRenderModelType());
                mRender.onDynamicStitchType(
                        mRenderOptionDelegate.getDynamicStitchType(false,
                                mVideoParams.isColorAdjustEnabled(),
                                false,
                                renderModelType.getType(),
                                mVideoParams.getStabilizer(),
                                true).ordinal());
            }
        });
    }

    public boolean isColorAdjustEnabled() {
        if (mVideoParams != null) {
            return mVideoParams.isColorAdjustEnabled();
        }
        return false;
    }

    /**
     * The angle is stored now and reaches the renderer on a later render pass.
     */
    public void setBlendAngleRad(float angleRad) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setBlendAngleRad(angleRad);
        }
        mSettingRunnableNeedUpdateModels.offer(() -> {
            if (mRender != null) {
                mRender.onBlendAngleRadChange(angleRad);
            }
        });
    }

    public float getBlendAngleRad() {
        if (mVideoParams != null) {
            return mVideoParams.getBlendAngleRad();
        }
        return -1;
    }

    /**
     * Image fusion and the recomputed stitch type are applied on two consecutive render passes.
     * getDynamicStitchType is called with the same arguments as in getClipRenderInfo.
     */
    private void setImageFusion(boolean imageFusionEnabled) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setImageFusion(imageFusionEnabled);
        }
        mSettingRunnableNeedUpdateModels.offer(() -> {
            if (mRender != null) {
                mRender.onImageFusionEnable(imageFusionEnabled);
            }
        });
        mSettingRunnableNeedUpdateModels.offer(() -> {
            if (mRender != null) {
                RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(
                        mPlayVideoParams.getRenderModelType());
                mRender.onDynamicStitchType(
                        mRenderOptionDelegate.getDynamicStitchType(false,
                                mVideoParams.isColorAdjustEnabled(),
                                false,
                                renderModelType.getType(),
                                mVideoParams.getStabilizer(),
                                true).ordinal());
            }
        });
    }

    private boolean getImageFusion() {
        if (mVideoParams != null) {
            return mVideoParams.isImageFusion();
        }
        return false;
    }

    /**
     * Only the recomputed stitch type is queued; the flag itself is stored in the params.
     */
    private void setDynamicStitch(boolean dynamicStitch) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setDynamicStitch(dynamicStitch);
        }
        mSettingRunnableNeedUpdateModels.offer(() -> {
            if (mRender != null) {
                RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(
                        mPlayVideoParams.getRenderModelType());
                mRender.onDynamicStitchType(
                        mRenderOptionDelegate.getDynamicStitchType(false,
                                mVideoParams.isColorAdjustEnabled(),
                                false,
                                renderModelType.getType(),
                                mVideoParams.getStabilizer(),
                                true).ordinal());
            }
        });
    }

    private boolean getDynamicStitch() {
        if (mVideoParams != null) {
            return mVideoParams.isDynamicStitch();
        }
        return false;
    }

    /**
     * Only stored in the params; nothing here sends it to the renderer.
     */
    public void setMotionBlur(boolean motionBlurEnabled) {
        if (mVideoParams != null) {
            mVideoParams.setMotionBlur(motionBlurEnabled);
        }
    }

    public boolean isMotionBlur() {
        if (mVideoParams != null) {
            return mVideoParams.isMotionBlur();
        }
        return false;
    }

    public boolean isGestureEnabled() {
        return mPlayVideoParams.isGestureEnabled();
    }

    /**
     * Updates the params and the live controller. forceGestureControllerEnabled(null) later reads
     * the params, so both must agree.
     */
    public void setGestureEnabled(boolean gestureEnabled) {
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setGestureEnabled(gestureEnabled);
        }
        if (mGestureController != null) {
            mGestureController.setEnabled(gestureEnabled);
        }
    }

    public boolean isGestureHorizontalEnabled() {
        return applyCamera() && mPlayVideoParams.isGestureHorizontalEnabled();
    }

    /**
     * The horizontal, vertical, zoom, fov and distance setters refuse when no camera applies;
     * otherwise they update the params and the live controller the same way.
     */
    public void setGestureHorizontalEnabled(boolean gestureHorizontalEnabled) {
        if (!applyCamera()) {
            sLogger.e("setGestureHorizontalEnabled, but camera is not supported, ignored!");
            return;
        }
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setGestureHorizontalEnabled(gestureHorizontalEnabled);
        }
        if (mGestureController != null) {
            mGestureController.setHorizontalEnabled(gestureHorizontalEnabled);
        }
    }

    public boolean isGestureVerticalEnabled() {
        return applyCamera() && mPlayVideoParams.isGestureVerticalEnabled();
    }

    public void setGestureVerticalEnabled(boolean gestureVerticalEnabled) {
        if (!applyCamera()) {
            sLogger.e("setGestureVerticalEnabled, but camera is not supported, ignored!");
            return;
        }
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setGestureVerticalEnabled(gestureVerticalEnabled);
        }
        if (mGestureController != null) {
            mGestureController.setVerticalEnabled(gestureVerticalEnabled);
        }
    }

    public boolean isGestureZoomEnabled() {
        return applyCamera() && mPlayVideoParams.isGestureZoomEnabled();
    }

    public void setGestureZoomEnabled(boolean gestureZoomEnabled) {
        if (!applyCamera()) {
            sLogger.e("setGestureZoomEnabled, but camera is not supported, ignored!");
            return;
        }
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setGestureZoomEnabled(gestureZoomEnabled);
        }
        if (mGestureController != null) {
            mGestureController.setZoomEnabled(gestureZoomEnabled);
        }
    }

    public boolean isGestureFovChangeEnabled() {
        return applyCamera() && mPlayVideoParams.isGestureFovChangeEnabled();
    }

    public void setGestureFovChangeEnabled(boolean fovChangeEnabled) {
        if (!applyCamera()) {
            sLogger.e("setGestureFovChangeEnabled, but camera is not supported, ignored!");
            return;
        }
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setGestureFovChangeEnabled(fovChangeEnabled);
        }
        if (mGestureController != null) {
            mGestureController.setFovChangeEnabled(fovChangeEnabled);
        }
    }

    public boolean isGestureDistanceChangeEnabled() {
        return applyCamera() && mPlayVideoParams.isGestureDistanceChangeEnabled();
    }

    public void setGestureDistanceChangeEnabled(boolean distanceChangeEnabled) {
        if (!applyCamera()) {
            sLogger.e("setGestureDistanceChangeEnabled, but camera is not supported, ignored!");
            return;
        }
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setGestureDistanceChangeEnabled(distanceChangeEnabled);
        }
        if (mGestureController != null) {
            mGestureController.setDistanceChangeEnabled(distanceChangeEnabled);
        }
    }

    /**
     * Feeds a synthetic touch to the gesture controller, skipping the rect selector check in the
     * graphic view's touch listener.
     */
    public void onFakeTouchEvent(MotionEvent event) {
        if (mGestureController != null) {
            mGestureController.onUpdate(event);
        }
    }

    public void setPivotMode(boolean enabled) {
        if (mGestureController != null) {
            mGestureController.setPivotMode(enabled);
        }
    }

    @NonNull
    private GestureController.OnGestureChangeListener getOnGestureChangeListener() {
        return new GestureController.OnGestureChangeListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (applyCamera()) {
                    // In view-finder mode the live rotation is added to the stored yaw and reset,
                    // so each drag starts from zero; otherwise the controller's horizontal and
                    // vertical angles are synced to the camera's current pose.
                    if (mIsViewFindering) {
                        mViewFinderGestureYaw += mGestureController.getRotate()[0];
                        mGestureController.setRotate(new float[]{0, 0});
                    } else {
                        mCameraDelegate.synchronizeHorizontalVerticalToYawPitchRoll(mGestureController);
                    }

                    // Example: a pitch of 2.0 radians lies outside (-π/2, π/2], so horizontal
                    // drags are inverted until the next touch-down.
                    float pitch = GeneralParamsUtils.formatEuler(mCameraDelegate.getPitch(), 0);
                    mRevertHorizontal = !(pitch > -Math.PI / 2 && pitch <= Math.PI / 2);
                }
                if (mGestureListener != null) {
                    return mGestureListener.onDown(e);
                }
                return false;
            }

            @Override
            public void onActionUp() {
                // A plain touch release also schedules the scroll end, so mIsScrollingOrFlinging
                // clears 100 ms later unless a fling or zoom animation starts first.
                if (applyCamera()) {
                    detectScrollingOrFlingingEnd();
                }

                if (mGestureListener != null) {
                    mGestureListener.onUp();
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mGestureListener != null) {
                    return mGestureListener.onTap(e);
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mGestureListener != null) {
                    mGestureListener.onLongPress(e);
                }
            }

            // Zoom, zoom animation, scroll and fling animation all count as gesture activity and
            // cancel a pending end message.
            @Override
            public void onZoom() {
                detectScrollingOrFlingingStart();
                if (mGestureListener != null) {
                    mGestureListener.onZoom();
                }
            }

            @Override
            public void onZoomAnimation() {
                detectScrollingOrFlingingStart();
                if (mGestureListener != null) {
                    mGestureListener.onZoomAnimation();
                }
            }

            @Override
            public void onZoomAnimationEnd() {
                detectScrollingOrFlingingEnd();
                if (mGestureListener != null) {
                    mGestureListener.onZoomAnimationEnd();
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                detectScrollingOrFlingingStart();
                if (mGestureListener != null) {
                    mGestureListener.onScroll();
                }
                return false;
            }

            @Override
            public void onFlingAnimation() {
                detectScrollingOrFlingingStart();
                if (mGestureListener != null) {
                    mGestureListener.onFlingAnimation();
                }
            }

            @Override
            public void onFlingAnimationEnd() {
                detectScrollingOrFlingingEnd();
                if (mGestureListener != null) {
                    mGestureListener.onFlingAnimationEnd();
                }
            }

            // Called for every gesture step, so each step removes a pending end message and keeps
            // the gesture active.
            private void detectScrollingOrFlingingStart() {
                if (!mIsScrollingOrFlinging) {
                    mIsScrollingOrFlinging = true;
                }
                if (mScrollHandler != null) {
                    mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
                }
            }

            // Any earlier end message is replaced, so the gesture ends 100 ms after the last end
            // event.
            private void detectScrollingOrFlingingEnd() {
                if (mScrollHandler != null) {
                    mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
                    mScrollHandler.sendEmptyMessageDelayed(ScrollHandler.MSG_SCROLLING_END, 100);
                }
            }
        };
    }

    /**
     * The head-tracker methods need resources, since the controller exists only between
     * createResources and destroyResources.
     */
    public void setHeadTrackerEnabled(boolean enabled) {
        mHeadTrackerController.setEnabled(enabled);
    }

    public boolean isHeadTrackerEnabled() {
        return mHeadTrackerController.isEnabled();
    }

    public RectSelectorDelegate getRectSelectorDelegate() {
        return mRectSelectorDelegate;
    }

    private boolean applyCamera() {
        // A camera applies only after createDelegates and when the delegate supports the source;
        // most camera-related calls check this first.
        return mCameraDelegate != null && mCameraDelegate.supportCamera();
    }

    private boolean applyFreeCapture() {
        return mFreeCaptureDelegate != null && mFreeCaptureDelegate.supportFreeCapture();
    }

    private boolean applyDashBoard() {
        return mPlayVideoParams != null && mPlayVideoParams.isApplyDashboard()
                && mDashBoardDelegate != null && mDashBoardDelegate.supportDashBoard();
    }

    private boolean applyPivotPoint() {
        return mPlayVideoParams != null && mPlayVideoParams.isApplyPivotPoint()
                && mPivotPointDelegate != null && mPivotPointDelegate.supportPivotPoint();
    }

    private boolean applyGridMask() {
        // The grid mask also requires the pivot point to apply.
        return mPlayVideoParams != null && mPlayVideoParams.isApplyGridMask() && applyPivotPoint();
    }

    private boolean applyFloatText() {
        return mPlayVideoParams != null && mPlayVideoParams.isApplyFloatText()
                && mFloatTextDelegate != null && mFloatTextDelegate.supportFloatText();
    }

    private boolean applyProxy() {
        return mPlayVideoParams != null && mPlayVideoParams.isApplyProxy()
                && mProxyDelegate != null && mProxyDelegate.supportProxy();
    }

    @Override
    public void setBasePlayerViewListener(IBasePlayerViewListener mediaPlayerViewListener) {
        mBasePlayerViewListener = mediaPlayerViewListener;
    }

    public void setVideoPlayerViewListener(IVideoPlayerViewListener videoPlayerViewListener) {
        mVideoPlayerViewListener = videoPlayerViewListener;
    }

    @Override
    public void setGestureListener(IGestureListener gestureListener) {
        mGestureListener = gestureListener;
    }

    public void setTrackImageListener(ITrackImageListener trackImageListener) {
        mTrackImageListener = trackImageListener;
    }

    public void setOnFloatTextClickListener(IOnFloatTextClickListener onFloatTextClickListener) {
        mOnFloatTextClickListener = onFloatTextClickListener;
    }

    public void switchToCenter(float[] centerYawPitchRoll) {
        if (centerYawPitchRoll == null) {
            return;
        }
        if (applyCamera() && mCameraDelegate.getCameraController() != null) {
            return;
        }
        sLogger.w("switchToCenter, but camera is not supported");
    }

    /**
     * View-finder mode: the head tracker drives the pitch, vertical drags are off, roll is locked
     * at 0, and the gesture yaw restarts at 0.
     */
    public void enterViewFinder() {
        mIsViewFindering = true;
        mViewFinderGestureYaw = 0;
        setHeadTrackerEnabled(true);
        setGestureVerticalEnabled(false);
        mHeadTrackerController.lockRoll(0.0);
        mHeadTrackerController.unlockPitchRoll();
    }

    /**
     * Locks pitch and roll to the given values; leaveViewFinderLittleStarMode and leaveViewFinder
     * unlock them.
     */
    public void enterViewFinderLittleStarMode(double pitch, double roll) {
        mHeadTrackerController.lockPitchRoll(pitch, roll);
    }

    public void leaveViewFinderLittleStarMode() {
        mHeadTrackerController.unlockPitchRoll();
    }

    /**
     * Undoes enterViewFinder and clears the yaw; the flag is cleared last.
     */
    public void leaveViewFinder() {
        mHeadTrackerController.unlockPitchRoll();
        setGestureVerticalEnabled(true);
        setHeadTrackerEnabled(false);
        mViewFinderGestureYaw = 0;
        mIsViewFindering = false;
    }

    public void setGestureFov(double fov) {
        mGestureController.setFov((float) fov);
    }

    public void setGestureDistance(double distance) {
        mGestureController.setDistance((float) distance);
    }

    public double getHeadTrackerPitch() {
        return mHeadTrackerController.getCurrentPitchOfHeadTrackerOrientation();
    }

    public double getHeadTrackerRoll() {
        return mHeadTrackerController.getCurrentRollOfHeadTrackerOrientation();
    }

    /**
     * Sets the tracking flag first so updateEulerToCamera stops moving the camera. When a
     * transform is given, or no frame has been rendered yet, the start waits two render passes so
     * the new pose is drawn before tracking begins; otherwise it starts at once.
     */
    public void startSmartTrack(Transform transform, float[] touchPoint, String snapShotMnnPath, String nameMnnPath, String skeletonMnnPath, String skeletonRoiNetPath, float headPercent, boolean detectSkeleton, String skeletonPicPath, int objectName, float ratio) {
        mIsSmartTracking = true;
        // Example: transform null and mFrameSrcTimestamp 5000 starts at once; a non-null
        // transform, or a timestamp of -1, waits.
        boolean waitForOnRenderBefore = !(transform == null && mFrameSrcTimestamp != -1);
        if (transform != null) {
            mCameraDelegate.setTransform(transform);
        }

        if (waitForOnRenderBefore) {
            mSmartTrackWaitForOnRenderBeforeFrameCount = 2;
            mSmartTrackRunnable = () -> startSmartTrack(touchPoint, snapShotMnnPath, nameMnnPath, skeletonMnnPath, skeletonRoiNetPath, headPercent, detectSkeleton, skeletonPicPath, objectName, ratio);
        } else {
            startSmartTrack(touchPoint, snapShotMnnPath, nameMnnPath, skeletonMnnPath, skeletonRoiNetPath, headPercent, detectSkeleton, skeletonPicPath, objectName, ratio);
        }
    }

    private void startSmartTrack(float[] touchPoint, String snapShotMnnPath, String nameMnnPath, String skeletonMnnPath, String scoreNetPath, float headPercent, boolean detectSkeleton, String skeletonPicPath, int objectName, float ratio) {
        // Clears the pending runnable since it is now running. Fov limits default to 0 through 150
        // degrees and use the current camera fov as the start.
        mSmartTrackRunnable = null;
        LongTrackInfo mTrackInfo = new LongTrackInfo();
        mTrackInfo.screenX = touchPoint[0];
        mTrackInfo.screenY = touchPoint[1];
        mTrackInfo.minFov = (float) Math.toRadians(0);
        mTrackInfo.maxFov = (float) Math.toRadians(150);
        mTrackInfo.smoothFactor = 2;
        mTrackInfo.curentFov = getCameraTransform().getFov();
        mTrackInfo.mnnPath = snapShotMnnPath;
        mTrackInfo.namePath = nameMnnPath;
        mTrackInfo.roiPath = scoreNetPath;
        mTrackInfo.headThreshold = headPercent;
        mTrackInfo.detectSkeleton = detectSkeleton;
        mTrackInfo.objectName = objectName;
        mTrackInfo.objectRatio = ratio;
        // With skeleton detection the head threshold is fixed at 0.5 and the fov limits are the
        // larger of 35 degrees and the current fov, and the smaller of 70 degrees and the current
        // fov.
        if (detectSkeleton) {
            mTrackInfo.headThreshold = 0.5f;
            mTrackInfo.minFov = Math.max((float) Math.toRadians(35), getCameraTransform().getFov());
            mTrackInfo.maxFov = Math.min((float) Math.toRadians(70), getCameraTransform().getFov());
            mTrackInfo.skeletonMnnPath = skeletonMnnPath;
            mTrackInfo.skeletonCachePath = skeletonPicPath;
        }

        // Tracker rectangles are scaled by the graphic view size and offset by its position, then
        // padded by 5 dp on each side, 10 dp in total. Type 2 hides the cover. Updates are posted
        // to the UI thread and skipped once tracking has stopped.
        mRender.startTrack(mTrackInfo, mCameraDelegate.getCameraController(), (type, rect) -> post(() -> {
            if (mIsSmartTracking) {
                if (type == 2) {
                    mSmartTrackCoverView.setVisibility(View.INVISIBLE);
                } else {
                    float[] data = (float[]) rect;
                    mSmartTrackCoverView.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = mSmartTrackCoverView.getLayoutParams();
                    int width = (int) ((data[2] - data[0]) * mGraphicView.getWidth() + FrameworksSystemUtils.dp2px(10));
                    layoutParams.width = width;
                    int height = (int) ((data[3] - data[1]) * mGraphicView.getHeight() + FrameworksSystemUtils.dp2px(10));
                    layoutParams.height = height;
                    mSmartTrackCoverView.setLayoutParams(layoutParams);

                    mSmartTrackCoverView.setX(data[0] * mGraphicView.getWidth() + mGraphicView.getX() - FrameworksSystemUtils.dp2px(5));
                    mSmartTrackCoverView.setY(data[1] * mGraphicView.getHeight() + mGraphicView.getY() - FrameworksSystemUtils.dp2px(5));
                }
            }
        }), enabled -> {
            // When the tracker reports it is enabled, playback resumes. When it reports disabled,
            // tracking is reset and the listener gets status -10002.
            if (enabled) {
                resume();
            } else {
                resetSmartTrack();
                if (mTrackImageListener != null) {
                    mTrackImageListener.onTrackStatusNotify(-10002, 0, null, null);
                }
            }
        });
    }

    /**
     * Pauses, hides the cover, and clears tracking state, including a start still waiting for
     * render passes.
     */
    public void stopSmartTrack() {
        pause();
        mSmartTrackCoverView.setVisibility(View.GONE);
        resetSmartTrack();
    }

    /**
     * removeCallbacks also removes a smart-track start already posted from onRenderBefore.
     */
    private void resetSmartTrack() {
        mRender.stopTrack();
        mIsSmartTracking = false;
        mSmartTrackWaitForOnRenderBeforeFrameCount = 0;
        removeCallbacks(mSmartTrackRunnable);
        mSmartTrackRunnable = null;
    }

    /**
     * Dolly zoom calls go straight to the renderer, so they need resources to exist.
     */
    public void initDollyZoom(DollyZoomInfo info, DollyZoom.IDollzoomInitCallback callback) {
        mRender.initDollyZoom(info, callback);
    }

    public void deInitDollyZoom() {
        mRender.deInitDollyZoom();
    }

    public float[] getRenderRect(float[] ints) {
        return mRender.getFaceRect(ints);
    }

    /**
     * Starting dolly zoom also resumes playback, and stopping it pauses first.
     */
    public void startDollyZoom(float incre, float[] point, DollyZoom.IDollyzoomRectCallback callback) {
        mRender.startDollyZoom(incre, point, callback);
        resume();
    }

    public void stopDollyZoom() {
        pause();
        mRender.stopDollyZoom();
    }

    /**
     * When free capture applies, the keyframe pose at the current frame; otherwise the delegate's
     * normal transform. Returns null without a camera.
     */
    public Transform getViewAngle() {
        if (applyCamera()) {
            return applyFreeCapture() ? mFreeCaptureDelegate.getTransform(mFrameSrcTimestamp, true) : mFreeCaptureDelegate.getTransformNormal();
        }
        return null;
    }

    /**
     * Applies the reference pose through the gesture controller so its limits hold, then clears
     * any gesture blend.
     */
    public void resetViewAngle() {
        if (applyCamera()) {
            Transform transform = getViewAngle();
            if (transform != null) {
                if (mGestureController != null) {
                    mGestureController.setFov(transform.getFov());
                    mGestureController.setDistance(transform.getDistance());
                }
                if (mCameraDelegate != null) {
                    if (mGestureController != null) {
                        mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                        mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
                    }
                }
            }
        } else {
            sLogger.w("resetViewAngle, but camera is not supported");
        }
        resetUserGesture();
    }

    /**
     * Syncs the controller to the camera and clears all gesture-blend state; without free capture
     * nothing is reset, since the blend is never used then.
     */
    private void resetUserGesture() {
        if (applyCamera() && applyFreeCapture()) {
            mCameraDelegate.synchronizeHorizontalVerticalToYawPitchRoll(mGestureController);
            mGestureAnimationStartTime = -1;
            mIsScrollingOrFlinging = false;
            mScrollingOrFlingingEndState = null;
            mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
        }
    }

    /**
     * Runs under the view's monitor, which the switch animation in updateEulerToCamera also holds.
     * For non-flat files the constraint is stored, the stabilizer updated and the camera rescaled
     * before the view changes.
     */
    public void setConstraint(Constraint constraint) {
        synchronized (this) {
            sLogger.fi("[setConstraint] constraint = " + constraint.toString());
            if (applyCamera()) {
                if (mVideoParams != null && mVideoParams.getFileType() != FileType.UNPANORAMA) {
                    mVideoParams.setConstraint(constraint);
                    mVideoParams.updateStabilizerByFovAndDistanceIfNeeded();
                    mCameraDelegate.updateScale();
                }
                // With animation, the camera moves from its current pose to the constraint
                // defaults with the current yaw kept; the real limits are applied when the
                // animation finishes. Without animation, the limits and the view-angle reset apply
                // at once.
                if (mPlayVideoParams.isWithSwitchingAnimation()) {
                    mCameraDelegate.synchronizeHorizontalVerticalToYawPitchRoll(mGestureController);
                    mAnimationDelegate.startAnimation(getCameraTransform(), new Transform(mCameraDelegate.getTransform().getYaw(), constraint.getDefaultPitch(), constraint.getDefaultDistance(), constraint.getDefaultFov()), new DecelerateInterpolator());
                } else {
                    //apply the new constraint without animation
                    mGestureController.setFovDistanceConstraint(constraint.getMinFov(), constraint.getMaxFov(), constraint.getMinDistance(), constraint.getMaxDistance());
                    mFreeCaptureDelegate.setConstraint(constraint);
                    resetViewAngle();
                }
                // Marking the play state undefined makes the next free-capture frame apply the
                // keyframe pose for the new constraint.
                mLastPlayStateIndex = -2; //reset to undefined state
            } else {
                sLogger.w("setConstraint, but camera is not supported");
            }
        }
    }

    public void setRecordList(List<Record> recordList) {
        if (mVideoParams != null) {
            mVideoParams.setRecordList(recordList);
        }
        // The free-capture delegate exists whenever a camera applies, since both are decided in
        // createDelegates.
        if (applyCamera()) {
            mFreeCaptureDelegate.setRecordList(recordList);
        }
    }

    public int[] getScreenRatio() {
        if (mVideoParams != null) {
            return mVideoParams.getScreenRatio();
        }
        return new int[]{-1, -1};
    }

    /**
     * Updates the camera aspect, stabilizer and free-capture ratio, then resizes every view to the
     * new letterbox and marks the play state undefined so the keyframe pose is applied again.
     */
    public void setScreenRatio(int[] screenRatio) {
        if (mVideoParams != null) {
            mVideoParams.setScreenRatio(screenRatio);
            mCameraDelegate.updateCameraAspectIfNeeded();
            mVideoParams.updateStabilizerByFovAndDistanceIfNeeded();
        }
        if (mFreeCaptureDelegate != null) {
            mFreeCaptureDelegate.setScreenRatio(screenRatio);
        }
        calculateLoadingViewSize();
        calculateViewsSize();
        mLastPlayStateIndex = -2; //reset to undefined state
    }

    public void setDashBoardSpeedEnabled(boolean speedEnabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardSpeedEnabled(speedEnabled);
        }
    }

    public void setDashBoardElevationEnabled(boolean elevationEnabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardElevationEnabled(elevationEnabled);
        }
    }

    public void setDashBoardDirectionEnabled(boolean directionEnabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardDirectionEnabled(directionEnabled);
        }
    }

    public void setDashBoardDistanceEnabled(boolean distanceEnabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardDistanceEnabled(distanceEnabled);
        }
    }

    public void setDashBoardGradeEnabled(boolean gradeEnabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardGradeEnabled(gradeEnabled);
        }
    }

    public void setDashBoardTrackEnabled(boolean trackEnabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardTrackEnabled(trackEnabled);
        }
    }

    public void setDashBoardUnitSystem(UnitSystem unitSystem) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardUnitSystem(unitSystem);
        }
    }

    public void setFloatTextData(List<FloatTextData> floatTextData) {
        if (mFloatTextDelegate != null) {
            mFloatTextDelegate.setFloatTextData(floatTextData);
        }
    }

    /**
     * The flag is kept so bindViews can apply it to a float-text delegate created by a later play.
     */
    public void setFloatTextClickEnable(boolean isEnable) {
        mIsFloatTextClickEnabled = isEnable;
        if (mFloatTextDelegate != null) {
            mFloatTextDelegate.setFloatTextClickEnable(mIsFloatTextClickEnabled);
        }
    }

    /**
     * Static with a weak reference, so pending end messages do not keep a destroyed view alive.
     */
    private static class ScrollHandler extends Handler {
        private static final int MSG_SCROLLING_END = 1000;

        private WeakReference<VideoPlayerView> mWeakPlayer;

        private ScrollHandler(VideoPlayerView player) {
            mWeakPlayer = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCROLLING_END) {
                VideoPlayerView player = mWeakPlayer.get();
                if (player != null) {
                    player.mIsScrollingOrFlinging = false;
                    player.mGestureAnimationStartTime = -1;
                    player.mScrollingOrFlingingEndState = player.mCameraDelegate.getTransform();
                    if (player.mIsViewFindering) {
                        player.mViewFinderGestureYaw += player.mGestureController.getRotate()[0];
                        player.mGestureController.setRotate(new float[]{0, 0});
                    } else {
                        player.mCameraDelegate.synchronizeHorizontalVerticalToYawPitchRoll(player.mGestureController);
                    }
                }
            }
        }
    }
}
