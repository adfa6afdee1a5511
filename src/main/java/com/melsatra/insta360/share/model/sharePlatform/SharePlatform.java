/*
 * Base type for share targets. Subclasses supply identity and display data and may narrow which
 * export types they accept or reshape the media params. isInstalled looks up the package once and
 * caches the answer. login and the three share methods hand work to the dependency held by the
 * Share singleton, passing getId() so it can tell the platforms apart; login fails at once when
 * there is no network.
 */
package com.melsatra.insta360.share.model.sharePlatform;

import android.app.Activity;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ExportType;

public abstract class SharePlatform {

    private static Logger sLogger = Logger.getLogger(SharePlatform.class);
    /**
     * A boxed Boolean, so null means not yet checked; once set it is kept for the life of the
     * object, so a later install or removal is not seen.
     */
    Boolean mIsInstalled;

    public abstract String getId();
    public abstract String getName();
    public abstract String getPackageName();
    public abstract int getIconResId();
    public abstract ShareLinkIcon getShareLinkIcon();

    enum ShareLinkIcon {
        Planar2dThumb,
        PanoCircleThumb,
        PanoSquareThumb
    }

    public boolean isInstalled() {
        if (mIsInstalled == null) {
            // First call only: asks the system whether the package from getPackageName is
            // available and stores the result.
            mIsInstalled = FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(),
                    getPackageName());
        }
        return mIsInstalled;
    }

    // 平台是否支持使用该资源类型进行分享
    public boolean checkSupportResourceType(ExportType type) {
        // Default accepts every export type; subclasses override this, and
        // SharePlatformUtils.filterUnsupportedPlatforms removes platforms that return false.
        return true;
    }

    // 额外过滤数据源媒体信息
    public IMediaParams formatData(IMediaParams params) {
        // Default returns the same params object untouched.
        return params;
    }

    /**
     * 需要登录后才能获取数据授权的平台，用这个方法进行授权
     * 无网络时直接回调失败
     */
    public void login(Activity activity, IShareDependency.IAuthResultListener listener) {
        // The network check happens before auth is requested, so the dependency is never called
        // while offline.
        if (FrameworksSystemUtils.isNetWorkAvailable(FrameworksApplication.getInstance())) {
            Share.getInstance().getShareDependency().auth(this.getId(), activity, listener);
        } else {
            // A null listener means the offline failure is dropped without any callback; otherwise
            // onFail receives a localized message.
            if (null != listener) {
                listener.onFail(-9998, -1, FrameworksStringUtils.getInstance().getString(R.string.login_fail_for_connect_ap));
            }
        }
    }

    public void shareAsResourcesByThirdPlatformImpl(final Activity activity, IShareDependency.ShareResourcesParams params, IShareDependency.IShareResultListener listener) {
        Share.getInstance().getShareDependency().shareAsResources(this.getId(), activity, params, listener);
    }

    public void shareAsLinkByThirdPlatformImpl(final Activity activity, IShareDependency.ShareLinkParams params, IShareDependency.IShareResultListener listener) {
        Share.getInstance().getShareDependency().shareAsLink(this.getId(), activity, params, listener);
    }

    public void shareAsMiniProgramByThirdPlatformImpl(final Activity activity, IShareDependency.ShareMiniProgramParams params, IShareDependency.IShareResultListener listener) {
        Share.getInstance().getShareDependency().shareAsMiniProgram(this.getId(), activity, params, listener);
    }
}
