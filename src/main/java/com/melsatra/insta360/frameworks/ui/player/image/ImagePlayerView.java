/*
 * Shows one photo and keeps its viewing and export settings. setParams copies the params' settings
 * into fields once; setters change those copies later, and only screen ratio, view mode and stab
 * type are written back to the params. play() builds a camera delegate, decodes the picture on a
 * worker thread and posts the result to the UI thread, where a load id drops results from a
 * superseded play or a destroy. Touch events pass to the gesture listener and to the gesture
 * controller, whose rotation, fov and distance are pushed into the camera delegate after every
 * event. Stickers sit in a list, and one current sticker receives each edit call.
 */
package com.melsatra.insta360.frameworks.ui.player.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melsatra.arvbmg.render.camera.GestureController;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.ui.player.delegate.CameraDelegate;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IStickerListener;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows one photo. The picture is decoded from the params' play url and shown whole; for panoramic
 * photos the view angle (camera transform) follows drags and pinches through the gesture controller and
 * is what exports read. Filters, offset and stabilization are kept as settings for the exporter.
 * Stickers are kept as rectangles in view pixels.
 */
public class ImagePlayerView extends FrameLayout implements LifecycleObserver {

    /**
     * Passed to onFail when the file is missing or cannot be decoded.
     */
    public static final int ERROR_DECODE = -1;
    /** The face detector has no valid license in this build, so detection never finds faces. */
    public static final int FACE_DETECT_UNAVAILABLE = -1;

    /**
     * Example: a 1080 x 1920 view gets stickers 270 px square.
     */
    private static final float STICKER_SIZE_RATIO = 0.25f;

    /**
     * FIT_CENTER shows the whole bitmap, letterboxed inside the view.
     */
    private final ImageView mImageView;
    /**
     * Built once and kept across plays, so its rotation, fov and distance carry over until
     * resetViewAngle sets them.
     */
    private final GestureController mGestureController;
    private Lifecycle mLifecycle;
    private IImageParams mImageParams;
    private IPlayImageParams mPlayImageParams;
    /**
     * Rebuilt on every play and set to null by destroyResources; while null, getCameraTransform
     * returns null and touches leave the view angle alone.
     */
    private CameraDelegate mCameraDelegate;
    private IBasePlayerViewListener mBasePlayerViewListener;
    private IGestureListener mGestureListener;
    private IStickerListener mStickerListener;
    private boolean mLoading;
    /**
     * Load token: play and destroyResources both raise it, and a posted decode result applies only
     * if the token is unchanged. Example: play takes id 1, a second play takes id 2, and the first
     * thread's result sees 1 != 2 and is dropped.
     */
    private int mLoadId;

    /**
     * Copied from the params in setParams, then changed only by this view's setters.
     */
    private ViewMode mViewMode;
    private AntiShakeMode mAntiShakeMode;
    private StyleFilter mStyleFilter;
    private float mStyleFilterIntensity = 1f;
    private int mBeautyFilterLevel;
    private boolean mLogoEnabled;
    private boolean mHeadTrackerEnabled;
    private String mOffset;
    /**
     * Stays -1 until setParams copies the params' value.
     */
    private float mBlendAngleRad = -1f;
    private boolean mColorAdjustEnabled;
    private Constraint mConstraint;
    private int[] mScreenRatio;
    private int mStabType;

    /**
     * Center and size are in view pixels; a null id is stored as 0.
     */
    private static class Sticker {
        int id;
        float centerX, centerY;
        int width, height;
        float rotation, angle;
        boolean mirrored;
    }

    private final List<Sticker> mStickers = new ArrayList<>();
    /**
     * The target of every edit call; null after removeSticker, and the edits then do nothing.
     */
    private Sticker mCurrentSticker;

    public ImagePlayerView(Context context) {
        this(context, null);
    }

