/*
 * Converts camera state points (yaw, pitch, roll, fov, distance, time) to quaternions and back,
 * either to smooth a whole track or to produce a blended point at a given time. smoothStatePoints
 * splits the points into parallel arrays, smooths fov, distance and orientation with a window of
 * 10 through SmoothPoints, then rebuilds the points by index. buildRecordTranPoint finds the pair
 * of records that brackets a time and blends them in smoothHandle. Both paths build orientation
 * through buildQuaternion and buildStatePoint, so angles round-trip through YXZ Euler order.
 */
package com.melsatra.insta360.playstate;

import android.util.Log;
import android.view.animation.Interpolator;

import com.melsatra.algorithm.SmoothPoints;
import com.melsatra.insbase.joml.Quaternionf;
import com.melsatra.insbase.joml.Vector3f;

import java.util.ArrayList;
import java.util.List;

public class TransformUtils {

    public static List<StatePoint> smoothStatePoints(List<StatePoint> statePoints) {
        float[] fovs = new float[statePoints.size()];
        float[] distancess = new float[statePoints.size()];
        List<SmoothPoints.InsQuat> quatsList = new ArrayList<>(statePoints.size());
        long[] times = new long[statePoints.size()];
        // Each row is replaced in the loop by the array getPositionValues returns; positions are
        // passed back unsmoothed.
        double[][] translates = new double[statePoints.size()][2];
        for (int i = 0; i < statePoints.size(); ++i) {
            StatePoint sp = statePoints.get(i);
            fovs[i] = sp.getFov();
            distancess[i] = sp.getDistance();
            Quaternionf quatf = buildQuaternion(sp);
            quatsList.add(new SmoothPoints.InsQuat(quatf.x, quatf.y, quatf.z, quatf.w));
            times[i] = sp.getTime();
            translates[i] = sp.getPositionValues();
        }

        // Smoothing works in place on these arrays and the list, which the rebuild loop below
        // reads back by the same index.
        SmoothPoints.movingAverageSmooth(fovs, 10);
        SmoothPoints.movingAverageSmooth(distancess, 10);
        SmoothPoints.smoothQuaternion(quatsList, 10);

        List<StatePoint> results = new ArrayList<>();
        for (int i = 0; i < statePoints.size(); ++i) {
            SmoothPoints.InsQuat quat = quatsList.get(i);
            StatePoint sp = buildStatePoint(new Quaternionf(quat.getX(), quat.getY(), quat.getZ(),
                quat.getW()), fovs[i], distancess[i], times[i], translates[i]);
            results.add(sp);
        }

        return results;
    }

    /**
     * Records must be non-empty, since the last element is read first, and sorted by ascending
     * time. A time equal to the last record's returns that record itself. A time in [t_i, t_i+1)
     * blends records i and i+1. Times before the first record or after the last return null.
     */
    public static StatePoint buildRecordTranPoint(List<StatePoint> records, long atTime, Interpolator interpolator) {

        if (atTime == records.get(records.size() - 1).getTime()) {
            return records.get(records.size() - 1);
        }
        for (int i = 0; i < records.size() - 1; i++) {
            StatePoint render = records.get(i);
            StatePoint render1 = records.get(i + 1);
            // A null next record is skipped rather than blended. Because the upper bound is
            // exclusive, two records with equal times never match, so smoothHandle never sees a
            // zero duration from this path.
            if (render1 != null && atTime >= render.getTime() && atTime < render1.getTime()) {
                return smoothHandle(atTime, render, render1, interpolator);
            }
        }
        return null;
    }

    private static StatePoint smoothHandle(long timeStamp, StatePoint roll1, StatePoint roll2,
        Interpolator interpolator) {
        float ratio = 1;
        // The two points are the same object only when identical references are passed, and then
        // ratio stays 1. Otherwise ratio is the elapsed fraction: records at 1000 and 1400 with
        // timeStamp 1100 give 100/400 = 0.25, which the interpolator may then reshape.
        if (roll1 != roll2) {
            long duration = roll2.getTime() - roll1.getTime();
            ratio = (float) (timeStamp - roll1.getTime()) * 1.0f / duration;
            if (interpolator != null) {
                ratio = interpolator.getInterpolation(ratio);
            }
        }
        // Fov and distance blend linearly with the same ratio as the slerp below, so with ratio
        // 0.25, fovs 60 and 80 give 65. The result carries no position values because null is
        // passed for tran.
        double fov = (roll2.getFov() - roll1.getFov()) * ratio + roll1.getFov();
        double distance = (roll2.getDistance() - roll1.getDistance())
            * ratio + roll1.getDistance();
        return buildStatePoint(
            buildQuaternion(roll1).slerp(buildQuaternion(roll2), ratio, new Quaternionf()),
            (float) fov, (float) distance, timeStamp, null);
    }

    /**
     * A null point logs an error and yields the identity quaternion. The getters' angles are in
     * radians, as buildStatePoint stores them, and go to rotateYXZ unchanged.
     */
    static Quaternionf buildQuaternion(StatePoint statePoint) {
        Quaternionf quatf = new Quaternionf();
        if (statePoint == null) {
            Log.e("TransformUtils", "buildQuaternion failed! " + "point is null");
            return quatf;
        }
        float yaw = statePoint.getYaw();
        float pitch = statePoint.getPitch();
        float roll = statePoint.getRoll();
        // rotateYXZ applies the rotations in Y, X, Z order, the same order getEulerAnglesYXZ reads
        // them back in buildStatePoint.
        quatf = new Quaternionf().rotateYXZ(yaw, pitch, roll);
        return quatf;
    }

    /**
     * The quaternion is stored as YXZ Euler angles, so feeding the result back to buildQuaternion
     * rebuilds the same orientation.
     */
    static StatePoint buildStatePoint(Quaternionf quatf, float fov, float distance, long time,
        double[] tran) {
        StatePoint statePoint = new StatePoint();
        statePoint.setTime(time);
        statePoint.setFov(fov);
        statePoint.setDistance(distance);
        statePoint.setPositionValues(tran);
        Vector3f eulerAngle = quatf.getEulerAnglesYXZ(new Vector3f());
        statePoint.setYaw(eulerAngle.y());    // alpha: y
        statePoint.setPitch(eulerAngle.x());    // beta:  x
        statePoint.setRoll(eulerAngle.z());    // gamma: z
        return statePoint;
    }
}
