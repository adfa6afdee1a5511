/*
 * Stores each IPlayVideoParams setting in a field of its own, with no checks or side effects: each
 * setter only assigns and each getter only returns. Eleven boolean settings also have a
 * get-prefixed twin that reads the same field as the is-prefixed getter, so the two names cannot
 * disagree. No flag is derived from another. The master gesture switch and the per-direction
 * gesture flags, and likewise the three grid mask flags, are stored apart, and this class never
 * combines them.
 */
package com.melsatra.insta360.frameworks.ui.player.video;

import com.melsatra.graphicpath.render.engine.Transform;

/**
 * Plain holder of the play settings; defaults: loop, auto play and every gesture on, overlays off.
 */
public class SimplePlayVideoParams implements IPlayVideoParams {

    /**
     * Loop and auto play start as true.
     */
    private boolean mLooping = true;
    private boolean mAutoPlayAfterPrepared = true;
    /**
     * The master gesture flag and the five per-kind flags below all start true and are stored
     * apart, so after setGestureEnabled(false), isGestureZoomEnabled() still returns true.
     */
    private boolean mGestureEnabled = true;
    private boolean mGestureHorizontalEnabled = true;
    private boolean mGestureVerticalEnabled = true;
    private boolean mGestureZoomEnabled = true;
    private boolean mGestureFovChangeEnabled = true;
    private boolean mGestureDistanceChangeEnabled = true;
    /**
     * Every overlay flag starts false, so a caller must turn on each overlay it wants, one by one.
     */
    private boolean mApplyProxy = false;
    private boolean mApplyWatermark = false;
    private boolean mApplyDashboard = false;
    private boolean mApplyFloatText = false;
    /**
     * mApplyGridMask, mDisplayGridMaskOnPause and mForceGridMaskDisplay are three separate fields;
     * setting one never changes the others.
     */
    private boolean mApplyGridMask = false;
    private boolean mApplyPivotPoint = false;
    private boolean mDisplayGridMaskOnPause = false;
    private boolean mForceGridMaskDisplay = false;
    private boolean mNeedLoadGpsInfo = false;
    private boolean mPlayRangeEnabled = false;
    private boolean mResetViewAngleOnSeekComplete = false;
    private boolean mWithSwitchingAnimation = false;
    /**
     * -1 until set; nothing here checks the value.
     */
    private int mRenderModelType = -1;
    /**
     * Also -1 until set, with no check on what a caller passes.
     */
    private int mLoadingImageResId = -1;
    /**
     * 0 until set, and any int is accepted as is.
     */
    private int mLoadingBackgroundColor = 0;
    /**
     * 0 until set; any float is accepted, negative values included.
     */
    private float mMuteBgmWhenSpeedMoreThan = 0;
    /**
     * 0 until set, and never cleared by this class after it has been read.
     */
    private long mRestorePlayPosition = 0;
    /**
     * null until setRestoreCameraTransform is called.
     */
    private Transform mRestoreCameraTransform;

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    /** Kotlin callers also use the property without "is". */
    public boolean getLooping() {
        return mLooping;
    }

    @Override
    public boolean isAutoPlayAfterPrepared() {
        return mAutoPlayAfterPrepared;
    }

    @Override
    public void setAutoPlayAfterPrepared(boolean autoPlayAfterPrepared) {
        mAutoPlayAfterPrepared = autoPlayAfterPrepared;
    }

    /** Kotlin callers also use the property without "is". */
    public boolean getAutoPlayAfterPrepared() {
        return mAutoPlayAfterPrepared;
    }

    @Override
    public boolean isGestureEnabled() {
        return mGestureEnabled;
    }

    @Override
    public void setGestureEnabled(boolean gestureEnabled) {
        mGestureEnabled = gestureEnabled;
    }

    /** Kotlin callers also use the property without "is". */
    public boolean getGestureEnabled() {
        return mGestureEnabled;
    }

