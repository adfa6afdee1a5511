/*
 * Google Street View target that accepts only PANO_VIDEO exports. formatData gives back a clone of
 * the video params with editing effects switched off: motion blur, trims, speed sections,
 * background music, drifter optimisation and every dashboard overlay, with the dashboard unit
 * system reset to metric.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ExportType;

import java.util.ArrayList;

public class SharePlatform_GoogleStreetView extends SharePlatform {

    private static Logger sLogger = Logger.getLogger(SharePlatform_GoogleStreetView.class);

    @Override
    public String getId() {
        return "google_street_view";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.google_street_view);
    }

    @Override
    public String getPackageName() {
        return SharePlatformPackageName.GOOGLE_STREET_VIEW;
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_ic_googlestreet;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public boolean checkSupportResourceType(ExportType type) {
        // Returns false for every export type except PANO_VIDEO, so filterUnsupportedPlatforms
        // drops this platform for any other export.
        return type == ExportType.PANO_VIDEO;
    }

    @Override
    public IMediaParams formatData(IMediaParams params) {
        // Assumes the params are video params; the changes below are made on the object that
        // clone() returns, not on the argument.
        IVideoParams cloneParams = ((IVideoParams) params).clone();
        cloneParams.setMotionBlur(false);
        cloneParams.setDashBoardDirectionOn(false);
        cloneParams.setRecordList(new ArrayList<>());
        // The trim and background-music numeric fields are all set to -1, the music URL to an
        // empty string, and the list fields to new empty lists.
        cloneParams.setTrimEnd(-1L);
        cloneParams.setTrimStart(-1L);
        cloneParams.setSpeedSectionList(new ArrayList<>());
        cloneParams.setBgmUrl("");
        cloneParams.setBgmDuration(-1L);
        cloneParams.setBgmOffset(-1L);
        cloneParams.setBgmWeight(-1.0F);
        cloneParams.setDrifterOptimize(false);
        cloneParams.setDashBoardSpeedOn(false);
        cloneParams.setDashBoardElevationOn(false);
        cloneParams.setDashBoardDirectionOn(false);
        cloneParams.setDashBoardDistanceOn(false);
        cloneParams.setDashBoardGradeOn(false);
        cloneParams.setDashBoardTrackOn(false);
        // Reset to metric together with the dashboard switches above.
        cloneParams.setDashBoardUnitSystem(UnitSystem.METRIC);

        return cloneParams;
    }
}
