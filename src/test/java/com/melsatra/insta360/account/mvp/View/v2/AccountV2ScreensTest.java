package com.melsatra.insta360.account.mvp.View.v2;

import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.ViewTexts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.melsatra.insta360.account.AccountTestApplication;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.event.AccountSignupEvent;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.View.AccountV2EditText;
import com.melsatra.insta360.account.mvp.View.v2.bind.AccountV2BindEmailActivity;
import com.melsatra.insta360.account.mvp.View.v2.bind.AccountV2BindEmailWithPwdActivity;
import com.melsatra.insta360.account.mvp.View.v2.login.AccountV2SignInActivity;
import com.melsatra.insta360.account.mvp.View.v2.login.AccountV2SignInIndexActivity;
import com.melsatra.insta360.account.mvp.View.v2.register.AccountV2SignUpActivity;
import com.melsatra.insta360.account.mvp.View.v2.register.AccountV2SignUpIndexActivity;
import com.melsatra.insta360.account.mvp.View.v2.register.AccountV2SuccessActivity;
import com.melsatra.insta360.account.mvp.View.v2.resetpwd.AccountV2ResetPwdActivity;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.server.AccountRoutes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The V2 sign-in, sign-up, reset-password and bind-e-mail screens against the web-server stand-in: type, tap, read
 * the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApplication.class)
public class AccountV2ScreensTest extends ServerTest {

    @Test
    public void signInWithEmailThenPassword() {
        // Creates the account at the server first, so the e-mail typed on the index screen belongs
        // to an existing account.
        signUp("carol@example.org", "carol-pw1");

        AccountV2SignInIndexActivity index = open(AccountV2SignInIndexActivity.class, null);
        type(index, R.id.account_signin_index_et_account, "carol@example.org");
        index.findViewById(R.id.account_signin_index_btn_next_step).performClick();
        // The e-mail step opens the password screen for a result with request code 1009; the
        // returned intent is handed to open so the next screen starts with the same extras.
        Intent next = nextStarted(index, AccountV2SignInActivity.class, 1009);

        AccountV2SignInActivity signIn = open(AccountV2SignInActivity.class, next);
        type(signIn, R.id.account_signin_et_pwd, "carol-pw1");
        signIn.findViewById(R.id.account_signin_btn_signin).performClick();
        // A successful sign-in finishes the screen instead of opening another one, so waiting for
        // isFinishing covers the round trip to the server.
        await(signIn::isFinishing);

        // After sign-in LoginUser holds the typed account and a non-empty token; 1007 is the
        // result code the screen sets in that case.
        assertEquals(1007, shadowOf(signIn).getResultCode());
        assertEquals("carol@example.org", LoginUser.getInstance().getAccount());
        assertFalse(LoginUser.getInstance().getUserToken().isEmpty());
    }

    @Test
    public void signUpWithEmailSerialAndPassword() {
        AccountV2SignUpIndexActivity index = open(AccountV2SignUpIndexActivity.class, null);
        type(index, R.id.account_signup_index_et_account, "dan@example.org");
        type(index, R.id.account_signup_index_et_serial, "GOSTANDIN0001");
        index.findViewById(R.id.account_signup_index_btn_next_step).performClick();
        Intent next = nextStarted(index, AccountV2SignUpActivity.class, 1014);
        // The index screen passes the typed e-mail on to the password screen in the KEY_ACCOUNT
        // extra.
        assertEquals("dan@example.org", next.getStringExtra(AccountV2SignUpActivity.KEY_ACCOUNT));

        AccountV2SignUpActivity signUp = open(AccountV2SignUpActivity.class, next);
        type(signUp, R.id.account_signup_et_password, "dan-pass1");
        signUp.findViewById(R.id.account_signup_btn_signup).performClick();
        // A finished sign-up opens the success screen with request code 1015, and KEY_ENTRY names
        // the screen it came from.
        Intent success = nextStarted(signUp, AccountV2SuccessActivity.class, 1015);

        assertEquals("activity_signup", success.getStringExtra(AccountV2SuccessActivity.KEY_ENTRY));
        assertEquals("dan@example.org", LoginUser.getInstance().getAccount());
    }

