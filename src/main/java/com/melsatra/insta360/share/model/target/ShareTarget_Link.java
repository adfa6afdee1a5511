/*
 * Describes the copy-link target. Every media kind except VR180 video is shared by copying a link,
 * so the target has no package, link icon or open-app way. Because no app is needed, it always
 * reports itself as installed.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_Link extends ShareTarget {

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    /**
     * A description is allowed whatever the share way.
     */
    @Override
    public boolean isSupportDesc(ShareWay way) {
        return true;
    }

    @Override
    public String getId() {
        return "link";
    }

    @Override
    public ShareWay getLinkShareWay() {
        return null;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.link_title);
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_link;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return ShareWay.CopyLink;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return ShareWay.CopyLink;
    }

    /**
     * VR180 video has no share way here.
     */
    @Override
    public ShareWay getVr180VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return ShareWay.CopyLink;
    }

    @Override
    public ShareWay getPlanarVideoShareWay() {
        return ShareWay.CopyLink;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return ShareWay.CopyLink;
    }

    /**
     * There is no simple single share way, because there is no app to open.
     */
    @Override
    public ShareWay getSimpleSingleShareWay() {
        return null;
    }

    /**
     * No success feedback is given for any way.
     */
    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay way) {
        return null;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }
}
