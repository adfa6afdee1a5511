/*
 * Implements the public account API over two singletons: LoginUser for the signed-in session and
 * Account for platform calls, listeners and the mainland flag. The constructor initialises Account
 * with the host dependency and then restores the saved session. Session getters return 0 or an
 * empty string when no user is present instead of throwing. getMainlandInfo reads the same
 * preference key and SIM-based default that Account.onMainlandInfoEvent compares against.
 */
package com.melsatra.insta360.account;

import android.content.Context;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.View.SettingAccountBindActivity;
import com.melsatra.insta360.account.mvp.View.v1.login.AccountSignInIndexActivity;
import com.melsatra.insta360.account.mvp.View.v1.register.AccountSignUpIndexActivity;
import com.melsatra.insta360.account.mvp.View.v2.login.AccountV2SignInIndexActivity;
import com.melsatra.insta360.account.mvp.View.v2.register.AccountV2SignUpIndexActivity;
import com.melsatra.insta360.account.util.AccountUtil;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public class DefaultAccountApiImpl implements IAccountApi {

    /**
     * Account.init runs here, so creating a second instance registers the same Account with
     * EventBus again, which throws.
     */
    public DefaultAccountApiImpl(IAccountDependency dependency) {
        Account.getInstance().init(dependency);
        login();
    }

    /**
     * No credentials are taken here; it only calls LoginUser.resume, which the constructor also
     * calls.
     */
    @Override
    public void login() {
        LoginUser.resume();
    }

    @Override
    public void logout() {
        // The session is cleared before the refresh, and the refresh reply may change the stored
        // mainland flag and notify location listeners.
        LoginUser.clean();
        Account.getInstance().refreshMainlandInfo();
    }

    @Override
    public boolean isLogined() {
        // A user counts as logged in exactly when LoginUser.getInstance returns non-null.
        return LoginUser.getInstance() != null;
    }

    @Override
    public int getUid() {
        // Returns 0 when no user is present. getInstance is called twice, once for the check and
        // once for the read.
        return LoginUser.getInstance() != null ? LoginUser.getInstance().getUid() : 0;
    }

    @Override
    public String getAccount() {
        return LoginUser.getInstance() != null ? LoginUser.getInstance().getAccount() : "";
    }

    @Override
    public String getUserAvatarUrl() {
        return LoginUser.getInstance() != null ? LoginUser.getInstance().getAvatarUrl() : "";
    }

    @Override
    public String getUserToken() {
        return LoginUser.getInstance() != null ? LoginUser.getInstance().getUserToken() : "";
    }

    @Override
    public void setUserAvatarUrl(String userAvatarUrl) {
        // When no user is present the new URL is silently dropped.
        if (LoginUser.getInstance() != null) {
            LoginUser.getInstance().setAvatarUrl(userAvatarUrl);
        }
    }

    @Override
    public void launchRegisterActivity(Context context) {
        AccountSignUpIndexActivity.launch(context);
    }

    @Override
    public void launchLoginActivity(Context context) {
        AccountSignInIndexActivity.launch(context);
    }

    @Override
    public void launchRegisterV2Activity(Context context) {
        AccountV2SignUpIndexActivity.launch(context);
    }

    @Override
    public void launchLoginV2Activity(Context context) {
        AccountV2SignInIndexActivity.launch(context);
    }

    @Override
    public void launchBindActivity(Context context) {
        SettingAccountBindActivity.launch(context);
    }

    /**
     * The four listener methods store into the lists held by the Account singleton, so listeners
     * registered through any instance share one set.
     */
    @Override
    public void registerLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener) {
        Account.getInstance().registerLoginUserStatusChangeListener(listener);
    }

    @Override
    public void unregisterLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener) {
        Account.getInstance().unregisterLoginUserStatusChangeListener(listener);
    }

    @Override
    public void registerLocationStatusChangeListener(ILocationStatusChangeListener listener) {
        Account.getInstance().registerLocationStatusChangeListener(listener);
    }

    @Override
    public void unregisterLocationStatusChangeListener(ILocationStatusChangeListener listener) {
        Account.getInstance().unregisterLocationStatusChangeListener(listener);
    }

    @Override
    public void refreshMainlandInfo() {
        Account.getInstance().refreshMainlandInfo();
    }

    @Override
    public boolean getMainlandInfo() {
        // Example: with nothing stored and a SIM country code of "us", this returns false until a
        // refresh reply saves a value.
        return SharedPreferenceUtils.getBoolean("app_mainland_info", AccountUtil.getDefaultCountryCodeBySimCard().toUpperCase().equals("CN"));
    }
}
