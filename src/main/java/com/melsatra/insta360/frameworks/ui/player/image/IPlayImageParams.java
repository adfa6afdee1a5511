/*
 * Play-time switches for an image, kept apart from the photo's own params: which gesture axes get
 * through, whether switching animates, and the render model type. ImagePlayerView rereads the
 * gesture flags on every touch, so changes apply at once.
 */
package com.melsatra.insta360.frameworks.ui.player.image;

import com.melsatra.insta360.frameworks.ui.player.IMediaParams;

/**
 * How an image plays: gestures, render model and switching animation.
 */
public interface IPlayImageParams extends IMediaParams {

    boolean isGestureEnabled();

    void setGestureEnabled(boolean gestureEnabled);

    boolean isGestureHorizontalEnabled();

    void setGestureHorizontalEnabled(boolean gestureHorizontalEnabled);

    boolean isGestureVerticalEnabled();

    void setGestureVerticalEnabled(boolean gestureVerticalEnabled);

    boolean isGestureZoomEnabled();

    void setGestureZoomEnabled(boolean gestureZoomEnabled);

    boolean isWithSwitchingAnimation();

    void setWithSwitchingAnimation(boolean withSwitchingAnimation);

    int getRenderModelType();

    void setRenderModelType(int renderModelType);
}
