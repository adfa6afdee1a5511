/*
 * Describes how a flat video is shared as a flat video. Input and output are both planar video,
 * played in a VideoPlayerView, with no watermark, Bgm, trim, dashboard, gestures or ratio change.
 * Its preview ratio comes from the first work held by ShareManager, and the create-post ratio
 * reuses the inherited getPreviewRatio. buildShareItemList turns mWork into four share items, and
 * each item after the original is built from its own TransParams computed with the cover view
 * mode.
 */
package com.melsatra.insta360.share.model.single.shareType;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.target.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class ShareTypePlanarVideo extends ShareType {

    public ShareTypePlanarVideo(ShareTarget shareTarget, IWork item) {
        super(shareTarget, item);
    }

    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.normal_video);
    }

    @Override
    public String getName() {
        return "ShareTypePlanarVideo";
    }

    @Override
    public boolean isSupportWaterMark() {
        return false;
    }

    @Override
    public PanoType getInputPanoType() {
        return PanoType.Planar;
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
    public MetadataType getMetadataType() {
        // No metadata type is attached to this kind of share, so this returns null rather than a
        // MetadataType value.
        return null;
    }

    @Override
    public List<int[]> getPreviewRatioList() {
        // The ratio comes only from the first work in the ShareManager list, not from mWork, so
        // that list must hold at least one work when this runs. The result becomes the sole entry
        // of the returned list.
        int[] ratio = ShareSingleUtils.getUnpanoResourceRatio(ShareManager.getInstance().getWorkList().get(0));
        List<int[]> list = new ArrayList<>();
        list.add(ratio);
        return list;
    }

    @Override
    public int[] getExportRatio() {
        // Export ratio and origin size are both null for this type, so callers that read them must
        // handle null.
        return null;
    }

    @Override
    public int[] getOrginSize() {
        return null;
    }

    @Override
    public int[] getCreatePostRatio() {
        return getPreviewRatio();
    }

    @Override
    public boolean isDisplayCheckBox() {
        return mShareTarget.isShowUploadToInstaCheckbox();
    }

    @Override
    public List<ShareItem> buildShareItemList(boolean uploadToInsta) {
        // Original file
        String originPath = mWork.getUrls();
        String originHttpPath = mWork.getUrlForParse();
        // Unlike the VR180 types, the original item here carries paths: the work's URLs as source
        // and its parse URL as target.
        ShareItem shareItem_originVideo = new ShareItem.Builder(ShareItem.Type.Original)
                .setSourcePath(originPath).setTargetPath(originHttpPath).build();

        // video cover
        TransParams coverParams = getVideoMd5(getCoverExportViewMode(), uploadToInsta, getCoverExportSize(getCoverExportViewMode().getScreenRatio()), 0, 0);
        // The cover is sized by getCoverExportSize for the screen ratio of the cover view mode,
        // with zero for both trailing arguments.
        ShareItem shareItem_videoCover = getCoverItem(coverParams);
        // video cover thumb
        TransParams planarThumParams = getVideoMd5(getCoverExportViewMode(), uploadToInsta, RATIO_FOR_THUMB, 0, 0);
        // The thumbnail keeps the cover view mode but swaps the export size for the fixed
        // RATIO_FOR_THUMB.
        ShareItem shareItem_planarThum = getPlanarThumItem(planarThumParams);
        // video frame
        TransParams frameParams = getVideoMd5(getCoverExportViewMode(), uploadToInsta, getCoverExportSize(getCoverExportViewMode().getScreenRatio()), 0, 0);
        // The frame uses the same arguments as the cover but goes through its own getVideoMd5 call
        // and its own item.
        ShareItem shareItem_videoFrame = getVideoFrameItem(frameParams);

        // Items are added in a fixed order: original, cover, thumbnail, frame.
        List<ShareItem> shareItemList = new ArrayList<>();
        shareItemList.add(shareItem_originVideo);
        shareItemList.add(shareItem_videoCover);
        shareItemList.add(shareItem_planarThum);
        shareItemList.add(shareItem_videoFrame);
        return shareItemList;
    }

    @Override
    public ShareTarget.ShareWay getShareWay() {
        // Uses the target's planar-video share way, the same one the VR180 fix-frame type picks.
        return mShareTarget.getPlanarVideoShareWay();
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
        return false;
    }

    @Override
    public float getDefaultPitchAngle() {
        // Pitch, FOV and distance defaults and limits from here through getMaxDistance are all
        // zero, and every gesture switch below is off.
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
        return false;
    }

    @Override
    public boolean isSupportUpload2InstaServer() {
        // Upload to the server is allowed, while the checkbox shows only when the target asks for
        // it.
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
}
