/*
 * Offers VeeR as a share target for a local file, with no real account handling. A single instance
 * is created lazily; every auth query answers granted, and auth and cancel report success without
 * doing any work. shareAsResources hands the file to VeeRShareLib synchronously and turns its
 * boolean result into either an immediate success or a -21800 failure on the caller's listener.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.veer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.velotech.sdk.share.VeeRShareLib;

public class VeerManagre implements IThirdPlatform, IThirdPlatformShare {

    private static Logger sLogger = Logger.getLogger(VeerManagre.class);
    private static VeerManagre sInstance;

    public static VeerManagre getInstance() {
        if (sInstance == null) {
            // Unlike the QQ and Qzone managers, no SDK configuration is registered on creation.
            sInstance = new VeerManagre();
        }
        return sInstance;
    }

    @Override
    public boolean isAuth() {
        return true;
    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType authType) {
        return true;
    }

    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType authType, IThirdPlatformApi.IAuthResultListener authResultListener) {
        if (authResultListener != null) {
            authResultListener.onSuccess();
        }
    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener cancelAuthResultListener) {
        if (cancelAuthResultListener != null) {
            cancelAuthResultListener.onSuccess();
        }
    }

    @Override
    public void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener updateTokenResultListener) {

    }

    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener getProfileResultListener) {

    }

    @Override
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams shareResourcesParams, final IThirdPlatformApi.IShareResultListener shareResultListener) {
        // Shares the file as mono, with null and the two 100 values passed through as given.
        // shareResourcesParams must not be null. The call returns synchronously, so the listener
        // is notified before this method returns.
        boolean succeed = VeeRShareLib.shareToVeeR(activity, shareResourcesParams.mFilePath, null, VeeRShareLib.StereoType.Mono, 100, 100);
        if (succeed) {
            if (shareResultListener != null) {
                shareResultListener.onSuccess();
            }
        } else {
            if (shareResultListener != null) {
                // The library gives back only a boolean, so the failure carries sub-code -1 and an
                // empty message.
                shareResultListener.onFail(-21800, -1, "");
            }
        }
    }

    @Override
    public void stopShare() {

    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareLinkParams, final IThirdPlatformApi.IShareResultListener shareResultListener) {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        // Reports that resource sharing goes through an activity callback, as QzoneManager also
        // does.
        return true;
    }
}