    @Test
    public void resetPasswordWithTheMailedCaptcha() {
        signUp("erin@example.org", "old-pass1");

        // Built with setup rather than open, so this screen is also resumed.
        AccountV2ResetPwdActivity reset = Robolectric.buildActivity(AccountV2ResetPwdActivity.class).setup().get(); // shown: it toasts
        type(reset, R.id.reset_password_index_et_account, "erin@example.org");
        // offline first: the toast tells the network error with its code
        String server = System.getProperty("app.server.url");
        System.setProperty("app.server.url", "http://127.0.0.1:1");
        try {
            ViewTexts.tap(reset.findViewById(R.id.reset_password_btn_send));
            await(() -> ViewTexts.toast().contains("Network error(-9998)"));
        } finally {
            System.setProperty("app.server.url", server);
        }
        reset.findViewById(R.id.reset_password_btn_send).performClick();
        await(() -> AccountRoutes.captchaFor("erin@example.org") != null);
        // The captcha and new-password fields are shown only after a send has succeeded.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.layout_reset_password_validation_container).getVisibility());

        type(reset, R.id.reset_password_validation_et_captcha, AccountRoutes.captchaFor("erin@example.org"));
        type(reset, R.id.reset_password_validation_et_password, "new-pass1");
        reset.findViewById(R.id.reset_password_validation_btn_confirm).performClick();
        // A completed reset opens the success screen with request code 1016 and signs the user in
        // as that account.
        Intent success = nextStarted(reset, AccountV2SuccessActivity.class, 1016);

        assertEquals("activity_reset_password_validation", success.getStringExtra(AccountV2SuccessActivity.KEY_ENTRY));
        assertEquals("erin@example.org", LoginUser.getInstance().getAccount());
    }

    @Test
    public void facebookLoginBindsANewEmail() {
        // The test application uses this name for the next third-party login, and the token it
        // yields is token- plus the name, as the assertion below shows.
        AccountTestApplication.sNextLoginName = "Frank FB";
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        // The same installed-package setup as in the Facebook sign-in test, here on the test
        // application's package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);

        AccountV2SignInIndexActivity index = open(AccountV2SignInIndexActivity.class, null);
        index.findViewById(R.id.account_signin_index_iv_facebook).performClick();
        // no e-mail is bound to this Facebook login yet: the bind screen opens
        Intent next = nextStarted(index, AccountV2BindEmailActivity.class, 1011);
        // The bind screen gets the login's token in KEY_TOKEN, built from the name set above.
        assertEquals("token-Frank FB", next.getStringExtra(AccountV2BindEmailActivity.KEY_TOKEN));

        AccountV2BindEmailActivity bind = open(AccountV2BindEmailActivity.class, next);
        type(bind, R.id.account_bind_email_et_account, "frank@example.org");
        bind.findViewById(R.id.account_bind_email_btn_bind).performClick();
        // Binding a new e-mail signs in and finishes the screen with result code 1008.
        await(bind::isFinishing);

        assertEquals(1008, shadowOf(bind).getResultCode());
        assertEquals("frank@example.org", LoginUser.getInstance().getAccount());
        assertFalse(LoginUser.getInstance().getUserToken().isEmpty());
    }

    @Test
    public void bindingAnExistingEmailAsksForItsPassword() {
        signUp("gina@example.org", "gina-pw1");
        AccountV2BindEmailActivity bind = open(AccountV2BindEmailActivity.class, bindIntent("Gina FB"));
        type(bind, R.id.account_bind_email_et_account, "gina@example.org");
        bind.findViewById(R.id.account_bind_email_btn_bind).performClick();
        // An e-mail that already has an account leads to the password screen with request code
        // 1010, and the e-mail travels as KEY_USER_NAME.
        Intent next = nextStarted(bind, AccountV2BindEmailWithPwdActivity.class, 1010);
        assertEquals("gina@example.org", next.getStringExtra(AccountV2BindEmailActivity.KEY_USER_NAME));

        AccountV2BindEmailWithPwdActivity withPwd = open(AccountV2BindEmailWithPwdActivity.class, next);
        type(withPwd, R.id.account_bind_email_with_pwd_et_pwd, "gina-pw1");
        withPwd.findViewById(R.id.account_bind_email_with_pwd_btn_ok).performClick();
        await(withPwd::isFinishing);

        // Once the password matches, the screen finishes with the same 1008 result as a new-e-mail
        // bind, and LoginUser holds that account.
        assertEquals(1008, shadowOf(withPwd).getResultCode());
        assertEquals("gina@example.org", LoginUser.getInstance().getAccount());
    }

