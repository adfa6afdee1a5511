/*
 * Plays a multi-clip project, with clips joined by cut scenes and optional background music,
 * inside a FrameLayout by driving a BMGPreviewerSessionRender that draws into a GraphicView.
 * play() builds per-clip delegates and loads each clip's extra data, stabilizer and proxy on a
 * background thread. The main thread then creates views, renderer and gesture controller and
 * rebuilds the render from the source built by getSource(). Renderer callbacks, gated by a play id
 * so events from an old session are dropped, track which clip or cut-scene pair is on screen and
 * its source timestamps; these drive camera angles, overlay views and progress. A clip whose
 * stabilizer is not ready blocks the render thread on a latch until a queued background load
 * releases it.
 */
package com.melsatra.insta360.frameworks.ui.player.project;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melsatra.arvbmg.previewer.BMGPreviewerSession;
import com.melsatra.arvbmg.previewer.BMGPreviewerSessionRender;
import com.melsatra.arvbmg.previewer.BMGPreviewerSource;
import com.melsatra.arvbmg.previewer.BMGPreviewerSourceBuilder;
import com.melsatra.arvbmg.previewer.BMGSessionRender;
import com.melsatra.arvbmg.previewer.BMGSourceClip;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.camera.GestureController;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.arvbmg.render.lottie.transform.LottieUpdateInfo;
import com.melsatra.arvbmg.util.PreviewerUtil;
import com.melsatra.graphicpath.insmedia.previewer2.Options;
import com.melsatra.graphicpath.insmedia.previewer2.Previewer2;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.graphicpath.ui.GraphicView;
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
import com.melsatra.insta360.frameworks.ui.player.delegate.CameraDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.CutSceneDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.ExtraViewDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.FloatTextDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.FreeCaptureDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.ProxyDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.insta360.frameworks.ui.player.delegate.WatermarkDelegate;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IProjectPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.params.CutScene;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.utils.BMGUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.FilterInfoUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.GeneralParamsUtils;
import com.melsatra.insta360.frameworks.ui.player.utils.LoadExtraUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IPlayVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextView;
import com.melsatra.insta360.frameworks.util.FovDistanceUtils;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * Implements IVideoPlayer for a whole project and observes a Lifecycle, so it can restart on
 * resume and tear down on destroy. Most state belongs to one play session: createDelegates and
 * createResources build it, and resetParams and destroyResources clear it. Many members are
 * therefore null outside a session, and the public setters that dereference the delegate lists
 * expect play() to have reached that point.
 */
public class ProjectPlayerView extends FrameLayout implements LifecycleObserver, IVideoPlayer {

    private static final boolean CLIP_VIEW_ANGLE_DEBUG = false;
    private static final Logger sLogger = Logger.getLogger(ProjectPlayerView.class);
    /**
     * Event id taken once at construction; joined to the class name, it forms the tag passed to
     * the releasables and to the extra-data, stabilizer and proxy loads.
     */
    private int mId;

    private IProjectParams mProjectParams;
    private IPlayVideoParams mPlayVideoParams;
    /**
     * Play id the renderer was bound to by bindResources. isPlayIdMatched compares it with
     * mPlayId, and destroyResources sets it to -1 first, so callbacks already in flight are
     * rejected.
     */
    private int mRenderPlayId;
    /**
     * >=0 started, otherwise not started
     */
    private volatile int mPlayId;

    private boolean mIsLoading;
    private boolean mIsPrepared;
    /**
     * Settings that must reach the renderer between frames. onRenderBefore polls and runs at most
     * one per frame, in the order they were offered. Null outside a session.
     */
    private ConcurrentLinkedQueue<Runnable> mSettingRunnableNeedUpdateModels;
    /**
     * Render surface; created in createViews, then removed and destroyed in destroyResources.
     */
    private GraphicView mGraphicView;
    private FloatTextView mFloatTextView;
    private TextView[] mDebugView;
    /**
     * Null outside a session; the setters check it and return early when no renderer exists yet.
     */
    private BMGPreviewerSessionRender mRender;
    private IGestureListener mGestureListener;
    private GestureController mGestureController;
    /**
     * True while a thread waits in getClipRenderInfo for a clip's stabilizer data; listeners learn
     * of each change through onBlockStatusChanged.
     */
    private boolean mIsBlocked;
    private boolean mIsResourcesAvailable;
    private boolean mIsPlayComplete;
    /**
     * Set when getClipRenderInfo pauses playback to wait for data, so the load that supplies the
     * data resumes playback only when that wait caused the pause.
     */
    private boolean mIsPausedByLoadMoreInfo;
    /**
     * Two-decimal fps from the last onFpsNotify, shown in the debug text; "NA" until the first
     * report.
     */
    private String mFps;
    /**
     * Id returned by the last mRender.seek, -1 when no seek is pending. onSeek finishes only the
     * seek whose id matches, so an earlier seek overtaken by a newer one is ignored.
     */
    private int mSeekId;
    /**
     * Seek id after which playback should start; resume() sets it when it restarts a completed
     * project from 0.
     */
    private int mResumeOnSeekId;
    /**
     * Id of the thread that first called onRenderBefore in this session; destroyResources logs an
     * exception trace when it is invoked on that thread.
     */
    private long mRenderThreadId;
    /**
     * Indices of the clips on screen: one during a single clip, two (current, next) during a cut
     * scene. Entries pair by position with mFrameSrcTimestampList and are changed under this
     * view's monitor.
     */
    private List<Integer> mClipIndexList;
    /**
     * -1 not init, >=0 executing
     */
    private int mClipIndexLoadMoreInfo;
    /**
     * -1 not waiting, >=0 waiting
     */
    private int mClipIndexWaitForLoadMoreInfo;
    /**
     * Latch the waiting thread blocks on in getClipRenderInfo; the next load that finishes, is
     * cancelled or fails counts it down and clears it.
     */
    private CountDownLatch mWaitForLoadMoreInfoLatch;
    /**
     * Clips waiting for their stabilizer to load; loadNextVideoParamsMoreInfo takes them one at a
     * time.
     */
    private Queue<IVideoParams> mLoadMoreInfoQueue;
    /**
     * Incremented whenever the running load is cancelled. Each load captures the value when it
     * starts and treats a changed value as a cancel, so that load neither resumes playback nor
     * chains the next one.
     */
    private volatile int mLoadMoreInfoGeneration;
    /**
     * Source timestamps of the frame on screen, one per entry of mClipIndexList, formatted within
     * each clip's range; each frame callback rewrites the list.
     */
    private List<Long> mFrameSrcTimestampList;
    private Lifecycle mLifecycle;
    private IBasePlayerViewListener mBasePlayerViewListener;
    private IProjectPlayerViewListener mProjectPlayerViewListener;
    private WatermarkDelegate mWatermarkDelegate;
    /**
     * Per-clip delegate lists below are indexed by clip index in the project's video params list;
     * createDelegates fills them and destroyResources clears them.
     */
    private List<ProxyDelegate> mProxyDelegateList;
    private List<RenderOptionDelegate> mRenderOptionDelegateList;
    private List<CameraDelegate> mCameraDelegateList;
    /**
     * Holds null at the index of each clip whose camera delegate reports no camera support.
     */
    private List<FreeCaptureDelegate> mFreeCaptureDelegateList;
    private List<FloatTextDelegate> mFloatTextDelegateList;
    private List<ExtraViewDelegate> mExtraViewDelegateList;
    /**
     * Indexed by cut scene; cut scene i sits between clip i and clip i+1, so the Lottie callbacks
     * look it up with the leading clip's index.
     */
    private List<CutSceneDelegate> mCutSceneDelegateList;
    /**
     * One releasable per clip, registered on that clip's video params in createRenderer and
     * removed by the same index in destroyResources.
     */
    private List<IWorkReferenceReleasable> mWorkPlayerReleasableImplList;
    /**
     * Time mapper built from the project source in setParams. It answers media/source time
     * conversions even when no renderer exists, and it is freed only when the params are released.
     */
    private Previewer2 mPreviewer2;

    public ProjectPlayerView(Context context) {
        super(context);
        initView();
    }

    public ProjectPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProjectPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProjectPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor runs this. resetParams puts the play ids and flags into the not-started
     * state (mPlayId -1), so isPlayIdMatched stays false until play() binds a session.
     */
    private void initView() {
        mId = FrameworksApplication.getInstance().getEventId();
        resetParams();
    }

    /**
     * Besides observing events, the stored lifecycle is passed to mRender.register in
     * createRenderer, so it is set before play() runs.
     */
    public void setLifecycle(Lifecycle lifecycle) {
        mLifecycle = lifecycle;
        mLifecycle.addObserver(this);
    }

    /**
     * Restarts playback only when params are present and resources are gone, as destroyResources()
     * leaves things when it keeps the params; a live session is left alone.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        if (mProjectParams != null && mPlayVideoParams != null && !mIsResourcesAvailable) {
            play();
        }
    }

    /**
     * Releases the params too, then stops observing, so the lifecycle no longer holds this view.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        destroyResources(true);
        if (mLifecycle != null) {
            mLifecycle.removeObserver(this);
            mLifecycle = null;
        }
    }

    /**
     * Order matters. The GraphicView must exist before createRenderer binds the renderer to it,
     * and calculateGraphicViewSize runs while mRender is still null, so it only sets layout
     * params. mIsResourcesAvailable is set last; it enables onSizeChanged and makes play() refuse
     * a second start.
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
     * Connects the new resources to the delegates of the given play id; runs after each successful
     * load, once createResources has run.
     */
    private void bindResources(int playId) {
        sLogger.d("bindResources");
        bindViews();
        calculateDelegateViewSize();
        bindRenderer(playId);
        bindController();
    }

    /**
     * Builds the view stack: the GraphicView at index 0, the float text overlay above it, then two
     * small debug text views pinned bottom-left and bottom-right, 60dp above the bottom. Every
     * touch on the GraphicView is consumed and handed to mGestureController, which
     * createController creates right after.
     */
    private void createViews() {
        mGraphicView = new GraphicView(getContext());
        mGraphicView.setBackgroundColor(getGraphicViewBackgroundColor());
        mGraphicView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGraphicView.setOnTouchListener((v, event) -> {
            mGestureController.onUpdate(event);
            return true;
        });
        // 用于在底部保留一层纯黑
        addView(mGraphicView, 0);

        // 浮动文字
        mFloatTextView = new FloatTextView(getContext());
        mFloatTextView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mFloatTextView);

