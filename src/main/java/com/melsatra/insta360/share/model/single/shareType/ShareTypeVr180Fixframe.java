/*
 * Describes sharing a VR180 video as a flat video. Input is VR180 video and output is planar video
 * shown in a VideoPlayerView, with cover, Bgm, watermark and trim supported. The single preview
 * ratio is the screen ratio of the view mode in ShareManager's current media params. Export ratio,
 * origin size and, when no cover params exist, the create-post ratio all derive from the inherited
 * getPreviewRatio. buildShareItemList yields four items: an original with no paths, a cover, a
 * thumbnail and a frame, each built from getVideoMd5 with the cover view mode.
 */
package com.melsatra.insta360.share.model.single.shareType;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ThumbTypeParams;
import com.melsatra.insta360.share.model.target.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class ShareTypeVr180Fixframe extends ShareType {

    public ShareTypeVr180Fixframe(ShareTarget shareTarget, IWork item) {
        super(shareTarget, item);
    }

    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.vr180_90_planar);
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
        return PanoType.Planar;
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
        // The media params are cast to IVideoParams, so ShareManager must hold video params when
        // this runs, or the cast throws ClassCastException.
        IVideoParams mediaParams = (IVideoParams) ShareManager.getInstance().getMediaParams();
        // Only the view mode's screen ratio is kept, as the sole entry of the list.
        int[] passViewMode = mediaParams.getViewMode().getScreenRatio();
        list.add(passViewMode);
        return list;
    }

    @Override
    public int[] getExportRatio() {
        return getPreviewRatio();
    }

    @Override
    public int[] getOrginSize() {
        // Origin size is computed from the preview ratio instead of from the work's own width and
        // height.
        int[] size = getOriginSizeByRatio(getPreviewRatio());
        return size;
    }

    @Override
    public int[] getCreatePostRatio() {
        ThumbTypeParams thumbTypeParams = getCoverParams();
        // Without cover params the post uses the preview ratio. With them it uses the cover's
        // ratio: for example, mRatioWidth 16 and mRatioHeight 9 give {16, 9}.
        if (thumbTypeParams == null) {
            return this.getPreviewRatio();
        } else {
            int[] ratio = {thumbTypeParams.mRatioWidth, thumbTypeParams.mRatioHeight};
            return ratio;
        }
    }

    @Override
    public boolean isDisplayCheckBox() {
        return mShareTarget.isShowUploadToInstaCheckbox();
    }

    @Override
    public List<ShareItem> buildShareItemList(boolean uploadToInsta) {
        // Original file
        ShareItem originVideoItem = new ShareItem.Builder(ShareItem.Type.Original)
                .build();

        // video cover
        TransParams coverParams = getVideoMd5(getCoverExportViewMode(), uploadToInsta, getCoverExportSize(getCoverExportViewMode().getScreenRatio()), 0, 0);
        ShareItem videoCoverItem = getCoverItem(coverParams);
        // video cover thumb
        TransParams planarThumParams = getVideoMd5(getCoverExportViewMode(), uploadToInsta, RATIO_FOR_THUMB, 0, 0);
        // The thumbnail shares the cover's view mode but is sized to RATIO_FOR_THUMB.
        ShareItem planarThumItem = getPlanarThumItem(planarThumParams);
        // video frame
        TransParams frameParams = getVideoMd5(getCoverExportViewMode(), uploadToInsta, getCoverExportSize(getCoverExportViewMode().getScreenRatio()), 0, 0);
        ShareItem videoFrameItem = getVideoFrameItem(frameParams);

        // The original item above has no paths set, and the list order is original, cover,
        // thumbnail, frame.
        List<ShareItem> shareItemList = new ArrayList<>();
        shareItemList.add(originVideoItem);
        shareItemList.add(videoCoverItem);
        shareItemList.add(planarThumItem);
        shareItemList.add(videoFrameItem);
        return shareItemList;
    }

    @Override
    public ShareTarget.ShareWay getShareWay() {
        // The share way reuses the target's planar-video way, matching the planar output pano
        // type.
        return mShareTarget.getPlanarVideoShareWay();
    }

    @Override
    public String getName() {
        // Name, origin MD5 and make are all returned as null for this type.
        return null;
    }

    @Override
    public boolean isSupportCover() {
        return true;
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
        return true;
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
        // A fixed bitrate of 10 * 1024 * 1024 = 10,485,760, independent of the source, while the
        // frame rate below comes from getVideoFps.
        return 10 * 1024 * 1024;
    }

    @Override
    public float getOriginFps() {
        return getVideoFps();
    }

    @Override
    public MetadataType getMetadataType() {
        // Metadata is tagged as planar video to match the output pano type, not the VR180 input.
        return MetadataType.PlanarVideo;
    }

    @Override
    public String getMake() {
        return null;
    }

}
