/*
 * Runs a one-second camera switch animation. startAnimation records the start time, the start and
 * target transforms and an interpolator. A caller then polls getAnimationPercent and passes its
 * result to getAnimationTransform, which blends yaw, pitch, distance and fov between the two
 * transforms. A start time of -1 marks the idle state.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.view.animation.Interpolator;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.log.Logger;

public class AnimationDelegate {

    private static final Logger sLogger = Logger.getLogger(AnimationDelegate.class);

    /**
     * Animation length in milliseconds.
     */
    private static final int SWITCH_ANIMATION_TIME = 1000;

    private long mSwitchAnimationStartTime = -1;
    private Transform mSwitchAnimationStartTransform;
    private Transform mSwitchAnimationTargetTransform;
    private Interpolator mSwitchAnimationInterpolator;

    public void startAnimation(Transform startTransform, Transform targetTransform, Interpolator interpolator) {
        mSwitchAnimationStartTime = System.currentTimeMillis();
        mSwitchAnimationStartTransform = startTransform;
        mSwitchAnimationTargetTransform = targetTransform;
        mSwitchAnimationInterpolator = interpolator;
    }

    /**
     * Get current animation percent, -1 means not animating
     */
    public float getAnimationPercent() {
        if (mSwitchAnimationStartTime == -1) {
            return -1;
        }

        // The percent is elapsed milliseconds over 1000, so 250 ms gives 0.25. It can exceed 1
        // when frames are late. Reaching 1 resets the start time, so the following call returns
        // -1.
        float percent = (System.currentTimeMillis() - mSwitchAnimationStartTime) * 1.0f / SWITCH_ANIMATION_TIME;
        if (percent >= 1) {
            mSwitchAnimationStartTime = -1;
        }

        return percent;
    }

    public Transform getAnimationTransform(float percent) {
        float yaw, pitch, distance, fov;

        // Below 1, each component is start + (target - start) * interpolation. For example, yaw
        // from 0 to 90 at interpolation 0.5 gives 45.
        if (percent < 1) {
            float interpolation = mSwitchAnimationInterpolator.getInterpolation(percent);
            yaw = mSwitchAnimationStartTransform.getYaw() + (mSwitchAnimationTargetTransform.getYaw() - mSwitchAnimationStartTransform.getYaw()) * interpolation;
            pitch = mSwitchAnimationStartTransform.getPitch() + (mSwitchAnimationTargetTransform.getPitch() - mSwitchAnimationStartTransform.getPitch()) * interpolation;
            distance = mSwitchAnimationStartTransform.getDistance() + (mSwitchAnimationTargetTransform.getDistance() - mSwitchAnimationStartTransform.getDistance()) * interpolation;
            fov = mSwitchAnimationStartTransform.getFov() + (mSwitchAnimationTargetTransform.getFov() - mSwitchAnimationStartTransform.getFov()) * interpolation;
        } else {
            // At 1 or above, the target values are used exactly, so the final frame lands on the
            // target.
            yaw = mSwitchAnimationTargetTransform.getYaw();
            pitch = mSwitchAnimationTargetTransform.getPitch();
            distance = mSwitchAnimationTargetTransform.getDistance();
            fov = mSwitchAnimationTargetTransform.getFov();

            // Clearing the stored transforms and interpolator means a further call reads null
            // fields until startAnimation runs again.
            mSwitchAnimationStartTime = -1;
            mSwitchAnimationStartTransform = null;
            mSwitchAnimationTargetTransform = null;
            mSwitchAnimationInterpolator = null;
        }

        return new Transform(yaw, pitch, distance, fov);
    }

}
