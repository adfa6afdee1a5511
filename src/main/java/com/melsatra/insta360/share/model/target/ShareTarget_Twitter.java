/*
 * Pairs the app with package com.twitter.android with a ShareWay per content kind. Panoramic
 * media, VR180 mirror photos and plain links go as ThirdPlatformApiLink with a square panorama
 * thumbnail, and planar photos and videos go as SystemApiResource. Unlike QQ and QZone, which use
 * the same link way, no share returns a success result here.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_Twitter extends ShareTarget {

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.twitter_title);
    }

    @Override
    public String getId() {
        return "twitter";
    }

    @Override
    public String getPackageName() {
        return "com.twitter.android";
    }

    @Override
    public int getIconResId() {
        return R.drawable.twitter;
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
        return ShareWay.SystemApiResource;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public ShareWay getVr180VideoShareWay() {
        // VR180 video has no way; the other five content kinds all get one.
        return null;
    }

    @Override
    public ShareWay getLinkShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return IShareApi.ShareLinkIcon.PanoSquareThumb;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        return null;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        // Descriptions are accepted on link shares only. A SystemApiResource share of planar media
        // gets false, as does a null way.
        return shareWay == ShareWay.ThirdPlatformApiLink;
    }

}
