/*
 * Describes one share destination app: a fixed id, a display name looked up from resources, the
 * Android package to launch and an icon resource, with OpenApp as its only non-null share way. All
 * media-specific getters, the link way, the link icon and the success result return null, and both
 * boolean queries return false. Every answer is constant, so it does not depend on fields,
 * arguments or the order of calls.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_VeeR extends ShareTarget {

    @Override
    public String getId() {
        return "veer";
    }

    @Override
    public String getName() {
        // Looked up on each call through the FrameworksStringUtils singleton rather than cached in
        // a field.
        return FrameworksStringUtils.getInstance().getString(R.string.veer_title);
    }

    @Override
    public String getPackageName() {
        return "com.velotech.veer";
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_ic_veer;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return null;
    }

    @Override
    public ShareWay getPlanarVideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180VideoShareWay() {
        return null;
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
        // The shareWay argument is ignored, so even OpenApp gets false.
        return false;
    }
}
