package com.melsatra.insta360.frameworks.ui.player.delegate;

import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.ui.player.interpolation.Insta360Interpolator;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera path of a free-capture video: the records (view finder, pivot point, smart track) give the
 * view at each source time; between records the view holds the last record's end.
 */
public class FreeCaptureDelegate {

    private FileType mFileType;
    private Constraint mConstraint;
    private int[] mScreenRatio;
    private final List<Record> mRecordList = new ArrayList<>();

    /** Clamps a frame time into the play range [start, end]; end <= start means open-ended. */
    public static long getFrameTimestampFormatted(long timestamp, long start, long end) {
        long t = Math.max(timestamp, start);
        return end > start ? Math.min(t, end) : t;
    }

    public void setFreeCaptureParams(IVideoParams videoParams) {
        mFileType = videoParams.getFileType();
        mConstraint = videoParams.getConstraint();
        mScreenRatio = videoParams.getScreenRatio();
        setRecordList(videoParams.containsRecordListData() ? videoParams.getRecordList() : null);
    }

    public boolean supportFreeCapture() {
        return mFileType != null && mFileType != FileType.UNPANORAMA;
    }

    public void setConstraint(Constraint constraint) {
        mConstraint = constraint;
    }

    public void setScreenRatio(int[] screenRatio) {
        mScreenRatio = screenRatio;
    }

    public void setRecordList(List<Record> recordList) {
        mRecordList.clear();
        if (recordList != null) {
            for (Record record : recordList) {
                if (record != null && record.getFirstPoint() != null) {
                    mRecordList.add(record);
                }
            }
            Collections.sort(mRecordList);
        }
    }

    /** @return the index of the record playing at the time, or -1 between records. */
    public int getPlayStateIndex(long time) {
        for (int i = 0; i < mRecordList.size(); i++) {
            if (mRecordList.get(i).inTimeRange(time)) {
                return i;
            }
        }
        return -1;
    }

    /** The default view of the constraint. */
    public Transform getTransformNormal() {
        if (mConstraint == null) {
            return new Transform(0, 0, 0, 0, (float) Math.PI / 2);
        }
        return new Transform(0, mConstraint.getDefaultPitch(), 0, mConstraint.getDefaultDistance(), mConstraint.getDefaultFov());
    }

    public Transform getTransform(Long time, boolean always) {
        return getTransform(time == null ? 0L : time, always);
    }

    public Transform getTransform(long time, boolean always) {
        return getTransform(time, always, true);
    }

    /**
     * @param always         false: a transform only while a smart track (a path that moves every frame) plays
     * @param holdLastRecord outside the records, hold the end of the last record before the time
     *                       (else the default view)
     */
    public Transform getTransform(long time, boolean always, boolean holdLastRecord) {
        int index = getPlayStateIndex(time);
        if (!always && (index < 0 || mRecordList.get(index).getType() != Record.Type.SMARTTRACK)) {
            return null;
        }
        if (index >= 0) {
            return interpolate(mRecordList.get(index), time);
        }
        if (holdLastRecord) {
            for (int i = mRecordList.size() - 1; i >= 0; i--) {
                if (mRecordList.get(i).getEndTime() < time) {
                    return toTransform(mRecordList.get(i).getLastPoint());
                }
            }
        }
        return getTransformNormal();
    }

    public void reset() {
        mRecordList.clear();
        mConstraint = null;
        mFileType = null;
        mScreenRatio = null;
    }

    private static Transform interpolate(Record record, long time) {
        List<StatePoint> points = record.getPointList();
        for (int i = 0; i + 1 < points.size(); i++) {
            StatePoint a = points.get(i);
            StatePoint b = points.get(i + 1);
            if (time >= a.getTime() && time <= b.getTime()) {
                float f = b.getTime() == a.getTime() ? 1f : (float) (time - a.getTime()) / (b.getTime() - a.getTime());
                Insta360Interpolator interpolator = record.getInterpolator();
                if (interpolator != null) {
                    f = interpolator.getInterpolation(f);
                }
                return new Transform(lerpAngle(a.getYaw(), b.getYaw(), f), lerp(a.getPitch(), b.getPitch(), f),
                        lerp(a.getRoll(), b.getRoll(), f), lerp(a.getDistance(), b.getDistance(), f), lerp(a.getFov(), b.getFov(), f));
            }
        }
        return toTransform(time < record.getStartTime() ? record.getFirstPoint() : record.getLastPoint());
    }

    private static Transform toTransform(StatePoint p) {
        return new Transform(p.getYaw(), p.getPitch(), p.getRoll(), p.getDistance(), p.getFov());
    }

    private static float lerp(float a, float b, float f) {
        return a + (b - a) * f;
    }

    /** Turns the short way round between two yaws. */
    private static float lerpAngle(float a, float b, float f) {
        double d = b - a;
        d = d - 2 * Math.PI * Math.floor((d + Math.PI) / (2 * Math.PI));
        return (float) (a + d * f);
    }
}