    @Override
    public boolean isGestureHorizontalEnabled() {
        return mGestureHorizontalEnabled;
    }

    @Override
    public void setGestureHorizontalEnabled(boolean gestureHorizontalEnabled) {
        mGestureHorizontalEnabled = gestureHorizontalEnabled;
    }

    /** Kotlin callers also use the property without "is". */
    public boolean getGestureHorizontalEnabled() {
        return mGestureHorizontalEnabled;
    }

    @Override
    public boolean isGestureVerticalEnabled() {
        return mGestureVerticalEnabled;
    }

    @Override
    public void setGestureVerticalEnabled(boolean gestureVerticalEnabled) {
        mGestureVerticalEnabled = gestureVerticalEnabled;
    }

    /** Kotlin callers also use the property without "is". */
    public boolean getGestureVerticalEnabled() {
        return mGestureVerticalEnabled;
    }

    @Override
    public boolean isGestureZoomEnabled() {
        return mGestureZoomEnabled;
    }

    @Override
    public void setGestureZoomEnabled(boolean gestureZoomEnabled) {
        mGestureZoomEnabled = gestureZoomEnabled;
    }

    /** Kotlin callers also use the property without "is". */
    public boolean getGestureZoomEnabled() {
        return mGestureZoomEnabled;
    }

    /**
     * Unlike the four gesture flags above, this flag and the distance flag have no get-prefixed
     * twin.
     */
    @Override
    public boolean isGestureFovChangeEnabled() {
        return mGestureFovChangeEnabled;
    }

    @Override
    public void setGestureFovChangeEnabled(boolean gestureFovChangeEnabled) {
        mGestureFovChangeEnabled = gestureFovChangeEnabled;
    }

    @Override
    public boolean isGestureDistanceChangeEnabled() {
        return mGestureDistanceChangeEnabled;
    }

    @Override
    public void setGestureDistanceChangeEnabled(boolean gestureDistanceChangeEnabled) {
        mGestureDistanceChangeEnabled = gestureDistanceChangeEnabled;
    }

    /**
     * The proxy, dashboard and float text flags have no get-prefixed twin, while watermark, grid
     * mask and pivot point do.
     */
    @Override
    public boolean isApplyProxy() {
        return mApplyProxy;
    }

    @Override
    public void setApplyProxy(boolean applyProxy) {
        mApplyProxy = applyProxy;
    }

    @Override
    public boolean isApplyWatermark() {
        return mApplyWatermark;
    }

    @Override
    public void setApplyWatermark(boolean applyWatermark) {
        mApplyWatermark = applyWatermark;
    }

    /** Kotlin callers also use the property without "is". */
    public boolean getApplyWatermark() {
        return mApplyWatermark;
    }

    @Override
    public boolean isApplyDashboard() {
        return mApplyDashboard;
    }

    @Override
    public void setApplyDashboard(boolean applyDashboard) {
        mApplyDashboard = applyDashboard;
    }

    @Override
    public boolean isApplyFloatText() {
        return mApplyFloatText;
    }

    @Override
    public void setApplyFloatText(boolean applyFloatText) {
        mApplyFloatText = applyFloatText;
    }

    @Override
    public boolean isApplyGridMask() {
        return mApplyGridMask;
    }

    @Override
    public void setApplyGridMask(boolean applyGridMask) {
        mApplyGridMask = applyGridMask;
    }

    /** Kotlin callers also use the property without "is". */
    public boolean getApplyGridMask() {
        return mApplyGridMask;
    }

    @Override
    public boolean isApplyPivotPoint() {
        return mApplyPivotPoint;
    }

    @Override
    public void setApplyPivotPoint(boolean applyPivotPoint) {
        mApplyPivotPoint = applyPivotPoint;
    }

    /** Kotlin callers also use the property without "is". */
    public boolean getApplyPivotPoint() {
        return mApplyPivotPoint;
    }

