/*
 * Moves the gesture controller's camera from its current distance, field of view and pitch to the
 * values a sphere view mode specifies. The move takes one second, and yaw stays fixed. Modes
 * without the switching-animation flag are left untouched here. Each call cancels any running
 * animation first, so only one animation drives the controller at a time.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.arvbmg.render.camera.GestureController;
import com.melsatra.graphicpath.render.base.SphereViewMode;

public class ViewModeAnimationDelegate {

    private GestureController mGestureController;
    private ValueAnimator mValueAnimator;

    public ViewModeAnimationDelegate(GestureController gestureController) {
        mGestureController = gestureController;
    }

    public void setSphereViewModeWithAnimation(SphereViewMode sphereViewMode) {
        if (sphereViewMode.isWithSwitchingAnimation()) {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                mValueAnimator = null;
            }

            // Start values are read now, so after a cancel the new animation continues from
            // wherever the camera stopped instead of jumping back.
            float distanceFrom = mGestureController.getDistance();
            float fovFrom = mGestureController.getFov();
            float pitchFrom = mGestureController.getRotate()[0];
            // Index 0 is read as pitch and index 1 as yaw, and setRotate is given the same order.
            float yaw = mGestureController.getRotate()[1];

            float distanceTo = sphereViewMode.getDistance();
            float fovTo = sphereViewMode.getFov();
            float pitchTo = sphereViewMode.getPitchAngle();

            mValueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
            mValueAnimator.setInterpolator(new DecelerateInterpolator());
            mValueAnimator.addUpdateListener(animation -> {
                float progress = (float) animation.getAnimatedValue();
                // Each value is a linear blend on the eased progress; for example, fov 60 to 90 at
                // progress 0.5 gives 75.
                mGestureController.setFov(fovFrom + (fovTo - fovFrom) * progress);
                mGestureController.setDistance(distanceFrom + (distanceTo - distanceFrom) * progress);
                mGestureController.setRotate(new float[]{pitchFrom + (pitchTo - pitchFrom) * progress, yaw});
            });
            mValueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mValueAnimator = null;
                }
            });
            mValueAnimator.start();
        }
    }

}
