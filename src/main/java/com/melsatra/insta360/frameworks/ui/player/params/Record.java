/*
 * Holds a typed list of state points with its ratios, constraint name and an interpolator kept by
 * name, and derives its time span from the first and last points. Ids come from a counter shared
 * by every record, which explicit ids push forward. trim cuts the points to a window in place, and
 * clone gives a copy sharing no arrays or points with the original.
 */
package com.melsatra.insta360.frameworks.ui.player.params;

import com.melsatra.insta360.frameworks.ui.player.interpolation.Insta360Interpolator;
import com.melsatra.insta360.frameworks.ui.player.interpolation.Insta360InterpolatorFactory;
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A free-capture record: a view finder, pivot point or smart track made of state points ordered by
 * time, recorded under a screen ratio and view constraint. Records order by start time.
 */
public class Record implements Comparable<Record>, Cloneable {

    public enum Type { VIEWFINDER, PIVOTPOINT, SMARTTRACK }

    /**
     * Next id to hand out, shared by all records; guarded by the Record class lock, which both
     * nextId and the constructor take.
     */
    private static int sNextId = 1;

    private int mId;
    private Type mType;
    private int[] mRatios;
    private String mConstraintName;
    private List<StatePoint> mPointList;
    /** Kept by name so the record serializes as plain data. */
    private String mInterpolatorName;
    private boolean mNeedConvert;

    public Record(Type type, int[] ratios, String constraintName, List<StatePoint> pointList, Insta360Interpolator interpolator) {
        // Records built without an id get the next generated id and needConvert set to true.
        this(nextId(), type, ratios, constraintName, pointList, interpolator, true);
    }

    public Record(int id, Type type, int[] ratios, String constraintName, List<StatePoint> pointList,
                  Insta360Interpolator interpolator, boolean needConvert) {
        mId = id;
        mType = type;
        mRatios = ratios;
        mConstraintName = constraintName;
        mPointList = pointList;
        // A null interpolator keeps a null name, which getInterpolator passes on to the factory as
        // is.
        mInterpolatorName = interpolator == null ? null : interpolator.getName();
        mNeedConvert = needConvert;
        synchronized (Record.class) {
            // Moves the counter past an explicit id: loading id 7 while the counter is 3 leaves it
            // at 8; setId does not do this.
            if (id >= sNextId) {
                sNextId = id + 1;
            }
        }
    }

    private static synchronized int nextId() {
        return sNextId++;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Type getType() {
        return mType;
    }

    public int[] getRatios() {
        return mRatios;
    }

    public String getConstraintName() {
        return mConstraintName;
    }

    public void setConstraintName(String constraintName) {
        mConstraintName = constraintName;
    }

    public List<StatePoint> getPointList() {
        return mPointList;
    }

    public void setPointList(List<StatePoint> pointList) {
        mPointList = pointList;
    }

    public Insta360Interpolator getInterpolator() {
        return Insta360InterpolatorFactory.getInterpolatorInstance(mInterpolatorName);
    }

    public boolean isNeedConvert() {
        return mNeedConvert;
    }

    public void setNeedConvert(boolean needConvert) {
        mNeedConvert = needConvert;
    }

    public void setRatios(int[] ratios) {
        mRatios = ratios;
    }

    public StatePoint getFirstPoint() {
        return mPointList == null || mPointList.isEmpty() ? null : mPointList.get(0);
    }

    public StatePoint getLastPoint() {
        return mPointList == null || mPointList.isEmpty() ? null : mPointList.get(mPointList.size() - 1);
    }

    public long getStartTime() {
        StatePoint first = getFirstPoint();
        // A null or empty point list gives 0 for start and end, so duration is 0.
        return first == null ? 0 : first.getTime();
    }

    public long getEndTime() {
        StatePoint last = getLastPoint();
        return last == null ? 0 : last.getTime();
    }

    public long getDuration() {
        return getEndTime() - getStartTime();
    }

    public long getMiddleTime() {
        // Integer division rounds down: start 1000 and end 1005 give 1002.
        return getStartTime() + getDuration() / 2;
    }

    public boolean inTimeRange(long time) {
        return time >= getStartTime() && time <= getEndTime();
    }

    /**
     * Keeps the points inside [start, end]; the last point before start moves to start and the
     * first point after end moves to end, so the record spans the range it still covers.
     */
    public void trim(long start, long end) {
        if (mPointList == null) {
            return;
        }
        List<StatePoint> kept = new ArrayList<>();
        StatePoint before = null;
        StatePoint after = null;
        for (Iterator<StatePoint> it = mPointList.iterator(); it.hasNext(); ) {
            StatePoint point = it.next();
            // Read in list order, before ends as the last point before start and after as the
            // first past end; points further out are dropped.
            if (point.getTime() < start) {
                before = point;
            } else if (point.getTime() > end) {
                if (after == null) {
                    after = point;
                }
            } else {
                kept.add(point);
            }
        }
        // E.g. points 0, 100, 200, 300 trimmed to 50..250 become 50, 100, 200, 250; a kept point
        // already at start or end leaves that neighbour out. Moving sets the time on the existing
        // point objects.
        if (before != null && (kept.isEmpty() || kept.get(0).getTime() > start)) {
            before.setTime(start);
            kept.add(0, before);
        }
        if (after != null && (kept.isEmpty() || kept.get(kept.size() - 1).getTime() < end)) {
            after.setTime(end);
            kept.add(after);
        }
        // Refills the same list object, so holders of getPointList see the result; the list must
        // support clear and addAll.
        mPointList.clear();
        mPointList.addAll(kept);
    }

    @Override
    public int compareTo(Record other) {
        return Long.compare(getStartTime(), other.getStartTime());
    }

    @Override
    public Record clone() {
        try {
            Record record = (Record) super.clone();
            // The ratios and each point are cloned into a new ArrayList, so trimming or editing
            // the copy leaves the original's points untouched.
            record.mRatios = mRatios == null ? null : mRatios.clone();
            if (mPointList != null) {
                record.mPointList = new ArrayList<>();
                for (StatePoint point : mPointList) {
                    record.mPointList.add(point.clone());
                }
            }
            return record;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "Record{id=" + mId + ", type=" + mType + ", constraint=" + mConstraintName + ", points=" + mPointList + "}";
    }
}
