/*
 * Draws GPS readouts as lines of text stacked down from a start point and, when enabled, the whole
 * track in a square near the top-right corner. initData filters the samples to a time range and
 * precomputes the running haversine distance. updateView picks the sample for the playback time
 * and redraws only when that choice changes. onDraw reads that sample together with the enable
 * flags, unit system and screen ratio that the setters store. Until updateView finds a sample at
 * or before the given time, only the no-GPS text can appear.
 */
package com.melsatra.insta360.frameworks.ui.player.widget.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.melsatra.insta360.frameworks.model.gps.GpsData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * GPS dashboard drawn over the player: speed, elevation, direction, distance, slope and the track, at a
 * GPS time. Ground speed is taken in m/s; elevation is the geoid undulation field of the samples.
 */
public class DashBoardView extends View {

    public enum ScreenRatio {
        Ratio16X9, Ratio1X1, Ratio9X16
    }

    /**
     * Mean Earth radius used by the haversine distance below.
     */
    private static final double EARTH_RADIUS_M = 6371000;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<GpsData> mGpsDataList = new ArrayList<>();
    /** Distance covered from the first sample in range up to each sample, in metres. */
    private double[] mDistances = new double[0];
    private ScreenRatio mScreenRatio = ScreenRatio.Ratio16X9;
    /**
     * Each flag adds one text line when set; all start false, so nothing shows until a setter
     * enables it.
     */
    private boolean mSpeedEnabled, mElevationEnabled, mDirectionEnabled, mDistanceEnabled, mSlopeEnabled, mTrackEnabled;
    private boolean mNoGpsDataEnabled;
    private boolean mMetric = true;
    private String mElevationTitle = "Elevation";
    private String mSlopeTitle = "Slope";
    private String mNoGpsDataText = "";
    /**
     * Position in mGpsDataList of the sample on screen; -1 means none, which onDraw treats as
     * having no GPS data.
     */
    private int mIndex = -1;

    public DashBoardView(Context context) {
        this(context, null);
    }

