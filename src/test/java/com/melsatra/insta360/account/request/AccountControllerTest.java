package com.melsatra.insta360.account.request;

import com.melsatra.insta360.frameworks.ServerTest;

import com.melsatra.insta360.frameworks.FrameworksTestApplication;
import com.melsatra.insta360.account.event.AccountUserEvent;
import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.server.AccountRoutes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;

/** Account requests through AccountController against the web-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FrameworksTestApplication.class)
public class AccountControllerTest extends ServerTest {

    /**
     * A later reply with the same id replaces an earlier one; the map is concurrent because events
     * are written on delivery while request polls it.
     */
    private final Map<Integer, BaseEvent> mEvents = new ConcurrentHashMap<>();
    private final AccountController mController = AccountController.getInstance();
    /**
     * Ids start at 1000 and rise by one per request within a test, so no two calls in a test share
     * an id.
     */
    private int mNextId = 1000;

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BaseEvent event) {
        mEvents.put(event.getEventId(), event);
    }

    private interface Call {
        void send(int eventId);
    }

    private <E extends BaseEvent> E request(Call call) throws InterruptedException {
        int id = mNextId++;
        call.send(id);
        // Polls every 10 ms for at most 12000 rounds, about two minutes; if no event has arrived
        // by then, the assertion below fails with the id.
        for (int i = 0; i < 12000 && !mEvents.containsKey(id); i++) {
            Thread.sleep(10);
        }
        // Cast to whatever type the caller expects; if the reply is of another type, the caller
        // fails with ClassCastException.
        @SuppressWarnings("unchecked") E event = (E) mEvents.get(id);
        assertNotNull("no reply to request " + id, event);
        return event;
    }

    @Test
    public void signUpThenSignInAndWrongPasswordIsRefused() throws Exception {
        AccountUserEvent signup = request(id -> mController.signup(id, "ann@example.org", "secret1"));
        assertEquals(0, signup.getErrorCode());
        assertNotNull(signup.mToken);

        AccountUserEvent signin = request(id -> mController.signIn(id, "ann@example.org", "secret1"));
        assertEquals(0, signin.getErrorCode());
        assertEquals(signup.mUid, signin.mUid);
        // A sign-in keeps the user's uid but issues a token different from the one given at
        // sign-up.
        assertNotEquals(signup.mToken, signin.mToken);

        // 1002 is the code for a wrong password and 1000 the code for an e-mail that already has
        // an account.
        assertEquals(1002, request(id -> mController.signIn(id, "ann@example.org", "secret2")).getErrorCode());
        assertEquals(1000, request(id -> mController.signup(id, "ann@example.org", "other")).getErrorCode());
    }

    @Test
    public void resetPasswordNeedsTheCaptchaTheServerSent() throws Exception {
        assertEquals(0, request(id -> mController.signup(id, "bob@example.org", "old-pw")).getErrorCode());
        assertEquals(0, request(id -> mController.sendCaptcha(id, "bob@example.org", "forgetAccountPassword")).getErrorCode());
        String captcha = AccountRoutes.captchaFor("bob@example.org");

        // Picks a six-digit code that differs from the one the server sent, so the reset must be
        // refused with 2001.
        String wrong = captcha.equals("000000") ? "000001" : "000000";
        assertEquals(2001, request(id -> mController.resetPassword(id, "bob@example.org", "new-pw", wrong)).getErrorCode());
        assertEquals(0, request(id -> mController.resetPassword(id, "bob@example.org", "new-pw", captcha)).getErrorCode());

        // After the reset the old password gets the wrong-password code 1002 and only the new one
        // signs in.
        assertEquals(1002, request(id -> mController.signIn(id, "bob@example.org", "old-pw")).getErrorCode());
        assertEquals(0, request(id -> mController.signIn(id, "bob@example.org", "new-pw")).getErrorCode());
    }
}
