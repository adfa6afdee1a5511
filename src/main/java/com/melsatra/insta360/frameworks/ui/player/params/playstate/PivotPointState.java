/*
 * Fits a SmoothPoints curve through time-sorted pivot points and samples it to produce the view at
 * a given time. The curve is built lazily and cached with a snapshot of its source points, so any
 * change to the list causes a rebuild on the next query.
 */
package com.melsatra.insta360.frameworks.ui.player.params.playstate;

import com.melsatra.algorithm.SmoothPoints;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PivotPointState extends PlayState {

    /**
     * Copy of the point list the cached curve came from; transient like the curve, so both are
     * rebuilt after deserialization.
     */
    private transient List<StatePoint> mBuiltPoints;

    @Override
    public void addPoint(StatePoint point) {
        super.addPoint(point);
        // Re-sorts by time after each add so the first and last entries bound the span; points
        // given through setPointList are not sorted here.
        Collections.sort(mPointList, new Comparator<StatePoint>() {
            @Override
            public int compare(StatePoint o1, StatePoint o2) {
                return (int) (o1.getTime() - o2.getTime());
            }
        });
    }

    @Override
    public StatePoint getTransformPoint(long time) {
        // A single point cannot form a curve, so it is returned only on an exact time match. The
        // list must not be empty.
        if (mPointList.size() == 1) {
            if (mPointList.get(0).getTime() == time) {
                return mPointList.get(0);
            } else {
                return null;
            }
        }

        // The curve is cached and rebuilt whenever the point list has changed since it was built.
        if (mSmoothPoints == null || !mPointList.equals(mBuiltPoints)) {
            List<SmoothPoints.Point> pointList = new ArrayList<>();
            for (int i = 0; i < mPointList.size(); i++) {
                SmoothPoints.Point point1 = new SmoothPoints.Point();
                point1.setFov(mPointList.get(i).getFov());
                point1.setDistance(mPointList.get(i).getDistance());
                point1.setTime(mPointList.get(i).getTime());
                point1.setRoll(mPointList.get(i).getRoll());
                point1.setPitch(mPointList.get(i).getPitch());
                point1.setYaw(mPointList.get(i).getYaw());
                point1.setPreRoll(mPointList.get(i).getPreRoll());
                pointList.add(point1);
            }
            mSmoothPoints = new SmoothPoints(null, pointList);
            mSmoothPoints.prepare();
            mBuiltPoints = new ArrayList<>(mPointList);
        }

        long startTime = mPointList.get(0).getTime();
        long endTime = mPointList.get(mPointList.size() - 1).getTime();

        if (mPointList.size() <= 1 || time < startTime || time > endTime) {
            return null;
        }

        float duration = endTime - startTime;
        // For example, points at 1000 and 3000 with time 2000 give alpha 0.5; an interpolator
        // mapping that to 0.8 samples the curve at 2600, while the result still reports 2000.
        float alpha = 1f * (time - startTime) / duration;
        if (mInterpolator != null) {
            alpha = mInterpolator.getInterpolation(alpha);
        }

        // Sample the smoothed curve at the interpolated time, but keep the requested time on the result
        SmoothPoints.Point point = mSmoothPoints.getPoint((long) (alpha * duration + startTime));
        StatePoint statePoint = new StatePoint();
        statePoint.setDistance(point.getDistance());
        statePoint.setTime(time);
        statePoint.setFov(point.getFov());
        statePoint.setYaw(point.getYaw());
        statePoint.setPitch(point.getPitch());
        // Roll is always output as 0; only preRoll comes from the curve.
        statePoint.setRoll(0);
        statePoint.setPreRoll(point.getPreRoll());
        return statePoint;
    }
}