        // Debug view i shows the clip at position i in mClipIndexList, so the right view is used
        // only during a cut scene.
        mDebugView = new TextView[2];
        for (int i = 0; i < mDebugView.length; i++) {
            mDebugView[i] = new TextView(getContext());
            mDebugView[i].setTextSize(8);
            mDebugView[i].setTextColor(Color.parseColor("#FFFFFF"));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameworksSystemUtils.dp2px(120), FrameworksSystemUtils.dp2px(200), Gravity.BOTTOM | (i == 0 ? Gravity.LEFT : Gravity.RIGHT));
            lp.bottomMargin = FrameworksSystemUtils.dp2px(60);
            mDebugView[i].setLayoutParams(lp);
            addView(mDebugView[i]);
        }
    }

    /**
     * Gives every clip's float text delegate the single shared overlay view.
     */
    private void bindViews() {
        for (FloatTextDelegate delegate : mFloatTextDelegateList) {
            delegate.setFloatTextView(mFloatTextView);
        }
    }

    private void calculateViewsSize() {
        calculateGraphicViewSize();
        calculateDelegateViewSize();
    }

    /**
     * Applies the aspect-fitted size from getGraphicViewLayoutParams. When a renderer and an
     * on-screen clip exist, it resends the first on-screen clip's filters at the new size, because
     * the watermark filter is built from that width and height.
     */
    private void calculateGraphicViewSize() {
        if (mGraphicView == null) {
            return;
        }

        mGraphicView.setLayoutParams(getGraphicViewLayoutParams());
        ViewGroup.LayoutParams layoutParams = mGraphicView.getLayoutParams();

        if (mRender != null && mClipIndexList != null && mClipIndexList.size() > 0) {
            mRender.onFilterChanged(getClipFilterInfos(mClipIndexList.get(0), layoutParams.width, layoutParams.height));
        }
    }

    /**
     * Resizes the extra-view overlay of each on-screen clip to the fitted GraphicView size.
     * Synchronized because render callbacks rewrite mClipIndexList under the same monitor.
     */
    private synchronized void calculateDelegateViewSize() {
        if (mClipIndexList != null) {
            for (int clipIndex : mClipIndexList) {
                ExtraViewDelegate extraViewDelegate = mExtraViewDelegateList.get(clipIndex);
                if (extraViewDelegate != null) {
                    extraViewDelegate.updateExtraViewSize(getGraphicViewLayoutParams(), false, true, false);
                }
            }
        }
    }

    /**
     * Without a screen ratio the GraphicView takes the whole measured size. With ratio {w, h} it
     * fits the largest w:h box into the view, in integer arithmetic. Example: a 1080x1920 view
     * with {16, 9} gives 1080/16*9 = 603, which fits under 1920, so the box is 1080 x 1080*9/16 =
     * 1080x607. A 1920x1080 view with {1, 1} gives 1920, which exceeds 1080, so the box is
     * 1080x1080.
     */
    private FrameLayout.LayoutParams getGraphicViewLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        int[] screenRatio = mProjectParams != null ? mProjectParams.getScreenRatio() : null;
        if (screenRatio == null) {
            layoutParams.width = getMeasuredWidth();
            layoutParams.height = getMeasuredHeight();
        } else {
            int widthFlat = getWidth();
            int heightFlat = getHeight();
            int newHeight = widthFlat / screenRatio[0] * screenRatio[1];
            if (newHeight > heightFlat) {
                layoutParams.width = screenRatio[0] * heightFlat / screenRatio[1];
                layoutParams.height = heightFlat;
            } else {
                layoutParams.width = widthFlat;
                layoutParams.height = widthFlat * screenRatio[1] / screenRatio[0];
            }
        }
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        sLogger.d("onSizeChanged, width: " + oldw + " to " + w + ", height: " + oldh + " to " + h);
        if (mIsResourcesAvailable) {
            calculateViewsSize();
            measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Creates the renderer for the current params. Each clip's video params gets a releasable
     * whose callback reports a failure to the base listener and posts a full destroy, so releasing
     * the work reference of any one clip ends the whole session.
     */
    private void createRenderer() {
        mWorkPlayerReleasableImplList = new ArrayList<>();
        for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
            ReleasableImpl releasable = new ReleasableImpl(getClass().getSimpleName() + mId + "_player", new Runnable() {
                @Override
                public void run() {
                    if(mBasePlayerViewListener != null) {
                        mBasePlayerViewListener.onFail(-10001, ProjectPlayerView.this.getClass().getSimpleName(), "terminated by work reference releasable");
                    }
                    // Posted so destroyResources runs on the UI thread, where it removes views.
                    post(() -> destroyResources(true));
                }
            });
            videoParams.addReference(releasable);
            mWorkPlayerReleasableImplList.add(releasable);
        }

        // Session callbacks. Those that change state first check isPlayIdMatched, so events from a
        // destroyed or replaced session are dropped.
        BMGSessionRender.Callbacks callback = new BMGSessionRender.Callbacks() {
            // Marks the session prepared, which turns on progress reports. It sets the play range
            // to the whole trimmed project, ends loading, and starts playback only when auto-play
            // was requested. Progress is pushed at once only when a frame has already recorded its
            // timestamps.
            @Override
            public void onPrepared() {
                if (!isPlayIdMatched()) {
                    return;
                }
                sLogger.d("onPrepared");
                mIsPrepared = true;
                updatePlayRange();
                setLoading(false);
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onLoadingFinish();
                }
                if (mPlayVideoParams.isAutoPlayAfterPrepared()) {
                    mRender.start();
                }
                onPlayStateChanged();
                if (!mFrameSrcTimestampList.isEmpty()) {
                    onProgressChanged();
                }
            }

            // Finishes only the seek whose id matches mSeekId. Any seek result clears the
            // completed flag, which lets the resume() below start playback instead of seeking
            // again. Example: after completion resume() seeks to 0 and stores the returned id, say
            // 7, in both fields; onSeek with id 7 refreshes overlays, notifies the listener,
            // clears mResumeOnSeekId, resumes, then clears mSeekId.
            @Override
            public void onSeek(int index, int id, String error, String msg) {
                if (!isPlayIdMatched()) {
                    return;
                }
                sLogger.d("onSeek, seekId is " + id);
                mIsPlayComplete = false;

                if (mSeekId == id) {
                    sLogger.d("onSeek, seekId matched");
                    post(() -> {
                        synchronized (ProjectPlayerView.this) {
                            updateExtraView();
                        }
                    });
                    if (mProjectPlayerViewListener != null) {
                        mProjectPlayerViewListener.onSeekComplete();
                    }
                    if (mResumeOnSeekId == id) {
                        sLogger.d("onSeek, resume after seek");
                        mResumeOnSeekId = -1;
                        resume();
                    }
                    mSeekId = -1;
                }
            }

            // Recorded so that the next resume() restarts from the beginning instead of calling
            // start on the finished render.
            @Override
            public void onComplete(int index) {
                if (!isPlayIdMatched()) {
                    return;
                }
                sLogger.d("onComplete");
                mIsPlayComplete = true;
                onPlayStateChanged();
                if (mProjectPlayerViewListener != null) {
                    mProjectPlayerViewListener.onCompletion();
                }
            }

            // Only ends the loading state and forwards the error; resources stay allocated until
            // destroyResources runs.
            @Override
            public void onFail(int errorCode, String domain, String desc) {
                if (!isPlayIdMatched()) {
                    return;
                }
                sLogger.e("onFail, errorCode is " + errorCode + ", domain is " + domain + ", desc is " + desc);
                setLoading(false);
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onFail(errorCode, domain, desc);
                }
            }

            @Override
            public void onReBuffer(int state, int progress) {
                if (state == 500) {
                    sLogger.d("buffer start~");
                } else if (state == 502) {
                    sLogger.d("buffer end~");
                }
                if (mProjectPlayerViewListener != null) {
                    mProjectPlayerViewListener.onReBuffer(state, progress);
                }
            }

            // Keeps a two-decimal copy of the reported fps for the debug text and forwards the raw
            // value.
            @Override
            public void onFpsNotify(double fps) {
                DecimalFormat df = new DecimalFormat("#.##");
                mFps = df.format(fps);
                if (mProjectPlayerViewListener != null) {
                    mProjectPlayerViewListener.onFpsNotify(fps);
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

            @Override
            public void onDecodeReport(int what, int extra) {
            }

            @Override
            public void onLifecycleDestroy() {
            }

            @Override
            public void onLifecyclePause() {
            }

            @Override
            public void onLifecycleResume() {
            }

            @Override
            public void onSubStreamDecodeReport(int what, int extra) {
            }

            @Override
            public void onSubStreamFail(int errorCode, String domain, String desc) {
            }

            @Override
            public void onSubStreamPrepared() {
            }

            @Override
            public void onSubStreamReBuffer(int state, int progress) {
            }

            @Override
            public void onSubStreamSeek(int index, int id, String error, String msg) {
            }
        };
        // Per-frame callbacks. The thread that calls onRenderBefore is recorded as the render
        // thread. View updates from here are posted to the UI thread, and the clip and timestamp
        // lists are changed under this view's monitor.
        BMGSessionRender.PreviewerRenderCallback previewerRenderCallback = new BMGSessionRender.PreviewerRenderCallback() {
            // Used only by updateDebugView; the builder is reused, so each debug text starts with
            // setLength(0).
            DecimalFormat formatter = new DecimalFormat("#.##");
            StringBuilder sb = new StringBuilder();

            // Runs before each frame. It records the render thread id once, applies the
            // free-capture camera angles of the clips on screen, posts an overlay refresh, and
            // runs at most one queued setting. Example: setOffset and setFitMode queued together
            // take effect on two consecutive frames. An exception from the camera update is
            // logged, and the setting queue is still polled.
            @Override
            public void onRenderBefore() {
                if (!isPlayIdMatched()) {
                    return;
                }
                if (mRenderThreadId < 0) {
                    mRenderThreadId = Thread.currentThread().getId();
                }
                try {
                    updateEulerToCamera();
                    post(() -> {
                        synchronized (ProjectPlayerView.this) {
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
            }

            // The log marks the change from no frame or a cut scene (0 or 2 timestamps) to a
            // single clip. renderFrame replaces the timestamp list with this clip's entry before
            // progress is reported.
            @Override
            public void onFrameRender(int clipIndex, double secondsInClipVideoPts, double secondsInClipAudioPts, double absoluteSeconds) {
                if (!isPlayIdMatched()) {
                    return;
                }
                int timestampSize = mFrameSrcTimestampList.size();
                if (timestampSize == 0 || timestampSize == 2) {
                    sLogger.d("onFrameRender, cut scene to single clip");
                }
                renderFrame(clipIndex, secondsInClipVideoPts, secondsInClipAudioPts);
                onProgressChanged();
            }

            @Override
            public void onSubStreamFrameRender(int clipIndex, double secondsInClipVideoPts, double secondsInClipAudioPts, double absoluteSeconds) {
                if (!isPlayIdMatched()) {
                    return;
                }
                sLogger.d("onSubStreamFrameRender");
                renderFrame(clipIndex, secondsInClipVideoPts, secondsInClipAudioPts);
            }

            // Writes both timestamps of the two clips blending in a cut scene, current first,
            // under the monitor, so readers see a pair that matches mClipIndexList. Both entries
            // use audio pts.
            @Override
            public void onCutSceneFrameRender(int curClipIndex, double curSecondsInClipVideoPts, double curSecondsInClipAudioPts, double curAbsoluteSeconds,
                                              int nextClipIndex, double nextSecondsInClipVideoPts, double nextSecondsInClipAudioPts, double nextAbsoluteSeconds) {
                if (!isPlayIdMatched()) {
                    return;
                }
                int timestampSize = mFrameSrcTimestampList.size();
                if (timestampSize == 0 || timestampSize == 1) {
                    sLogger.d("onFrameRender, single clip to cut scene");
                }
                synchronized (ProjectPlayerView.this) {
                    SrcPosition[] srcPositions = getCurrentPlayRangeSrc();
                    long[] curPlayRange = getClipRange(curClipIndex, srcPositions);
                    long[] nextPlayRange = getClipRange(nextClipIndex, srcPositions);
                    mFrameSrcTimestampList.clear();
                    mFrameSrcTimestampList.add(FreeCaptureDelegate.getFrameTimestampFormatted(
                            (long) curSecondsInClipAudioPts, curPlayRange[0], curPlayRange[1]));
                    mFrameSrcTimestampList.add(FreeCaptureDelegate.getFrameTimestampFormatted(
                            (long) nextSecondsInClipAudioPts, nextPlayRange[0], nextPlayRange[1]));
                }
                onProgressChanged();
            }

            // Called when a clip starts. It notifies the listener, makes that clip the only one on
            // screen, posts an overlay resize, and builds the clip's render info, which may block
            // until its stabilizer is ready. An old session instead gets an empty info with a
            // fixed model type.
            @Override
            public ClipRenderInfo onGetClipRenderInfo(int clipIndex) {
                if (!isPlayIdMatched()) {
                    ClipRenderInfo emptyRenderInfo = new ClipRenderInfo();
                    emptyRenderInfo.setModelType(20);
                    return emptyRenderInfo;
                }
                if (mProjectPlayerViewListener != null) {
                    mProjectPlayerViewListener.onPlayClip(clipIndex);
                }
                sLogger.d("onGetClipRenderInfo, clipIndex: " + clipIndex);
                synchronized (ProjectPlayerView.this) {
                    mClipIndexList.clear();
                    mClipIndexList.add(clipIndex);
                }
                // Posted because the resize touches views; it runs on the UI thread after the clip
                // list has changed.
                post(() -> calculateDelegateViewSize());
                return getClipRenderInfo(clipIndex);
            }

            // Called when a cut scene starts. It marks both clips on screen (current, then next)
            // and asks the cut scene after the current clip for its Lottie setup at the
            // GraphicView's measured size. It attaches render infos for both clips, which may
            // block on either clip's data, and a filter list that holds only the watermark.
            @Override
            public BMGSessionRender.LottieSetupInfo onLottieSetup(int curClipIndex, int nextClipIndex, double time) {
                if (!isPlayIdMatched()) {
                    return new BMGSessionRender.LottieSetupInfo();
                }
                if (mProjectPlayerViewListener != null) {
                    mProjectPlayerViewListener.onPlayCutScene(curClipIndex, nextClipIndex);
                }
                sLogger.d("onLottieSetup, prevClipIndex: " + curClipIndex + ", nextClipIndex: " + nextClipIndex + ", frameMediaTime: " + time);
                synchronized (ProjectPlayerView.this) {
                    mClipIndexList.clear();
                    mClipIndexList.add(curClipIndex);
                    mClipIndexList.add(nextClipIndex);
                }
                BMGSessionRender.LottieSetupInfo lottieSetupInfo = mCutSceneDelegateList.get(curClipIndex).getLottieSetupInfo(
                        mProjectParams.getVideoParamsList().get(curClipIndex),
                        mProjectParams.getVideoParamsList().get(nextClipIndex),
                        mGraphicView.getMeasuredWidth(), mGraphicView.getMeasuredHeight());
                lottieSetupInfo.mClipRenderInfos = new ClipRenderInfo[]{getClipRenderInfo(curClipIndex), getClipRenderInfo(nextClipIndex)};
                lottieSetupInfo.mFilterInfos = getCutSceneFilterInfos();
                return lottieSetupInfo;
            }

            // The delegate gets the frame time and the media time where the leading clip ends
            // before its cut scene.
            @Override
            public LottieUpdateInfo onLottieUpdate(int clipIndex, int lottieFrameIndex, double time) {
                if (!isPlayIdMatched()) {
                    return new LottieUpdateInfo(0, 0, null, null, null);
                }
                return mCutSceneDelegateList.get(clipIndex).getLottieUpdateInfo(time, mRender.getClipEndTimeMsExcludeEndCutscenes(clipIndex));
            }

            // Builds one clip's render info. If the clip's stabilizer is not loaded, the calling
            // thread marks the player blocked, records the clip as awaited, pauses playback if it
            // was playing, and waits on a latch. The latch is stored before resetLoadMoreInfoQueue
            // starts any load, so a load that finishes at once still finds and releases it. The
            // queue is reset to this clip and the next one even when this clip is already loaded,
            // which prefetches the next clip.
            private ClipRenderInfo getClipRenderInfo(int clipIndex) {
                boolean infoLoaded = isMoreInfoLoaded(mProjectParams.getVideoParamsList().get(clipIndex));
                if (!infoLoaded) {
                    sLogger.w("get clip render info " + clipIndex + ", but clip render info is not ready, wait...");
                    setBlocked(true);
                    mClipIndexWaitForLoadMoreInfo = clipIndex;
                    if (isPlaying()) {
                        mIsPausedByLoadMoreInfo = true;
                        pause();
                    }
                }
                CountDownLatch waitLatch = null;
                if (!infoLoaded) {
                    waitLatch = new CountDownLatch(1);
                    mWaitForLoadMoreInfoLatch = waitLatch;
                }
                resetLoadMoreInfoQueue(clipIndex, 2);
                if (!infoLoaded) {
                    try {
                        // Released by loadNextVideoParamsMoreInfo on success, cancel or error; an
                        // interrupt only ends the wait, and the info is built from what is loaded.
                        waitLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!infoLoaded) {
                    sLogger.w("clip render info got, continue...");
                }

                // The fields below come from the clip's delegates; the left model type (index 0)
                // sets the model, camera facing, blending and offset.
                RenderOptionDelegate renderOptionDelegate = mRenderOptionDelegateList.get(clipIndex);
                CameraDelegate cameraDelegate = mCameraDelegateList.get(clipIndex);
                IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
                ClipRenderInfo renderInfo = new ClipRenderInfo();
                RenderModelType renderModelTypeLeft = renderOptionDelegate.getRenderModelType(0);
                renderInfo.setModelType(renderModelTypeLeft.getType());
                if (cameraDelegate.supportCameraFacing(renderModelTypeLeft.getType())) {
                    renderInfo.setCameraFacing(videoParams.getCameraFacing());
                }
                if (videoParams.isRotateEnabled() && videoParams.getFileType() == FileType.UNPANORAMA) {
                    renderInfo.setPlaneRotationDegreee(videoParams.getRotateDegree());
                }
                // Blend and color-adjust settings are applied only when the render option delegate
                // says this file type and model need blending; a negative blend angle is not
                // passed on.
                if (renderOptionDelegate.needBlend(videoParams.getFileType(), renderModelTypeLeft.getType())) {
                    renderInfo.setColorAdjust(videoParams.isColorAdjustEnabled());
                    if (videoParams.getBlendAngleRad() >= 0) {
                        renderInfo.setBlendAngleRad(videoParams.getBlendAngleRad());
                    }
                }
                renderInfo.setImageFusion(false);
                renderInfo.setContentMode(renderOptionDelegate.getFitMode());
                renderInfo.setImageLayout(renderOptionDelegate.getImageLayout(false));
                renderInfo.setBaseCameraController(cameraDelegate.getCameraController());
                // Stabilizer and stabilizing type are set only when a stabilizer exists; the
                // dynamic stitch type is derived from the same stabilizer value.
                BMGStabilizer stabilizer = videoParams.getStabilizer();
                if (stabilizer != null) {
                    renderInfo.setStabilizer(stabilizer);
                    renderInfo.setStabilizingType(videoParams.getStabilizingType());
                }
                renderInfo.setDynamicStitchType(renderOptionDelegate.getDynamicStitchType(false, videoParams.isColorAdjustEnabled(),
                        false, renderModelTypeLeft.getType(), videoParams.getStabilizer(), true));
                renderInfo.setOffset(renderModelTypeLeft.getOffset());
                renderInfo.setLogoInfo(renderOptionDelegate.getLogoInfo(renderOptionDelegate.isLogoEnabled()));
                renderInfo.setFilterInfos(getClipFilterInfos(clipIndex));
                renderInfo.setSphereSlices(100);
                renderInfo.setSphereStacks(50);
                return renderInfo;
            }

            // Replaces the timestamp list with the single entry of one clip: video pts for video
            // clips, audio pts otherwise, truncated to a long and formatted by FreeCaptureDelegate
            // within the clip's range.
            private void renderFrame(int clipIndex, double secondsInClipVideoPts, double secondsInClipAudioPts) {
                synchronized (ProjectPlayerView.this) {
                    long[] playRange = getClipRange(clipIndex, getCurrentPlayRangeSrc());
                    double actualFrameTime = mProjectParams.getVideoParamsList().get(clipIndex).isVideo() ? secondsInClipVideoPts : secondsInClipAudioPts;
                    mFrameSrcTimestampList.clear();
                    mFrameSrcTimestampList.add(FreeCaptureDelegate.getFrameTimestampFormatted((long) (actualFrameTime), playRange[0], playRange[1]));
                }
            }

            // Returns the clip's source range, narrowed by the project play range when the clip
            // sits at either end. With getCurrentPlayRangeSrc's {(0, 0), (last, last trimEnd)},
            // clip 0 trimmed 500..4000 gives max(500, 0) = 500 as start and 4000 as end, and the
            // last clip ends at its own trimEnd, so each result equals the clip's trim range.
            private long[] getClipRange(int clipIndex, SrcPosition[] srcPositions) {
                long clipVideoStartTime = mProjectParams.getVideoParamsList().get(clipIndex).getTrimStart();
                long clipVideoEndTime = mProjectParams.getVideoParamsList().get(clipIndex).getTrimEnd();
                return new long[]{
                        clipIndex == srcPositions[0].mIndex ? Math.max(clipVideoStartTime, srcPositions[0].mPosition) : clipVideoStartTime,
                        clipIndex == srcPositions[1].mIndex ? Math.min(clipVideoEndTime, srcPositions[1].mPosition) : clipVideoEndTime};
            }

            // Writes each on-screen clip's fps, file type, rotation, constraint mode and camera
            // angles into the debug view at the clip's position in mClipIndexList. Both views are
            // blanked first, so an unused view stays empty.
            private void updateDebugView() {
                if (!mIsResourcesAvailable) {
                    return;
                }
                synchronized (ProjectPlayerView.this) {
                    if (mClipIndexList == null) {
                        return;
                    }
                    if (mDebugView != null) {
                        for (TextView textView : mDebugView) {
                            if (textView != null) {
                                textView.setText("");
                            }
                        }
                    }
                    if (mProjectParams == null || mFrameSrcTimestampList == null || mFrameSrcTimestampList.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < mClipIndexList.size(); i++) {
                        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(mClipIndexList.get(i));
                        List<Record> recordList = videoParams.getRecordList();
                        Record matchedRecord = null;
                        Record overflowMinusOneRecord = null;
                        Record overflowPlusOneRecord = null;
                        // Places the clip's timestamp t among its records. A record with first < t
                        // <= last is the match. Otherwise the last record ending before t and the
                        // first record starting at or after t bracket it, and the mode reads
                        // "previous to next". Example with records 0-1000 and 2000-3000 and t =
                        // 1500: the first record is kept as previous, and the second ends the scan
                        // as next.
                        for (int index = 0; index < recordList.size(); index++) {
                            Record record = recordList.get(index);
                            if (record == null) {
                                continue;
                            }
                            long currentTimestamp = mFrameSrcTimestampList.get(i);
                            if (currentTimestamp > record.getLastPoint().getTime()) {
                                // greater than minus one record
                                overflowMinusOneRecord = record;
                            }
                            if (currentTimestamp <= record.getFirstPoint().getTime()) {
                                // lower than plus one record
                                overflowPlusOneRecord = record;
                                break;
                            }
                            if (currentTimestamp > record.getFirstPoint().getTime()
                                    && currentTimestamp <= record.getLastPoint().getTime()) {
                                // matched record
                                matchedRecord = record;
                                break;
                            }
                        }

                        Transform transform = null;
                        if (mCameraDelegateList != null && mCameraDelegateList.size() > mClipIndexList.get(i)) {
                            transform = mCameraDelegateList.get(mClipIndexList.get(i)).getTransform();
                        }

                        if (mDebugView != null && mDebugView[i] != null) {
                            sb.setLength(0);

                            // The constraint ratio, swapped when the rotation swaps width and
                            // height, serves only to turn the vertical fov into a horizontal one,
                            // so it is computed only when a transform exists.
                            int[] constraintRatio = null;
                            if (transform != null) {
                                constraintRatio = GeneralParamsUtils.switchValueIfNeeded(videoParams.getConstraintRatio(), GeneralParamsUtils.switchWidthAndHeight(videoParams.isRotateEnabled(), videoParams.getRotateDegree()));
                            }
                            String message = sb.append("Fps:").append(mFps)
                                    .append("(").append(formatter.format(videoParams.getFps())).append(")").append("\n")
                                    .append("FileType:").append(videoParams.getFileType()).append("\n")
                                    .append("Rotate:").append(videoParams.getRotateDegree()).append("(").append(videoParams.isRotateEnabled() ? "enabled" : "disabled").append(")").append("\n")
                                    .append("Mode:").append(matchedRecord != null ? matchedRecord.getConstraintName() :
                                            ((overflowMinusOneRecord != null ? overflowMinusOneRecord.getConstraintName() : (videoParams.getConstraint() != null ? "Null(" + videoParams.getConstraint().getName() + ")" : "Unsupport"))
                                                    + " to " + (overflowPlusOneRecord != null ? overflowPlusOneRecord.getConstraintName() : (videoParams.getConstraint() != null ? "Null(" + videoParams.getConstraint().getName() + ")" : "Unsupport"))))
                                    .append("\n")
                                    .append("Yaw:").append(transform != null ? transform.getYaw() : "/").append("\n")
                                    .append("Pitch:").append(transform != null ? transform.getPitch() : "/").append("\n")
                                    .append("Roll:").append(transform != null ? transform.getRoll() : "/").append("\n")
                                    .append("Fov:").append(transform != null ? "X:" + formatter.format(FovDistanceUtils.convertYFovToXFov(Math.toDegrees(transform.getFov()), constraintRatio[0], constraintRatio[1])) + ", Y:" + formatter.format(Math.toDegrees(transform.getFov())) : "/").append("\n")
                                    .append("Distance:").append(transform != null ? FovDistanceUtils.convertBmgDistanceToRajawaliDistance(transform.getDistance()) : "/").toString();
                            mDebugView[i].setText(message);
                        }
                    }
                }
            }

            @Override
            public void onRenderNotify(int what, int arg1, int arg2) {
            }

            @Override
            public void onStopTrack(long trackId) {
            }

            @Override
            public void onTrackStart(String trackInfo, boolean success) {
            }

            @Override
            public void onTrackUpdate(int trackState, float confidence, float[] trackRect, float[] trackPosition) {
            }
        };
        // The renderer gets the application context and a main-looper handler, is tied to the
        // lifecycle, runs at 30 fps, and at the end either loops or holds the last frame, as the
        // play params ask.
        mRender = new BMGPreviewerSessionRender(getContext().getApplicationContext(), callback, previewerRenderCallback, new Handler(Looper.getMainLooper()));
        mRender.register(mLifecycle);
        mRender.setFps(30.0);
        mRender.setEndBehaviour(mPlayVideoParams.isLooping() ? BMGPreviewerSession.EndBehaviour.LOOP : BMGPreviewerSession.EndBehaviour.PAUSE_ON_LAST_FRAME);
        mRender.bindView(mGraphicView);
    }

    /**
     * Uses the GraphicView's measured size for the watermark.
     */
    private ClipRenderInfo.FilterInfo[] getClipFilterInfos(int clipIndex) {
        return getClipFilterInfos(clipIndex, mGraphicView.getMeasuredWidth(), mGraphicView.getMeasuredHeight());
    }

    /**
     * Merges the clip's render-option filters with a watermark filter sized width x height; the
     * watermark filter exists only when the watermark delegate reports it enabled.
     */
    private ClipRenderInfo.FilterInfo[] getClipFilterInfos(int clipIndex, int width, int height) {
        ClipRenderInfo.FilterInfo[] renderFilterInfos = mRenderOptionDelegateList.get(clipIndex).getFilterInfoArray(false);
        ClipRenderInfo.FilterInfo watermarkFilterInfo = mWatermarkDelegate.isWatermarkEnabled(mPlayVideoParams.isApplyWatermark()) ? mWatermarkDelegate.getWatermarkFilterInfo(width, height, mPlayVideoParams.isApplyWatermark()) : null;
        return FilterInfoUtils.mergeFilterInfos(renderFilterInfos, watermarkFilterInfo);
    }

    /**
     * Cut scenes carry no clip filters, only the optional watermark.
     */
    private ClipRenderInfo.FilterInfo[] getCutSceneFilterInfos() {
        ClipRenderInfo.FilterInfo watermarkFilterInfo = mWatermarkDelegate.isWatermarkEnabled(mPlayVideoParams.isApplyWatermark()) ? mWatermarkDelegate.getWatermarkFilterInfo(mGraphicView.getMeasuredWidth(), mGraphicView.getMeasuredHeight(), mPlayVideoParams.isApplyWatermark()) : null;
        return FilterInfoUtils.getFilterInfos(watermarkFilterInfo);
    }

    private void bindRenderer(int playId) {
        mRenderPlayId = playId;
    }

    /**
     * True only while a session has started (mPlayId >= 0) and the renderer was bound to that same
     * id. False after destroyResources, and after play() has taken a newer id that bindResources
     * has not yet bound.
     */
    private boolean isPlayIdMatched() {
        boolean ok = (mPlayId >= 0 && mRenderPlayId == mPlayId);
        if (!ok) {
            sLogger.w("playId is not matched, maybe player is destroyed?");
        }
        return ok;
    }

    /**
     * Horizontal, vertical and zoom gestures are off; the controller only reports events to
     * mGestureListener through getOnGestureChangeListener.
     */
    private void createController() {
        mGestureController = new GestureController(getContext());
        mGestureController.setEnabled(true);
        mGestureController.setHorizontalEnabled(false);
        mGestureController.setVerticalEnabled(false);
        mGestureController.setZoomEnabled(false);
        mGestureController.setOnGestureChangeListener(getOnGestureChangeListener());
    }

    /**
     * Gives each camera-capable clip a new camera controller and refreshes its aspect;
     * getClipRenderInfo later hands that controller to the renderer.
     */
    private void bindController() {
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            if (applyCamera(i)) {
                mCameraDelegateList.get(i).setCameraController(new BaseCameraController());
                mCameraDelegateList.get(i).updateCameraAspectIfNeeded();
            }
        }
    }

    private int getGraphicViewBackgroundColor() {
        return Color.parseColor("#000000");
    }

    private int getRenderBackgroundColor() {
        return Color.parseColor("#00000000");
    }

    /**
     * Drives each camera-capable clip that has a controller from its free-capture track, evaluated
     * at that clip's current source timestamp. Skipped when the clip and timestamp lists differ in
     * size, because clips and timestamps pair by position.
     */
    private void updateEulerToCamera() {
        if (mClipIndexList == null || mFrameSrcTimestampList == null) {
            return;
        }

        if (mClipIndexList.size() != mFrameSrcTimestampList.size()) {
            sLogger.e("onRenderBefore, but clip size does not equals with frame src time stamp size!");
            return;
        }

        for (int i = 0; i < mClipIndexList.size(); i++) {
            int clipIndex = mClipIndexList.get(i);
            long curFrameSrcTimestamp = mFrameSrcTimestampList.get(i);
            if (applyCamera(clipIndex) && mCameraDelegateList.get(clipIndex).getCameraController() != null) {
                if (applyFreeCapture(clipIndex)) {
                    Transform transform = mFreeCaptureDelegateList.get(clipIndex).getTransform(curFrameSrcTimestamp, true);
                    mCameraDelegateList.get(clipIndex).setFovDistance(transform.getFov(), transform.getDistance());
                    mCameraDelegateList.get(clipIndex).setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
                }
            }
        }
    }

    /**
     * Replaces the project. It tears down any session and releases the old params, then builds a
     * Previewer2 from the new source for time conversions. getSource sees no proxy delegates at
     * this point, so the mapper uses each clip's own URLs, fps and duration. play() starts
     * playback afterwards.
     */
    public void setParams(IProjectParams projectParams, IPlayVideoParams playVideoParams) {
        destroyResources(true);
        mProjectParams = projectParams;
        mPlayVideoParams = playVideoParams;
        mPreviewer2 = new Previewer2(null);
        mPreviewer2.setSource(PreviewerUtil.getPreviewerSource(getSource()));
    }

    /**
     * Starts a session. It returns without effect when params are missing or empty, when resources
     * already exist, or while a load is running. The new play id is stored before the delegates
     * are built and the loader thread starts, so a destroy or a newer play() makes the loader's
     * isCanceled true.
     */
    @Override
    public void play() {
        if (mProjectParams == null || mProjectParams.getVideoParamsList() == null || mProjectParams.getVideoParamsList().size() == 0) {
            sLogger.e("play, but projectParams is null or videoParamsList is empty!");
            return;
        }
        if (mPlayVideoParams == null) {
            sLogger.e("play, but playVideoParams is null!");
            return;
        }
        if (mIsResourcesAvailable) {
            sLogger.e("play, but resources already created!");
            return;
        }
        if (isLoading()) {
            return;
        }
        setLoading(true);
        final int playId = FrameworksApplication.getInstance().getEventId();
        mPlayId = playId;
        final IProjectParams projectParams = mProjectParams;
        final IPlayVideoParams playVideoParams = mPlayVideoParams;

        createDelegates();

        // Loads each clip in order: extra data, stabilizer (progress reported per clip as
        // loaded/total), stabilizer timestamp update, proxy file when proxies are on, then any
        // optimization task. The first non-zero code skips every later step, and cancellation is
        // checked again before each step.
        Thread loadDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int[] errorCode = new int[]{0};
                for (int i = 0; i < projectParams.getVideoParamsList().size(); i++) {
                    IVideoParams videoParams = projectParams.getVideoParamsList().get(i);
                    if (!isCanceled(playId) && errorCode[0] == 0) {
                        errorCode[0] = LoadExtraUtils.loadExtraData(videoParams, getClass().getSimpleName() + mId, -10001);
                    }
                    if (!isCanceled(playId) && errorCode[0] == 0) {
                        int index = i;
                        errorCode[0] = LoadExtraUtils.loadStabilizer(videoParams, new ILoadStabilizerListener() {
                            @Override
                            public void onStabilizerLoadProgress(long loadedSize, long totalSize) {
                                sLogger.d(Arrays.toString(videoParams.getUrlsForPlay()) + " onStabilizerLoadProgress: " + loadedSize + " / " + totalSize);
                                if (mProjectPlayerViewListener != null) {
                                    mProjectPlayerViewListener.onCalculateAntiShakeDataProgress(index, loadedSize * 1.0f / totalSize);
                                }
                            }
                        }, getClass().getSimpleName() + mId, -10000, -10001);
                    }
                    if (!isCanceled(playId) && errorCode[0] == 0) {
                        videoParams.updateStabilizerByFrameTimestampInMsForPreview(BMGPreviewerSource.create(getSource()), i);
                    }
                    if (!isCanceled(playId) && errorCode[0] == 0 && playVideoParams.isApplyProxy()) {
                        errorCode[0] = LoadExtraUtils.prepareProxy(videoParams, mProxyDelegateList.get(i), getClass().getSimpleName() + mId, -10001);
                    }
                    if (!isCanceled(playId) && errorCode[0] == 0 && videoParams.getOptimizationRunnable() != null) {
                        errorCode[0] = videoParams.getOptimizationRunnable().run();
                    }
                }

                // Results are handled on the main thread. A cancelled or failed load only clears
                // loading; a successful one creates resources if needed, binds them to this play
                // id, then starts the render.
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
                            mBasePlayerViewListener.onFail(errorCode[0], ProjectPlayerView.this.getClass().getSimpleName(), "load info failed!");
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

            // Cancelled when the view was reset (mPlayId -1) or a newer play() replaced this id.
            private boolean isCanceled(int currentPlayId) {
                return mPlayId < 0 || currentPlayId != mPlayId;
            }
        });
        loadDataThread.setPriority(Thread.MAX_PRIORITY);
        loadDataThread.start();
    }

    /**
     * Creates fresh per-session containers and one delegate of each kind per clip, in clip order,
     * so each list can be indexed by clip index. The delegates are built under the monitor that
     * render callbacks and UI code use to read these lists. applyCamera(i) is valid inside the
     * loop because camera delegate i was added just before.
     */
    private void createDelegates() {
        mSettingRunnableNeedUpdateModels = new ConcurrentLinkedQueue<>();
        mClipIndexList = new ArrayList<>();
        mClipIndexLoadMoreInfo = -1;
        mLoadMoreInfoQueue = new ConcurrentLinkedQueue<>();
        mFrameSrcTimestampList = new ArrayList<>();
        synchronized (this) {
            mWatermarkDelegate = new WatermarkDelegate(mProjectParams);
            mProxyDelegateList = new ArrayList<>();
            mRenderOptionDelegateList = new ArrayList<>();
            mCameraDelegateList = new ArrayList<>();
            mFreeCaptureDelegateList = new ArrayList<>();
            mFloatTextDelegateList = new ArrayList<>();
            mExtraViewDelegateList = new ArrayList<>();

            List<IVideoParams> videoParamsList = mProjectParams.getVideoParamsList();
            for (int i = 0; i < videoParamsList.size(); i++) {
                IVideoParams videoParams = videoParamsList.get(i);
                ProxyDelegate proxyDelegate = new ProxyDelegate();
                int index = i;
                proxyDelegate.setProxyDelegateCallback(new ProxyDelegate.IProxyDelegateCallback() {
                    @Override
                    public void onPrepareProxyFileProgress(double progress) {
                        if (mProjectPlayerViewListener != null) {
                            mProjectPlayerViewListener.onGenerateProxyFileProgress(index, (float) progress);
                        }
                    }
                });
                proxyDelegate.setProxyParams(videoParams);
                mProxyDelegateList.add(proxyDelegate);
                RenderOptionDelegate renderOptionDelegate = new RenderOptionDelegate(videoParams, videoParams);
                mRenderOptionDelegateList.add(renderOptionDelegate);
                CameraDelegate cameraDelegate = new CameraDelegate();
                cameraDelegate.setCameraParams(videoParams);
                mCameraDelegateList.add(cameraDelegate);
                if (applyCamera(i)) {
                    FreeCaptureDelegate freeCaptureDelegate = new FreeCaptureDelegate();
                    freeCaptureDelegate.setFreeCaptureParams(videoParams);
                    mFreeCaptureDelegateList.add(freeCaptureDelegate);
                } else {
                    mFreeCaptureDelegateList.add(null);
                }
                FloatTextDelegate floatTextDelegate = new FloatTextDelegate();
                floatTextDelegate.setFloatTextParams(videoParams);
                mFloatTextDelegateList.add(floatTextDelegate);
                ExtraViewDelegate extraViewDelegate = new ExtraViewDelegate();
                extraViewDelegate.setExtraViewParams(videoParams);
                extraViewDelegate.setFloatTextDelegate(floatTextDelegate);
                mExtraViewDelegateList.add(extraViewDelegate);
            }

            mCutSceneDelegateList = new ArrayList<>();
            for (CutScene cutScene : mProjectParams.getCutSceneList()) {
                CutSceneDelegate cutSceneDelegate = new CutSceneDelegate();
                cutSceneDelegate.setCutScene(cutScene);
                mCutSceneDelegateList.add(cutSceneDelegate);
            }
        }
    }

    /**
     * A clip that is not local sets the first option flag. The renderer is rebuilt from a fresh
     * source and starts at the play params' restore position.
     */
    private void playInner() {
        boolean hasOnlineSource = false;
        for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
            hasOnlineSource |= !videoParams.isLocal();
        }
        Options previewModeOptions = new Options();
        previewModeOptions.setBool(7, hasOnlineSource);
        previewModeOptions.setBool(8, true);
        previewModeOptions.setBool(24, true);
        previewModeOptions.setBool(2, false);
        mRender.rebuildRenderWithSource(getSource(), previewModeOptions, mPlayVideoParams.getRestorePlayPosition(), null, null);
    }

    /**
     * Builds the renderer source. Each clip's extra data is loaded first, then one source clip is
     * made per video, using the proxy's URLs, fps and duration when a proxy applies. Clip i
     * carries the duration of cut scene i as its trailing transition and the last clip carries 0,
     * so three clips use cut scenes 0 and 1. Background music is added with its weight only when
     * the project has BGM data; otherwise the weight is 0.
     */
    private synchronized BMGPreviewerSource getSource() {
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            mProjectParams.getVideoParamsList().get(i).loadExtraData();
        }
        BMGSourceClip[] videoClips = new BMGSourceClip[mProjectParams.getVideoParamsList().size()];
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(i);
            boolean isProxy = applyProxy(i);
            videoClips[i] = BMGUtils.prepareBMGSourceClip(
                    isProxy ? mProxyDelegateList.get(i).getProxyUrls() : videoParams.getUrlsForPlay(),
                    videoParams.isVideo(),
                    isProxy ? mProxyDelegateList.get(i).getProxyFps() : videoParams.getFps(),
                    isProxy ? mProxyDelegateList.get(i).getProxyDurationInMs() : videoParams.getDurationInMs(),
                    videoParams.hasAudio(),
                    videoParams.getSourceVolume(),
                    videoParams.getSpeedSectionList(),
                    videoParams.getSpeedFactor(),
                    videoParams.getTrimStart(),
                    videoParams.getTrimEnd(),
                    i < mProjectParams.getVideoParamsList().size() - 1 ? mProjectParams.getCutSceneList().get(i).getDuration() : 0,
                    Float.MAX_VALUE, videoParams.getExtraInfoPos(), true);
        }
        BMGSourceClip bgmClip = mProjectParams.containsBgmData() ?
                BMGUtils.prepareEntireBgmSourceClip(mProjectParams.getBgmUrl(), mProjectParams.getBgmDuration(), mProjectParams.getBgmOffset()) : null;
        return BMGPreviewerSourceBuilder.buildPreviwerSouce(videoClips, bgmClip, mProjectParams.containsBgmData() ? mProjectParams.getBgmWeight() : 0, FrameworksPathUtils.getCacheCutSceneProjectPath());
    }

    /**
     * Each call notifies the base listener, even when the value does not change.
     */
    private void setLoading(boolean isLoading) {
        sLogger.d("setLoading " + isLoading);
        mIsLoading = isLoading;
        if (mBasePlayerViewListener != null) {
            mBasePlayerViewListener.onLoadingStatusChanged();
        }
    }

    /**
     * The play range is the whole project, from media time 0 to the last clip's trim end.
     */
    private void updatePlayRange() {
        if (mRender == null) {
            return;
        }
        long[] playRange = getCurrentPlayRangeMedia();
        mRender.setPlayRange(new BMGPreviewerSession.PlayRange(playRange[0], playRange[1]));
    }

    /**
     * @return {startPosition, endPosition} in absolute position
     */
    private long[] getCurrentPlayRangeMedia() {
        // The end goes through Previewer2, so it is 0 when no mapper exists.
        int lastClipIndex = mProjectParams.getVideoParamsList().size() - 1;
        IVideoParams lastVideoParams = mProjectParams.getVideoParamsList().get(lastClipIndex);
        return new long[]{0, convertSrcTimeToMediaTime(new SrcPosition(lastClipIndex, lastVideoParams.getTrimEnd()))};
    }

    /**
     * @return {startPosition, endPosition} in relative position in each clip
     */
    private SrcPosition[] getCurrentPlayRangeSrc() {
        // Source form of the same range: the start of clip 0 and the last clip's trim end.
        int lastClipIndex = mProjectParams.getVideoParamsList().size() - 1;
        IVideoParams lastVideoParams = mProjectParams.getVideoParamsList().get(lastClipIndex);
        return new SrcPosition[]{new SrcPosition(0, 0), new SrcPosition(lastClipIndex, lastVideoParams.getTrimEnd())};
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * mSeekId stays at or above 0 until the matching onSeek clears it.
     */
    public boolean isSeeking() {
        return mSeekId >= 0;
    }

    private void setBlocked(boolean isBlocked) {
        mIsBlocked = isBlocked;
        if (mProjectPlayerViewListener != null) {
            mProjectPlayerViewListener.onBlockStatusChanged();
        }
    }

    public boolean isBlocked() {
        return mIsBlocked;
    }

    @NonNull
    public List<Transform> getCameraTransform() {
        List<Transform> transformList = new ArrayList<>();
        synchronized (this) {
            if (mClipIndexList != null) {
                for (int index : mClipIndexList) {
                    CameraDelegate delegate = mCameraDelegateList.get(index);
                    transformList.add(delegate != null ? delegate.getTransform() : null);
                }
            }
            return transformList;
        }
    }

    /**
     * Clamps the target into the play range before seeking. With range {0, 12000}, seekTo(15000)
     * seeks to 12000 and seekTo(-5) seeks to 0. Without a renderer nothing happens, and mSeekId
     * keeps its value.
     */
    public void seekTo(long time) {
        if (mRender != null) {
            long[] playRange = getCurrentPlayRangeMedia();
            if (time < playRange[0]) {
                sLogger.e("seek position(" + time + ") < minSeekPosition(" + playRange[0] + "), format it to minSeekPosition");
                time = playRange[0];
            }
            if (time > playRange[1]) {
                sLogger.e("seek position(" + time + ") > maxSeekPosition(" + playRange[1] + "), format it to maxSeekPosition");
                time = playRange[1];
            }
            mSeekId = mRender.seek(time);
            sLogger.d("seekTo " + time + ", seekId is " + mSeekId);
        }
    }

    /**
     * Pausing also posts an overlay refresh through onPlayStateChanged.
     */
    @Override
    public void pause() {
        if (mRender != null) {
            mRender.pause();
            onPlayStateChanged();
        }
    }

    /**
     * After completion, start would not replay, so it seeks to 0 and marks that seek. onSeek then
     * clears the completed flag and calls resume again, which starts playback.
     */
    @Override
    public void resume() {
        if (mRender != null) {
            if (mIsPlayComplete) {
                seekTo(0);
                mResumeOnSeekId = mSeekId;
            } else {
                mRender.start();
                onPlayStateChanged();
            }
        }
    }

    public boolean isPlaying() {
        if (mRender != null) {
            return mRender.isPlaying();
        }
        return false;
    }

    /**
     * Notifies the listener and posts an overlay refresh, so extra views follow the new playing
     * state.
     */
    private void onPlayStateChanged() {
        if (mProjectPlayerViewListener != null) {
            mProjectPlayerViewListener.onPlayStateChanged();
        }
        post(() -> {
            synchronized (ProjectPlayerView.this) {
                updateExtraView();
            }
        });
    }

    /**
     * Silent until onPrepared sets mIsPrepared.
     */
    private void onProgressChanged() {
        if (mIsPrepared) {
            long currentPosition = getVideoCurrentPosition();
            long duration = getVideoTotalDuration();
            if (mProjectPlayerViewListener != null) {
                mProjectPlayerViewListener.onProgressChanged(currentPosition, duration);
            }
        }
    }

    /**
     * The renderer's clock time truncated to a long; 0 without a renderer.
     */
    public synchronized long getVideoCurrentPosition() {
        if (mRender != null) {
            return (long) (mRender.getPlaybackProgress().getClockTime());
        }
        return 0;
    }

    /**
     * Without a renderer it maps the last clip's trim end through Previewer2, and without params
     * it returns 0.
     */
    public synchronized long getVideoTotalDuration() {
        if (mRender != null) {
            return (long) mRender.getDuration();
        } else if (mProjectParams != null) {
            int lastClipIndex = mProjectParams.getVideoParamsList().size() - 1;
            IVideoParams lastVideoParams = mProjectParams.getVideoParamsList().get(lastClipIndex);
            return convertSrcTimeToMediaTime(new SrcPosition(lastClipIndex, lastVideoParams.getTrimEnd()));
        } else {
            sLogger.e("getVideoTotalDuration, but mProjectParams is null!");
            return 0;
        }
    }

    /**
     * @return {Media Time Start, Media Time End} absolute position
     */
    public long[] getClipPositionRange(int clipIndex) {
        // Maps the clip's trim start and trim end to media time; both are 0 when no Previewer2
        // exists.
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        long startTimeMedia = convertSrcTimeToMediaTime(new SrcPosition(clipIndex, videoParams.getTrimStart()));
        long endTimeMedia = convertSrcTimeToMediaTime(new SrcPosition(clipIndex, videoParams.getTrimEnd()));
        return new long[]{startTimeMedia, endTimeMedia};
    }

    /**
     * @return {Media Time Start, Media Time End} absolute position
     */
    public long[] getCutScenePositionRange(int clipIndex) {
        // The start is where the clip ends before its cut scene, taken from the renderer if one
        // exists, else from Previewer2, else -1. A positive start gets the cut scene's duration
        // added: a clip ending at 5000 with an 800 cut scene gives {5000, 5800}. The last clip has
        // no cut scene and gives {start, start}. A zero or negative start gives {0, 0}.
        long cutSceneStartMediaTime = mRender != null ? (long) (mRender.getClipEndTimeMsExcludeEndCutscenes(clipIndex)) : (mPreviewer2 == null ? -1 : (long) (mPreviewer2.getClipEndTimeMsExcludeEndCutscenes(clipIndex)));
        long cutSceneEndMediaTime = cutSceneStartMediaTime;
        if (cutSceneStartMediaTime > 0) {
            CutScene cutScene = null;
            if (clipIndex < mProjectParams.getCutSceneList().size()) {
                cutScene = mProjectParams.getCutSceneList().get(clipIndex);
            }
            if (cutScene != null) {
                cutSceneEndMediaTime += cutScene.getDuration();
            } else {
                sLogger.w("getClipCutScenePositionRange, but no cutScene!");
            }
            return new long[]{cutSceneStartMediaTime, cutSceneEndMediaTime};
        }
        return new long[]{0, 0};
    }

    /**
     * Both failure paths, no mapper or no mapping result, return clip 0 at position 0.
     */
    public SrcPosition convertMediaTimeToSrcTime(long mediaTime) {
        if (mPreviewer2 == null) {
            sLogger.e("convertMediaTimeToSrcTime called before setParams or after destroyResources(true)");
            return new SrcPosition(0, 0);
        }
        Previewer2.SrcPosition srcPosition = mPreviewer2.mapMediaTimeToSrcTime(mediaTime);
        if (srcPosition == null) {
            sLogger.e("convertMediaTimeToSrcTime called before setParams or after destroyResources(true)");
            return new SrcPosition(0, 0);
        } else {
            return new SrcPosition(srcPosition.clipIndex, (long) srcPosition.clipSrcTimeMs);
        }
    }

    /**
     * Returns 0 when no mapper exists or the mapping gives nothing, which is the same value as the
     * project's start.
     */
    public long convertSrcTimeToMediaTime(SrcPosition srcPosition) {
        if (mPreviewer2 == null) {
            sLogger.e("convertSrcTimeToMediaTime called before setParams or after destroyResources(true)");
            return 0;
        }
        Previewer2.MediaPosition mediaPosition = mPreviewer2.mapSrcTimeToMediaTime(srcPosition.mIndex, srcPosition.mPosition);
        if (mediaPosition == null) {
            sLogger.e("convertSrcTimeToMediaTime called before setParams or after destroyResources(true)");
            return 0;
        } else {
            return (long) (mediaPosition.mediaTimeMs);
        }
    }

    @NonNull
    public List<IVideoParams> getVideoParamsPlaying() {
        List<IVideoParams> videoParamsList = new ArrayList<>();
        synchronized (this) {
            if (mClipIndexList != null) {
                for (int index : mClipIndexList) {
                    videoParamsList.add(mProjectParams.getVideoParamsList().get(index));
                }
            }
            return videoParamsList;
        }
    }

    public IProjectParams getProjectParams() {
        return mProjectParams;
    }

    public Pair<Integer, Integer> getGraphSize() {
        return new Pair<>(mGraphicView.getWidth(), mGraphicView.getHeight());
    }

    public IPlayVideoParams getPlayVideoParams() {
        return mPlayVideoParams;
    }

    /**
     * Keeps the params, so play() or a lifecycle resume can start again.
     */
    @Override
    public void destroyResources() {
        destroyResources(false);
    }

    /**
     * @param releaseParams mProjectParams and mPlayVideoParams will be set to null if true
     */
    @Override
    public void destroyResources(boolean releaseParams) {
        // Tears down in dependency order. It invalidates the renderer's play id so in-flight
        // callbacks are ignored, and cancels the background stabilizer loads; a cancelled load
        // still counts down a waiting latch when it returns. It then terminates the renderer under
        // the monitor, drops work references, views, gestures, stabilizers and delegates, and
        // finally resets the flags.
        sLogger.d("destroyResources, thread name: " + Thread.currentThread().getName() + ", thread id: " + Thread.currentThread().getId());
        // Only logs a trace; the teardown still goes on, on that thread.
        if (mRenderThreadId >= 0 && Thread.currentThread().getId() == mRenderThreadId) {
            sLogger.t(new RuntimeException("destroyResources() called from RenderThread"));
        }
        mRenderPlayId = -1;

        stopLoadMoreInfo(true);
        synchronized (this) {
            if (mRender != null) {
                mRender.terminate();
                mRender = null;
            }
        }
        // Each releasable is removed from the clip at the same index where createRenderer added
        // it.
        if (mProjectParams != null && mProjectParams.getVideoParamsList() != null) {
            for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
                if (mWorkPlayerReleasableImplList != null && mWorkPlayerReleasableImplList.get(i) != null) {
                    mProjectParams.getVideoParamsList().get(i).removeReference(mWorkPlayerReleasableImplList.get(i));
                }
            }
            mWorkPlayerReleasableImplList = null;
        }

        if (mGraphicView != null) {
            removeView(mGraphicView);
            mGraphicView.destroy();
            mGraphicView = null;
        }
        if (mFloatTextView != null) {
            removeView(mFloatTextView);
            mFloatTextView = null;
        }
        if (mDebugView != null) {
            for (int i = 0; i < mDebugView.length; i++) {
                if (mDebugView[i] != null) {
                    removeView(mDebugView[i]);
                    mDebugView[i] = null;
                }
            }
        }

        if (mGestureController != null) {
            mGestureController.destroy();
            mGestureController = null;
        }

        // Stops stabilizer work still running for each clip, including work started by play()'s
        // loader thread.
        if (mProjectParams != null) {
            for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
                videoParams.cancelStabilizer();
            }
        }

        if (mWatermarkDelegate != null) {
            mWatermarkDelegate = null;
        }
        // Proxy delegates cancel their pending proxy file work before they are reset.
        if (mProxyDelegateList != null) {
            for (ProxyDelegate proxyDelegate : mProxyDelegateList) {
                if (proxyDelegate != null) {
                    proxyDelegate.cancelProxyFile();
                    proxyDelegate.reset();
                }
            }
            mProxyDelegateList.clear();
            mProxyDelegateList = null;
        }
        if (mRenderOptionDelegateList != null) {
            mRenderOptionDelegateList.clear();
            mRenderOptionDelegateList = null;
        }
        if (mCameraDelegateList != null) {
            for (CameraDelegate cameraDelegate : mCameraDelegateList) {
                if (cameraDelegate != null) {
                    cameraDelegate.reset();
                }
            }
            mCameraDelegateList.clear();
            mCameraDelegateList = null;
        }
        if (mFreeCaptureDelegateList != null) {
            for (FreeCaptureDelegate freeCaptureDelegate : mFreeCaptureDelegateList) {
                if (freeCaptureDelegate != null) {
                    freeCaptureDelegate.reset();
                }
            }
            mFreeCaptureDelegateList.clear();
            mFreeCaptureDelegateList = null;
        }
        if (mFloatTextDelegateList != null) {
            for (FloatTextDelegate floatTextDelegate : mFloatTextDelegateList) {
                if (floatTextDelegate != null) {
                    floatTextDelegate.reset();
                }
            }
            mFloatTextDelegateList.clear();
            mFloatTextDelegateList = null;
        }
        if (mExtraViewDelegateList != null) {
            mExtraViewDelegateList.clear();
            mExtraViewDelegateList = null;
        }
        if (mCutSceneDelegateList != null) {
            mCutSceneDelegateList.clear();
            mCutSceneDelegateList = null;
        }

        // resetParams sets mPlayId to -1, which cancels the loader thread and every later callback
        // of this session.
        resetParams();

        if (releaseParams) {
            destroyParams();
        }
    }

    /**
     * Previewer2 is freed explicitly; the time conversions then return their zero results.
     */
    private void destroyParams() {
        mProjectParams = null;
        mPlayVideoParams = null;
        if (mPreviewer2 != null) {
            mPreviewer2.free();
            mPreviewer2 = null;
        }
    }

    /**
     * Returns every session flag and per-session container to the not-started state. Synchronized
     * because render callbacks read these lists under the same monitor. The load latch and the
     * delegates are not touched here.
     */
    private synchronized void resetParams() {
        mPlayId = -1;
        mRenderPlayId = -1;
        mIsLoading = false;
        mIsPrepared = false;
        if (mSettingRunnableNeedUpdateModels != null) {
            mSettingRunnableNeedUpdateModels.clear();
            mSettingRunnableNeedUpdateModels = null;
        }
        mIsBlocked = false;
        mIsResourcesAvailable = false;
        mIsPlayComplete = false;
        mIsPausedByLoadMoreInfo = false;
        mFps = "NA";
        mSeekId = -1;
        mResumeOnSeekId = -1;
        mRenderThreadId = -1;
        if (mClipIndexList != null) {
            mClipIndexList.clear();
            mClipIndexList = null;
        }
        mClipIndexLoadMoreInfo = -1;
        mClipIndexWaitForLoadMoreInfo = -1;
        mLoadMoreInfoQueue = null;
        if (mFrameSrcTimestampList != null) {
            mFrameSrcTimestampList.clear();
            mFrameSrcTimestampList = null;
        }
    }

    /**
     * Updates overlays only when each on-screen clip has a timestamp. With one clip the overlay
     * gets its source timestamp; during a cut scene each overlay gets -1 and a different flag set.
     * Callers hold this view's monitor.
     */
    private void updateExtraView() {
        if (mClipIndexList == null || mFrameSrcTimestampList == null || mClipIndexList.size() != mFrameSrcTimestampList.size()) {
            return;
        }
        for (int i = 0; i < mClipIndexList.size(); i++) {
            int clipIndex = mClipIndexList.get(i);
            long curFrameSrcTimestamp = mFrameSrcTimestampList.get(i);

            ExtraViewDelegate extraViewDelegate = mExtraViewDelegateList.get(clipIndex);
            if (extraViewDelegate != null) {
                if (mFrameSrcTimestampList.size() == 1) {
                    extraViewDelegate.updateExtraView(curFrameSrcTimestamp, isPlaying(), false, true, false, false);
                } else {
                    extraViewDelegate.updateExtraView(-1, isPlaying(), false, false, false, false);
                }
            }
        }
    }

    /**
     * Stores the offset on the clip's params. If the clip is on screen, a setting runnable updates
     * the renderer before the next frame, reading the offset back through the left model type of
     * the render option delegate. Nothing happens before a renderer exists.
     */
    public void setOffset(int index, String offset) {
        if (mRender == null) {
            return;
        }
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams != null) {
            videoParams.setOffsetForPlay(offset);
        }
        if (mClipIndexList.contains(index)) {
            mSettingRunnableNeedUpdateModels.offer(() -> {
                if (mRender != null) {
                    mRender.onUpdateOffset(mRenderOptionDelegateList.get(index).getRenderModelType(0).getOffset());
                }
            });
        } else {
            sLogger.d("setOffset, but not current playing clip, so do not update Render");
        }
    }

    public String getOffset(int index) {
        if (mProjectParams.getVideoParamsList().get(index) != null) {
            return mProjectParams.getVideoParamsList().get(index).getOffsetForPlay();
        }
        return null;
    }

    /**
     * Ignored when there is no renderer or the clip has no stabilizer. The type is stored in every
     * other case, and the stabilizer is updated at once only for a clip on screen.
     */
    public void setStabType(int index, int stabType) {
        if (mRender == null) {
            return;
        }
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams.getStabilizer() == null) {
            return;
        }
        videoParams.setStabType(stabType);
        if (mClipIndexList.contains(index)) {
            videoParams.updateStabilizer(stabType);
        } else {
            sLogger.d("setStabType, but not current playing clip, so do not update Render");
        }
    }

    public int getStabType(int index) {
        return mProjectParams.getVideoParamsList().get(index).getStabType();
    }

    /**
     * A stab type of -1 means stabilization is off.
     */
    public boolean isStabEnabled(int index) {
        return mProjectParams.getVideoParamsList().get(index).getStabType() != -1;
    }

    /**
     * Unlike offset and fit mode, logo and filter changes reach the renderer at once instead of
     * waiting in the setting queue for the next frame.
     */
    public void setLogoEnabled(int index, boolean isEnabled) {
        if (mRender == null) {
            return;
        }
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams != null) {
            videoParams.setLogoEnabled(isEnabled);
        }
        if (mClipIndexList.contains(index)) {
            mRender.updateLogo(mRenderOptionDelegateList.get(index).getLogoInfo(isEnabled));
        } else {
            sLogger.d("setLogoEnabled, but not current playing clip, so do not update Render");
        }
    }

    public boolean isLogoEnabled(int index) {
        if (mRenderOptionDelegateList.get(index) != null) {
            return mRenderOptionDelegateList.get(index).isLogoEnabled();
        }
        return false;
    }

    /**
     * A filter change rebuilds the clip's whole filter list, watermark included, at the current
     * GraphicView size.
     */
    public void setLutFilter(int index, LutFilter lutFilter) {
        if (mRender == null) {
            return;
        }
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams != null) {
            videoParams.setLutFilter(lutFilter);
        }
        if (mClipIndexList.contains(index)) {
            mRender.onFilterChanged(getClipFilterInfos(index));
        } else {
            sLogger.d("setLutFilter, but not current playing clip, so do not update Render");
        }
    }

    public LutFilter getLutFilter(int index) {
        if (mRenderOptionDelegateList.get(index) != null) {
            return mRenderOptionDelegateList.get(index).getLutFilter();
        }
        return LutFilterOriginal.getInstance();
    }

    public void setStyleFilter(int index, StyleFilter styleFilter) {
        if (mRender == null) {
            return;
        }
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams != null) {
            videoParams.setStyleFilter(styleFilter);
        }
        if (mClipIndexList.contains(index)) {
            mRender.onFilterChanged(getClipFilterInfos(index));
        } else {
            sLogger.d("setStyleFilter, but not current playing clip, so do not update Render");
        }
    }

    public StyleFilter getStyleFilter(int index) {
        if (mRenderOptionDelegateList.get(index) != null) {
            return mRenderOptionDelegateList.get(index).getStyleFilter();
        }
        return StyleFilterOriginal.getInstance();
    }

    public void setStyleFilterIntensity(int index, float intensity) {
        if (mRender == null) {
            return;
        }
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams != null) {
            videoParams.setStyleFilterIntensity(intensity);
        }
        if (mClipIndexList.contains(index)) {
            mRender.updateLutStyleFilterIntensity(intensity);
        } else {
            sLogger.d("setStyleFilterIntensity, but not current playing clip, so do not update Render");
        }
    }

    public float getStyleFilterIntensity(int index) {
        if (mRenderOptionDelegateList.get(index) != null) {
            return mRenderOptionDelegateList.get(index).getStyleFilterIntensity();
        }
        return 1;
    }

    public void setBeautyFilterLevel(int index, int level) {
        if (mRender == null) {
            return;
        }
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams != null) {
            videoParams.setBeautyFilterLevel(level);
        }
        if (mClipIndexList.contains(index)) {
            mRender.onFilterChanged(getClipFilterInfos(index));
        } else {
            sLogger.d("setBeautyFilterLevel, but not current playing clip, so do not update Render");
        }
    }

    public int getBeautyFilterLevel(int index) {
        if (mRenderOptionDelegateList.get(index) != null) {
            return mRenderOptionDelegateList.get(index).getBeautyFilterLevel();
        }
        return 0;
    }

    /**
     * Changing the fit mode also changes the camera aspect and the extra-view sizes, which are
     * updated at once; the renderer's content mode follows before the next frame through the
     * setting queue.
     */
    public void setFitMode(int index, int fitMode) {
        if (mRender == null) {
            return;
        }
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams != null) {
            videoParams.setFitMode(fitMode);
            mCameraDelegateList.get(index).updateCameraAspectIfNeeded();
            calculateDelegateViewSize();
        }
        if (mClipIndexList.contains(index)) {
            mSettingRunnableNeedUpdateModels.offer(() -> {
                if (mRender != null) {
                    mRender.onContentModeChanged(mRenderOptionDelegateList.get(index).getFitMode());
                }
            });
        } else {
            sLogger.d("setFitMode, but not current playing clip, so do not update Render");
        }
    }

    public int getFitMode(int index) {
        return mProjectParams.getVideoParamsList().get(index).getFitMode();
    }

    /**
     * Only stored on the clip's params; no renderer call is made here.
     */
    public void setMotionBlur(int index, boolean isEnabled) {
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams != null) {
            videoParams.setMotionBlur(isEnabled);
        }
    }

    public boolean isMotionBlur(int index) {
        return mProjectParams.getVideoParamsList().get(index).isMotionBlur();
    }

    /**
     * Adapts GestureController events to IGestureListener. onDown and onSingleTapUp return the
     * listener's answer, or false without a listener; onScroll always returns false.
     */
    private GestureController.OnGestureChangeListener getOnGestureChangeListener() {
        return new GestureController.OnGestureChangeListener() {

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                if (mGestureListener != null) {
                    return mGestureListener.onDown(motionEvent);
                }
                return false;
            }

            @Override
            public void onActionUp() {
                if (mGestureListener != null) {
                    mGestureListener.onUp();
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (mGestureListener != null) {
                    return mGestureListener.onTap(event);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (mGestureListener != null) {
                    mGestureListener.onLongPress(event);
                }
            }

            @Override
            public void onShowPress(MotionEvent event) {

            }

            @Override
            public void onZoom() {
                if (mGestureListener != null) {
                    mGestureListener.onZoom();
                }
            }

            @Override
            public void onZoomAnimation() {
                if (mGestureListener != null) {
                    mGestureListener.onZoomAnimation();
                }
            }

            @Override
            public void onZoomAnimationEnd() {
                if (mGestureListener != null) {
                    mGestureListener.onZoomAnimationEnd();
                }
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
                if (mGestureListener != null) {
                    mGestureListener.onScroll();
                }
                return false;
            }

            @Override
            public void onFlingAnimation() {
                if (mGestureListener != null) {
                    mGestureListener.onFlingAnimation();
                }
            }

            @Override
            public void onFlingAnimationEnd() {
                if (mGestureListener != null) {
                    mGestureListener.onFlingAnimationEnd();
                }
            }

        };
    }

    /**
     * The camera, free-capture and proxy checks return false when the delegate lists do not exist,
     * as outside a session.
     */
    private boolean applyCamera(int index) {
        return mCameraDelegateList != null && mCameraDelegateList.get(index) != null && mCameraDelegateList.get(index).supportCamera();
    }

    private boolean applyFreeCapture(int index) {
        return mFreeCaptureDelegateList != null && mFreeCaptureDelegateList.get(index) != null && mFreeCaptureDelegateList.get(index).supportFreeCapture();
    }

    /**
     * Proxies apply only when the play params ask for them and the clip's proxy delegate supports
     * one.
     */
    private boolean applyProxy(int index) {
        return mPlayVideoParams != null && mPlayVideoParams.isApplyProxy() && mProxyDelegateList != null && mProxyDelegateList.get(index) != null
                && mProxyDelegateList.get(index).supportProxy();
    }

    @Override
    public void setBasePlayerViewListener(IBasePlayerViewListener listener) {
        mBasePlayerViewListener = listener;
    }

    public void setProjectPlayerViewListener(IProjectPlayerViewListener listener) {
        mProjectPlayerViewListener = listener;
    }

    @Override
    public void setGestureListener(IGestureListener listener) {
        mGestureListener = listener;
    }

    /**
     * Queues up to size clips, starting at startLoadIndex, whose stabilizer is not loaded, and
     * stops at the end of the list. If the first of them is the clip already loading, that load
     * keeps running and only the rest are queued; otherwise the running load is cancelled.
     * Example: with four clips, startLoadIndex 3 and size 2, only clip 3 is considered. A new load
     * starts only when none is running.
     */
    private void resetLoadMoreInfoQueue(int startLoadIndex, int size) {
        List<IVideoParams> videoParamsTempList = new ArrayList<>();
        for (int queueIndex = startLoadIndex; queueIndex < startLoadIndex + size; queueIndex++) {
            List<IVideoParams> videoParamsList = mProjectParams.getVideoParamsList();
            if (queueIndex >= videoParamsList.size()) {
                sLogger.d("reach mProjectParams.getVideoParamsList() size limit, break");
                break;
            }
            IVideoParams videoParams = videoParamsList.get(queueIndex);
            if (!isMoreInfoLoaded(videoParams)) {
                videoParamsTempList.add(videoParams);
            } else {
                sLogger.d("clipIndex: " + mProjectParams.getVideoParamsList().indexOf(videoParams) + " is skipped (already loaded)");
            }
        }
        IVideoParams videoParamsCurrent = getVideoParamsLoadMoreInfo();
        boolean currentLoading = false;
        if (videoParamsTempList.size() > 0) {
            if (videoParamsTempList.get(0) == videoParamsCurrent) {
                IVideoParams videoParams = videoParamsTempList.get(0);
                videoParamsTempList.remove(videoParams);
                sLogger.d("clipIndex: " + mProjectParams.getVideoParamsList().indexOf(videoParams)
                        + " is to be loaded but already loading, skipped");
                currentLoading = true;
            }
        }
        stopLoadMoreInfo(!currentLoading);
        for (int queueIndex = 0; queueIndex < videoParamsTempList.size(); queueIndex++) {
            IVideoParams videoParams = videoParamsTempList.get(queueIndex);
            mLoadMoreInfoQueue.offer(videoParams);
            sLogger.d("clipIndex: " + mProjectParams.getVideoParamsList().indexOf(videoParams) + " is offered to queue");
        }
        if (getVideoParamsLoadMoreInfo() == null) {
            loadNextVideoParamsMoreInfo();
        }
    }

    /**
     * Takes the next queued clip and loads its stabilizer on an io thread. mClipIndexLoadMoreInfo
     * marks it as running, and the generation captured here detects a later cancel. An empty queue
     * marks nothing as running.
     */
    private void loadNextVideoParamsMoreInfo() {
        IVideoParams videoParams = mLoadMoreInfoQueue.poll();
        if (videoParams == null) {
            mClipIndexLoadMoreInfo = -1;
            return;
        }
        mClipIndexLoadMoreInfo = mProjectParams.getVideoParamsList().indexOf(videoParams);
        sLogger.d("clipIndex: " + mProjectParams.getVideoParamsList().indexOf(videoParams) + " is polled from queue and executing");
        final int generation = mLoadMoreInfoGeneration;
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                int clipIndex = mProjectParams.getVideoParamsList().indexOf(videoParams);
                LoadExtraUtils.loadStabilizer(videoParams, new ILoadStabilizerListener() {
                    @Override
                    public void onStabilizerLoadProgress(long loadedSize, long totalSize) {
                        sLogger.d("clipIndex: " + clipIndex + " onStabilizerLoadProgress: " + loadedSize + " / " + totalSize);
                        if (mProjectPlayerViewListener != null) {
                            mProjectPlayerViewListener.onCalculateAntiShakeDataProgress(clipIndex, loadedSize * 1.0f / totalSize);
                        }
                    }
                }, getClass().getSimpleName() + mId, -10000, -10001);
                videoParams.updateStabilizerByFrameTimestampInMsForPreview(BMGPreviewerSource.create(getSource()), mClipIndexLoadMoreInfo);
                // False once destroyResources, a new play or a cancel of this load has run. Then
                // the result is reported as a cancel, and onNext does not start the next clip.
                boolean isCurrentThreadExecuting = isPlayIdMatched() && generation == mLoadMoreInfoGeneration;
                if (isCurrentThreadExecuting) {
                    sLogger.d("clipIndex: " + clipIndex + " load finish");
                    // If a thread waits for exactly this clip and its data is now loaded, the wait
                    // record ends; playback resumes only if getClipRenderInfo paused it.
                    if (mClipIndexLoadMoreInfo == mClipIndexWaitForLoadMoreInfo && isMoreInfoLoaded(videoParams)) {
                        mClipIndexWaitForLoadMoreInfo = -1;
                        if (mIsPausedByLoadMoreInfo) {
                            mIsPausedByLoadMoreInfo = false;
                            resume();
                        }
                    }
                }
                // The latch is released whether the load finished or was cancelled, so a waiting
                // render thread is not left blocked by a dropped load.
                if (mWaitForLoadMoreInfoLatch != null) {
                    sLogger.d("current clip info load " + (isCurrentThreadExecuting ? "finish" : "cancel") + ", continue render");
                    mWaitForLoadMoreInfoLatch.countDown();
                    mWaitForLoadMoreInfoLatch = null;
                }
                setBlocked(false);
                // onNext chains the next queued clip only for a load that is still current.
                emitter.onNext(isCurrentThreadExecuting);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean isCurrentThreadExecuting) {
                        if (isCurrentThreadExecuting) {
                            loadNextVideoParamsMoreInfo();
                        }
                    }

                    // On failure the waiting thread is released and unblocked, and the queue moves
                    // on only if this load is still current.
                    @Override
                    public void onError(Throwable e) {
                        sLogger.e("load more info failed: " + e);
                        if (mWaitForLoadMoreInfoLatch != null) {
                            mWaitForLoadMoreInfoLatch.countDown();
                            mWaitForLoadMoreInfoLatch = null;
                        }
                        setBlocked(false);
                        if (isPlayIdMatched() && generation == mLoadMoreInfoGeneration) {
                            loadNextVideoParamsMoreInfo();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Always empties the queue. With stopCurrent, it also cancels the running load and marks
     * nothing as loading, which makes that load report a cancel that onNext will not chain from.
     */
    private void stopLoadMoreInfo(boolean stopCurrent) {
        if (mLoadMoreInfoQueue != null) {
            mLoadMoreInfoQueue.clear();
        }
        sLogger.d("queue is cleared");
        if (stopCurrent) {
            IVideoParams videoParams = getVideoParamsLoadMoreInfo();
            if (videoParams != null) {
                sLogger.d("clipIndex: " + mProjectParams.getVideoParamsList().indexOf(videoParams) + " stop executing");
                videoParams.cancelStabilizer();
                mLoadMoreInfoGeneration++;
                mClipIndexLoadMoreInfo = -1;
            }
        }
    }

    /**
     * Null when nothing is loading or the index is out of range.
     */
    private IVideoParams getVideoParamsLoadMoreInfo() {
        if (mClipIndexLoadMoreInfo < 0 || mClipIndexLoadMoreInfo > mProjectParams.getVideoParamsList().size() - 1) {
            return null;
        }
        return mProjectParams.getVideoParamsList().get(mClipIndexLoadMoreInfo);
    }

    /**
     * A clip without a gyro list needs no stabilizer and counts as loaded.
     */
    private boolean isMoreInfoLoaded(IVideoParams videoParams) {
        return (!videoParams.hasGyroList() || videoParams.isStabilizerLoaded());
    }

    /**
     * With free capture, the transform comes from the track at the clip's current timestamp, found
     * at the clip's position in mClipIndexList; without it, the free-capture delegate's normal
     * transform is used. Null when the clip has no camera support.
     */
    public Transform getViewAngle(int clipIndex) {
        if (applyCamera(clipIndex)) {
            if (applyFreeCapture(clipIndex)) {
                return mFreeCaptureDelegateList.get(clipIndex).getTransform(mFrameSrcTimestampList.get(mClipIndexList.indexOf(clipIndex)), true);
            } else {
                return mFreeCaptureDelegateList.get(clipIndex).getTransformNormal();
            }
        } else {
            return null;
        }
    }

    /**
     * Sets the camera of an on-screen clip to the angle getViewAngle gives for the current frame.
     * Skipped when free capture is not set up, when the clip and timestamp lists differ in size,
     * or when the clip is not on screen.
     */
    private void resetViewAngle(int clipIndex) {
        if (!applyCamera(clipIndex) || mFreeCaptureDelegateList.get(clipIndex) == null) {
            sLogger.w("resetViewAngle, but free capture is not supported");
            return;
        }

        int clipSize = mClipIndexList.size();
        int timestampSize = mFrameSrcTimestampList.size();
        if (clipSize != timestampSize) {
            sLogger.w("resetViewAngle, but clip list size is " + clipSize + ", frameSrcTimestamp list size is " + timestampSize + "(not equals)");
            return;
        }

        int i = mClipIndexList.indexOf(clipIndex);
        if (i == -1) {
            return;
        }
        Transform transform = getViewAngle(clipIndex);
        if (transform != null) {
            CameraDelegate cameraDelegate = mCameraDelegateList.get(clipIndex);
            if (cameraDelegate != null) {
                cameraDelegate.setFovDistance(transform.getFov(), transform.getDistance());
                cameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
            }
        }
    }

    /**
     * Synchronized with the render callbacks. It stores the constraint, refits the stabilizer and
     * the camera scale, passes the constraint to free capture, then resets the view angle so the
     * camera shows it at once.
     */
    public synchronized void setConstraint(int index, Constraint constraint) {
        sLogger.fi("[setConstraint] constraint = " + constraint.toString());
        if (!applyCamera(index)) {
            sLogger.w("setConstraint, but camera is not supported");
            return;
        }
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams != null) {
            videoParams.setConstraint(constraint);
            videoParams.updateStabilizerByFovAndDistanceIfNeeded();
            mCameraDelegateList.get(index).updateScale();
        }
        mFreeCaptureDelegateList.get(index).setConstraint(constraint);
        resetViewAngle(index);
    }

    /**
     * Only the clip params and the camera aspect change; free capture is not updated here.
     */
    public void setConstraintRatio(int index, int[] ratios) {
        if (!applyCamera(index)) {
            sLogger.w("setConstraintRatio, but camera is not supported");
            return;
        }
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams != null) {
            videoParams.setConstraintRatio(ratios);
            mCameraDelegateList.get(index).updateCameraAspectIfNeeded();
        }
    }

    /**
     * Records are always stored on the params, and they go to free capture only for camera-capable
     * clips, whose free-capture delegate exists.
     */
    public void setRecordList(int index, List<Record> recordList) {
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
        if (videoParams != null) {
            videoParams.setRecordList(recordList);
        }
        if (applyCamera(index)) {
            mFreeCaptureDelegateList.get(index).setRecordList(recordList);
        }
    }

    /**
     * Applies the ratio to the project and to every clip, refitting camera aspect, stabilizer and
     * free capture, then resizes the GraphicView and overlays. Expects the delegate lists of a
     * session to exist.
     */
    public void setScreenRatio(int[] screenRatio) {
        mProjectParams.setScreenRatio(screenRatio);
        for (int index = 0; index < mProjectParams.getVideoParamsList().size(); index++) {
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(index);
            if (videoParams != null) {
                videoParams.setScreenRatio(screenRatio);
                mCameraDelegateList.get(index).updateCameraAspectIfNeeded();
                videoParams.updateStabilizerByFovAndDistanceIfNeeded();
            }
            FreeCaptureDelegate freeCaptureDelegate = mFreeCaptureDelegateList.get(index);
            if (freeCaptureDelegate != null) {
                freeCaptureDelegate.setScreenRatio(screenRatio);
            }
        }
        calculateViewsSize();
    }

}
