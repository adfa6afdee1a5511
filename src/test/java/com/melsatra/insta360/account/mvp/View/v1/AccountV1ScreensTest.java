/*
 * Drives the V1 sign-in, sign-up and password-reset activities end to end, with the test base
 * ServerTest, and uses the open, nextStarted and signUp helpers shared with the V2 tests. Each
 * test types into AccountEditText fields, taps a button, takes the Intent of the next activity
 * with its request code, opens that activity from it, and finally checks LoginUser and the success
 * extras. The reset test reads the captcha back from AccountRoutes, which records the one it
 * issued for an account.
 */
package com.melsatra.insta360.account.mvp.View.v1;

import com.melsatra.insta360.frameworks.ServerTest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melsatra.insta360.account.AccountTestApplication;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.View.AccountEditText;
import com.melsatra.insta360.account.mvp.View.v1.login.AccountSignInActivity;
import com.melsatra.insta360.account.mvp.View.v1.login.AccountSignInIndexActivity;
import com.melsatra.insta360.account.mvp.View.v1.register.AccountSignUpActivity;
import com.melsatra.insta360.account.mvp.View.v1.register.AccountSignUpIndexActivity;
import com.melsatra.insta360.account.mvp.View.v1.register.AccountSuccessActivity;
import com.melsatra.insta360.account.mvp.View.v1.resetpwd.AccountResetPwdActivity;
import com.melsatra.server.AccountRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static com.melsatra.insta360.account.mvp.View.v2.AccountV2ScreensTest.nextStarted;
import static com.melsatra.insta360.account.mvp.View.v2.AccountV2ScreensTest.open;
import static com.melsatra.insta360.account.mvp.View.v2.AccountV2ScreensTest.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The V1 sign-in, sign-up and reset-password screens against the web-server stand-in: type, tap, read the result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApplication.class)
public class AccountV1ScreensTest extends ServerTest {

    /**
     * Idling the main looper after setText lets the work it posted run before the next step reads
     * or taps.
     */
    private static void type(Activity activity, int id, String text) {
        ((AccountEditText) activity.findViewById(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signInWithEmailThenPassword() {
        // The account is created first through the shared signUp helper, so the sign-in has an
        // account to match.
        signUp("hank@example.org", "hank-pw1");

        AccountSignInIndexActivity index = open(AccountSignInIndexActivity.class, null);
        type(index, R.id.account_signin_index_et_account, "hank@example.org");
        index.findViewById(R.id.account_signin_index_btn_next_step).performClick();
        // The index screen must have started AccountSignInActivity with request code 1009; that
        // Intent, with its extras, opens the next screen.
        Intent next = nextStarted(index, AccountSignInActivity.class, 1009);

        AccountSignInActivity signIn = open(AccountSignInActivity.class, next);
        type(signIn, R.id.account_signin_et_pwd, "hank-pw1");
        signIn.findViewById(R.id.account_signin_btn_signin).performClick();
        // Sign-in completes asynchronously, so the test waits for the activity to finish before
        // reading its result.
        await(signIn::isFinishing);

        // Once sign-in has finished, the screen's result code must be 1007.
        assertEquals(1007, shadowOf(signIn).getResultCode());
        assertEquals("hank@example.org", LoginUser.getInstance().getAccount());
        // A non-empty token shows the session itself was stored, not only the account name.
        assertFalse(LoginUser.getInstance().getUserToken().isEmpty());
    }

    @Test
    public void signUpWithEmailSerialAndPassword() {
        AccountSignUpIndexActivity index = open(AccountSignUpIndexActivity.class, null);
        type(index, R.id.account_signup_index_et_account, "ivy@example.org");
        // The serial is filled because the test application's host asks for a serial at sign-up.
        type(index, R.id.account_signup_index_et_serial, "GOSTANDIN0001");
        index.findViewById(R.id.account_signup_index_btn_next_step).performClick();
        Intent next = nextStarted(index, AccountSignUpActivity.class, 1014);
        // The typed account travels to the password screen in the KEY_ACCOUNT extra.
        assertEquals("ivy@example.org", next.getStringExtra(AccountSignUpActivity.KEY_ACCOUNT));

        AccountSignUpActivity signUp = open(AccountSignUpActivity.class, next);
        type(signUp, R.id.account_signup_et_password, "ivy-pass1");
        signUp.findViewById(R.id.account_signup_btn_signup).performClick();
        // Sign-up must end by starting AccountSuccessActivity with request code 1015.
        Intent success = nextStarted(signUp, AccountSuccessActivity.class, 1015);

        // KEY_ENTRY carries activity_signup for this flow, unlike the value the reset flow below
        // sends.
        assertEquals("activity_signup", success.getStringExtra(AccountSuccessActivity.KEY_ENTRY));
        // After sign-up the new account is also signed in, so LoginUser holds it.
        assertEquals("ivy@example.org", LoginUser.getInstance().getAccount());
    }

    @Test
    public void resetPasswordWithTheMailedCaptcha() {
        // The account must exist before a reset can issue a captcha for it.
        signUp("jack@example.org", "old-pass1");

        AccountResetPwdActivity reset = open(AccountResetPwdActivity.class, null);
        type(reset, R.id.reset_password_index_et_account, "jack@example.org");
        reset.findViewById(R.id.reset_password_btn_send).performClick();
        // Two waits in order: first until a captcha has been issued for the account, then until
        // the screen shows the validation fields; typing earlier would fill hidden views.
        await(() -> AccountRoutes.captchaFor("jack@example.org") != null);
        await(() -> reset.findViewById(R.id.layout_reset_password_validation_container).getVisibility() == View.VISIBLE);

        // The captcha typed is the one AccountRoutes recorded, so the test needs no access to
        // mail.
        type(reset, R.id.reset_password_validation_et_captcha, AccountRoutes.captchaFor("jack@example.org"));
        type(reset, R.id.reset_password_validation_et_password, "new-pass1");
        reset.findViewById(R.id.reset_password_validation_btn_confirm).performClick();
        // Reset also ends on the success screen, here with request code 1016.
        Intent success = nextStarted(reset, AccountSuccessActivity.class, 1016);

        assertEquals("activity_reset_password_validation", success.getStringExtra(AccountSuccessActivity.KEY_ENTRY));
        // A successful reset leaves the user signed in under the same account.
        assertEquals("jack@example.org", LoginUser.getInstance().getAccount());
    }
}
