/*
 * Declares what a dashboard overlay reads from the player: trim bounds, duration, screen ratio,
 * file type, GPS timestamps, raw GPS bytes, and on/off flags for speed, grade, elevation,
 * direction, track and distance. Each flag and the unit system has a matching setter, so callers
 * can both query and change what is shown.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate.params;

import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.gps.GpsData;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;

import java.util.List;

public interface IDashBoardParams {

    long getTrimStart();

    long getTrimEnd();

    boolean containsDashBoardData();

    boolean isDashBoardSpeedOn();

    boolean isDashBoardGradeOn();

    boolean isDashBoardElevationOn();

    boolean isDashBoardDirectionOn();

    boolean isDashBoardTrackOn();

    boolean isDashBoardDistanceOn();

    UnitSystem getDashBoardUnitSystem();

    int[] getScreenRatio();

    FileType getFileType();

    long getFirstGpsTimeStamp();

    /**
     * Unlike getFirstGpsTimeStamp, this variant takes the GPS list as an argument.
     */
    long getFirstGpsTimeStampFormatted(List<GpsData> gpsDataList);

    long getDurationInMs();

    void setDashBoardSpeedOn(boolean on);

    void setDashBoardGradeOn(boolean on);

    void setDashBoardElevationOn(boolean on);

    void setDashBoardDirectionOn(boolean on);

    void setDashBoardTrackOn(boolean on);

    void setDashBoardDistanceOn(boolean on);

    void setDashBoardUnitSystem(UnitSystem unitSystem);

    byte[] loadGps();

    boolean hasGpsList();
}
