package com.melsatra.insta360.frameworks.thirdplatform.base.share;

import android.app.Activity;

import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;

/**
 * A platform that can share links and files.
 */
public interface IThirdPlatformShare {

    /**
     * -21900: the platform has no such share.
     */
    int ERROR_NOT_SUPPORTED = -21900;

    void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareLinkParams, IThirdPlatformApi.IShareResultListener shareResultListener);

    void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams shareResourcesParams, IThirdPlatformApi.IShareResultListener shareResultListener);

    /**
     * Only WeChat shares mini programs; the others answer that they can't.
     */
    default void shareMiniProgram(Activity activity, IThirdPlatformApi.ShareMiniProgramParams shareMiniProgramParams, IThirdPlatformApi.IShareResultListener shareResultListener) {
        if (shareResultListener != null) {
            shareResultListener.onFail(ERROR_NOT_SUPPORTED, -1, "");
        }
    }

    void stopShare();

    /**
     * True when the result of a file share comes back to an activity (so the share runs in
     * ThirdPartyActionActivity); false when the share reports by itself and can run on the
     * caller's activity.
     */
    boolean shareAsResourceWithActivityCallback();
}
