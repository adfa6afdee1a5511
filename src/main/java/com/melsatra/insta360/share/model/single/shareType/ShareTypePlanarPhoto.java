/*
 * Shares a flat, non-panoramic photo: input and output are both a planar photo. It supports no
 * cover, trim, BGM, play state, dashboard or watermark, and turns off every viewer gesture with
 * all distance and fov limits at 0. Only upload to the server is supported. The export list has
 * three items: the original file passed through unchanged, a cover item that is also the original,
 * and a 512x512 planar thumbnail whose path is keyed by the image MD5. The preview ratio list
 * holds only the first work's own ratio. The export ratio is always null, and the post ratio
 * follows the preview ratio.
 */
package com.melsatra.insta360.share.model.single.shareType;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.image.ImagePlayerView;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget.ShareWay;

import java.util.ArrayList;
import java.util.List;

public class ShareTypePlanarPhoto extends ShareType {

    public ShareTypePlanarPhoto(ShareTarget shareTarget, IWork workItem) {
        super(shareTarget, workItem);
    }

    @Override
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(R.string.normal_photo);
    }

    @Override
    public String getName() {
        return "ShareTypePlanarPhoto";
    }

    @Override
    public PanoType getInputPanoType() {
        return PanoType.Planar;
    }

    @Override
    public FileType getInputFileType() {
        return FileType.Photo;
    }

    @Override
    public PanoType getOutputPanoType() {
        return PanoType.Planar;
    }

    @Override
    public FileType getOutputFileType() {
        return FileType.Photo;
    }

    @Override
    public MetadataType getMetadataType() {
        // No metadata type applies to a planar photo, so callers get null.
        return null;
    }

    public boolean isSupportPlayState() {
        return false;
    }

    public boolean isSupportBgm() {
        return false;
    }

    public boolean isSupportTrim() {
        return false;
    }

    public boolean isSupportUpload2InstaServer() {
        return true;
    }

    public boolean isSupportAnimationList() {
        return false;
    }

    @Override
    public boolean isSupportCover() {
        // Returning false means the base constructor never creates cover media params for this
        // type.
        return false;
    }

    @Override
    public boolean isSupportDashboard() {
        return false;
    }

    @Override
    public boolean isSupportPreviewRatioChange() {
        return false;
    }

    @Override
    public int[] getOrginSize() {
        // A planar photo reports no origin size or MD5, so both are null.
        return null;
    }

    @Override
    public String getOriginMd5() {
        return null;
    }

    @Override
    public Object getPlayerView() {
        return new ImagePlayerView(FrameworksApplication.getInstance());
    }

    @Override
    public List<int[]> getPreviewRatioList() {
        // Reads the first work in the ShareManager work list, not mWork. An empty list throws
        // IndexOutOfBoundsException.
        int[] unpanoResourceRatio = ShareSingleUtils.getUnpanoResourceRatio(ShareManager.getInstance().getWorkList().get(0));
        ArrayList<int[]> previewRatioList = new ArrayList<>();
        previewRatioList.add(unpanoResourceRatio);
        return previewRatioList;
    }

    @Override
    public int[] getExportRatio() {
        // Always null, whatever setExportRatio stored.
        return null;
    }

    @Override
    public int[] getCreatePostRatio() {
        // The post ratio mirrors the preview ratio, so setCreatePostRatio has no effect on what is
        // read back.
        return getPreviewRatio();
    }

    @Override
    public boolean isDisplayCheckBox() {
        return mShareTarget.isShowUploadToInstaCheckbox();
    }

    @Override
    public List<ShareItem> buildShareItemList(boolean withWaterMark) {
        // The original and cover items both point the work's URLs at its parse URL, with no size
        // or quality, so the photo is passed through without re-encoding.
        ShareItem original = new ShareItem.Builder(ShareItem.Type.Original)
                .setSourcePath(mWork.getUrls())
                .setTargetPath(mWork.getUrlForParse())
                .build();
        ShareItem cover = new ShareItem.Builder(ShareItem.Type.Cover)
                .setSourcePath(mWork.getUrls())
                .setTargetPath(mWork.getUrlForParse())
                .build();
        // The thumbnail key uses the preview view mode and RATIO_FOR_THUMB as its size.
        // isSupportWaterMark() is false, so withWaterMark never changes the key.
        ShareItem planarThumItem = getPlanarThumItem(getImageMd5(((IImageParams) getPreviewMediaParams()).getViewMode(), withWaterMark, RATIO_FOR_THUMB));
        // Items are listed in a fixed order: original, cover, then thumbnail.
        ArrayList<ShareItem> shareItemList = new ArrayList<>();
        shareItemList.add(original);
        shareItemList.add(cover);
        shareItemList.add(planarThumItem);
        return shareItemList;
    }

    @Override
    public String getMake() {
        return null;
    }

    @Override
    public ShareWay getShareWay() {
        // The target decides the share way for planar photos, and that way also drives
        // isSupportEmptyDesc and isSupportPrivacySelection.
        return mShareTarget.getPlanarPhotoShareWay();
    }

    @Override
    public float getDefaultDistance() {
        // All distance, fov and pitch limits are 0 because the image player shows a flat photo
        // with gestures disabled.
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
    public float getMaxFov() {
        return 0;
    }

    @Override
    public float getMinFov() {
        return 0;
    }

    @Override
    public float getDefaultFov() {
        return 0;
    }

    @Override
    public float getDefaultPitchAngle() {
        return 0;
    }

    @Override
    public boolean isGestureHorizontalEnable() {
        return false;
    }

    @Override
    public boolean isGestureVerticalEnable() {
        return false;
    }

    @Override
    public boolean isGestureEnableScaleEnable() {
        return false;
    }

    @Override
    public boolean isSupportWaterMark() {
        return false;
    }
}