    public ImagePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGestureController = new GestureController(context);
    }

    /**
     * Moves the observer registration, so the view watches at most one lifecycle; passing null
     * only detaches.
     */
    public void setLifecycle(Lifecycle lifecycle) {
        if (mLifecycle != null) {
            mLifecycle.removeObserver(this);
        }
        mLifecycle = lifecycle;
        if (mLifecycle != null) {
            mLifecycle.addObserver(this);
        }
    }

    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    /**
     * Releases picture, camera and params and detaches; play then returns at once until setParams
     * is called again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onLifecycleDestroy() {
        destroyResources(true);
        setLifecycle(null);
    }

    /**
     * imageParams must not be null since it is read at once; a null playImageParams lets every
     * touch through. Nothing loads until play is called.
     */
    public void setParams(IImageParams imageParams, IPlayImageParams playImageParams) {
        mImageParams = imageParams;
        mPlayImageParams = playImageParams;
        mViewMode = imageParams.getViewMode();
        mAntiShakeMode = imageParams.getAntiShakeMode();
        mStyleFilter = imageParams.getStyleFilter();
        mBeautyFilterLevel = imageParams.getBeautyFilterLevel();
        mLogoEnabled = imageParams.isLogoEnabled();
        mOffset = imageParams.getOffsetForPlay();
        mBlendAngleRad = imageParams.getBlendAngleRad();
        mColorAdjustEnabled = imageParams.isColorAdjustEnabled();
        mConstraint = imageParams.getConstraint();
        mScreenRatio = imageParams.getScreenRatio();
        mStabType = imageParams.getStabType();
    }

    public IImageParams getImageParams() {
        return mImageParams;
    }

    public IPlayImageParams getPlayImageParams() {
        return mPlayImageParams;
    }

    /** Decodes the picture off the main thread; the listener hears onLoadingFinish or onFail. */
    public void play() {
        if (mImageParams == null) {
            return;
        }
        // The new id is taken before the thread starts, so the posted check compares against this
        // play.
        final int loadId = ++mLoadId;
        final String url = mImageParams.getUrlsForPlay();
        setLoading(true);
        // Gets a controller and the constraint only when the delegate reports camera support;
        // otherwise touches are consumed but move no view.
        mCameraDelegate = new CameraDelegate();
        mCameraDelegate.setCameraParams(mImageParams);
        if (mCameraDelegate.supportCamera()) {
            mCameraDelegate.setCameraController(new BaseCameraController());
            // Sets the fov and distance bounds and resets the view to the constraint's default on
            // every play.
            applyConstraint();
        }
        new Thread(() -> {
            // Runs on the worker thread; a null url or a missing file gives a null bitmap and so
            // onFail.
            final Bitmap bitmap = url != null && new File(url).exists() ? decode(url) : null;
            // post runs the rest on the UI thread, where the ImageView may be touched.
            post(() -> {
                if (loadId != mLoadId) {
                    return;
                }
                // Cleared before either callback, so listeners already see isLoading false.
                setLoading(false);
                if (bitmap == null) {
                    if (mBasePlayerViewListener != null) {
                        mBasePlayerViewListener.onFail(ERROR_DECODE, "cannot decode " + url, "play");
                    }
                    return;
                }
                mImageView.setImageBitmap(bitmap);
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onLoadingFinish();
                }
            });
        }, "ImagePlayerLoad").start();
    }

    /** Decodes at most about 2048 px on the longer side. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the longer side fits. Example: 6000 x 3000 checks 6000, then
        // 3000, then 1500, so sample is 4 and the bitmap is about 1500 x 750. If the bounds read
        // fails the size is -1, the loop is skipped, and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void setLoading(boolean loading) {
        // The listener hears only real changes, so a repeated value sends nothing.
        if (mLoading != loading) {
            mLoading = loading;
            if (mBasePlayerViewListener != null) {
                mBasePlayerViewListener.onLoadingStatusChanged();
            }
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void destroyResources() {
        destroyResources(false);
    }

    /** Drops the picture and camera; with autoDestroyParams the params are forgotten too. */
    public void destroyResources(boolean autoDestroyParams) {
        // Raising the id drops any decode still running; the loading flag is cleared here without
        // a listener call.
        mLoadId++;
        mLoading = false;
        mImageView.setImageDrawable(null);
        if (mCameraDelegate != null) {
            // The next play builds a fresh delegate.
            mCameraDelegate.reset();
            mCameraDelegate = null;
        }
        if (autoDestroyParams) {
            mImageParams = null;
            mPlayImageParams = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        IPlayImageParams play = mPlayImageParams;
        // Returning false leaves the event unconsumed, and the gesture listener hears nothing.
        if (play != null && !play.isGestureEnabled()) {
            return false;
        }
        // Only down, up and move reach the listener; other actions, such as a second finger, still
        // go to the gesture controller below.
        if (mGestureListener != null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mGestureListener.onDown(event);
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                mGestureListener.onUp();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                mGestureListener.onScroll();
            }
        }
        if (mCameraDelegate != null && mCameraDelegate.supportCamera()) {
            if (play != null) {
                // Axis flags are reread on every event, so toggling them mid-gesture takes effect
                // at once.
                mGestureController.setHorizontalEnabled(play.isGestureHorizontalEnabled());
                mGestureController.setVerticalEnabled(play.isGestureVerticalEnabled());
                mGestureController.setZoomEnabled(play.isGestureZoomEnabled());
            }
            mGestureController.onUpdate(event);
            // After each event the controller's state is copied over: fov and distance, then
            // rotate[0] as horizontal and rotate[1] as vertical.
            mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
            mCameraDelegate.setHorizontalVertical(mGestureController.getRotate()[0], mGestureController.getRotate()[1], false);
        }
        // Android sends the rest of a gesture only to a view that consumed its ACTION_DOWN, so
        // this must stay true.
        return true;
    }

    /**
     * The image view's size in pixels, 0 x 0 before layout.
     */
    public Pair<Integer, Integer> getGraphSize() {
        return new Pair<>(mImageView.getWidth(), mImageView.getHeight());
    }

    public Transform getCameraTransform() {
        return mCameraDelegate != null ? mCameraDelegate.getTransform() : null;
    }

    /** Back to the constraint's default view. */
    public void resetViewAngle() {
        // Needs both a camera delegate and a constraint. Controller and delegate get the same
        // values, yaw and roll 0, so the next drag starts from the default view and does not jump
        // back.
        if (mCameraDelegate != null && mConstraint != null) {
            mGestureController.setRotate(new float[]{0, mConstraint.getDefaultPitch()});
            mGestureController.setFov(mConstraint.getDefaultFov());
            mGestureController.setDistance(mConstraint.getDefaultDistance());
            mCameraDelegate.setTransform(new Transform(0, mConstraint.getDefaultPitch(), 0,
                    mConstraint.getDefaultDistance(), mConstraint.getDefaultFov()));
        }
    }

    public void setConstraint(Constraint constraint) {
        mConstraint = constraint;
        applyConstraint();
    }

    public Constraint getConstraint() {
        return mConstraint;
    }

    private void applyConstraint() {
        if (mConstraint != null) {
            // Called by setConstraint even before play; the bounds then reach the controller, but
            // resetViewAngle does nothing while there is no camera delegate.
            mGestureController.setFovDistanceConstraint(mConstraint.getMinFov(), mConstraint.getMaxFov(),
                    mConstraint.getMinDistance(), mConstraint.getMaxDistance());
            resetViewAngle();
        }
    }

    /**
     * Also writes to the params and asks the camera delegate to update its aspect.
     */
    public void setScreenRatio(int[] screenRatio) {
        mScreenRatio = screenRatio;
        if (mImageParams != null) {
            mImageParams.setScreenRatio(screenRatio);
        }
        if (mCameraDelegate != null) {
            mCameraDelegate.updateCameraAspectIfNeeded();
        }
    }

    public int[] getScreenRatio() {
        return mScreenRatio;
    }

    public void setViewMode(ViewMode viewMode) {
        mViewMode = viewMode;
        if (mImageParams != null) {
            mImageParams.setViewMode(viewMode);
        }
        // A null view mode keeps the current constraint; otherwise the mode's constraint replaces
        // it and the view angle resets.
        if (viewMode != null) {
            setConstraint(viewMode.getConstraint());
        }
    }

    public ViewMode getViewMode() {
        return mViewMode;
    }

    public void setAntiShakeMode(AntiShakeMode antiShakeMode) {
        mAntiShakeMode = antiShakeMode;
    }

    public AntiShakeMode getAntiShakeMode() {
        return mAntiShakeMode;
    }

    /**
     * Unlike the other settings, the stab type is written through to the params.
     */
    public void setStabType(int stabType) {
        mStabType = stabType;
        if (mImageParams != null) {
            mImageParams.setStabType(stabType);
        }
    }

    public int getStabType() {
        return mStabType;
    }

    /**
     * Kept in this view only; the params keep their own offset for play.
     */
    public void setOffset(String offset) {
        mOffset = offset;
    }

    public String getOffset() {
        return mOffset;
    }

    public void setBlendAngleRad(float blendAngleRad) {
        mBlendAngleRad = blendAngleRad;
    }

    public float getBlendAngleRad() {
        return mBlendAngleRad;
    }

    public void setColorAdjustEnabled(boolean enabled) {
        mColorAdjustEnabled = enabled;
    }

    public boolean getColorAdjustEnabled() {
        return mColorAdjustEnabled;
    }

    public void setStyleFilter(StyleFilter styleFilter) {
        mStyleFilter = styleFilter;
    }

    public StyleFilter getStyleFilter() {
        return mStyleFilter;
    }

    public void setStyleFilterIntensity(float intensity) {
        mStyleFilterIntensity = intensity;
    }

    public float getStyleFilterIntensity() {
        return mStyleFilterIntensity;
    }

    public void setBeautyFilterLevel(int level) {
        mBeautyFilterLevel = level;
    }

    public int getBeautyFilterLevel() {
        return mBeautyFilterLevel;
    }

    public void setLogoEnabled(boolean enabled) {
        mLogoEnabled = enabled;
    }

    public boolean isLogoEnabled() {
        return mLogoEnabled;
    }

    /** There are no motion sensors behind this view; the flag is kept for the settings UI. */
    public void setHeadTrackerEnabled(boolean enabled) {
        mHeadTrackerEnabled = enabled;
    }

    public boolean isHeadTrackerEnabled() {
        return mHeadTrackerEnabled;
    }

    public void setBasePlayerViewListener(IBasePlayerViewListener listener) {
        mBasePlayerViewListener = listener;
    }

    public IBasePlayerViewListener getBasePlayerViewListener() {
        return mBasePlayerViewListener;
    }

    public void setGestureListener(IGestureListener listener) {
        mGestureListener = listener;
    }

    public IGestureListener getGestureListener() {
        return mGestureListener;
    }

    public void setStickerListener(IStickerListener listener) {
        mStickerListener = listener;
    }

    // ---- stickers ----

    public void tryFaceDetect() {
        // Answers at once, on the calling thread, with an empty list.
        if (mStickerListener != null) {
            mStickerListener.onFaceDetectFinish(Collections.<Integer>emptyList(), FACE_DETECT_UNAVAILABLE);
        }
    }

    /** A new sticker in the middle of the view, a quarter of its shorter side wide; it becomes current. */
    public void attachSticker(Integer stickerId) {
        Sticker sticker = new Sticker();
        // Uses the current view size, so before layout the sticker is 0 px at 0, 0. Example: 1080
        // x 1920 gives center 540, 960 and size 270.
        sticker.id = stickerId == null ? 0 : stickerId;
        sticker.centerX = getWidth() / 2f;
        sticker.centerY = getHeight() / 2f;
        sticker.width = sticker.height = (int) (Math.min(getWidth(), getHeight()) * STICKER_SIZE_RATIO);
        mStickers.add(sticker);
        mCurrentSticker = sticker;
        if (mStickerListener != null) {
            mStickerListener.onStickerSelected();
            mStickerListener.onStickerRectCalculated();
        }
    }

    /** One sticker per id; with no detected faces they all start in the middle. */
    public void attachStickerByFace(List<Integer> stickerIds) {
        // Each id goes through attachSticker, so all stickers share the same center, each one
        // notifies, and the last one is current.
        if (stickerIds != null) {
            for (Integer id : stickerIds) {
                attachSticker(id);
            }
        }
    }

    public void replaceSticker(Integer stickerId) {
        // With no current sticker this adds a new one; otherwise only the id changes and position,
        // size and rotation stay.
        if (mCurrentSticker == null) {
            attachSticker(stickerId);
        } else {
            mCurrentSticker.id = stickerId == null ? 0 : stickerId;
        }
    }

    public void removeSticker() {
        // No other sticker becomes current, and the listener is not told.
        if (mCurrentSticker != null) {
            mStickers.remove(mCurrentSticker);
            mCurrentSticker = null;
        }
    }

    public void setStickerHorizontalMirror() {
        if (mCurrentSticker != null) {
            // Toggles on each call, so two calls undo each other.
            mCurrentSticker.mirrored = !mCurrentSticker.mirrored;
        }
    }

    public void setStickerRotation(int rotation) {
        if (mCurrentSticker != null) {
            // The int is stored as a float; the listener hears of it only when there is a current
            // sticker.
            mCurrentSticker.rotation = rotation;
            if (mStickerListener != null) {
                mStickerListener.onStickerRotationChanged();
            }
        }
    }

    public void setStickerAngle(int angle) {
        if (mCurrentSticker != null) {
            mCurrentSticker.angle = angle;
            if (mStickerListener != null) {
                mStickerListener.onStickerAngleChanged();
            }
        }
    }

    public boolean isHasSticker() {
        return !mStickers.isEmpty();
    }

    public boolean isHasCurrentSticker() {
        return mCurrentSticker != null;
    }

    public int getStickerNumber() {
        return mStickers.size();
    }

    public int getCurrentStickerWidth() {
        // These getters return 0 when there is no current sticker.
        return mCurrentSticker != null ? mCurrentSticker.width : 0;
    }

    public int getCurrentStickerHeight() {
        return mCurrentSticker != null ? mCurrentSticker.height : 0;
    }

    public float getCurrentStickerCenterX() {
        return mCurrentSticker != null ? mCurrentSticker.centerX : 0;
    }

    public float getCurrentStickerCenterY() {
        return mCurrentSticker != null ? mCurrentSticker.centerY : 0;
    }

    public float getCurrentStickerRotation() {
        return mCurrentSticker != null ? mCurrentSticker.rotation : 0;
    }

    public float getCurrentStickerAngle() {
        return mCurrentSticker != null ? mCurrentSticker.angle : 0;
    }
}
