/*
 * Share, authorization and cancel calls go to the shared ThirdPlatformManager, which decides
 * whether the flow runs in ThirdPartyActionActivity. Sign-in state, permission, token, profile and
 * name queries look up the back end and call it directly. The WeChat intent and the share target
 * picker skip the manager and go straight to WechatManager, ThirdPlatformParamsSelectActivity and
 * SelectParamsItemCache. Nothing is kept here but the manager reference, so every instance behaves
 * the same.
 */
package com.melsatra.insta360.frameworks.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.SelectParamsItemCache;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsSelectActivity;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.thirdplatform.platform.ThirdPlatformManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.wechat.WechatManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

/**
 * IThirdPlatformApi over ThirdPlatformManager and the platform back ends. A platform without a
 * back end answers listeners with IThirdPlatformShare.ERROR_NOT_SUPPORTED and is never signed in.
 */
public class DefaultThirdPlatformApiImpl implements IThirdPlatformApi {

    /**
     * This is the one process-wide manager from the synchronized getInstance, so the listener and
     * params fields that share and auth calls set on it are shared with every other caller.
     */
    private final ThirdPlatformManager mManager = ThirdPlatformManager.getInstance();

    @Override
    public void wechatHandleIntent(Intent intent) {
        // This always goes to the WeChat back end, without a getThirdPlatform lookup.
        WechatManager.getInstance().handleIntent(intent);
    }

    @Override
    public void shareAsLink(Activity activity, Platform platform, ShareLinkParams linkParams, IShareResultListener listener) {
        mManager.shareAsLink(activity, platform, linkParams, listener);
    }

    @Override
    public void shareAsMiniProgram(Activity activity, Platform platform, ShareMiniProgramParams miniProgramParams, IShareResultListener listener) {
        mManager.shareAsMiniProgram(activity, platform, miniProgramParams, listener);
    }

    @Override
    public void shareAsResources(Activity activity, Platform platform, ShareResourcesParams resourcesParams, IShareResultListener listener) {
        mManager.shareAsResources(activity, platform, resourcesParams, listener);
    }

    @Override
    public void stopShare(Platform platform) {
        mManager.stopShare(platform);
    }

    @Override
    public boolean isAuth(Platform platform) {
        IThirdPlatform thirdPlatform = mManager.getThirdPlatform(platform);
        // The null check comes first, so a platform with no back end returns false instead of
        // throwing.
        return thirdPlatform != null && thirdPlatform.isAuth();
    }

    @Override
    public void updateToken(Context context, Platform platform, IUpdateTokenResultListener listener) {
        IThirdPlatform thirdPlatform = mManager.getThirdPlatform(platform);
        if (thirdPlatform != null) {
            thirdPlatform.updateToken(context, listener);
        } else if (listener != null) {
            // With no back end and no listener, nothing happens at all; otherwise the listener
            // gets -21900, status -1 and an empty message, the same values ThirdPlatformManager
            // uses.
            listener.onFail(IThirdPlatformShare.ERROR_NOT_SUPPORTED, -1, "");
        }
    }

    @Override
    public void authWithPermission(Activity activity, Platform platform, AuthType authType, IAuthResultListener listener) {
        mManager.authWithPermission(activity, platform, authType, listener);
    }

    @Override
    public void cancelAuth(Activity activity, Platform platform, ICancelAuthResultListener listener) {
        mManager.cancelAuth(activity, platform, listener);
    }

    @Override
    public void getProfileInfo(Platform platform, IGetProfileResultListener listener) {
        IThirdPlatform thirdPlatform = mManager.getThirdPlatform(platform);
        if (thirdPlatform != null) {
            thirdPlatform.getProfileInfo(listener);
        } else if (listener != null) {
            listener.onFail(IThirdPlatformShare.ERROR_NOT_SUPPORTED, -1, "");
        }
    }

    @Override
    public boolean hasPermissions(Platform platform, AuthType authType) {
        IThirdPlatform thirdPlatform = mManager.getThirdPlatform(platform);
        // An unsupported platform answers false, not an error, so a caller can't tell a missing
        // permission from a platform with no back end.
        return thirdPlatform != null && thirdPlatform.hasPermission(authType);
    }

    @Override
    public void getName(Platform platform, IThirdPlatformAccount.IGetNameResultListener getNameResultListener) {
        IThirdPlatform thirdPlatform = mManager.getThirdPlatform(platform);
        // instanceof is also false for null, so a missing back end and a back end that does not
        // implement IThirdPlatformAccount both end in the -21900 failure.
        if (thirdPlatform instanceof IThirdPlatformAccount) {
            ((IThirdPlatformAccount) thirdPlatform).getName(getNameResultListener);
        } else if (getNameResultListener != null) {
            getNameResultListener.onFail(IThirdPlatformShare.ERROR_NOT_SUPPORTED, -1, "");
        }
    }

    @Override
    public void launchParamsSelectActivityForResult(FrameworksActivity activity, Platform platform, Type type, int requestCode) {
        // There is no back end check: the picker opens for any platform and type, and requestCode
        // identifies its result in the calling activity.
        ThirdPlatformParamsSelectActivity.launch(activity, platform, type, requestCode);
    }

    @Override
    public ISelectParamsItem getSelectParamsItemCache(Platform platform, Type type) {
        // This returns what the picker last stored for this platform and type; what comes back
        // when nothing is stored is up to SelectParamsItemCache.
        return SelectParamsItemCache.loadSelectParamsItemCache(platform, type);
    }
}
