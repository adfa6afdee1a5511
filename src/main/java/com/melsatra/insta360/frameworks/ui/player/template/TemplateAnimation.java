/*
 * Plays a camera path built from keyframes. Each pair of neighbouring states forms a segment with
 * its own interpolator. getAnimationState finds the segment that covers a given time and blends
 * that segment's two ends. The interpolator array sets the segment count, so the state array needs
 * at least one more entry. Both the segment lookup and the total time assume the states are sorted
 * by time.
 */
package com.melsatra.insta360.frameworks.ui.player.template;

import android.view.animation.Interpolator;

/**
 * 帧间动效
 */
public class TemplateAnimation {
    private AnimationState[] mAnimationStates;     // 每一帧的状态值
    private FramePropertyAnimation[] mFramePropertyAnimations;
    private Interpolator[] mInterpolators;   // 动画状态转换因子

    public TemplateAnimation(AnimationState[] animationStates, Interpolator[] interpolators) {
        mAnimationStates = animationStates;
        mInterpolators = interpolators;
        // Segment i runs from state i to state i+1 using interpolator i. If the state array is not
        // longer than the interpolator array, this loop throws.
        mFramePropertyAnimations = new FramePropertyAnimation[interpolators.length];
        for (int i = 0; i < interpolators.length; i++) {
            mFramePropertyAnimations[i] = new FramePropertyAnimation(animationStates[i], animationStates[i + 1], interpolators[i]);
        }
    }

    /**
     * Returns the value from the first segment covering timeMs, so a shared boundary time goes to
     * the earlier segment. Times before the first state give the first state; times after every
     * segment fall to the last segment, which gives its end state.
     */
    public AnimationState getAnimationState(long timeMs) {
        for (FramePropertyAnimation framePropertyAnimation : mFramePropertyAnimations) {
            if (framePropertyAnimation.isInRange(timeMs)) {
                return framePropertyAnimation.getAnimationState(timeMs);
            }
        }
        // Reached only when no segment covers the time; with states sorted by time, that means the
        // time is before the first state or after the last.
        if (timeMs < mAnimationStates[0].getTimeMs()) {
            return mAnimationStates[0];
        }
        return mFramePropertyAnimations[mFramePropertyAnimations.length - 1].getAnimationState(timeMs);
    }

    /**
     * 获取动画总长度时间(毫秒)
     */
    public long getAnimationTotalTime() {
        return mAnimationStates[mAnimationStates.length - 1].getTimeMs();
    }

    /**
     * 帧间属性变换
     */
    private class FramePropertyAnimation {

        private AnimationState mFromAnimationState;
        private AnimationState mToAnimationState;

        private Interpolator mInterpolator;

        private FramePropertyAnimation(AnimationState from, AnimationState to, Interpolator interpolator) {
            mFromAnimationState = from;
            mToAnimationState = to;
            mInterpolator = interpolator;
        }

        private AnimationState getAnimationState(long timeMs) {
            long timeFrom = mFromAnimationState.getTimeMs();
            long timeTo = mToAnimationState.getTimeMs();
            // These clamps matter for the fallback call on the last segment, which passes times
            // beyond its end.
            if (timeMs < timeFrom) {
                return mFromAnimationState;
            } else if (timeMs > timeTo) {
                return mToAnimationState;
            }
            // For a segment from 0 to 2244 ms, time 1122 gives progress 0.5 before easing. A
            // segment whose two end times are equal would give 0/0, which is NaN in float.
            float progress = (float) (timeMs - timeFrom) / (timeTo - timeFrom);
            float ease = mInterpolator.getInterpolation(progress);

            // Each field is blended with the eased factor; for example, fov 75 to 60 at ease 0.5
            // gives 67.5.
            double fov = mFromAnimationState.getFov() + (mToAnimationState.getFov() - mFromAnimationState.getFov()) * ease;
            double zDistance = mFromAnimationState.getZDistance() + (mToAnimationState.getZDistance() - mFromAnimationState.getZDistance()) * ease;
            double yawDegree = mFromAnimationState.getYawDegree() + (mToAnimationState.getYawDegree() - mFromAnimationState.getYawDegree()) * ease;
            double pitchDegree = mFromAnimationState.getPitchDegree() + (mToAnimationState.getPitchDegree() - mFromAnimationState.getPitchDegree()) * ease;
            return new AnimationState(fov, zDistance, yawDegree, pitchDegree, timeMs);
        }

        private boolean isInRange(long timeMs) {
            // Inclusive on both ends.
            return timeMs >= mFromAnimationState.getTimeMs() && timeMs <= mToAnimationState.getTimeMs();
        }

    }
}
