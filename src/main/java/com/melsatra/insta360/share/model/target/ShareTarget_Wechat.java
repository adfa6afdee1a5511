/*
 * Maps each media kind to the way it is sent to the target app, alongside its id, localized name,
 * Android package and icon. 360 video and photo, VR180 mirror photos and plain links go through
 * the third-party API as a link, with PanoCircleThumb as the link icon. Planar video uses the
 * system API and planar photo the third-party API, both as a resource, and VR180 video gets null.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_Wechat extends ShareTarget {

    @Override
    public String getId() {
        return "wechat";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
    }

    @Override
    public String getPackageName() {
        return "com.tencent.mm";
    }

    @Override
    public int getIconResId() {
        return R.drawable.wechat;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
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
    public ShareWay getVr180VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return ShareWay.ThirdPlatformApiLink;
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
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        // No success result is given for any way, including the link way used above.
        return null;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        // A description is allowed only with ThirdPlatformApiLink, the way for 360 media, VR180
        // mirror photos and links; a null or any other way yields false.
        return shareWay == ShareWay.ThirdPlatformApiLink;
    }

}
