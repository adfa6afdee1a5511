/*
 * Sends every content kind except VR180 video as a resource through SystemApiResource to the
 * package returned by getPackageName. It offers no link sharing, since getLinkShareWay and
 * getShareLinkIcon both return null. With no link way, isSupportDesc is false for every input and
 * getShareSuccessResult gives null for every way.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_NeoShare extends ShareTarget {

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.neoshare_title);
    }

    @Override
    public String getId() {
        return "neoshare";
    }

    @Override
    public String getPackageName() {
        return "cn.nubia.neoshare";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_share_shijie;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return ShareWay.SystemApiResource;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return ShareWay.SystemApiResource;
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
        return ShareWay.SystemApiResource;
    }

    /**
     * VR180 video is the one content kind left without a way; every other kind returns
     * SystemApiResource.
     */
    @Override
    public ShareWay getVr180VideoShareWay() {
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
    public ShareWay getSimpleSingleShareWay() {
        // Simple single sharing opens the target app instead of using the resource way above.
        return ShareWay.OpenApp;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        return null;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        return false;
    }

}
