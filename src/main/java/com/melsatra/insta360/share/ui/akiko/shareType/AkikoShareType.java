/*
 * Turns a share model and the user's selected presets into export items. The constructor copies
 * the output size, frame rate, bitrate and encoder from the resolution preset and runs each effect
 * preset over the model's media params. It then fixes one target file path. The build methods pass
 * those values, the device make and a metadata model string to the share model. The export list
 * build also writes params with dashboard overlays switched off back into the shared model.
 */
package com.melsatra.insta360.share.ui.akiko.shareType;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ExportType;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.EffectPreset;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.SelectedParams;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.util.List;

public class AkikoShareType {

    private static final Logger sLogger = Logger.getLogger(AkikoShareType.class);

    /**
     * Scales the preset bitrate. For example, a preset value of 40 becomes 40 × 1,048,576 =
     * 41,943,040.
     */
    private static final int MB = 1024 * 1024;

    private ShareModel mShareModel;

    /**
     * Set once in the constructor, so every item built by this instance shares the same
     * timestamped path.
     */
    private String mPath;
    private int mWidth;
    private int mHeight;
    private int mFps;
    private int mBitrate;
    private int mEncoder;

    /**
     * Effects run in list order, and each preset receives the params produced by the one before
     * it. The path is derived afterwards from the resulting params. mEncoder is stored here but is
     * not passed to either build call below.
     */
    public AkikoShareType(ShareModel shareModel, SelectedParams selectedParams) {
        this.mShareModel = shareModel;
        mWidth = selectedParams.mResolutionPreset.width;
        mHeight = selectedParams.mResolutionPreset.height;
        mBitrate = selectedParams.mResolutionPreset.bitrate * MB;
        mFps = selectedParams.mResolutionPreset.frameRate;
        mEncoder = selectedParams.mResolutionPreset.encoder;
        for (EffectPreset effectPreset : selectedParams.mEffectPresetList) {
            mShareModel.setMediaParams(effectPreset.setEffect(mShareModel.getMediaParams()));
        }
        mPath = getTargetPath(shareModel.getMediaParams());
    }

    /**
     * Only affects items built after this call; the path and the other values stay as set in the
     * constructor.
     */
    public void setFps(int fps) {
        mFps = fps;
    }

    /**
     * Before building, it turns off the six dashboard overlays on a clone of the params. This
     * applies to a single video exported as PANO_VIDEO, or to every video in a project. The clone
     * is stored back into the model, so later calls, including buildShareItemOrigin, see the
     * overlays off. Images, and videos with any other export type, pass through unchanged.
     */
    public List<ExportItem> buildExportItemList() {
            IMediaParams iMediaParams = mShareModel.getMediaParams();
            if (iMediaParams instanceof IVideoParams && mShareModel.getExportType() == ExportType.PANO_VIDEO) {
                iMediaParams = ((IVideoParams) iMediaParams).clone();
                ((IVideoParams) iMediaParams).setDashBoardDirectionOn(false);
                ((IVideoParams) iMediaParams).setDashBoardDistanceOn(false);
                ((IVideoParams) iMediaParams).setDashBoardElevationOn(false);
                ((IVideoParams) iMediaParams).setDashBoardGradeOn(false);
                ((IVideoParams) iMediaParams).setDashBoardTrackOn(false);
                ((IVideoParams) iMediaParams).setDashBoardSpeedOn(false);
                mShareModel.setMediaParams(iMediaParams);
            } else if (iMediaParams instanceof IProjectParams) {
                iMediaParams = ((IProjectParams) iMediaParams).clone();
                for (IVideoParams param : ((IProjectParams) iMediaParams).getVideoParamsList()) {
                    param.setDashBoardDirectionOn(false);
                    param.setDashBoardDistanceOn(false);
                    param.setDashBoardElevationOn(false);
                    param.setDashBoardGradeOn(false);
                    param.setDashBoardTrackOn(false);
                    param.setDashBoardSpeedOn(false);
                }
                mShareModel.setMediaParams(iMediaParams);
            }
            // The metadata model is read after the possible replacement above, so it reflects the
            // params actually exported.
            return mShareModel.buildShareItemList(mPath, mWidth, mHeight, mFps, mBitrate, Share.getInstance().getShareDependency().getMake(), getMetaDataModel(mShareModel.getMediaParams()));
    }

    /**
     * Uses the same path and settings as the list build but does not strip dashboards itself. It
     * only sees them off if buildExportItemList ran first.
     */
    public ExportItem buildShareItemOrigin() {
        return mShareModel.buildShareItemOrigin(mPath, mWidth, mHeight, mFps, mBitrate, Share.getInstance().getShareDependency().getMake(), getMetaDataModel(mShareModel.getMediaParams()));
    }

    /**
     * Image params get a .jpg name; anything else, including a project, gets .mp4 in the same DCIM
     * folder. The file name comes from the current date format, so two instances created close
     * together may produce the same name.
     */
    private String getTargetPath(IMediaParams mediaParams) {
        if (mediaParams instanceof IImageParams) {
            return SharePathUtils.getDCIMFolder() + FrameworksSystemUtils.getFileNameDateFormat() + ".jpg";
        }
        return SharePathUtils.getDCIMFolder() + FrameworksSystemUtils.getFileNameDateFormat() + ".mp4";
    }

    /**
     * Checks project, then image, then treats everything else as video. Params of any other type
     * would fail the IVideoParams cast. Media that is not insta media gets an empty string. The
     * flags are tested in a fixed order, and the first match wins.
     */
    private String getMetaDataModel(IMediaParams mediaParams) {
        if (mediaParams instanceof IProjectParams) {
            return Share.getInstance().getShareDependency().getModelPrefix() + ".project";
        } else if (mediaParams instanceof IImageParams) {
            IImageParams iImageParams = (IImageParams) mediaParams;
            if (iImageParams.isInstaMedia()) {
                // A photo that is both interval shooting and HDR is reported as
                // PHOTO_INTERVALSHOOTING.
                if (iImageParams.isIntervalShooting()) {
                    return Share.getInstance().getShareDependency().getModelPrefix() + ".PHOTO_INTERVALSHOOTING";
                } else if (iImageParams.isHDRPhoto()) {
                    return Share.getInstance().getShareDependency().getModelPrefix() + ".PHOTO_HDR";
                } else {
                    return Share.getInstance().getShareDependency().getModelPrefix() + ".PHOTO_NORMAL";
                }
            } else {
                return "";
            }
        } else {
            IVideoParams iVideoParams = (IVideoParams) mediaParams;
            if (iVideoParams.isInstaMedia()) {
                // The first flag checked wins. For example, a video flagged as both slow motion
                // and HDR yields ".slowMo", and one flagged as both time-lapse and static
                // time-lapse yields ".VIDEO_TIMELAPSE".
                if (iVideoParams.isSlowMo()) {
                    return Share.getInstance().getShareDependency().getModelPrefix() + ".slowMo";
                } else if (iVideoParams.isTimeLapse()) {
                    return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_TIMELAPSE";
                } else if (iVideoParams.isHDRVideo()) {
                    return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_HDR";
                } else if (iVideoParams.isStaticTimeLapse()) {
                    return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_STATIC_TIMELAPSE";
                } else {
                    return Share.getInstance().getShareDependency().getModelPrefix() + ".VIDEO_NORMAL";
                }
            } else {
                return "";
            }
        }
    }
}
