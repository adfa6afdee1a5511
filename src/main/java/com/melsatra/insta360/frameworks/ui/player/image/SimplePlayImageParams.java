/*
 * Stores the switches an image player reads: whether touch gestures are accepted as a whole and
 * per horizontal, vertical and zoom axis, whether switching uses an animation, and a render model
 * type. Each value is a plain field read and written through getter and setter pairs, with no
 * checks or side effects.
 */
package com.melsatra.insta360.frameworks.ui.player.image;


/**
 * Plain holder of the image play settings; every gesture on by default.
 */
public class SimplePlayImageParams implements IPlayImageParams {

    /**
     * The four gesture flags are stored independently; turning this one off leaves the axis flags
     * as they were, so readers must check it together with them.
     */
    private boolean mGestureEnabled = true;
    private boolean mGestureHorizontalEnabled = true;
    private boolean mGestureVerticalEnabled = true;
    private boolean mGestureZoomEnabled = true;
    /**
     * Off until set, unlike the gesture flags.
     */
    private boolean mWithSwitchingAnimation = false;
    /**
     * Stays -1 until a type is set; any int is accepted.
     */
    private int mRenderModelType = -1;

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

    @Override
    public boolean isGestureVerticalEnabled() {
        return mGestureVerticalEnabled;
    }

    @Override
    public void setGestureVerticalEnabled(boolean gestureVerticalEnabled) {
        mGestureVerticalEnabled = gestureVerticalEnabled;
    }

    @Override
    public boolean isGestureZoomEnabled() {
        return mGestureZoomEnabled;
    }

    @Override
    public void setGestureZoomEnabled(boolean gestureZoomEnabled) {
        mGestureZoomEnabled = gestureZoomEnabled;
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
}
