/*
 * Declares how content goes to the app with package com.tencent.mobileqq. Panoramic photos and
 * videos, VR180 mirror photos and plain links go as ThirdPlatformApiLink with a circular panorama
 * thumbnail, and planar photos and videos use UserResource. ShareTarget_QZone returns the same
 * package name, so the package alone does not tell the two targets apart; getId does.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_QQ extends ShareTarget {

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.qq_title);
    }

    @Override
    public String getId() {
        return "qq";
    }

    @Override
    public String getPackageName() {
        return "com.tencent.mobileqq";
    }

    @Override
    public int getIconResId() {
        return R.drawable.qq;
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
        return ShareWay.UserResource;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return ShareWay.UserResource;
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
        // A toast result is tied to third-party link shares only. UserResource shares of planar
        // media and a null way get null.
        if (shareWay == ShareWay.ThirdPlatformApiLink) {
            return ShareSuccessResult.ShareToast;
        }
        return null;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        // Descriptions go with the same link way, so a planar photo sent as UserResource carries
        // none.
        return shareWay == ShareWay.ThirdPlatformApiLink;
    }

}
