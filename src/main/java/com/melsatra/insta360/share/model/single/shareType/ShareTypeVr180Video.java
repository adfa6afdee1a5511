/*
 * Describes sharing a VR180 video as VR180 video. Input and output are both VR180 video in a
 * VideoPlayerView, tagged with PanoVideo metadata, with Bgm, watermark and trim supported and
 * cover off. Preview and export use a fixed 2:1 ratio, while supported resolutions, origin size
 * and bitrate come from the inherited pano helpers. buildShareItemList makes five items, one more
 * than the flat types: an original with no paths, a cover, circle and square thumbnails and a
 * frame. Upload to the server is off, the upload checkbox is hidden and unchecked, and the
 * create-post ratio is null.
 */
package com.melsatra.insta360.share.model.single.shareType;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.single.ResolutionItem;
import com.melsatra.insta360.share.model.single.ThumbTypeParams;
import com.melsatra.insta360.share.model.target.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class ShareTypeVr180Video extends ShareType {

    public ShareTypeVr180Video(ShareTarget shareTarget, IWork item) {
        super(shareTarget, item);
    }

    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.vr180_video);
    }

    @Override
    public PanoType getInputPanoType() {
        return PanoType.Vr180;
    }

    @Override
    public FileType getInputFileType() {
        return FileType.Video;
    }

    @Override
    public PanoType getOutputPanoType() {
        return PanoType.Vr180;
    }

    @Override
    public FileType getOutputFileType() {
        return FileType.Video;
    }

    @Override
    public Object getPlayerView() {
        return new VideoPlayerView(FrameworksApplication.getInstance());
    }

    @Override
    public List<int[]> getPreviewRatioList() {
        List<int[]> list = new ArrayList<>();
        // Preview offers a single 2:1 ratio, matching the export ratio below, and each call builds
        // a new array.
        int[] ratio = new int[]{2, 1};
        list.add(ratio);
        return list;
    }

    @Override
    public int[] getExportRatio() {
        return new int[]{2, 1};
    }

    @Override
    public List<ResolutionItem> getSupportResolutionList(IWork item) {
        // Resolution choices come from the inherited pano list for the given work rather than from
        // a fixed set.
        return getPanoResolutionList(item);
    }

    @Override
    public List<ShareItem> buildShareItemList(boolean uploadToInsta) {
        // Original file
        ShareItem originVideoItem = new ShareItem.Builder(ShareItem.Type.Original).build();
        // video cover
        TransParams coverParams = getVideoMd5(getCoverExportViewMode(), uploadToInsta, getCoverExportSize(getCoverExportViewMode().getScreenRatio()), 0, 0);
        // The cover is sized by getCoverExportSize for the cover view mode's screen ratio.
        ShareItem videoCoverItem = getCoverItem(coverParams);
        // video cover thumb circle
        TransParams circleParams = getVideoMd5(getCoverExportViewMode(), uploadToInsta, RATIO_FOR_THUMB, 0, 0);
        // Circle and square thumbnails take identical arguments, the cover view mode and
        // RATIO_FOR_THUMB. They are made by separate getVideoMd5 calls and differ only in which
        // item builder receives them.
        ShareItem panoCircleItem = getPanoCircleItem(circleParams);
        // video cover thumb square
        TransParams squareParams = getVideoMd5(getCoverExportViewMode(), uploadToInsta, RATIO_FOR_THUMB, 0, 0);
        ShareItem panoSquareItem = getPanoSquareItem(squareParams);
        // video frame
        TransParams frameParams = getVideoMd5(getCoverExportViewMode(), uploadToInsta, getCoverExportSize(getCoverExportViewMode().getScreenRatio()), 0, 0);
        // The frame repeats the cover's arguments in its own getVideoMd5 call.
        ShareItem videoFrameItem = getVideoFrameItem(frameParams);

        // The order is original, cover, circle, square, frame, and the original item has no paths
        // set.
        List<ShareItem> shareItemList = new ArrayList<>();
        shareItemList.add(originVideoItem);
        shareItemList.add(videoCoverItem);
        shareItemList.add(panoCircleItem);
        shareItemList.add(panoSquareItem);
        shareItemList.add(videoFrameItem);

        return shareItemList;
    }

    @Override
    public ShareTarget.ShareWay getShareWay() {
        // The share way comes from the target's VR180-video setting.
        return mShareTarget.getVr180VideoShareWay();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public boolean isSupportCover() {
        return false;
    }

    @Override
    public boolean isSupportAnimationList() {
        return false;
    }

    @Override
    public boolean isSupportBgm() {
        return true;
    }

    @Override
    public boolean isSupportWaterMark() {
        return true;
    }

    @Override
    public float getDefaultPitchAngle() {
        return 0;
    }

    @Override
    public float getDefaultFov() {
        return 0;
    }

    @Override
    public float getDefaultDistance() {
        return 0;
    }

    @Override
    public float getMinFov() {
        return 0;
    }

    @Override
    public float getMaxFov() {
        return 0;
    }

    @Override
    public float getMinDistance() {
        return 0;
    }

    @Override
    public float getMaxDistance() {
        return 0;
    }

    @Override
    public boolean isGestureVerticalEnable() {
        return false;
    }

    @Override
    public boolean isGestureHorizontalEnable() {
        return false;
    }

    @Override
    public boolean isGestureEnableScaleEnable() {
        return false;
    }

    @Override
    public boolean isSupportDashboard() {
        return false;
    }

    @Override
    public boolean isSupportTrim() {
        return true;
    }

    @Override
    public boolean isSupportUpload2InstaServer() {
        // Server upload is off here, in line with the hidden checkbox and its false default below.
        return false;
    }

    @Override
    public boolean isSupportPreviewRatioChange() {
        return false;
    }

    @Override
    public boolean isSupportPlayState() {
        return false;
    }

    @Override
    public String getOriginMd5() {
        return null;
    }

    @Override
    public int getOriginBitrate() {
        // Bitrate and frame rate come from the inherited getPanoVideoBitrate and getVideoFps.
        return getPanoVideoBitrate();
    }

    @Override
    public float getOriginFps() {
        return getVideoFps();
    }

    @Override
    public MetadataType getMetadataType() {
        return MetadataType.PanoVideo;
    }

    @Override
    public ThumbTypeParams getPanoCirclieThumbParams() {
        // Both thumbnail shapes use the Vr180 thumb params.
        return ThumbTypeParams.Vr180;
    }

    @Override
    public ThumbTypeParams getPanoSquareThumbParams() {
        return ThumbTypeParams.Vr180;
    }

    @Override
    public String getMake() {
        return null;
    }

    @Override
    public int[] getOrginSize() {
        // Origin size comes from getPanoVideoOriginSize, not from the preview ratio as in the
        // fix-frame type.
        return getPanoVideoOriginSize();
    }


    @Override
    public int[] getCreatePostRatio() {
        // No create-post ratio is given, so callers get null.
        return null;
    }

    @Override
    public boolean getCheckBoxDefaultState() {
        // The upload checkbox starts unchecked and is never displayed for this type, whatever the
        // target reports.
        return false;
    }

    @Override
    public boolean isDisplayCheckBox() {
        return false;
    }
}
