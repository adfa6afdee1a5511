/*
 * Sets out the account operations the rest of the app calls: session state and token, launching
 * the v1 and v2 sign-in, sign-up and bind screens, status listeners, and the cached mainland flag.
 * DefaultAccountApiImpl implements it.
 */
package com.melsatra.insta360.account;

import android.content.Context;

import com.melsatra.insta360.frameworks.IApi;

public interface IAccountApi extends IApi {

    /**
     * In DefaultAccountApiImpl this restores the saved session rather than showing a login screen.
     */
    void login();

    void logout();

    boolean isLogined();

    int getUid();

    String getAccount();

    String getUserAvatarUrl();

    String getUserToken();

    void setUserAvatarUrl(String userAvatarUrl);

    void launchRegisterActivity(Context context);

    void launchLoginActivity(Context context);

    void launchRegisterV2Activity(Context context);

    void launchLoginV2Activity(Context context);

    void launchBindActivity(Context context);

    void registerLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener);

    void unregisterLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener);

    void registerLocationStatusChangeListener(ILocationStatusChangeListener listener);

    void unregisterLocationStatusChangeListener(ILocationStatusChangeListener listener);

    void refreshMainlandInfo();

    boolean getMainlandInfo();

    /**
     * Called on the main thread with no argument, so implementations re-query the session.
     */
    interface ILoginUserStatusChangeListener {

        void onLoginUserStatusChange();

    }

    /**
     * Fired after the stored mainland flag changes; the new value is read via getMainlandInfo.
     */
    interface ILocationStatusChangeListener {

        void onLocationStatusChange();

    }

}
