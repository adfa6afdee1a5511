/*
 * Turns each account request into exactly one posted event. A public method builds the event with
 * the caller's id and any values it already knows. It then hands the request, the reply's data
 * class and a filler to send. send subscribes through RxNetworkHelper.pack and posts that same
 * event object once. On success it is filled; on a refusal it carries the server's code and
 * message; on a failed request it carries -9998. The web service is built lazily: every request
 * reaches it through service(), which runs start first.
 */
package com.melsatra.insta360.account.request;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.event.AccountBindSignInEvent;
import com.melsatra.insta360.account.event.AccountCheckSerialEvent;
import com.melsatra.insta360.account.event.AccountCheckTypeEvent;
import com.melsatra.insta360.account.event.AccountDoBindEvent;
import com.melsatra.insta360.account.event.AccountMainlandInfoEvent;
import com.melsatra.insta360.account.event.AccountResetPasswordEvent;
import com.melsatra.insta360.account.event.AccountSendCaptchaEvent;
import com.melsatra.insta360.account.event.AccountSignInEvent;
import com.melsatra.insta360.account.event.AccountSignupEvent;
import com.melsatra.insta360.account.event.AccountUserEvent;
import com.melsatra.insta360.account.event.CheckSerialResultData;
import com.melsatra.insta360.account.event.MainlandInfoResultData;
import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;

/**
 * Sends the account requests to the web server (AccountRequestService) and posts each reply as an
 * event carrying the caller's event id: error code 0 on success, the server's code when it refused,
 * -9998 when the request failed (network).
 */
public class AccountController {

    private static final Logger sLogger = Logger.getLogger(AccountController.class);

    /**
     * Error code of a serial number the server does not know.
     */
    private static final int ERROR_SERIAL_UNKNOWN = -1;

    /**
     * Lazily created singleton; getInstance is synchronized, so two threads can't create two
     * controllers.
     */
    private static AccountController sInstance;

    /**
     * Null until start runs; only service() and start touch it.
     */
    private AccountRequestService mService;

    private AccountController() {
    }

    public static synchronized AccountController getInstance() {
        if (sInstance == null) {
            sInstance = new AccountController();
        }
        return sInstance;
    }

    /**
     * Builds the web service of the requests (Account.init calls it once).
     */
    public synchronized void start() {
        // The null check makes start idempotent, so every request can call it without rebuilding
        // the service.
        if (mService == null) {
            mService = ApiFactory.getInstaOpenApi(AccountRequestService.class);
        }
    }

    /**
     * Because every request goes through here, a request made before any explicit start still gets
     * a service.
     */
    private AccountRequestService service() {
        start();
        return mService;
    }

    public void signIn(int eventId, String account, String password) {
        AccountSignInEvent event = new AccountSignInEvent(eventId);
        event.mAccount = account;
        // The typed account is set first. UserData.fill replaces it with the server's username
        // only when the reply has one.
        send(service().signin(account, password), UserData.class, event, UserData::fill);
    }

    public void signup(int eventId, String account, String password) {
        AccountSignupEvent event = new AccountSignupEvent(eventId);
        event.mAccount = account;
        // getSource tells the server which app the new account was created from.
        send(service().signup(account, password, getSource()), UserData.class, event, UserData::fill);
    }

    /**
     * Signs in with a third-party login. Until the server answers, the event holds the platform's
     * token, name and avatar: with code 1001 (no e-mail bound yet) the bind screen takes them.
     */
    public void bindSignIn(int eventId, String platform, String token, String bindName, String avatar, String userData) {
        AccountBindSignInEvent event = new AccountBindSignInEvent(eventId);
        event.mToken = token;
        event.mBindName = bindName;
        event.mAvatar = avatar;
        // userData, the platform's raw profile JSON, is sent to the server but isn't kept on the
        // event.
        send(service().bindSignIn(platform, token, userData), UserData.class, event, UserData::fill);
    }

    /**
     * Binds an e-mail to a third-party login: a new account without a password, an existing one
     * with its password.
     */
    public void doBind(int eventId, String platform, String token, String bindName, String account, String password, String avatar) {
        // mPlatform and mBindName are left unset here; send fills them only when a refusal carries
        // error data.
        AccountDoBindEvent event = new AccountDoBindEvent(eventId);
        event.mAccount = account;
        event.mAvatar = avatar;
        // The avatar is kept on the event as well, so it survives when the reply's account has no
        // avatar.
        send(service().doBind(platform, token, bindName, account, getSource(), password, avatar), UserData.class, event, UserData::fill);
    }

    public void checkType(int eventId, String account) {
        // Copies the three reply values. A key missing from the reply leaves its field null,
        // because fastjson's getString returns null for it.
        send(service().checkType(account), CheckTypeData.class, new AccountCheckTypeEvent(eventId), (event, data) -> {
            event.mType = data.type;
            event.mPlatform = data.platform;
            event.mBindName = data.bindName;
        });
    }

    public void checkSerial(int eventId, String serial) {
        send(service().checkSerial(serial), CheckSerialResultData.class, new AccountCheckSerialEvent(eventId), (event, data) -> {
            // A reply that says the serial isn't ok becomes error -1 before posting, so listeners
            // check only the code.
            if (!data.ok) {
                event.setErrorCode(ERROR_SERIAL_UNKNOWN);
            }
        });
    }