    @Test
    public void anEmailBoundToThisPlatformAlreadyIsRefusedWithADialog() {
        AccountV2BindEmailActivity first = open(AccountV2BindEmailActivity.class, bindIntent("Lena FB"));
        type(first, R.id.account_bind_email_et_account, "lena@example.org");
        first.findViewById(R.id.account_bind_email_btn_bind).performClick();
        await(first::isFinishing);

        // another Facebook login asks for the same e-mail
        AccountV2BindEmailActivity second = open(AccountV2BindEmailActivity.class, bindIntent("Lena FB2"));
        type(second, R.id.account_bind_email_et_account, "lena@example.org");
        second.findViewById(R.id.account_bind_email_btn_bind).performClick();
        // The refusal is a dialog fragment under this tag; the wait covers the server's reply.
        await(() -> second.getSupportFragmentManager().findFragmentByTag("dialog_tag_show_binded_dialog") != null);

        assertFalse(second.isFinishing());
        // The screen stays open and its e-mail field stays enabled, so another address can be
        // entered.
        assertTrue(second.findViewById(R.id.account_bind_email_et_account).isEnabled());
    }

    /** The bind screen as the sign-in screen opens it after a Facebook login as this user. */
    private static Intent bindIntent(String name) {
        // The token follows the same token-plus-name scheme as the Facebook login above; the
        // avatar is an empty string and the platform is Facebook.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountV2BindEmailActivity.class);
        intent.putExtra(AccountV2BindEmailActivity.KEY_TOKEN, "token-" + name);
        intent.putExtra(AccountV2BindEmailActivity.KEY_BIND_NAME, name);
        intent.putExtra(AccountV2BindEmailActivity.KEY_AVATAR, "");
        intent.putExtra(AccountV2BindEmailActivity.KEY_PLATFORM, ThirdPartyLoginManager.LoginPlatform.facebook);
        return intent;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // With a null intent the screen gets a plain intent for its class, with no extras.
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), type);
        }
        // not resumed: FrameworksActivity.onResume calls the served analytics library, whose classes fail
        // bytecode verification under Robolectric
        T activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).get();
        // Drains the main looper so work posted during creation has run before the test types or
        // taps.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Every field typed into here must be an AccountV2EditText; any other view makes the cast
     * throw ClassCastException. The looper is drained after each setText so that work posted in
     * reaction to the text runs before the next step.
     */
    private static void type(Activity activity, int id, String text) {
        ((AccountV2EditText) activity.findViewById(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the screen to open the next one; returns its intent. */
    public static Intent nextStarted(Activity activity, Class<? extends Activity> next, int requestCode) {
        ShadowActivity shadow = shadowOf(activity);
        // Peeks first, so the wait leaves the intent in the queue; the get below removes it, and
        // then both the class name and the request code must match.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(next.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** An account made at the server beforehand. */
    public static void signUp(String email, String password) {
        // A fresh event id from the application ties the reply to this call. The subscriber is
        // registered before the request so a quick reply is not missed, and it is unregistered
        // once the reply has arrived.
        SignupReply reply = new SignupReply(FrameworksApplication.getInstance().getEventId());
        EventBus.getDefault().register(reply);
        AccountController.getInstance().signup(reply.mId, email, password);
        await(() -> reply.mEvent.get() != null);
        EventBus.getDefault().unregister(reply);
        // Error code 0 is success; any other code fails the test before the screens are used.
        assertEquals(0, reply.mEvent.get().getErrorCode());
    }

    /**
     * Keeps only the sign-up event whose id matches, so other sign-up events on the bus are
     * ignored; the AtomicReference is set when the event is delivered and read by the waiting
     * test.
     */
    public static class SignupReply {
        final int mId;
        final AtomicReference<AccountSignupEvent> mEvent = new AtomicReference<>();

        SignupReply(int id) {
            mId = id;
        }

        @Subscribe
        public void onSignup(AccountSignupEvent event) {
            if (event.getEventId() == mId) {
                mEvent.set(event);
            }
        }
    }
}
