/*
 * Describes one share destination as a fixed set of answers: a display name from a string
 * resource, an id, the package name of the receiving app, an icon, and a ShareWay for each kind of
 * content. Panoramic media, VR180 mirror photos and plain links go as SystemApiLink, and planar
 * photos and videos go as SystemApiResource. VR180 video gets null.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_Messenger extends ShareTarget {

    @Override
    public String getName() {
        // The name is looked up through the string utility singleton on each call rather than
        // being kept in a field.
        return FrameworksStringUtils.getInstance().getString(R.string.messenger_title);
    }

    @Override
    public String getId() {
        return "messenger";
    }

    @Override
    public String getPackageName() {
        return "com.facebook.orca";
    }

    @Override
    public int getIconResId() {
        return R.drawable.messenger;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return ShareWay.SystemApiLink;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return ShareWay.SystemApiLink;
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
        return ShareWay.SystemApiLink;
    }

    @Override
    public ShareWay getVr180VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getLinkShareWay() {
        return ShareWay.SystemApiLink;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return IShareApi.ShareLinkIcon.PanoSquareThumb;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        return null;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        // A description is accepted only with the link way. SystemApiResource or a null argument
        // gives false, because == on an enum reference never throws.
        return shareWay == ShareWay.SystemApiLink;
    }

}
