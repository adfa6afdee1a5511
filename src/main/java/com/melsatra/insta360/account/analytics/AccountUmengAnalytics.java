/*
 * Counts the account screens' analytics events through UmengAnalytics. Each public method counts
 * one constant of the private Event enum, whose id is the constant's own name. The failure,
 * sign-up way and bind methods go through the private count, which attaches exactly one parameter.
 * A null value there becomes an empty string.
 */
package com.melsatra.insta360.account.analytics;

import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

import java.util.Collections;

/**
 * Analytics of the account screens: sign in, sign up, reset password and bound accounts.
 */
public class AccountUmengAnalytics {

    private static final String KEY_REASON = "reason";
    private static final String KEY_WAY = "way";
    private static final String KEY_PLATFORM = "platform";

    /**
     * getEventId returns name(), so renaming a constant changes the id sent to the analytics
     * service.
     */
    private enum Event implements IAnalyticsEvent {
        Account_EmailAlreadySignup,
        Account_ForgetPwd,
        Account_Signup,
        Account_LoginSuccess,
        Account_LoginFail,
        Account_ResetPwdSuccess,
        Account_ResetPwdFail,
        Account_SignupWithEmail,
        Account_SignupWithEmailSuccess,
        Account_SignupWithEmailFail,
        Account_SignupSuccessWay,
        Setting_BindAccount;

        @Override
        public String getEventId() {
            return name();
        }
    }

    public static void countEmailAlreadySignup() {
        UmengAnalytics.count(Event.Account_EmailAlreadySignup);
    }

    public static void countForgetPwd() {
        UmengAnalytics.count(Event.Account_ForgetPwd);
    }

    public static void countSignup() {
        UmengAnalytics.count(Event.Account_Signup);
    }

    public static void countLoginSuccess() {
        UmengAnalytics.count(Event.Account_LoginSuccess);
    }

    public static void countLoginFail(String reason) {
        // The server's refusal text goes in under "reason". A null reason is sent as "".
        count(Event.Account_LoginFail, KEY_REASON, reason);
    }

    public static void countResetPwdSuccess() {
        UmengAnalytics.count(Event.Account_ResetPwdSuccess);
    }

    public static void countResetPwdFail(String reason) {
        count(Event.Account_ResetPwdFail, KEY_REASON, reason);
    }

    public static void countSignupWithEmail() {
        UmengAnalytics.count(Event.Account_SignupWithEmail);
    }

    public static void countSignupWithEmailSuccess() {
        UmengAnalytics.count(Event.Account_SignupWithEmailSuccess);
    }

    public static void countSignupWithEmailFail(String reason) {
        count(Event.Account_SignupWithEmailFail, KEY_REASON, reason);
    }

    public static void countSignupSuccessWay(ThirdPartyLoginManager.LoginPlatform way) {
        // String.valueOf turns a null platform into the text "null", so the empty-string fallback
        // in count never applies to this parameter.
        count(Event.Account_SignupSuccessWay, KEY_WAY, String.valueOf(way));
    }

    public static void settingBindAccount(IAccountDependency.AccountPlatform platform) {
        // As with the way, a null platform is reported as "null", and any other platform as its
        // enum name.
        count(Event.Setting_BindAccount, KEY_PLATFORM, String.valueOf(platform));
    }

    private static void count(Event event, String key, String value) {
        // singletonMap builds a one-entry map per call. For example, reason null gives {"reason":
        // ""}.
        UmengAnalytics.count(event, Collections.singletonMap(key, value == null ? "" : value));
    }
}
