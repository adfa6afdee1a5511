/*
 * Describes the copy-link target. Its single non-null share way is the link way, CopyLink, so
 * ShareTargetUtils can place it only in the album, recommended and link lists, and only when its
 * inherited isInstalled check passes.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_CopyLink extends ShareTarget {

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.copy_link_title);
    }

    @Override
    public String getId() {
        return "copy_link";
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_copy_link;
    }

    @Override
    public String getPackageName() {
        // There is no app package behind this target.
        return null;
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
        // This non-null value is what admits the target to the link-based lists, while every media
        // share way above returns null.
        return ShareWay.CopyLink;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return null;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        // No success result is given for any share way.
        return null;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        return false;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return null;
    }

}