    public void sendCaptcha(int eventId, String email, String type) {
        // With no filler, a successful reply posts the event exactly as it was built.
        send(service().sendCaptcha(email, type), NoData.class, new AccountSendCaptchaEvent(eventId), null);
    }

    /**
     * A successful reset signs the user in (the reply carries a session like sign in).
     */
    public void resetPassword(int eventId, String account, String password, String captcha) {
        AccountResetPasswordEvent event = new AccountResetPasswordEvent(eventId);
        event.mAccount = account;
        // Same fill as sign in: a successful reset leaves the event holding a full session.
        send(service().resetPassword(account, password, captcha), UserData.class, event, UserData::fill);
    }

    public void getMainlandInfo(int eventId) {
        // The whole parsed reply is kept on the event rather than copied field by field.
        send(service().getMainlandInfo(), MainlandInfoResultData.class, new AccountMainlandInfoEvent(eventId),
                (event, data) -> event.mMainlandData = data);
    }

    private static String getSource() {
        return FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();
    }

    /**
     * Fills the event from the reply's data; it may set a nonzero error code itself.
     */
    private interface Filler<E extends BaseEvent, D> {
        /**
         * Called only on success, before the post, so subscribers see the filled event.
         */
        void fill(E event, D data);
    }

    private <E extends BaseEvent, D extends BaseApiResultData> void send(Observable<InstaApiResult> request, Class<D> dataClass,
                                                                         E event, Filler<E, D> filler) {
        // pack parses the raw result into dataClass. The subscriber then handles a parsed success,
        // a server refusal (onApiError) or a plain failure (onPlainError).
        RxNetworkHelper.pack(request, dataClass).subscribe(new InstaApiSubscriber<D>() {
            @Override
            public void onApiSuccess(D data) {
                // A null filler is allowed, as sendCaptcha passes. The filler may also set a
                // nonzero code itself, as checkSerial does.
                if (filler != null) {
                    filler.fill(event, data);
                }
                EventBus.getDefault().post(event);
            }

            @Override
            public void onApiError(InstaApiError e) {
                sLogger.d("account request " + event.getClass().getSimpleName() + " refused: " + e.errorCode + " " + e.errorMsg);
                // Only user events have a message field; other events carry just the code.
                if (event instanceof AccountUserEvent) {
                    ((AccountUserEvent) event).mErrorMsg = e.errorMsg;
                }
                // An e-mail already bound (1009): the data names the login it is bound to.
                if (event instanceof AccountDoBindEvent && e.errorData != null) {
                    ((AccountDoBindEvent) event).mPlatform = e.errorData.getString("platform");
                    ((AccountDoBindEvent) event).mBindName = e.errorData.getString("bind_name");
                }
                // The code is set after the message and bind data, then the same event is posted.
                event.setErrorCode(e.errorCode);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPlainError(Throwable e) {
                sLogger.e("account request " + event.getClass().getSimpleName() + " failed: " + e);
                // -9998 marks a failure with no server answer; the event keeps only what the
                // caller set before sending.
                event.setErrorCode(-9998);
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * A session: {"token": "...", "account": {"id", "username", "avatar", "password_tag", ...}}.
     */
    public static class UserData extends BaseApiResultData {

        /**
         * Package-private, read only by fill within this class.
         */
        String token;
        ApiAccount account;

        public UserData(JSONObject data) {
            super(data);
        }

        @Override
        protected void parseData(JSONObject data) {
            // A missing "account" object gives null through getApiAccount, and fill checks for
            // that.
            token = data.getString("token");
            account = ApiAccount.getApiAccount(data.getJSONObject("account"));
        }

        /**
         * Overwrites only what the reply provides. mUid and mPasswordTag are set whenever the
         * account object exists. mAccount and mAvatar keep the caller's values when username or
         * avatar is null. For example, a bind sign in whose server account has no avatar keeps the
         * platform's avatar.
         */
        static void fill(AccountUserEvent event, UserData data) {
            event.mToken = data.token;
            if (data.account != null) {
                event.mUid = data.account.id;
                event.mPasswordTag = data.account.password_tag;
                if (data.account.username != null) {
                    event.mAccount = data.account.username;
                }
                if (data.account.avatar != null) {
                    event.mAvatar = data.account.avatar;
                }
            }
        }
    }

    /**
     * {"type": "signup"|"bind", "platform": "...", "bind_name": "..."}.
     */
    public static class CheckTypeData extends BaseApiResultData {

        String type;
        String platform;
        String bindName;

        public CheckTypeData(JSONObject data) {
            super(data);
        }

        @Override
        protected void parseData(JSONObject data) {
            type = data.getString("type");
            platform = data.getString("platform");
            // The JSON key is bind_name; here it is stored as bindName.
            bindName = data.getString("bind_name");
        }
    }

    /**
     * For replies whose data is ignored; parseData reads nothing, and the outcome is carried only
     * by the error code.
     */
    public static class NoData extends BaseApiResultData {

        public NoData(JSONObject data) {
            super(data);
        }

        @Override
        protected void parseData(JSONObject data) {
        }
    }
}
