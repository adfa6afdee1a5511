/*
 * Describes a share target that uses the same package name as the QQ entry. It counts as installed
 * when either of two packages is present, and it keeps that answer after the first check.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;

public class SharePlatform_QZone extends SharePlatform {

    @Override
    public String getId() {
        return "qzone";
    }

    @Override
    public int getIconResId() {
        return R.drawable.qzone;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.qzone_title);
    }

    @Override
    public String getPackageName() {
        return "com.tencent.mobileqq";
    }

    @Override
    public boolean isInstalled() {
        // A null mIsInstalled means not checked yet, so the lookups run only on the first call;
        // later installs or removals go unseen by this instance.
        if (mIsInstalled == null) {
            // The second package is checked only when the first is missing.
            mIsInstalled = FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.tencent.mobileqq")
                    || FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.qzone");
        }

        return mIsInstalled;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return ShareLinkIcon.PanoCircleThumb;
    }
}
