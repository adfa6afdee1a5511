/*
 * Sends only planar photos and videos, both as UserResource, to the app with package
 * com.snapchat.android. Panoramic, VR180 and link sharing all return null, and so does the link
 * icon. Simple single sharing opens the app, and no way gets a success result or description
 * support.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_SnapChat extends ShareTarget {

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.snapchat_title);
    }

    @Override
    public String getId() {
        return "snapchat";
    }

    @Override
    public String getPackageName() {
        return "com.snapchat.android";
    }

    @Override
    public int getIconResId() {
        return R.drawable.snapchat_big;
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

    /**
     * UserResource is the only per-content way here, used for both planar kinds.
     */
    @Override
    public ShareWay getPlanarVideoShareWay() {
        return ShareWay.UserResource;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return ShareWay.UserResource;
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
        // OpenApp is still offered for simple single sharing, although no link way exists.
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
