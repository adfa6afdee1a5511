/*
 * Converts between Euler-angle StatePoints and quaternions to smooth and interpolate camera
 * orientation. smoothStatePoints filters a whole recorded track, and buildRecordTranPoint blends
 * the two points around a render time. Both send rotation through buildQuaternion and
 * buildStatePoint, so angles are combined as rotations rather than as separate numbers.
 */
package com.melsatra.insta360.frameworks.ui.player.params.playstate;

import android.util.Log;
import android.view.animation.Interpolator;

import com.melsatra.algorithm.SmoothPoints;
import com.melsatra.insbase.joml.Quaternionf;
import com.melsatra.insbase.joml.Vector3f;

import java.util.ArrayList;
import java.util.List;

public class TransformUtils {

    /**
     * Returns a new list of the same size and order: fov and distance get a 10-sample moving
     * average, rotation a 10-sample quaternion smoothing, and preRoll an end-keeping average over
     * the whole track. Times and position values pass through unchanged.
     */
    public static ArrayList<StatePoint> smoothStatePoints(List<StatePoint> list) {

        float[] prerollYaws = new float[list.size()];
        float[] rawFovs = new float[list.size()];
        float[] rawDistances = new float[list.size()];
        List<SmoothPoints.InsQuat> rawQuaternions = new ArrayList<>(list.size());

        // No smoothing because of the jump of cut point.
        long[] rawCutPoints = new long[list.size()];
        double[][] rawPositions = new double[list.size()][2];

        for (int i = 0; i < list.size(); i++) {
            StatePoint statePoint = list.get(i);
            prerollYaws[i] = statePoint.getPreRoll();
            rawFovs[i] = statePoint.getFov();
            rawDistances[i] = statePoint.getDistance();
            Quaternionf quaternionf = buildQuaternion(statePoint);
            rawQuaternions.add(new SmoothPoints.InsQuat(quaternionf.x, quaternionf.y, quaternionf.z, quaternionf.w));

            rawCutPoints[i] = statePoint.getTime();
            rawPositions[i] = statePoint.getPositionValues();
        }

        SmoothPoints.averageSmoothKeepBothEnd(prerollYaws, prerollYaws.length);
        SmoothPoints.movingAverageSmooth(rawFovs, 10);
        SmoothPoints.movingAverageSmooth(rawDistances, 10);
        SmoothPoints.smoothQuaternion(rawQuaternions, 10);

        ArrayList<StatePoint> smoothedStatePoint = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            SmoothPoints.InsQuat quat = rawQuaternions.get(i);
            smoothedStatePoint.add(buildStatePoint(
                    new Quaternionf(quat.getX(), quat.getY(), quat.getZ(), quat.getW()),
                    prerollYaws[i],
                    rawFovs[i],
                    rawDistances[i],
                    rawCutPoints[i],
                    rawPositions[i]));
        }

        return smoothedStatePoint;
    }

    public static StatePoint buildRecordTranPoint(List<StatePoint> list, long renderTime, Interpolator interpolator) {
        // An exact match on the last time returns that stored point itself, because the segment
        // search below uses half-open ranges and would miss it.
        if (renderTime == list.get(list.size() - 1).getTime()) {
            return list.get(list.size() - 1);
        }

        StatePoint beforePoint;
        StatePoint afterPoint;
        // Searches the segments [before, after); with points at 0, 100 and 200, time 150 picks 100
        // to 200 at 50 percent. Times before the first point or after the last give null.
        for (int p = 0; p < list.size() - 1; ++p) {
            beforePoint = list.get(p);
            afterPoint = list.get(p + 1);
            if (afterPoint != null
                    && renderTime >= beforePoint.getTime()
                    && renderTime < afterPoint.getTime()) {
                return smoothHandle(renderTime, beforePoint, afterPoint, interpolator);
            }
        }

        return null;
    }

    private static StatePoint smoothHandle(long renderTime, StatePoint before, StatePoint after, Interpolator interpolator) {
        float timePercent = 1.0F;
        // If both are the same object, the blend weight stays 1.
        if (before != after) {
            long timeDuration = after.getTime() - before.getTime();
            float time = (float) (renderTime - before.getTime());
            timePercent = 1.0f * time / timeDuration;

            if (interpolator != null) {
                timePercent = interpolator.getInterpolation(timePercent);
            }
        }

        double preRoll = before.getPreRoll() + (after.getPreRoll() - before.getPreRoll()) * timePercent;
        double newFov = before.getFov() + (after.getFov() - before.getFov()) * timePercent;
        double newDistance = before.getDistance() + (after.getDistance() - before.getDistance()) * timePercent;

        Quaternionf beforeQuaternion = buildQuaternion(before);
        Quaternionf afterQuaternion = buildQuaternion(after);

        // Rotation is slerped, while preRoll, fov and distance are blended linearly; the result
        // carries no position values.
        Quaternionf newQuaternion = beforeQuaternion.slerp(afterQuaternion, timePercent, new Quaternionf());
        return buildStatePoint(newQuaternion, (float) preRoll, (float) newFov, (float) newDistance, renderTime, null);
    }

    static Quaternionf buildQuaternion(StatePoint point) {
        Quaternionf quaternionf = new Quaternionf();
        if (point == null) {
            Log.e("TransformUtils", "buildQuaternion failed! point is null");
        } else {
            // Applies yaw about Y, then pitch about X, then roll about Z; a null point logs an
            // error and gives the identity rotation.
            quaternionf = new Quaternionf().rotateYXZ(point.getYaw(), point.getPitch(), point.getRoll());
        }
        return quaternionf;
    }

    static StatePoint buildStatePoint(Quaternionf quaternion, float preRoll, float fov, float distance, long time, double[] cutPoint) {
        StatePoint newPoint = new StatePoint();
        newPoint.setTime(time);
        newPoint.setFov(fov);
        newPoint.setDistance(distance);
        newPoint.setPositionValues(cutPoint);

        // Angles are recovered in the same YXZ order, so y is yaw, x is pitch and z is roll. They
        // can differ from the inputs by an equivalent rotation.
        Vector3f rotateVector = quaternion.getEulerAnglesYXZ(new Vector3f());
        newPoint.setYaw(rotateVector.y());
        newPoint.setPitch(rotateVector.x());
        newPoint.setRoll(rotateVector.z());
        newPoint.setPreRoll(preRoll);
        return newPoint;
    }

}
