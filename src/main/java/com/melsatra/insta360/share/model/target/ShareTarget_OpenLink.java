/*
 * Models an entry that opens a share link rather than passing content to an app. getLinkShareWay
 * returns OpenLink, and every per-content way, the simple single way and the link icon are null.
 * It has no package name and reports itself installed. It neither supports descriptions nor gives
 * a success result for any way.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_OpenLink extends ShareTarget {

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.open_link_title);
    }

    @Override
    public String getId() {
        return "open_link";
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_open_link;
    }

    /**
     * Returns true unconditionally: with a null package name there is nothing on the device to
     * look for.
     */
    @Override
    public boolean isInstalled() {
        return true;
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
        // OpenLink is the only non-null ShareWay this target returns.
        return ShareWay.OpenLink;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return null;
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
