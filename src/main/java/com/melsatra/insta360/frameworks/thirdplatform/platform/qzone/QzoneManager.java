/*
 * Shares to Qzone by two routes: a local image goes straight to the Tencent SDK's shareToQQ with a
 * parameter bundle, and a link goes through the Umeng social SDK with SHARE_MEDIA.QZONE. A single
 * instance is created lazily through the private constructor and getInstance, and on first use it
 * registers the shared QQ/Qzone app id and secret with Umeng. Each share outcome is mapped onto
 * the caller's IShareResultListener as success, cancel, or a failure whose top-level code tells
 * the two routes apart. isAuth and hasPermission answer false, while authWithPermission reports
 * success immediately.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.qzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.ThirdPlatformUtils;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class QzoneManager implements IThirdPlatform, IThirdPlatformShare {

    private static final Logger sLogger = Logger.getLogger(QzoneManager.class);

    private static QzoneManager sInstance;

    /**
     * Private, so the only way in is getInstance, which also runs the Umeng registration.
     */
    private QzoneManager() {
    }

    public static QzoneManager getInstance() {
        if (sInstance == null) {
            sInstance = new QzoneManager();
            // Writes the same credential pair that QQManager writes, so whichever manager is
            // created first performs the registration.
            PlatformConfig.setQQZone(FrameworksApplication.getInstance().getFrameworksConfig().getQQAndQzoneAppId(), FrameworksApplication.getInstance().getFrameworksConfig().getQQAndQzoneAppSecret());
        }
        return sInstance;
    }

    @Override
    public boolean isAuth() {
        // Always false; authWithPermission changes no state, so this answer stays the same after
        // it reports success.
        return false;
    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType authType) {
        return false;
    }

    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType authType, IThirdPlatformApi.IAuthResultListener authResultListener) {
        if (authResultListener != null) {
            authResultListener.onSuccess();
        }
    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener cancelAuthResultListener) {

    }

    @Override
    public void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener updateTokenResultListener) {

    }

    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener getProfileResultListener) {

    }

    @Override
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams params, final IThirdPlatformApi.IShareResultListener shareResultListener) {
        // params must not be null, because mFilePath is read directly; the file path is passed
        // under the image key of the bundle.
        Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", params.mFilePath);
        bundle.putString("appName", "ExampleCamApp");
        bundle.putInt("req_type", 5);
        bundle.putInt("cflag", 1);

        // A Tencent instance is obtained on every share, using the shared app id and bound to the
        // calling activity.
        Tencent tencent = Tencent.createInstance(FrameworksApplication.getInstance().getFrameworksConfig().getQQAndQzoneAppId(), activity);
        tencent.shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object object) {
                if (shareResultListener != null) {
                    shareResultListener.onSuccess();
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (shareResultListener != null) {
                    // The Tencent error code and message are passed through as sub-code and
                    // message under -21201, which lets callers tell image failures apart from link
                    // failures (-21202).
                    shareResultListener.onFail(-21201, uiError.errorCode, uiError.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                if (shareResultListener != null) {
                    shareResultListener.onCancel();
                }
            }
        });
    }

    @Override
    public void stopShare() {

    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareLinkParams, final IThirdPlatformApi.IShareResultListener shareResultListener) {
        ThirdPlatformUtils.umengShareLink(activity, shareLinkParams, SHARE_MEDIA.QZONE,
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
                        t.printStackTrace();
                        ThirdPlatformUtils.hideUmengDialog();
                        if (shareResultListener != null) {
                            // Link failures carry no detail from Umeng, so the sub-code is -1 and
                            // the message is empty.
                            shareResultListener.onFail(-21202, -1, "");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        // Cancel is reported separately from failure, so callers can tell a
                        // dismissed share from an error.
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
        // Only the Umeng handling receives the result; the Tencent image path is not routed
        // through here.
        ThirdPlatformUtils.umengOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        // Reports that resource sharing for Qzone completes through an activity callback.
        return true;
    }
}
