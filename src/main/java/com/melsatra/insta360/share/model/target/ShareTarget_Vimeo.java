/*
 * Declares a share destination whose only non-null way is a plain launch: the id, localized name,
 * Android package and icon identify the app, and getSimpleSingleShareWay answers OpenApp. Every
 * per-media way, the link way, the link icon and the success result come back null, and both flags
 * are false. None of the answers depend on arguments, fields or the order of calls.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_Vimeo extends ShareTarget {

    @Override
    public String getId() {
        return "vimeo";
    }

    @Override
    public String getName() {
        // The title is fetched from resources through the FrameworksStringUtils singleton at call
        // time; nothing is stored on the instance.
        return FrameworksStringUtils.getInstance().getString(R.string.vimeo_title);
    }

    @Override
    public String getPackageName() {
        return "com.vimeo.android.videoapp";
    }

    @Override
    public int getIconResId() {
        return R.drawable.share_ic_vimeo;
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
        // The argument is ignored, so descriptions are refused for every way, including null.
        return false;
    }
}
