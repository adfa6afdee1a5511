package com.melsatra.insta360.frameworks.thirdplatform.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;

/**
 * One third-party platform back end: sign-in state, authorization and the results that come back
 * to the activity hosting its flows.
 */
public interface IThirdPlatform {

    boolean isAuth();

    boolean hasPermission(IThirdPlatformApi.AuthType authType);

    void authWithPermission(Activity activity, IThirdPlatformApi.AuthType authType, IThirdPlatformApi.IAuthResultListener authResultListener);

    void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener cancelAuthResultListener);

    void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener updateTokenResultListener);

    void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener getProfileResultListener);

    /**
     * An intent delivered again to the activity hosting the flow (onNewIntent).
     */
    void handleIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
