/*
 * Describes the KakaoTalk share target. 360 media and mirrored VR180 photos are shared as links
 * through the third-party platform API, with a circular panorama thumbnail as the link icon.
 * Planar media goes as resources through the system API, and simple single shares open the app.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_KakaoTalk extends ShareTarget {

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    /**
     * A description is allowed only with the third-party link way, so planar resource shares go
     * without one.
     */
    @Override
    public boolean isSupportDesc(ShareWay way) {

        return way == ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public String getId() {
        return "kakaotalk";
    }

    @Override
    public ShareWay getLinkShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.kakaotalk_title);
    }

    @Override
    public String getPackageName() {
        return "com.kakao.talk";
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return IShareApi.ShareLinkIcon.PanoCircleThumb;
    }

    @Override
    public int getIconResId() {
        return R.drawable.kakaotalk;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return ShareWay.ThirdPlatformApiLink;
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
        return ShareWay.ThirdPlatformApiLink;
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

    /**
     * Only link shares through the third-party API end with a toast; the system resource way used
     * for planar media gets no feedback.
     */
    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay way) {
        if (way == ShareWay.ThirdPlatformApiLink) {
            return ShareSuccessResult.ShareToast;
        }
        return null;
    }
}
