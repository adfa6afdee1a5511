/*
 * Maps each content kind to a ShareWay for the app whose package getPackageName returns. Panoramic
 * media, VR180 mirror photos and plain links use third-party API links, and planar media goes as a
 * resource. Planar video uses SystemApiResource while planar photo uses ThirdPlatformApiResource,
 * so the two planar kinds take different paths. getShareSuccessResult and isSupportDesc both key
 * off ThirdPlatformApiLink, which is the way getLinkShareWay returns.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_Moments extends ShareTarget {

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.circle_title);
    }

    @Override
    public String getId() {
        return "moments";
    }

    @Override
    public String getPackageName() {
        return "com.tencent.mm";
    }

    @Override
    public int getIconResId() {
        return R.drawable.moments;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public ShareWay getPlanarVideoShareWay() {
        return ShareWay.SystemApiResource;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return ShareWay.ThirdPlatformApiResource;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public ShareWay getVr180VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getLinkShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return IShareApi.ShareLinkIcon.PanoCircleThumb;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        // Only the third-party link way yields a toast result. Resource ways, such as
        // SystemApiResource for planar video, and a null argument all fall through to null.
        if (shareWay == ShareWay.ThirdPlatformApiLink) {
            return ShareSuccessResult.ShareToast;
        }
        return null;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        return shareWay == ShareWay.ThirdPlatformApiLink;
    }

}
