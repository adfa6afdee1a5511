/*
 * Describes a share flow that turns a Vr360 photo into an exported planar video. It gives the
 * editor a title, player views, ratio choices, share items and a fixed set of feature flags.
 * Preview and cover both use an image player. The cover's view mode and its single cover ratio are
 * copied from the preview media params each time they are read, so the cover follows whatever view
 * mode the preview holds at that moment. Preview ratios depend on the share target, and the export
 * ratio, origin size and create-post ratio all come from the inherited preview ratio unless cover
 * params exist.
 */
package com.melsatra.insta360.share.model.single.shareType;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.target.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class ShareTypeVr360Animation extends ShareType {

    public ShareTypeVr360Animation(ShareTarget shareTarget, IWork iWork) {
        super(shareTarget, iWork);
    }

    /**
     * 平面视频编辑界面的 title
     *
     * @return String
     */
    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.template_animation);
    }

    /**
     * 获取输入视频的 pano 类型
     *
     * @return PanoType
     */
    @Override
    public PanoType getInputPanoType() {
        return PanoType.Vr360;
    }

    /**
     * 获取输入文件的类型
     *
     * @return FileType
     */
    @Override
    public FileType getInputFileType() {
        return FileType.Photo;
    }


    /**
     * 获取输出视频的 pano 类型
     *
     * @return PanoType
     */
    @Override
    public PanoType getOutputPanoType() {
        return PanoType.Planar;
    }

    /**
     * 获取输出视频的文件类型,比如FileType.Video,FileType.Photo
     *
     * @return
     */
    @Override
    public FileType getOutputFileType() {
        return FileType.Video;
    }

    /**
     * 获取 Preview 页面的播放指示器控件对象
     * 当输入输出为 Photo 文件时，返回 ImagePlayerView
     * 当输入输出为 Video 文件时，返回 VideoPlayerView
     *
     * @return
     */
    @Override
    public Object getPlayerView() {
        return new ImagePlayerView(FrameworksApplication.getInstance());
    }

    /**
     * 获取 Cover 页面的参数
     *
     * @return
     */
    @Override
    public IMediaParams getCoverMediaParams() {
        ((IImageParams) mCoverMediaParams).setViewMode(((IImageParams) getPreviewMediaParams()).getViewMode());
        // The setViewMode call above overwrites the cover params' view mode with the preview's on
        // every call, so the cover never keeps a view mode of its own. Both casts require image
        // params and would throw ClassCastException on any other params type.
        return mCoverMediaParams;
    }

    /**
     * 获取 Cover 页面的 VideoPlayerView 或者 ImagePlayerView
     *
     * @return
     */
    @Override
    public Object getCoverPlayerView() {
        return new ImagePlayerView(FrameworksApplication.getInstance());
    }

    /**
     * 获取当前设备支持的编辑页面初始显示比例集合
     *
     * @return
     */
    @Override
    public List<ViewMode> getCoverRatioList() {
        // The list has exactly one entry, the preview's current view mode, so the cover page
        // offers no ratio beyond the one the preview already uses.
        List<ViewMode> viewModeList = new ArrayList<>();
        viewModeList.add(((IImageParams) getPreviewMediaParams()).getViewMode());
        return viewModeList;
    }

    /**
     * 获取当前的设备加上 taret 后是否支持比例更改
     *
     * @return
     */
    @Override
    public boolean isSupportPreviewRatioChange() {
        // This reads the same target flag as getPreviewRatioList below, so it is true exactly when
        // that list holds three ratios instead of one.
        return !mShareTarget.isOnlySupport1_1Ratio();
    }

    /**
     * 获取当前设备 + 目标网站支持的预览比例
     *
     * @return
     */
    @Override
    public List<int[]> getPreviewRatioList() {
        List<int[]> previewRatioList = new ArrayList<>();

        // Pairs are {width, height}. A 1:1-only target yields [{1,1}]. Any other target yields
        // portrait 9:16, square 1:1 and landscape 16:9, in that order.
        if (mShareTarget.isOnlySupport1_1Ratio()) {
            previewRatioList.add(new int[]{1, 1});
        } else {
            previewRatioList.add(new int[]{9, 16});
            previewRatioList.add(new int[]{1, 1});
            previewRatioList.add(new int[]{16, 9});
        }
        return previewRatioList;
    }

    /**
     * 获取导出比例
     *
     * @return
     */
    @Override
    public int[] getExportRatio() {
        // Export reuses the inherited preview ratio unchanged, so a 16:9 preview exports at 16:9.
        return getPreviewRatio();
    }

    /**
     * 上传平台返回给手机，请求 cloud 发布视频的比例，必须和 cloudRestore 时传递的比例一致
     *
     * @return
     */
    @Override
    public int[] getCreatePostRatio() {
        // Cover params take precedence over the preview ratio. For example, cover params with
        // mRatioWidth 9 and mRatioHeight 16 give {9, 16} even while the preview shows 16:9.
        if (getCoverParams() == null) {
            return getPreviewRatio();
        } else {
            return new int[]{getCoverParams().mRatioWidth, getCoverParams().mRatioHeight};
        }
    }

    /**
     * 是否显示上传原始视频到 insta360CheckBox,当前只有故事切片和分享时用到
     *
     * @return
     */
    @Override
    public boolean isDisplayCheckBox() {
        return mShareTarget.isShowUploadToInstaCheckbox();
    }

    @Override
    public boolean isSupportWaterMark() {
        return true;
    }

    /**
     * Builds four items in a fixed order: original, cover, thumbnail, video frame. Each MD5 comes
     * from getImageMd5 over the cover export view mode and the upload flag. The cover and
     * video-frame items pass the same size argument, the export size for that view mode's screen
     * ratio, while the thumbnail passes RATIO_FOR_THUMB.
     */
    @Override
    public List<ShareItem> buildShareItemList(boolean originFileUploadCloud) {
        ShareItem originalItem = new ShareItem.Builder(ShareItem.Type.Original).build();
        ShareItem coverItem = getCoverItem(getImageMd5(getCoverExportViewMode(), originFileUploadCloud, getCoverExportSize(getCoverExportViewMode().getScreenRatio())));
        ShareItem thumbItem = getPlanarThumItem(getImageMd5(getCoverExportViewMode(), originFileUploadCloud, RATIO_FOR_THUMB));
        ShareItem previewItem = getVideoFrameItem(getImageMd5(getCoverExportViewMode(), originFileUploadCloud, getCoverExportSize(getCoverExportViewMode().getScreenRatio())));

        List<ShareItem> shareList = new ArrayList<>();
        shareList.add(originalItem);
        shareList.add(coverItem);
        shareList.add(thumbItem);
        shareList.add(previewItem);
        return shareList;
    }

    @Override
    public ShareTarget.ShareWay getShareWay() {
        // The target's planar-video share way is used even though the input is a photo, matching
        // the Video output type.
        return mShareTarget.getPlanarVideoShareWay();
    }

    @Override
    public int[] getOrginSize() {
        // Origin dimensions follow the preview ratio, so changing the ratio list above also
        // changes the origin size.
        return getOriginSizeByRatio(getPreviewRatio());
    }

    @Override
    public String getName() {
        return ShareTypeVr360Animation.class.getSimpleName();
    }

    @Override
    public float getOriginFps() {
        // This is a constant 30 fps, while the video-input types read getVideoFps, because a photo
        // input has no frame rate of its own.
        return 30.0f;
    }

    @Override
    public int getOriginBitrate() {
        // 10 * 1024 * 1024 = 10485760.
        return 10 * 1024 * 1024;
    }

    @Override
    public String getOriginMd5() {
        return null;
    }

    @Override
    public MetadataType getMetadataType() {
        return MetadataType.PlanarVideo;
    }

    @Override
    public String getMake() {
        return null;
    }

    @Override
    public float getDefaultPitchAngle() {
        // The pitch, FOV and distance getters below all return 0, so each min, default and max is
        // the same value.
        return 0f;
    }

    @Override
    public float getMinFov() {
        return 0f;
    }

    @Override
    public float getDefaultFov() {
        return 0f;
    }

    @Override
    public float getMaxFov() {
        return 0f;
    }

    @Override
    public float getMinDistance() {
        return 0f;
    }

    @Override
    public float getDefaultDistance() {
        return 0f;
    }

    @Override
    public float getMaxDistance() {
        return 0f;
    }

    @Override
    public boolean isGestureVerticalEnable() {
        // The three preview gesture flags are false and the three cover gesture flags are true, so
        // only the cover page accepts vertical, horizontal and scale gestures.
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
    public boolean isCoverGestureVerticalEnable() {
        return true;
    }

    @Override
    public boolean isCoverGestureHorizontalEnable() {
        return true;
    }

    @Override
    public boolean isCoverGestureEnableScaleEnable() {
        return true;
    }

    @Override
    public boolean isSupportBgm() {
        // Background music and trim are off for this photo-based animation, and the animation list
        // is the editing feature turned on instead.
        return false;
    }

    @Override
    public boolean isSupportTrim() {
        return false;
    }

    @Override
    public boolean isSupportAnimationList() {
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
    public boolean isSupportUpload2InstaServer() {
        // Upload to the Insta server is enabled. isDisplayCheckBox reads the target's checkbox
        // flag separately from this value.
        return true;
    }

    @Override
    public boolean isSupportPlayState() {
        return false;
    }
}
