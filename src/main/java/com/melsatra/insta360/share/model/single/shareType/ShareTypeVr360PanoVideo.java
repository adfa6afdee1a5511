/*
 * Configures sharing of a 360 panoramic video, mirroring the photo variant with video-specific
 * answers. Both players are VideoPlayerViews, and background music, watermark and trimming are
 * enabled. Each time the preview media params are read, their record list is cleared in place.
 * When the target needs special video handling, the origin size and frame rate switch from the
 * base class's panorama-video values to the work's raw dimensions and a fixed 7 fps. The share
 * list adds a video-frame item to the photo variant's four, and the field of view runs from 37.6
 * to 133.65 with a default of 43.
 */
package com.melsatra.insta360.share.model.single.shareType;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ResolutionItem;
import com.melsatra.insta360.share.model.single.ThumbTypeParams;
import com.melsatra.insta360.share.model.target.ShareTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个 Type, 负责 Type 相关逻辑
 * {@link ShareType}
 */
public class ShareTypeVr360PanoVideo extends ShareType {

    public ShareTypeVr360PanoVideo(ShareTarget shareTarget, IWork work) {
        super(shareTarget, work);
    }

    @Override
    public String getName() {
        return "ShareTypeVr360PanoVideo";
    }

    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.panorama_video);
    }

    @Override
    public PanoType getInputPanoType() {
        return PanoType.Vr360;
    }

    @Override
    public FileType getInputFileType() {
        return FileType.Video;
    }

    @Override
    public PanoType getOutputPanoType() {
        return PanoType.Vr360;
    }

    @Override
    public FileType getOutputFileType() {
        return FileType.Video;
    }

    /**
     * This getter changes state: it nulls the record list on the shared mPreviewMediaParams before
     * returning it, so every caller sees params without records. It requires those params to be
     * IVideoParams.
     */
    @Override
    public IMediaParams getPreviewMediaParams() {
        ((IVideoParams) mPreviewMediaParams).setRecordList(null);
        return mPreviewMediaParams;
    }

    @Override
    public boolean isGestureHorizontalEnable() {
        return true;
    }

    @Override
    public boolean isGestureVerticalEnable() {
        return true;
    }

    @Override
    public boolean isGestureEnableScaleEnable() {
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
    public boolean isSupportCover() {
        return true;
    }

    @Override
    public boolean isSupportDashboard() {
        return false;
    }

    @Override
    public boolean isSupportWaterMark() {
        return true;
    }

    /**
     * Each call builds a new VideoPlayerView, so the player and cover views are separate
     * instances.
     */
    @Override
    public Object getPlayerView() {
        return new VideoPlayerView(FrameworksApplication.getInstance());
    }

    @Override
    public boolean isCoverGestureHorizontalEnable() {
        return true;
    }

    @Override
    public boolean isCoverGestureVerticalEnable() {
        return true;
    }

    @Override
    public boolean isCoverGestureEnableScaleEnable() {
        return true;
    }

    @Override
    public Object getCoverPlayerView() {
        return new VideoPlayerView(FrameworksApplication.getInstance());
    }

    /**
     * The cast requires ShareManager's media params to implement IVideoParams.
     */
    @Override
    public List<ViewMode> getCoverRatioList() {
        return ((IVideoParams) ShareManager.getInstance().getMediaParams()).getSupportViewModeList();
    }

    @Override
    public boolean isSupportPlayState() {
        return false;
    }

    @Override
    public boolean isSupportPreviewRatioChange() {
        return false;
    }

    @Override
    public List<int[]> getPreviewRatioList() {
        List<int[]> ratios = new ArrayList<>();
        ratios.add(new int[]{4, 3});
        return ratios;
    }

    @Override
    public int[] getExportRatio() {
        return new int[]{2, 1};
    }

    /**
     * Uses the work passed in rather than mWork.
     */
    @Override
    public List<ResolutionItem> getSupportResolutionList(IWork work) {
        return getPanoResolutionList(work);
    }

    /**
     * Falls back to the preview ratio when no cover params exist; otherwise it returns the cover's
     * mRatioWidth and mRatioHeight.
     */
    @Override
    public int[] getCreatePostRatio() {
        if (getCoverParams() == null) {
            return getPreviewRatio();
        }

        int[] ratio = {
                getCoverParams().mRatioWidth,
                getCoverParams().mRatioHeight
        };
        return ratio;
    }

    @Override
    public boolean isSupportTrim() {
        return true;
    }

    @Override
    public boolean isDisplayCheckBox() {
        return mShareTarget.isShowUploadToInstaCheckbox();
    }

    /**
     * Unlike the photo variant, every md5 here is built from the cover export view mode, not the
     * preview mode. The cover and the video frame share identical md5 inputs, and so do the two
     * thumbnails, which use RATIO_FOR_THUMB. The list order is original, cover, circle, square,
     * video frame.
     */
    @Override
    public List<ShareItem> buildShareItemList(boolean needSpecialHandle) {
        // 原图
        ShareItem originItem = new ShareItem.Builder(ShareItem.Type.Original).build();
        // 封面
        ShareItem coverItem = getCoverItem(getVideoMd5(getCoverExportViewMode(), needSpecialHandle, getCoverExportSize(getCoverExportViewMode().getScreenRatio()), 0, 0));
        // 球形缩略图
        ShareItem panoCircleItem = getPanoCircleItem(getVideoMd5(getCoverExportViewMode(), needSpecialHandle, RATIO_FOR_THUMB, 0, 0));
        // 方形缩略图
        ShareItem panoSquareItem = getPanoSquareItem(getVideoMd5(getCoverExportViewMode(), needSpecialHandle, RATIO_FOR_THUMB, 0, 0));
        // 视频帧
        ShareItem videoFrameItem = getVideoFrameItem(getVideoMd5(getCoverExportViewMode(), needSpecialHandle, getCoverExportSize(getCoverExportViewMode().getScreenRatio()), 0, 0));
        List<ShareItem> shareItemList = new ArrayList<>();
        shareItemList.add(originItem);
        shareItemList.add(coverItem);
        shareItemList.add(panoCircleItem);
        shareItemList.add(panoSquareItem);
        shareItemList.add(videoFrameItem);
        return shareItemList;
    }

    @Override
    public ShareWay getShareWay() {
        return mShareTarget.getVr360VideoShareWay();
    }

    /**
     * Under special handling the work's raw width and height are returned; otherwise the size
     * comes from getPanoVideoOriginSize.
     */
    @Override
    public int[] getOrginSize() {
        if (mShareTarget.isNeedVideoSpecialHandle()) {
            return new int[]{mWork.getWidth(), mWork.getHeight()};
        } else {
            return getPanoVideoOriginSize();
        }
    }

    @Override
    public String getOriginMd5() {
        return null;
    }

    /**
     * Under special handling a fixed 7.0 is returned instead of the video's own frame rate from
     * getVideoFps.
     */
    @Override
    public float getOriginFps() {
        if (mShareTarget.isNeedVideoSpecialHandle()) {
            return 7.0f;
        } else {
            return getVideoFps();
        }
    }

    /**
     * The bitrate ignores special handling and always comes from getPanoVideoBitrate.
     */
    @Override
    public int getOriginBitrate() {
        return getPanoVideoBitrate();
    }

    @Override
    public MetadataType getMetadataType() {
        return MetadataType.PanoVideo;
    }

    @Override
    public ThumbTypeParams getPanoCirclieThumbParams() {
        return ThumbTypeParams.Vr360PanoCircle;
    }

    @Override
    public ThumbTypeParams getPanoSquareThumbParams() {
        return ThumbTypeParams.Vr360PanoSquare;
    }

    @Override
    public boolean isSupportUpload2InstaServer() {
        return true;
    }

    /**
     * The default of 43 lies inside the 37.6 to 133.65 range, just above the minimum.
     */
    @Override
    public float getMinFov() {
        return 37.6f;
    }

    @Override
    public float getMaxFov() {
        return 133.65f;
    }

    @Override
    public float getDefaultFov() {
        return 43;
    }

    /**
     * Minimum, maximum and default distance are all 790, so the distance never changes.
     */
    @Override
    public float getMinDistance() {
        return 790;
    }

    @Override
    public float getMaxDistance() {
        return 790;
    }

    @Override
    public float getDefaultDistance() {
        return 790;
    }

    @Override
    public String getMake() {
        return null;
    }

    @Override
    public float getDefaultPitchAngle() {
        return 0;
    }
}
