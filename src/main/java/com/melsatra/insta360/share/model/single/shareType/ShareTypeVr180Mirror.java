/*
 * Describes sharing a VR180 mirror photo, shown in an ImagePlayerView and tagged with PanoPhoto
 * metadata, while its input and output pano and file types are all null. Preview uses a single 1:1
 * ratio and export a 2:1 ratio, and origin size is the work's own width and height.
 * buildShareItemList makes four items: an original with no paths, a cover from getVideoMd5, and
 * circle and square thumbnails from getImageMd5 on the preview media params. Both thumbnails use
 * the Vr180 thumb params. Cover, Bgm, watermark, trim and gestures are off, and upload to the
 * server is on.
 */
package com.melsatra.insta360.share.model.single.shareType;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.single.ThumbTypeParams;
import com.melsatra.insta360.share.model.target.ShareTarget;

import java.util.ArrayList;
import java.util.List;

public class ShareTypeVr180Mirror extends ShareType {

    public ShareTypeVr180Mirror(ShareTarget shareTarget, IWork item) {
        super(shareTarget, item);
    }

    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.vr180_mirror);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public PanoType getInputPanoType() {
        // Pano and file types for both input and output are left null here rather than set to an
        // enum value.
        return null;
    }

    @Override
    public FileType getInputFileType() {
        return null;
    }

    @Override
    public PanoType getOutputPanoType() {
        return null;
    }

    @Override
    public FileType getOutputFileType() {
        return null;
    }

    @Override
    public Object getPlayerView() {
        return new ImagePlayerView(FrameworksApplication.getInstance());
    }

    @Override
    public MetadataType getMetadataType() {
        return MetadataType.PanoPhoto;
    }

    @Override
    public List<int[]> getPreviewRatioList() {
        List<int[]> list = new ArrayList<>();
        // Preview offers a single square ratio, which differs from the 2:1 export ratio below. A
        // new array is returned on each call.
        int[] ratio = new int[]{1, 1};
        list.add(ratio);
        return list;
    }

    @Override
    public int[] getExportRatio() {
        int[] ratio = new int[]{2, 1};
        return ratio;
    }

    @Override
    public int[] getOrginSize() {
        // Origin size reads width and height straight from mWork, not from a ratio.
        return new int[]{mWork.getWidth(), mWork.getHeight()};
    }

    @Override
    public int[] getCreatePostRatio() {
        // The post ratio follows the inherited getPreviewRatio.
        return this.getPreviewRatio();
    }

    @Override
    public boolean isDisplayCheckBox() {
        return mShareTarget.isShowUploadToInstaCheckbox();
    }

    @Override
    public String getDefaultDesc() {
        // A default description is supplied only when the target does not allow an empty one for
        // this share way; otherwise null is returned.
        if (!mShareTarget.isSupportDescEmpty(getShareWay())) {
            return FrameworksStringUtils.getInstance().getString(R.string.weibo_share_desc_vr180_photo);
        }
        return null;
    }

    @Override
    public List<ShareItem> buildShareItemList(boolean uploadToInsta) {
        // Original file
        ShareItem originMirrorItem = new ShareItem.Builder(ShareItem.Type.Original).build();
        // video cover
        TransParams coverParams = getVideoMd5(getCoverExportViewMode(), uploadToInsta, getCoverExportSize(getCoverExportViewMode().getScreenRatio()), 0, 0);
        // The cover goes through getVideoMd5 even for this photo type, sized by getCoverExportSize
        // for the cover view mode's screen ratio.
        ShareItem videoCoverItem = getCoverItem(coverParams);
        // MirrorCircle thumb file
        TransParams originMirrorCircleParams = getImageMd5(((IImageParams) getPreviewMediaParams()).getViewMode(), uploadToInsta, RATIO_FOR_THUMB);
        // Both thumbnails cast the preview media params to IImageParams, so those params must be
        // image params or the cast throws ClassCastException. Each thumbnail is sized to
        // RATIO_FOR_THUMB.
        ShareItem originMirrorCircleItem = getPanoCircleItem(originMirrorCircleParams);
        // MirrorSquare thumb file
        TransParams originMirrorSquareParams = getImageMd5(((IImageParams) getPreviewMediaParams()).getViewMode(), uploadToInsta, RATIO_FOR_THUMB);
        // The square thumbnail repeats the circle's arguments in a separate getImageMd5 call.
        ShareItem originMirrorSquareItem = getPanoSquareItem(originMirrorSquareParams);

        // The order is original, cover, circle thumbnail, square thumbnail.
        List<ShareItem> shareItemList = new ArrayList<>();
        shareItemList.add(originMirrorItem);
        shareItemList.add(videoCoverItem);
        shareItemList.add(originMirrorCircleItem);
        shareItemList.add(originMirrorSquareItem);
        return shareItemList;
    }

    @Override
    public ShareTarget.ShareWay getShareWay() {
        // The share way comes from the target's VR180 mirror-photo setting.
        return mShareTarget.getVr180MirrorPhotoShareWay();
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
        return false;
    }

    @Override
    public boolean isSupportWaterMark() {
        return false;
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
        return false;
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
    public ThumbTypeParams getPanoCirclieThumbParams() {
        // Circle and square thumbnails both use the Vr180 thumb params.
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

}
