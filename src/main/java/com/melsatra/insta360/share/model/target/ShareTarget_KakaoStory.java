/*
 * Describes the KakaoStory share target. 360 media and mirrored VR180 photos go out as links
 * through the system share API, planar media goes out as resources through the same API, and
 * simple single shares just open the app. A description is offered only on the link way.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_KakaoStory extends ShareTarget {

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    /**
     * Any other way, including the SystemApiResource way used for planar media, shares without a
     * description.
     */
    @Override
    public boolean isSupportDesc(ShareWay way) {
        return way == ShareWay.SystemApiLink;
    }

    @Override
    public String getId() {
        return "kakaostory";
    }

    @Override
    public ShareWay getLinkShareWay() {
        return ShareWay.SystemApiLink;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.kakaostory_title);
    }

    @Override
    public String getPackageName() {
        return "com.kakao.story";
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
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
    public int getIconResId() {
        return R.drawable.kakaostory;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return ShareWay.SystemApiLink;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return ShareWay.SystemApiLink;
    }

    /**
     * VR180 video has no share way here, unlike the mirrored VR180 photo.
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
        return ShareWay.SystemApiResource;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        return ShareWay.SystemApiResource;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

}
