/*
 * Declares the playback settings a player reads for one video: loop and auto play after prepare, a
 * master gesture switch beside separate horizontal, vertical, zoom, FOV and distance gesture
 * flags, which overlays to apply, grid mask display rules, the loading image and background, the
 * muteBgmWhenSpeedMoreThan value, and a play position plus camera transform to restore. Each
 * setting is a plain getter and setter pair with no behaviour of its own, and
 * SimplePlayVideoParams keeps each one in its own field.
 */
package com.melsatra.insta360.frameworks.ui.player.video;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;

/**
 * How a video plays: looping, auto play, gestures, which overlays apply, loading look and restore point.
 */
public interface IPlayVideoParams extends IMediaParams {

    boolean isLooping();

    void setLooping(boolean looping);

    boolean isAutoPlayAfterPrepared();

    void setAutoPlayAfterPrepared(boolean autoPlayAfterPrepared);

    /**
     * Master gesture flag; the horizontal, vertical, zoom, FOV and distance flags below are
     * separate settings, and SimplePlayVideoParams does not tie them to this one.
     */
    boolean isGestureEnabled();

    void setGestureEnabled(boolean gestureEnabled);

    boolean isGestureHorizontalEnabled();

    void setGestureHorizontalEnabled(boolean gestureHorizontalEnabled);

    boolean isGestureVerticalEnabled();

    void setGestureVerticalEnabled(boolean gestureVerticalEnabled);

    boolean isGestureZoomEnabled();

    void setGestureZoomEnabled(boolean gestureZoomEnabled);

    boolean isGestureFovChangeEnabled();

    void setGestureFovChangeEnabled(boolean gestureFovChangeEnabled);

    boolean isGestureDistanceChangeEnabled();

    void setGestureDistanceChangeEnabled(boolean gestureDistanceChangeEnabled);

    boolean isApplyProxy();

    void setApplyProxy(boolean applyProxy);

    boolean isApplyWatermark();

    void setApplyWatermark(boolean applyWatermark);

    boolean isApplyDashboard();

    void setApplyDashboard(boolean applyDashboard);

    boolean isApplyFloatText();

    void setApplyFloatText(boolean applyFloatText);

    boolean isApplyGridMask();

    void setApplyGridMask(boolean applyGridMask);

    boolean isApplyPivotPoint();

    void setApplyPivotPoint(boolean applyPivotPoint);

    boolean isDisplayGridMaskOnPause();

    void setDisplayGridMaskOnPause(boolean displayGridMaskOnPause);

    boolean isForceGridMaskDisplay();

    void setForceGridMaskDisplay(boolean forceGridMaskDisplay);

    boolean isNeedLoadGpsInfo();

    void setNeedLoadGpsInfo(boolean needLoadGpsInfo);

    boolean isPlayRangeEnabled();

    /**
     * Setter for isPlayRangeEnabled, even though the two names differ.
     */
    void setPlayRangeEnable(boolean playRangeEnabled);

    boolean isResetViewAngleOnSeekComplete();

    void setResetViewAngleOnSeekComplete(boolean resetViewAngleOnSeekComplete);

    boolean isWithSwitchingAnimation();

    void setWithSwitchingAnimation(boolean withSwitchingAnimation);

    int getRenderModelType();

    void setRenderModelType(int renderModelType);

    int getLoadingImageResId();

    void setLoadingImageResId(int loadingImageResId);

    int getLoadingBackgroundColor();

    void setLoadingBackgroundColor(int loadingBackgroundColor);

    float getMuteBgmWhenSpeedMoreThan();

    void setMuteBgmWhenSpeedMoreThan(float muteBgmWhenSpeedMoreThan);

    /**
     * Paired with getRestoreCameraTransform as the point to restore; SimplePlayVideoParams holds 0
     * and null until they are set.
     */
    long getRestorePlayPosition();

    void setRestorePlayPosition(long restorePlayPosition);

    Transform getRestoreCameraTransform();

    void setRestoreCameraTransform(Transform restoreCameraTransform);
}