    public DashBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(32);
        mTrackPaint.setColor(Color.WHITE);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(4);
    }

    /** Keeps the samples of [startTime, endTime] (GPS ms) and measures the distance along them. */
    public void initData(List<GpsData> gpsDataList, long startTime, long endTime) {
        mGpsDataList.clear();
        if (gpsDataList != null) {
            for (GpsData data : gpsDataList) {
                // Both bounds are inclusive; a null list leaves the view empty.
                if (data.getUTCTimeMs() >= startTime && data.getUTCTimeMs() <= endTime) {
                    mGpsDataList.add(data);
                }
            }
        }
        // mDistances[0] stays 0, so three samples 100 m apart give {0, 100, 200}.
        mDistances = new double[mGpsDataList.size()];
        for (int i = 1; i < mDistances.length; i++) {
            mDistances[i] = mDistances[i - 1] + distance(mGpsDataList.get(i - 1), mGpsDataList.get(i));
        }
        // Cleared so the new data is not drawn until updateView picks a sample in it.
        mIndex = -1;
        invalidate();
    }

    /** Shows the last sample at or before the GPS time. */
    public void updateView(long time) {
        int index = -1;
        // The loop stops at the first sample later than time, so the result is right only for
        // samples in ascending time order; a time before the first sample leaves -1.
        for (int i = 0; i < mGpsDataList.size() && mGpsDataList.get(i).getUTCTimeMs() <= time; i++) {
            index = i;
        }
        // Redraws only when the shown sample changes, not on every time update.
        if (index != mIndex) {
            mIndex = index;
            invalidate();
        }
    }

    public void setScreenRatio(ScreenRatio screenRatio) {
        mScreenRatio = screenRatio;
        invalidate();
    }

    public void setUnitSystem(boolean metric) {
        mMetric = metric;
        invalidate();
    }

    public void setSpeedViewEnable(boolean enabled) {
        mSpeedEnabled = enabled;
        invalidate();
    }

    public void setElevationViewEnable(boolean enabled) {
        mElevationEnabled = enabled;
        invalidate();
    }

    public void setDirectionViewEnable(boolean enabled) {
        mDirectionEnabled = enabled;
        invalidate();
    }

    public void setDistanceViewEnable(boolean enabled) {
        mDistanceEnabled = enabled;
        invalidate();
    }

    public void setSlopeViewEnable(boolean enabled) {
        mSlopeEnabled = enabled;
        invalidate();
    }

    public void setTrackViewEnable(boolean enabled) {
        mTrackEnabled = enabled;
        invalidate();
    }

    public void setNoGpsDataEnable(boolean enabled) {
        mNoGpsDataEnabled = enabled;
        invalidate();
    }

    public void setElevationTitleText(String text) {
        mElevationTitle = text;
    }

    public void setSlopeTitleText(String text) {
        mSlopeTitle = text;
    }

    public void setNoGpsDataText(String text) {
        mNoGpsDataText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Line height is 1.4 times the text size, for example 32 gives 44.8 px; the left margin is
        // half of that.
        float line = mTextPaint.getTextSize() * 1.4f;
        float x = line / 2;
        // The 9:16 ratio starts the stack at the vertical middle; the other ratios start it one
        // line from the top.
        float y = mScreenRatio == ScreenRatio.Ratio9X16 ? getHeight() / 2f : line;
        if (mIndex < 0) {
            if (mNoGpsDataEnabled) {
                canvas.drawText(mNoGpsDataText, x, y, mTextPaint);
            }
            return;
        }
        GpsData data = mGpsDataList.get(mIndex);
        if (mSpeedEnabled) {
            // Metres per second converted, for example 10 m/s gives 36.0 km/h or 22.4 mph.
            double speed = mMetric ? data.mGroundSpeed * 3.6 : data.mGroundSpeed * 2.23694;
            canvas.drawText(String.format(Locale.US, "%.1f %s", speed, mMetric ? "km/h" : "mph"), x, y, mTextPaint);
            y += line;
        }
        if (mElevationEnabled) {
            // Metres to feet when not metric.
            double elevation = mMetric ? data.mGeoidUndulation : data.mGeoidUndulation * 3.28084;
            canvas.drawText(String.format(Locale.US, "%s %.0f %s", mElevationTitle, elevation, mMetric ? "m" : "ft"), x, y, mTextPaint);
            y += line;
        }
        if (mDirectionEnabled) {
            // The degree value is printed as is, while compass rounds it to the nearest of eight
            // points, for example 92 gives "92° E".
            canvas.drawText(String.format(Locale.US, "%.0f° %s", data.mGroundCrouse, compass(data.mGroundCrouse)), x, y, mTextPaint);
            y += line;
        }
        if (mDistanceEnabled) {
            // Running distance from the first sample in range; 1609.344 m make one mile.
            double d = mDistances[mIndex];
            canvas.drawText(mMetric ? String.format(Locale.US, "%.2f km", d / 1000) : String.format(Locale.US, "%.2f mi", d / 1609.344),
                    x, y, mTextPaint);
            y += line;
        }
        if (mSlopeEnabled) {
            canvas.drawText(String.format(Locale.US, "%s %.0f%%", mSlopeTitle, slope(mIndex)), x, y, mTextPaint);
            y += line;
        }
        // A track needs at least two samples to form a line.
        if (mTrackEnabled && mGpsDataList.size() > 1) {
            // The square is a quarter of the view width, set in half a line from the right and top
            // edges.
            drawTrack(canvas, getWidth() - getWidth() / 4f - line / 2, line / 2, getWidth() / 4f);
        }
    }

    /** Rise over run, in percent, across the previous sample. */
    private double slope(int index) {
        // The first sample has no predecessor to measure against.
        if (index <= 0) {
            return 0;
        }
        double run = mDistances[index] - mDistances[index - 1];
        double rise = mGpsDataList.get(index).mGeoidUndulation - mGpsDataList.get(index - 1).mGeoidUndulation;
        // For example, a 2 m rise over a 50 m run gives 4%; a zero run, when the position did not
        // change, gives 0 instead of dividing by zero.
        return run > 0 ? rise / run * 100 : 0;
    }

    /** The whole track fitted in a size x size square, with a dot at the current sample. */
    private void drawTrack(Canvas canvas, float left, float top, float size) {
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        for (GpsData d : mGpsDataList) {
            minLat = Math.min(minLat, d.mLatitude);
            maxLat = Math.max(maxLat, d.mLatitude);
            minLon = Math.min(minLon, d.mLongitude);
            maxLon = Math.max(maxLon, d.mLongitude);
        }
        // One span for both axes keeps the track's shape undistorted; the 1e-9 floor prevents
        // division by zero when every point is the same.
        double span = Math.max(Math.max(maxLat - minLat, maxLon - minLon), 1e-9);
        Path path = new Path();
        for (int i = 0; i < mGpsDataList.size(); i++) {
            GpsData d = mGpsDataList.get(i);
            float px = left + (float) ((d.mLongitude - minLon) / span * size);
            // Latitude is flipped because canvas y grows downward, so north is at the top.
            float py = top + size - (float) ((d.mLatitude - minLat) / span * size);
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
            if (i == mIndex) {
                // The dot is drawn before the path, so the track stroke lies over it.
                canvas.drawCircle(px, py, 8, mTextPaint);
            }
        }
        canvas.drawPath(path, mTrackPaint);
    }

    private static String compass(double course) {
        String[] names = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        // The course is normalised to [0, 360) before rounding to 45° steps, and the final % 8
        // maps 360 back to N. For example, 350 gives 7.78, rounded to 8, which is N; -30 becomes
        // 330, which gives 7.33, rounded to 7, which is NW.
        int i = (int) Math.round(((course % 360) + 360) % 360 / 45) % 8;
        return names[i];
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(GpsData a, GpsData b) {
        double lat1 = Math.toRadians(a.mLatitude), lat2 = Math.toRadians(b.mLatitude);
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.mLongitude - a.mLongitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Clamping to 1 keeps asin in its domain when rounding pushes sqrt(h) slightly above 1.
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
