/*
 * Picks a share way for each media kind, then lets four answers depend on that way: the success
 * result, whether a description is accepted, whether it may be empty, and isNeedPublicy. 360 video
 * and links go out as third-party API links and 360 photos and VR180 mirror photos as third-party
 * API resources. Planar media use SystemApiResource, and VR180 video gets null.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_Weibo extends ShareTarget {

    @Override
    public String getId() {
        return "weibo";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.weibo_title);
    }

    @Override
    public String getPackageName() {
        return "com.sina.weibo";
    }

    @Override
    public int getIconResId() {
        return R.drawable.weibo;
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
        return ShareWay.ThirdPlatformApiResource;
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
    public ShareWay getVr180VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return ShareWay.ThirdPlatformApiResource;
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
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        // A link share maps to ShareToast and a third-party resource share to ShareOpenAppDialog.
        // For example, a 360 photo sent as ThirdPlatformApiResource gives ShareOpenAppDialog,
        // while SystemApiResource for planar media and a null argument both fall through to null.
        if (shareWay == ShareWay.ThirdPlatformApiLink) {
            return ShareSuccessResult.ShareToast;
        } else if (shareWay == ShareWay.ThirdPlatformApiResource) {
            return ShareSuccessResult.ShareOpenAppDialog;
        }
        return null;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        // True for both third-party API ways, so every media kind with a way here except planar
        // ones, which use SystemApiResource, gets true.
        return shareWay == ShareWay.ThirdPlatformApiLink || shareWay == ShareWay.ThirdPlatformApiResource;
    }

    @Override
    public boolean isSupportDescEmpty(ShareWay shareWay) {
        // Only ThirdPlatformApiResource answers false here; ThirdPlatformApiLink, the system ways
        // and null all answer true.
        return shareWay != ShareWay.ThirdPlatformApiResource;
    }

    @Override
    public boolean isNeedPublicy(ShareWay shareWay) {
        // Same split as isSupportDescEmpty: false only for ThirdPlatformApiResource, true for
        // every other way and for null.
        return shareWay != ShareWay.ThirdPlatformApiResource;
    }

}