    @Override
    public boolean isDisplayGridMaskOnPause() {
        return mDisplayGridMaskOnPause;
    }

    @Override
    public void setDisplayGridMaskOnPause(boolean displayGridMaskOnPause) {
        mDisplayGridMaskOnPause = displayGridMaskOnPause;
    }

    /** Kotlin callers also use the property without "is". */
    public boolean getDisplayGridMaskOnPause() {
        return mDisplayGridMaskOnPause;
    }

    /**
     * Unlike the pause flag above, this one has no get-prefixed twin.
     */
    @Override
    public boolean isForceGridMaskDisplay() {
        return mForceGridMaskDisplay;
    }

    @Override
    public void setForceGridMaskDisplay(boolean forceGridMaskDisplay) {
        mForceGridMaskDisplay = forceGridMaskDisplay;
    }

    @Override
    public boolean isNeedLoadGpsInfo() {
        return mNeedLoadGpsInfo;
    }

    @Override
    public void setNeedLoadGpsInfo(boolean needLoadGpsInfo) {
        mNeedLoadGpsInfo = needLoadGpsInfo;
    }

    /** Kotlin callers also use the property without "is". */
    public boolean getNeedLoadGpsInfo() {
        return mNeedLoadGpsInfo;
    }

    @Override
    public boolean isPlayRangeEnabled() {
        return mPlayRangeEnabled;
    }

    /**
     * Writes the same field that isPlayRangeEnabled reads, even though the method names differ.
     */
    @Override
    public void setPlayRangeEnable(boolean playRangeEnabled) {
        mPlayRangeEnabled = playRangeEnabled;
    }

    @Override
    public boolean isResetViewAngleOnSeekComplete() {
        return mResetViewAngleOnSeekComplete;
    }

    @Override
    public void setResetViewAngleOnSeekComplete(boolean resetViewAngleOnSeekComplete) {
        mResetViewAngleOnSeekComplete = resetViewAngleOnSeekComplete;
    }

    @Override
    public boolean isWithSwitchingAnimation() {
        return mWithSwitchingAnimation;
    }

    @Override
    public void setWithSwitchingAnimation(boolean withSwitchingAnimation) {
        mWithSwitchingAnimation = withSwitchingAnimation;
    }

    @Override
    public int getRenderModelType() {
        return mRenderModelType;
    }

    @Override
    public void setRenderModelType(int renderModelType) {
        mRenderModelType = renderModelType;
    }

    @Override
    public int getLoadingImageResId() {
        return mLoadingImageResId;
    }

    @Override
    public void setLoadingImageResId(int loadingImageResId) {
        mLoadingImageResId = loadingImageResId;
    }

    @Override
    public int getLoadingBackgroundColor() {
        return mLoadingBackgroundColor;
    }

    @Override
    public void setLoadingBackgroundColor(int loadingBackgroundColor) {
        mLoadingBackgroundColor = loadingBackgroundColor;
    }

    @Override
    public float getMuteBgmWhenSpeedMoreThan() {
        return mMuteBgmWhenSpeedMoreThan;
    }

    @Override
    public void setMuteBgmWhenSpeedMoreThan(float muteBgmWhenSpeedMoreThan) {
        mMuteBgmWhenSpeedMoreThan = muteBgmWhenSpeedMoreThan;
    }

    @Override
    public long getRestorePlayPosition() {
        return mRestorePlayPosition;
    }

    @Override
    public void setRestorePlayPosition(long restorePlayPosition) {
        mRestorePlayPosition = restorePlayPosition;
    }

    @Override
    public Transform getRestoreCameraTransform() {
        return mRestoreCameraTransform;
    }

    /**
     * Keeps the reference given, null included, and getRestoreCameraTransform hands back that same
     * reference.
     */
    @Override
    public void setRestoreCameraTransform(Transform restoreCameraTransform) {
        mRestoreCameraTransform = restoreCameraTransform;
    }
}
