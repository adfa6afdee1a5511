/*
 * Describes a destination addressed through package com.tencent.mobileqq, but treats it as present
 * when either that package or com.qzone is on the device. The installed state is worked out once
 * and cached in the inherited mIsInstalled field. The planar photo way re-checks the device on
 * every call and switches between a third-party resource share and a system resource share.
 * Link-style ways use ThirdPlatformApiLink, which also drives the toast result and description
 * support.
 */
package com.melsatra.insta360.share.model.target;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.R;

public class ShareTarget_QZone extends ShareTarget {

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.qzone_title);
    }

    @Override
    public String getId() {
        return "qzone";
    }

    @Override
    public String getPackageName() {
        return "com.tencent.mobileqq";
    }

    @Override
    public int getIconResId() {
        return R.drawable.qzone;
    }

    @Override
    public boolean isInstalled() {
        // mIsInstalled is a nullable Boolean where null means not yet checked. After the first
        // call the cached answer is returned, so a later install or removal is not seen by this
        // object.
        if (null == mIsInstalled) {
            // The || short-circuits: com.qzone is queried only when com.tencent.mobileqq is
            // absent.
            mIsInstalled = FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.tencent.mobileqq")
                    || FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.qzone");
        }
        return mIsInstalled;
    }

    @Override
    public boolean isShareAsLinkWithCallback() {
        return false;
    }

    @Override
    public ShareWay getVr360VideoShareWay() {
        return ShareWay.ThirdPlatformApiResource;
    }

    @Override
    public ShareWay getVr360PhotoShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public ShareWay getPlanarVideoShareWay() {
        return ShareWay.UserResource;
    }

    @Override
    public ShareWay getPlanarPhotoShareWay() {
        // Queried afresh on each call, not taken from mIsInstalled. For example, with only
        // com.qzone installed, isInstalled is true but this returns SystemApiResource.
        if (FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.tencent.mobileqq")) {
            return ShareWay.ThirdPlatformApiResource;
        } else {
            return ShareWay.SystemApiResource;
        }
    }

    @Override
    public ShareWay getVr180MirrorPhotoShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public ShareWay getVr180VideoShareWay() {
        return null;
    }

    @Override
    public ShareWay getLinkShareWay() {
        return ShareWay.ThirdPlatformApiLink;
    }

    @Override
    public IShareApi.ShareLinkIcon getShareLinkIcon() {
        return IShareApi.ShareLinkIcon.PanoCircleThumb;
    }

    @Override
    public ShareWay getSimpleSingleShareWay() {
        return ShareWay.OpenApp;
    }

    @Override
    public ShareSuccessResult getShareSuccessResult(ShareWay shareWay) {
        if (shareWay == ShareWay.ThirdPlatformApiLink) {
            return ShareSuccessResult.ShareToast;
        }
        return null;
    }

    @Override
    public boolean isSupportDesc(ShareWay shareWay) {
        return shareWay == ShareWay.ThirdPlatformApiLink;
    }

}
