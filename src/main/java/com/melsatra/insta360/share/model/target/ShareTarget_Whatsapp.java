/*
 * Gives the identity of a target app and the way to share each media kind to it, where every
 * non-null media way is one of the system API ways. 360 video and photo, VR180 mirror photos and
 * links go as SystemApiLink, with PanoCircleThumb as the link icon. Planar video and photo go as
 * SystemApiResource, VR180 video gets null, and the simple single share opens the app.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_Whatsapp extends ShareTarget {

    @Override
    public String getId() {
        return "whatsapp";
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.whatsapp_title);
    }

    @Override
    public String getPackageName() {
        return "com.whatsapp";
    }

    @Override
    public int getIconResId() {
        return R.drawable.whatsapp;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        // Both 360 kinds use the SystemApiLink way that plain links use, which is also the only
        // way isSupportDesc accepts.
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
    public ShareWay getVr180VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return ShareWay.SystemApiLink;
    }

    @Override
    public ShareWay getLinkShareWay() {
        return ShareWay.SystemApiLink;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return IShareApi.ShareLinkIcon.PanoCircleThumb;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        // No success result for any way, so none of the system API shares gets one.
        return null;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        // True only for SystemApiLink; planar shares via SystemApiResource and a null way give
        // false.
        return shareWay == ShareWay.SystemApiLink;
    }

}
