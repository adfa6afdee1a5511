/*
 * Adds QQ as a share target through the Umeng social SDK, behind the shared platform and share
 * interfaces. A single instance is created lazily, and on that first access it registers the
 * QQ/Qzone app id and secret with Umeng's PlatformConfig. Every auth query answers granted, and
 * auth and cancel report success at once without contacting QQ. Link sharing starts a Umeng share,
 * shows the Umeng dialog, and each outcome hides the dialog before it is forwarded to the caller's
 * listener.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.ThirdPlatformUtils;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQManager implements IThirdPlatform, IThirdPlatformShare {

    private static Logger sLogger = Logger.getLogger(QQManager.class);
    /**
     * Created on the first getInstance call and then reused for every later call.
     */
    private static QQManager sInstance;

    public static QQManager getInstance() {
        if (sInstance == null) {
            sInstance = new QQManager();
            // Registration runs only together with instance creation, so config values changed
            // after the first access are not read again.
            PlatformConfig.setQQZone(FrameworksApplication.getInstance().getFrameworksConfig().getQQAndQzoneAppId(), FrameworksApplication.getInstance().getFrameworksConfig().getQQAndQzoneAppSecret());
        }
        return sInstance;
    }

    @Override
    public boolean isAuth() {
        // Reports authorised unconditionally, so callers are never sent into a login flow for QQ;
        // authWithPermission and cancelAuth below likewise succeed without doing any work.
        return true;
    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType authType) {
        return true;
    }

    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType authType, IThirdPlatformApi.IAuthResultListener authResultListener) {
        // The listener is optional; a null listener simply gets no notification.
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

    }

    @Override
    public void stopShare() {

    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareLinkParams, final IThirdPlatformApi.IShareResultListener shareResultListener) {
        // The share is started first and the dialog is shown after it; every callback below hides
        // the dialog before it notifies the listener.
        ThirdPlatformUtils.umengShareLink(activity, shareLinkParams, SHARE_MEDIA.QQ,
                new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        sLogger.d("Share link success");
                        ThirdPlatformUtils.hideUmengDialog();
                        if (shareResultListener != null) {
                            shareResultListener.onSuccess();
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        sLogger.e("Share link fail!");
                        // The throwable only reaches the stack trace, so the listener gets -21700
                        // with sub-code -1 and an empty message, with no detail of the cause.
                        t.printStackTrace();
                        ThirdPlatformUtils.hideUmengDialog();
                        if (shareResultListener != null) {
                            shareResultListener.onFail(-21700, -1, "");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        sLogger.d("Share link cancel");
                        ThirdPlatformUtils.hideUmengDialog();
                        if (shareResultListener != null) {
                            shareResultListener.onCancel();
                        }
                    }
                });
        ThirdPlatformUtils.showUmengDialog();
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the activity result on to Umeng's handling through ThirdPlatformUtils.
        ThirdPlatformUtils.umengOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        // Returns false, unlike the Qzone and Veer managers, which both return true here.
        return false;
    }
}
