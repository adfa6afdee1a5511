/*
 * Supplies a share target's id, localized name, Android package and icon, and gives a media way
 * only to video. 360, planar and VR180 video all use ThirdPlatformApiResource. Photos of every
 * kind and links get null, there is no link icon or success result, and descriptions are refused
 * for any way.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_Youtube extends ShareTarget {

    @Override
    public String getId() {
        return "youtube";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.youtube_title);
    }

    @Override
    public String getPackageName() {
        return "com.google.android.youtube";
    }

    @Override
    public int getIconResId() {
        return R.drawable.youtube;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        // The three video getters share this ThirdPlatformApiResource way; changing one alters
        // only that media kind.
        return ShareWay.ThirdPlatformApiResource;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        // No way for any photo kind here, unlike the video getters; VR180 mirror photos and links
        // return null as well.
        return null;
    }

    @Override
    public ShareWay getPlanarVideoShareWay() {
        return ShareWay.ThirdPlatformApiResource;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180VideoShareWay() {
        return ShareWay.ThirdPlatformApiResource;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return null;
    }

    @Override
    public ShareWay getLinkShareWay() {
        return null;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        return null;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        // The argument is ignored, so even the ThirdPlatformApiResource way used for all video
        // gets false.
        return false;
    }
}
