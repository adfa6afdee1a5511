/*
 * Drives a DashBoardView from the GPS track held by an IDashBoardParams. setDashBoardView loads
 * the track, filters it to the clip's time window, enables each gauge only when data exists and
 * its stored toggle is on, and records the source time of the first GPS point. updateDashBoardView
 * then offsets media time by that start time to move the gauges, and updateDashBoardViewSize lays
 * the view out at a fixed design size and scales it to the player. The toggle setters write to the
 * params and, when a view is attached, to the view, so the params carry the settings into the next
 * setDashBoardView.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate;

import android.widget.FrameLayout;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.gps.GpsData;
import com.melsatra.insta360.frameworks.ui.player.delegate.params.IDashBoardParams;
import com.melsatra.insta360.frameworks.ui.player.listener.ITimeConvertListener;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.widget.dashboard.DashBoardView;

import java.util.List;

public class DashBoardDelegate {

    private static final Logger sLogger = Logger.getLogger(DashBoardDelegate.class);
    private IDashBoardParams mDashBoardParams;
    private DashBoardView mDashBoardView;
    private ITimeConvertListener mTimeConvertListener;
    /**
     * -1 means no start time. updateDashBoardView draws only while this is positive, so reset and
     * every setDashBoardView clear it, and only finding GPS data sets it again.
     */
    private long mGpsStartSrcTime = -1;

    public void setDashBoardParams(IDashBoardParams aDashBoardParams) {
        mDashBoardParams = aDashBoardParams;
    }

    public void setTimeConvertListener(ITimeConvertListener aTimeConvertListener) {
        mTimeConvertListener = aTimeConvertListener;
    }

    public void reset() {
        mDashBoardView = null;
        mDashBoardParams = null;
        mGpsStartSrcTime = -1;
    }

    /**
     * ExtraViewDelegate uses this to decide whether the dashboard is rendered into exported
     * frames.
     */
    public boolean supportDashBoard() {
        return mDashBoardParams != null && mDashBoardParams.getFileType() != FileType.UNPANORAMA && mDashBoardParams.hasGpsList();
    }

    /**
     * mDashBoardParams is read with no null check here, so setDashBoardParams must come first.
     */
    public void setDashBoardView(DashBoardView aDashBoardView) {
        mDashBoardView = aDashBoardView;
        mDashBoardView.setScreenRatio(getDashBoardViewScreenRatio(mDashBoardParams.getScreenRatio()));
        // Keeps points between the first GPS timestamp and that timestamp plus the clip duration
        // in ms. For example, a first stamp of 1000 and a duration of 5000 give a window of
        // 1000..6000.
        List<GpsData> gpsDataList = GpsData.getGpsDataListFormatted(mDashBoardParams.loadGps(),
                mDashBoardParams.getFirstGpsTimeStamp(),
                mDashBoardParams.getFirstGpsTimeStamp() + mDashBoardParams.getDurationInMs());
        boolean hasGpsData = gpsDataList != null && gpsDataList.size() > 0 && mDashBoardParams != null;
        // An empty filtered track hides all six gauges, whatever the user's toggles say.
        mDashBoardView.setSpeedViewEnable(hasGpsData && mDashBoardParams.isDashBoardSpeedOn());
        mDashBoardView.setElevationViewEnable(hasGpsData && mDashBoardParams.isDashBoardElevationOn());
        mDashBoardView.setDirectionViewEnable(hasGpsData && mDashBoardParams.isDashBoardDirectionOn());
        mDashBoardView.setDistanceViewEnable(hasGpsData && mDashBoardParams.isDashBoardDistanceOn());
        mDashBoardView.setSlopeViewEnable(hasGpsData && mDashBoardParams.isDashBoardGradeOn());
        mDashBoardView.setTrackViewEnable(hasGpsData && mDashBoardParams.isDashBoardTrackOn());

        mDashBoardView.setElevationTitleText(FrameworksStringUtils.getInstance()
                .getString(R.string.dash_board_item_elevation));

        mDashBoardView.setSlopeTitleText(FrameworksStringUtils.getInstance()
                .getString(R.string.dash_board_item_slope));

        // Cleared before the data check, so a view without data leaves updateDashBoardView idle
        // instead of reusing the start time from an earlier setup.
        mGpsStartSrcTime = -1;

        if (hasGpsData) {
            mDashBoardView.setUnitSystem(mDashBoardParams.getDashBoardUnitSystem() == UnitSystem.METRIC);
            mGpsStartSrcTime = mDashBoardParams.getFirstGpsTimeStampFormatted(gpsDataList);
            // The view receives absolute source-time bounds, which are the GPS start plus the trim
            // start and the trim end.
            mDashBoardView.initData(gpsDataList,
                    mGpsStartSrcTime + mDashBoardParams.getTrimStart(),
                    mGpsStartSrcTime + mDashBoardParams.getTrimEnd());
        }

        // 无 GPS 数据提示文案：从开头到第一个 GPS 点的时间范围
        if (gpsDataList != null && gpsDataList.size() > 0 && mTimeConvertListener != null) {
            // The gap between the first kept point and the formatted GPS start goes through the
            // listener into media time, then becomes rounded whole seconds. For example, 83500 ms
            // becomes 83.5, which rounds to 84 s.
            long timeRangeStart = Math.round(mTimeConvertListener.convertSrcTimeToMediaTime(
                    gpsDataList.get(0).getUTCTimeMs()
                            - mDashBoardParams.getFirstGpsTimeStampFormatted(gpsDataList)) / 1000f);
            long hour = timeRangeStart / 3600;
            long minute = (timeRangeStart % 3600) / 60;
            long second = timeRangeStart % 60;
            // Produces "00:00-MM:SS", or "00:00:00-HH:MM:SS" once hours appear, with each field
            // padded to two digits. For example, 84 s gives "00:00-01:24" and 3725 s gives
            // "00:00:00-01:02:05".
            String timeRangeStartStr = (hour > 0 ? "00:00:00" : "00:00")
                    + "-"
                    + (hour > 0
                    ? ((hour >= 10 ? hour : "0" + hour) + ":")
                    : "")
                    + (minute >= 10 ? minute : "0" + minute)
                    + ":"
                    + (second >= 10 ? second : "0" + second);
            mDashBoardView.setNoGpsDataText(timeRangeStartStr
                    + " "
                    + FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_no_gps_data));
        }
    }

    /**
     * layoutParams holds the player size and is overwritten with the design size before it is
     * handed to the view, so callers pass a fresh instance.
     */
    public void updateDashBoardViewSize(FrameLayout.LayoutParams layoutParams, int[] dashBoardSize) {
        if (mDashBoardView != null) {
            // The ratio is applied before the size check, so a null size still updates it, falling
            // back to portrait.
            mDashBoardView.setScreenRatio(getDashBoardViewScreenRatio(dashBoardSize));
            if (dashBoardSize == null || dashBoardSize.length != 2) {
                return;
            }

            sLogger.d("player view size: " + layoutParams.width + " x " + layoutParams.height);
            sLogger.d("dash board size: " + dashBoardSize[0] + " x " + dashBoardSize[1]);

            // For example, a 540x960 player against a 1080x1920 design size gives a scale of 0.5 x
            // 0.5.
            float scaleX = layoutParams.width * 1.0f / dashBoardSize[0];
            float scaleY = layoutParams.height * 1.0f / dashBoardSize[1];

            layoutParams.width = dashBoardSize[0];
            layoutParams.height = dashBoardSize[1];

            mDashBoardView.setLayoutParams(layoutParams);

            sLogger.d("dash board scale: " + scaleX + " x " + scaleY);

            // Scales that differ by more than about 1% mean the two sizes have different aspects
            // and the dashboard will look stretched. This is only logged, and both scales are
            // still applied.
            float ratio = scaleX / scaleY;
            if (ratio > 1.01 || ratio < 0.99) {
                sLogger.e("the scaleX / scaleY result is " + ratio + ", may be error!");
            }

            mDashBoardView.setScaleX(scaleX);
            mDashBoardView.setScaleY(scaleY);
        }
    }

    public void updateDashBoardView(boolean isExport, long targetMediaTime) {
        // The view is driven in source time, which is the GPS start plus the media time. A start
        // time of zero or below skips the update.
        if (mDashBoardView != null && mGpsStartSrcTime > 0) {
            mDashBoardView.updateView(mGpsStartSrcTime + targetMediaTime);
        }
    }

    /**
     * Wider than tall maps to 16X9, equal sides to 1X1, and anything else, including null, to
     * 9X16. For example, {16, 9} gives 16X9.
     */
    private DashBoardView.ScreenRatio getDashBoardViewScreenRatio(int[] screenRatio) {
        if (screenRatio != null) {
            if (screenRatio[0] > screenRatio[1]) {
                return DashBoardView.ScreenRatio.Ratio16X9;
            } else if (screenRatio[0] == screenRatio[1]) {
                return DashBoardView.ScreenRatio.Ratio1X1;
            } else {
                return DashBoardView.ScreenRatio.Ratio9X16;
            }
        }
        return DashBoardView.ScreenRatio.Ratio9X16;
    }

    /**
     * With no params this does nothing. With params but no view, the toggle is still saved and
     * takes effect at the next setDashBoardView.
     */
    public void setDashBoardSpeedEnabled(boolean enabled) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardSpeedOn(enabled);
            if (mDashBoardView != null) {
                mDashBoardView.setSpeedViewEnable(enabled);
            }
        }
    }

    public void setDashBoardElevationEnabled(boolean enabled) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardElevationOn(enabled);
            if (mDashBoardView != null) {
                mDashBoardView.setElevationViewEnable(enabled);
            }
        }
    }

    public void setDashBoardDirectionEnabled(boolean enabled) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardDirectionOn(enabled);
            if (mDashBoardView != null) {
                mDashBoardView.setDirectionViewEnable(enabled);
            }
        }
    }

    public void setDashBoardDistanceEnabled(boolean enabled) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardDistanceOn(enabled);
            if (mDashBoardView != null) {
                mDashBoardView.setDistanceViewEnable(enabled);
            }
        }
    }

    /**
     * The grade toggle drives the view's slope gauge.
     */
    public void setDashBoardGradeEnabled(boolean enabled) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardGradeOn(enabled);
            if (mDashBoardView != null) {
                mDashBoardView.setSlopeViewEnable(enabled);
            }
        }
    }

    public void setDashBoardTrackEnabled(boolean enabled) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardTrackOn(enabled);
            if (mDashBoardView != null) {
                mDashBoardView.setTrackViewEnable(enabled);
            }
        }
    }

    /**
     * The view takes a boolean, true for metric and false for every other unit system, read back
     * from the params.
     */
    public void setDashBoardUnitSystem(UnitSystem unitSystem) {
        if (mDashBoardParams != null) {
            mDashBoardParams.setDashBoardUnitSystem(unitSystem);
            if (mDashBoardView != null) {
                mDashBoardView.setUnitSystem(mDashBoardParams.getDashBoardUnitSystem() == UnitSystem.METRIC);
            }
        }
    }

    /**
     * This is not stored in the params, so it must be applied again after each setDashBoardView,
     * as ExtraViewDelegate does for export.
     */
    public void setDashBoardNoGpsDataTipsEnabled(boolean enabled) {
        if (mDashBoardView != null) {
            mDashBoardView.setNoGpsDataEnable(enabled);
        }
    }
}
