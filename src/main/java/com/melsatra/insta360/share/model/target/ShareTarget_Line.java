/*
 * Describes the LINE share target, which uses three share ways depending on the media kind. 360
 * video and mirrored VR180 photos go as links through the system API, 360 photos and planar video
 * go through UserResource, and planar photos go as system API resources. Links carry a circular
 * panorama thumbnail icon, and simple single shares open the app.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_Line extends ShareTarget {

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    /**
     * Of the ways this target uses, only the system link gets a description.
     */
    @Override
    public boolean isSupportDesc(ShareWay way) {
        return way == ShareWay.SystemApiLink;
    }

    @Override
    public String getId() {
        return "line";
    }

    @Override
    public ShareWay getLinkShareWay() {
        return ShareWay.SystemApiLink;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.line_title);
    }

    @Override
    public String getPackageName() {
        return "jp.naver.line.android";
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return IShareApi.ShareLinkIcon.PanoCircleThumb;
    }

    @Override
    public int getIconResId() {
        return R.drawable.line;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return ShareWay.SystemApiLink;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return ShareWay.UserResource;
    }

    /**
     * VR180 video has no share way.
     */
    @Override
    public ShareWay getVr180VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return ShareWay.SystemApiLink;
    }

    @Override
    public ShareWay getPlanarVideoShareWay() {
        return ShareWay.UserResource;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return ShareWay.SystemApiResource;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

    /**
     * No success feedback is given for any way.
     */
    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay way) {
        return null;
    }

}
