/*
 * Describes a share flow that turns a Vr360 video into an exported planar video framed at one
 * fixed ratio. Its players, ratio logic and share items match the bullet-time type. The preview
 * ratio comes from ShareSingleUtils and ShareManager's shared media params, so those params must
 * hold IVideoParams before the ratio getters run. It differs from bullet time in two ways: the
 * cover ratio list holds only the current view mode, and dashboard, play state and Insta server
 * upload are enabled. The export ratio, origin size and create-post ratio come from the inherited
 * preview ratio unless cover params exist.
 */
package com.melsatra.insta360.share.model.single.shareType;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.ui.player.video.VideoPlayerView;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.target.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class ShareTypeVr360Fixframe extends ShareType {

    public ShareTypeVr360Fixframe(ShareTarget shareTarget, IWork iWork) {
        super(shareTarget, iWork);
    }

    /**
     * 平面视频编辑界面的 title
     *
     * @return String
     */
    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.fix_frame);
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
        return FileType.Video;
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
        return new VideoPlayerView(FrameworksApplication.getInstance());
    }

    /**
     * 获取 Cover 页面的 VideoPlayerView 或者 ImagePlayerView
     *
     * @return
     */
    @Override
    public Object getCoverPlayerView() {
        return new VideoPlayerView(FrameworksApplication.getInstance());
    }

    /**
     * 获取当前设备支持的编辑页面初始显示比例集合
     *
     * @return
     */
    @Override
    public List<ViewMode> getCoverRatioList() {
        List<ViewMode> viewModeList = new ArrayList<>();
        // The list holds only the view mode in ShareManager's media params, so the cover keeps the
        // framing chosen for preview. The cast throws ClassCastException if those params are not
        // video params.
        viewModeList.add(((IVideoParams) ShareManager.getInstance().getMediaParams()).getViewMode());
        return viewModeList;
    }

    /**
     * 获取当前的设备加上 taret 后是否支持比例更改
     *
     * @return
     */
    @Override
    public boolean isSupportPreviewRatioChange() {
        // This is always false, which matches the one-entry preview list below.
        return false;
    }

    /**
     * 获取当前设备 + 目标网站支持的预览比例
     *
     * @return
     */
    @Override
    public List<int[]> getPreviewRatioList() {
        // The screen ratio of the current view mode, or the ratio the share target takes in its place
        int[] previewRatio = ShareSingleUtils.getFixFrameAndBulletTimeRatio(mShareTarget, ((IVideoParams) ShareManager.getInstance().getMediaParams()).getViewMode().getScreenRatio());
        // The result is a one-element list. For example, if the helper returns {16, 9}, the list
        // is [{16, 9}].
        List<int[]> previewRatioList = new ArrayList<>();
        previewRatioList.add(previewRatio);
        return previewRatioList;
    }

    /**
     * 获取导出比例
     *
     * @return
     */
    @Override
    public int[] getExportRatio() {
        // Export reuses the inherited preview ratio unchanged.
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
        // mRatioWidth 16 and mRatioHeight 9 give {16, 9}, and without cover params the preview
        // ratio is returned.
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
        // The checkbox follows the target's own flag, separately from isSupportUpload2InstaServer
        // below.
        return mShareTarget.isShowUploadToInstaCheckbox();
    }

    @Override
    public boolean isSupportWaterMark() {
        return true;
    }

    /**
     * Builds four items in a fixed order: original, cover, thumbnail, video frame. Each MD5 comes
     * from getVideoMd5 with the cover export view mode, the upload flag and two zero arguments.
     * The cover and video-frame items share the cover export size, and the thumbnail uses
     * RATIO_FOR_THUMB.
     */
    @Override
    public List<ShareItem> buildShareItemList(boolean originFileUploadCloud) {
        ShareItem originalItem = new ShareItem.Builder(ShareItem.Type.Original).build();
        ShareItem coverItem = getCoverItem(getVideoMd5(getCoverExportViewMode(), originFileUploadCloud, getCoverExportSize(getCoverExportViewMode().getScreenRatio()), 0, 0));
        ShareItem thumbItem = getPlanarThumItem(getVideoMd5(getCoverExportViewMode(), originFileUploadCloud, RATIO_FOR_THUMB, 0, 0));
        ShareItem previewItem = getVideoFrameItem(getVideoMd5(getCoverExportViewMode(), originFileUploadCloud, getCoverExportSize(getCoverExportViewMode().getScreenRatio()), 0, 0));

        List<ShareItem> shareList = new ArrayList<>();
        shareList.add(originalItem);
        shareList.add(coverItem);
        shareList.add(thumbItem);
        shareList.add(previewItem);
        return shareList;
    }

    @Override
    public ShareTarget.ShareWay getShareWay() {
        // The target's planar-video share way is used, matching the planar video output.
        return mShareTarget.getPlanarVideoShareWay();
    }

    @Override
    public int[] getOrginSize() {
        // Origin dimensions follow the single preview ratio.
        return getOriginSizeByRatio(getPreviewRatio());
    }

    @Override
    public String getName() {
        return ShareTypeVr360Fixframe.class.getSimpleName();
    }

    @Override
    public float getOriginFps() {
        // The frame rate comes from the source video through getVideoFps instead of a constant.
        return getVideoFps();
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
        // The pitch, FOV and distance getters all return 0 for this planar output.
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

    /**
     * Preview gestures are all off. This class does not override the cover gesture flags, so the
     * ShareType defaults apply.
     */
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
    public boolean isSupportBgm() {
        // Music and trim are on for this video input, and the animation list is off.
        return true;
    }

    @Override
    public boolean isSupportTrim() {
        return true;
    }

    @Override
    public boolean isSupportAnimationList() {
        return false;
    }

    @Override
    public boolean isSupportCover() {
        return true;
    }

    @Override
    public boolean isSupportDashboard() {
        // Dashboard is on here, while the bullet-time and Animation types turn it off.
        return true;
    }

    @Override
    public boolean isSupportUpload2InstaServer() {
        // Upload to the Insta server is enabled.
        return true;
    }

    @Override
    public boolean isSupportPlayState() {
        // Play state is on, and this is the only one of the three Vr360 types that enables it.
        return true;
    }

}
