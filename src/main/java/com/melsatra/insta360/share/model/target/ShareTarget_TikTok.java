/*
 * Exposes the id "tik_tok", a package name and an icon, and supports only one route:
 * getSimpleSingleShareWay returns OpenApp. Every per-content way, the link way and the link icon
 * are null. getName returns null rather than a resource string, unlike the targets that look
 * theirs up through FrameworksStringUtils.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_TikTok extends ShareTarget {

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getId() {
        return "tik_tok";
    }

    @Override
    public String getPackageName() {
        return "com.ss.android.ugc.aweme";
    }

    @Override
    public int getIconResId() {
        return R.drawable.tiktok;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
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
    public ShareWay getVr180MirrorPhotoShareWay() {
        return null;
    }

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
        return ShareWay.OpenApp;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        return null;
    }

    /**
     * False for every way, OpenApp included.
     */
    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        return false;
    }

}
