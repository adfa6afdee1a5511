/*
 * Rescales the camera keyframes of a playback record when its view constraint changes, so that
 * each point keeps its relative place in the new field-of-view and distance ranges. convert picks
 * the mapping by record type and builds fresh StatePoint objects through the two private helpers.
 * It then returns a new Record that carries the new constraint's name and passes through the id,
 * type, ratios, interpolator and convert flag. Each point's pitch, roll, yaw, pre-roll, time and
 * position values are carried over; only fov and distance are rewritten.
 */
package com.melsatra.insta360.editor.single.utils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint;

import java.util.ArrayList;
import java.util.List;

public class RecordConvertUtils {

    private static final Logger sLogger = Logger.getLogger(RecordConvertUtils.class);

    /**
     * Returns the input record itself, not a new one, for unsupported types and whenever any old
     * or new min or max fov is not positive; otherwise it returns a new Record. newConstraint must
     * be non-null, since both the fallback and the scaling read it.
     */
    public static Record convert(Record record, Constraint oldConstraint, Constraint newConstraint) {
        List<StatePoint> pointList = record.getPointList();
        List<StatePoint> newPointList = new ArrayList<>();
        switch (record.getType()) {
            case VIEWFINDER:
                // With the new constraint standing in for the old one, each point's fov maps back
                // onto itself, while its distance is still placed by that fov ratio in the new
                // distance range.
                if (oldConstraint == null) {
                    sLogger.e("convertRecordByScreenRatio, but view mode old can't be found in view mode list! use view mode new instead!");
                    oldConstraint = newConstraint;
                }
                float minFovOld = oldConstraint.getMinFov();
                float maxFovOld = oldConstraint.getMaxFov();
                float minDistanceOld = oldConstraint.getMinDistance();
                float maxDistanceOld = oldConstraint.getMaxDistance();
                float minFovNew = newConstraint.getMinFov();
                float maxFovNew = newConstraint.getMaxFov();
                float defaultFovNew = newConstraint.getDefaultFov();
                float minDistanceNew = newConstraint.getMinDistance();
                float maxDistanceNew = newConstraint.getMaxDistance();
                float defaultDistanceNew = newConstraint.getDefaultDistance();
                if (minFovOld <= 0 || maxFovOld <= 0 || minFovNew <= 0 || maxFovNew <= 0) {
                    return record;
                }
                sLogger.d("convert record, type is " + record.getType() + ", constraint from " + oldConstraint + " to " + newConstraint);
                // convert points
                for (int i = 0; i < pointList.size(); ++i) {
                    StatePoint statePoint = pointList.get(i);
                    float ratio;
                    // Example: an old fov range of 60..120 and a point fov of 90 give ratio 0.5;
                    // with a new fov range of 40..100 the point gets fov 70, and its distance is
                    // set halfway through the new distance range. A point outside the old range
                    // gives a ratio below 0 or above 1 and is extrapolated, not clamped.
                    if (minFovOld != maxFovOld) { // scale by the fov range
                        ratio = (statePoint.getFov() - minFovOld) * 1.0f / (maxFovOld - minFovOld);
                        newPointList.add(convertViewFinderStatePointByScreenRatio(statePoint, minFovNew, maxFovNew, minDistanceNew, maxDistanceNew, ratio));
                    } else if (minDistanceOld != maxDistanceOld) { // scale by the distance range
                        ratio = (statePoint.getDistance() - minDistanceOld) * 1.0f / (maxDistanceOld - minDistanceOld);
                        newPointList.add(convertViewFinderStatePointByScreenRatio(statePoint, minFovNew, maxFovNew, minDistanceNew, maxDistanceNew, ratio));
                    } else {
                        newPointList.add(convertViewFinderStatePointByScreenRatio(statePoint, defaultFovNew, defaultFovNew, defaultDistanceNew, defaultDistanceNew, -1));
                    }
                }
                return new Record(record.getId(), record.getType(), record.getRatios(), newConstraint.getName(), newPointList, record.getInterpolator(), record.isNeedConvert());
            // Tracking and pivot points are not scaled: each one gets the new constraint's default
            // fov and distance and keeps its orientation and time.
            case SMARTTRACK:
            case PIVOTPOINT:
                for (int i = 0; i < pointList.size(); ++i) {
                    StatePoint statePoint = pointList.get(i);
                    newPointList.add(convertSmartTrackAndPivotPointStatePointByScreenRatio(statePoint, newConstraint.getDefaultFov(), newConstraint.getDefaultDistance()));
                }
                return new Record(record.getId(), record.getType(), record.getRatios(), newConstraint.getName(), newPointList, record.getInterpolator(), record.isNeedConvert());
            default:
                sLogger.e("unsupported record type");
                return record;
        }
    }

    /**
     * Linear interpolation, value = min + (max - min) * ratio, applied with the same ratio to fov
     * and distance.
     */
    private static StatePoint convertViewFinderStatePointByScreenRatio(StatePoint oldPoint, float minFovNew, float maxFovNew, float minDistanceNew, float maxDistanceNew, float ratio) {
        StatePoint statePoint = new StatePoint();
        statePoint.setFov(minFovNew + (maxFovNew - minFovNew) * ratio);
        statePoint.setDistance(minDistanceNew + (maxDistanceNew - minDistanceNew) * ratio);
        statePoint.setPitch(oldPoint.getPitch());
        statePoint.setRoll(oldPoint.getRoll());
        statePoint.setYaw(oldPoint.getYaw());
        statePoint.setPreRoll(oldPoint.getPreRoll());
        statePoint.setTime(oldPoint.getTime());
        statePoint.setPositionValues(oldPoint.getPositionValues());
        sLogger.d("state point's fov is converted from " + oldPoint.getFov() + " to " + statePoint.getFov() + " (" + ratio + "%)");
        return statePoint;
    }

    private static StatePoint convertSmartTrackAndPivotPointStatePointByScreenRatio(StatePoint oldPoint, float fov, float distance) {
        StatePoint statePoint = new StatePoint();
        statePoint.setFov(fov);
        statePoint.setDistance(distance);
        statePoint.setPitch(oldPoint.getPitch());
        statePoint.setRoll(oldPoint.getRoll());
        statePoint.setYaw(oldPoint.getYaw());
        statePoint.setPreRoll(oldPoint.getPreRoll());
        statePoint.setTime(oldPoint.getTime());
        statePoint.setPositionValues(oldPoint.getPositionValues());
        return statePoint;
    }

}
