/*
 * Shows a pivot-point marker and a grid mask over the player for the recorded pivot points that
 * lie close to the current playback time. On each update it scans the params' records of type
 * PIVOTPOINT and converts times through an optional listener. It then picks the record nearest to
 * the position within the display window. The marker is shown only while playing and is placed by
 * projecting the record's sphere position to view coordinates. Grid mask visibility is decided
 * separately from the chosen record and two flags, and views, params and listeners must be set
 * before updates have any effect.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IPivotPointParams;
import com.melsatra.insta360.frameworks.ui.player.listener.IPositionConvertListener;
import com.melsatra.insta360.frameworks.ui.player.listener.ITimeConvertListener;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint;
import com.melsatra.insta360.frameworks.ui.player.widget.GridMaskView;
import com.melsatra.insta360.frameworks.ui.player.widget.PivotPointView;

public class PivotPointDelegate {

    /**
     * Half-width of the window around a pivot time, in the units returned by the time converter
     * or, without one, the units of the position.
     */
    private static final int PIVOT_POINT_DISPLAY_TIME_RANGE = 500;
    private static final Logger sLogger = Logger.getLogger(PivotPointDelegate.class);

    private IPivotPointParams mPivotPointParams;
    private ITimeConvertListener mTimeConvertListener;
    private IPositionConvertListener mPositionConvertListener;
    private PivotPointView mPivotPointView;
    private GridMaskView mGridMaskView;
    private BaseCameraController mBaseCameraController;
    private boolean mForceGridMaskDisplay;
    /**
     * Has the Java default false until reset sets it to true.
     */
    private boolean mDisplayGridMaskOnPause;

    public void reset() {
        mPivotPointParams = null;
        mPivotPointView = null;
        mGridMaskView = null;
        mBaseCameraController = null;
        mTimeConvertListener = null;
        mForceGridMaskDisplay = false;
        mDisplayGridMaskOnPause = true;
    }

    public boolean supportPivotPoint() {
        // Pivot points apply to any file type except UNPANORAMA, and only while params are set.
        return mPivotPointParams != null && mPivotPointParams.getFileType() != FileType.UNPANORAMA;
    }

    public void setPivotPointParams(IPivotPointParams pivotPointParams) {
        mPivotPointParams = pivotPointParams;
    }

    public void setBaseCameraController(BaseCameraController baseCameraController) {
        mBaseCameraController = baseCameraController;
    }

    public void setPivotPointView(PivotPointView pivotPointView) {
        mPivotPointView = pivotPointView;
    }

    public void setGridMaskView(GridMaskView gridMaskView) {
        mGridMaskView = gridMaskView;

    }

    public void setTimeConvertListener(ITimeConvertListener timeConvertListener) {
        mTimeConvertListener = timeConvertListener;
    }

    public void setPositionConvertListener(IPositionConvertListener positionConvertListener) {
        mPositionConvertListener = positionConvertListener;
    }

    public void setForceGridMaskDisplay(boolean forceGridMaskDisplay) {
        mForceGridMaskDisplay = forceGridMaskDisplay;
    }

    public void setDisplayGridMaskOnPause(boolean displayGridMaskOnPause) {
        mDisplayGridMaskOnPause = displayGridMaskOnPause;
    }

    /**
     * The marker and the mask share the same layout params, so they cover the same area.
     */
    public void updatePivotPointViewSize(FrameLayout.LayoutParams layoutParams) {
        if (mPivotPointView != null) {
            mPivotPointView.setLayoutParams(layoutParams);
        }
        if (mGridMaskView != null) {
            mGridMaskView.setLayoutParams(layoutParams);
        }
    }

    public void updatePivotPointView(boolean playing, boolean hasVideoStream, long position, boolean seeking) {
        Record currentRecord = null;
        if (mPivotPointView != null && mPivotPointParams != null && mPivotPointParams.containsRecordListData()) {
            // A negative position or an active seek leaves currentRecord null, which hides the
            // marker below.
            if (position >= 0 && !seeking) {
                for (Record record : mPivotPointParams.getRecordList()) {
                    if (record == null || record.getType() != Record.Type.PIVOTPOINT) {
                        continue;
                    }

                    long timeDiff;
                    // Both the pivot time and the position go through the same conversion, so the
                    // difference is measured in one time base.
                    long pivotPointTime = record.getFirstPoint().getTime();
                    if (mTimeConvertListener != null) {
                        pivotPointTime = mTimeConvertListener.convertSrcTimeToMediaTime(pivotPointTime);
                    }
                    long mediaPosition = position;
                    if (mTimeConvertListener != null) {
                        mediaPosition = mTimeConvertListener.convertSrcTimeToMediaTime(position);
                    }
                    timeDiff = pivotPointTime - mediaPosition;
                    if (Math.abs(timeDiff) < PIVOT_POINT_DISPLAY_TIME_RANGE) {
                        if (currentRecord == null) {
                            currentRecord = record;
                        } else {
                            long recordPointTime = currentRecord.getFirstPoint().getTime();
                            if (mTimeConvertListener != null) {
                                recordPointTime = mTimeConvertListener.convertSrcTimeToMediaTime(recordPointTime);
                            }
                            // Keeps the nearest record, and a tie keeps the earlier one. Example:
                            // position 10000 with pivots at 9700 and 10200 gives differences 300
                            // and 200; both are inside 500, so 10200 wins.
                            if (Math.abs(timeDiff) < Math.abs(recordPointTime - mediaPosition)) {
                                currentRecord = record;
                            }
                        }
                    }
                }
            }
        }

        if (mPivotPointView != null) {
            // The marker needs both playback and a matched record; in any other case it is hidden.
            if (playing && currentRecord != null) {
                mPivotPointView.showPoint(getPointAxis(currentRecord.getFirstPoint()));
            } else {
                mPivotPointView.hidePoint();
            }
        }

        if (mGridMaskView != null) {
            // Reads as hasVideoStream && ((record found && mDisplayGridMaskOnPause) || forced), so
            // without a video stream the mask is always gone, whatever the flags say.
            mGridMaskView.setVisibility((hasVideoStream && (currentRecord != null && mDisplayGridMaskOnPause || mForceGridMaskDisplay)) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Caller has already checked mPivotPointView for null. A missing position array falls back to
     * the origin (0, 0, 0).
     */
    private float[] getPointAxis(StatePoint statePoint) {
        double[] value = statePoint.getPositionValues();
        if (value == null) {
            value = new double[3];
        }
        if (mPositionConvertListener != null) {
            double[] point = mPositionConvertListener.spherePointToScreenPoint(new double[]{value[0], value[1], value[2]});
            if (point != null) {
                // The converter's output is multiplied by the view's measured size, which turns it
                // into pixel coordinates within the marker view.
                return new float[]{(float) point[0] * mPivotPointView.getMeasuredWidth(), (float) point[1] * mPivotPointView.getMeasuredHeight()};
            }
        }
        sLogger.e("getPointAxis, but spherePointToViewPoint failed~");
        // Without a converter, or when it returns null, the marker is placed at the top-left
        // corner.
        return new float[]{0, 0};
    }
}
