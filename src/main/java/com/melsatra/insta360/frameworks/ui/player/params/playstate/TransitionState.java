/*
 * Eases the view from the state's first point to its last, blending fov, distance and preRoll by
 * an eased weight and orientation by slerp.
 */
package com.melsatra.insta360.frameworks.ui.player.params.playstate;

import com.melsatra.insbase.joml.Quaternionf;

/**
 * Transition state, from animated control points to animation control points
 */
public class TransitionState extends PlayState {

    /**
     * Minimum transition rotation interpolation time
     */
    public static final long MIN_TRANSITION_TIME = 500;

    @Override
    public StatePoint getTransformPoint(long renderTime) {
        StatePoint before = mPointList.get(0);
        StatePoint after = mPointList.get(mPointList.size() - 1);

        long timeDuration = after.getTime() - before.getTime();
        // Cosine ease: progress 0 gives cos(pi) = -1 and weight 0, progress 0.5 gives weight 0.5,
        // and progress 1 gives cos(2pi) = 1 and weight 1.
        float percent = (float) (Math.cos((1.0f * (renderTime - before.getTime()) / timeDuration + 1.0f) * Math.PI) / 2.0) + 0.5f;

        // Writes the shifted preRoll back into the first point, which changes the list itself.
        before.setPreRoll(formatEuler(before.getPreRoll(), after.getPreRoll()));

        double preRoll = before.getPreRoll() + (after.getPreRoll() - before.getPreRoll()) * (double) percent;
        double newFov = before.getFov() + (after.getFov() - before.getFov()) * (double) percent;
        double newDistance = before.getDistance() + (after.getDistance() - before.getDistance()) * (double) percent;

        Quaternionf beforeQuaternion = TransformUtils.buildQuaternion(before);
        Quaternionf afterQuaternion = TransformUtils.buildQuaternion(after);

        Quaternionf newQuaternion = beforeQuaternion.slerp(afterQuaternion, percent, new Quaternionf());
        return TransformUtils.buildStatePoint(newQuaternion, (float) preRoll, (float) newFov, (float) newDistance, renderTime, null);
    }

    private float formatEuler(float start, float end) {
        // Moves start by whole turns to within half a turn of end; for example, start 0.1 and end
        // 6.5 differ by about 1.02 turns, so start becomes about 6.38.
        int sectors = (int) Math.round((end - start) / (Math.PI * 2));
        return start + sectors * 2 * (float) Math.PI;
    }
}
