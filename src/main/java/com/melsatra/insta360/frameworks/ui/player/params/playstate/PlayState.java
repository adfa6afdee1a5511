/*
 * Base for camera-control states, each holding time-stamped StatePoints, an optional interpolator
 * that reshapes progress, and a transient SmoothPoints slot for subclasses that cache a fitted
 * curve. Subclasses implement getTransformPoint to give the view at a time.
 */
package com.melsatra.insta360.frameworks.ui.player.params.playstate;

import android.view.animation.Interpolator;

import com.melsatra.algorithm.SmoothPoints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PlayState implements Serializable {

    protected transient SmoothPoints mSmoothPoints;
    protected List<StatePoint> mPointList = new ArrayList<>();
    protected Interpolator mInterpolator;

    /**
     * Replaces the contents in place, keeping the same list object and not sorting.
     */
    public void setPointList(List<StatePoint> pointList) {
        this.mPointList.clear();
        mPointList.addAll(pointList);
    }

    /**
     * Returns the live list, so changes made through it alter this state directly.
     */
    public List<StatePoint> getPointList() {
        return mPointList;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void addPoint(StatePoint statePoint) {
        mPointList.add(statePoint);
    }

    public abstract StatePoint getTransformPoint(long time);


    @Override
    public int hashCode() {
        String sumString = new String();
        for (int i = 0; i < mPointList.size(); i++) {
            StatePoint statePoint = mPointList.get(i);
            sumString = statePoint.getDistance() + statePoint.getFov() + statePoint.getPitch()
                    + Arrays.toString(statePoint.getPositionValues()) + statePoint.getRoll() + statePoint.getTime()
                    + statePoint.getYaw();
        }
        return sumString.hashCode();
    }
}
