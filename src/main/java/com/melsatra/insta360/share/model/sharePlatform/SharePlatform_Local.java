/*
 * Local target with no package name and isInstalled forced to true. It accepts only PANO_VIDEO
 * exports. Its login skips the network check that the base class makes before requesting auth.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import android.app.Activity;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ExportType;

public class SharePlatform_Local extends SharePlatform {

    private static Logger sLogger = Logger.getLogger(SharePlatform_Local.class);

    @Override
    public String getId() {
        return "local";
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public String getName() {
        return FrameworksStringUtils.getInstance().getString(R.string.local_title);
    }

    @Override
    public String getPackageName() {
        return null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_local;
    }

    @Override
    public ShareLinkIcon getShareLinkIcon() {
        return null;
    }

    @Override
    public void login(Activity activity, IShareDependency.IAuthResultListener listener) {
        // Unlike the base login, auth is requested even when offline, so the dependency decides
        // how to handle that case.
        Share.getInstance().getShareDependency().auth(this.getId(), activity, listener);
    }

    @Override
    public boolean checkSupportResourceType(ExportType type) {
        // Returns false for any export type other than PANO_VIDEO, so the unsupported filter
        // removes Local for other exports.
        return type == ExportType.PANO_VIDEO;
    }
}
