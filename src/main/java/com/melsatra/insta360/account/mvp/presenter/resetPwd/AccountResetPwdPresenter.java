/*
 * Runs the password-reset flow. It checks the email and asks for the account type, sends a
 * captcha, runs a 60-second resend countdown, and then resets the password. Requests go to
 * AccountController without waiting, and results come back as EventBus events on the main thread.
 * Each handler ignores an event whose id differs from mEventId, so only the latest request is
 * handled. Events arrive only between start and destroy. mValidateProgress is shared by the
 * countdown runnable and the account-type handler, which uses it to decide whether to resend.
 */
package com.melsatra.insta360.account.mvp.presenter.resetPwd;

import android.os.Handler;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountCheckTypeEvent;
import com.melsatra.insta360.account.event.AccountResetPasswordEvent;
import com.melsatra.insta360.account.event.AccountSendCaptchaEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.IAccountResetPwdContract;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;
import com.melsatra.insta360.frameworks.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountResetPwdPresenter implements IAccountResetPwdContract.IPresenter {

    private static Logger sLogger = Logger.getLogger(AccountResetPwdPresenter.class);

    private IAccountResetPwdContract.IView mView;
    private String mAccount;
    /**
     * Account that last had a captcha requested through the signup path, so a retry for the same
     * account can resume the countdown instead of resending.
     */
    private String mLastResetAccount;
    /**
     * Seconds left before another captcha may be sent. It is 0 before any send, set to 60 on a
     * successful send, counted down by CountDownRunnable, and set back to 60 when it reaches 0.
     */
    private int mValidateProgress;

    /**
     * Created without a Looper argument, so it uses the constructing thread's looper, and
     * countdown ticks run there.
     */
    private Handler mHandler = new Handler();
    /**
     * Id of the most recent request; each new request overwrites it, so replies to older requests
     * are dropped.
     */
    private int mEventId;

    public AccountResetPwdPresenter(IAccountResetPwdContract.IView view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // EventBus throws when an already registered subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Clears pending ticks so the runnable stops calling the view after teardown.
        stopCountDown();
    }

    @Override
    public void sendCaptcha() {
        mEventId = FrameworksApplication.getInstance().getEventId();
        // Uses mAccount from clickNext, so clickNext must run before this.
        AccountController.getInstance().sendCaptcha(mEventId, mAccount, "forgetAccountPassword");

        mView.updateUI(IAccountResetPwdContract.IView.State.ValidateDisable);
    }

    @Override
    public void clickValidateConfirm(String account, String pwd, String captcha) {
        mView.hideKeyboard();

        // Captcha is checked first, so an empty captcha hides any password error.
        if (captcha.isEmpty()) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.verify_code_null));
        } else if (pwd.isEmpty() || !pwd.matches("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$")) {
            AccountUmengAnalytics.countResetPwdFail("PasswordFormatError");
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.pwd_error));
        } else {
            mEventId = FrameworksApplication.getInstance().getEventId();
            AccountController.getInstance().resetPassword(mEventId, account, pwd, captcha);

            mView.updateUI(IAccountResetPwdContract.IView.State.ValidateDisable);
        }
    }


    @Override
    public void clickNext(String account) {
        // Stored before validation, so an invalid entry still replaces the account used by
        // sendCaptcha.
        mAccount = account;

        mView.hideKeyboard();

        if (account.isEmpty() || !account.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.email_error));
            AccountUmengAnalytics.countResetPwdFail("EmailFormatError");
        } else {
            mEventId = FrameworksApplication.getInstance().getEventId();

            mView.updateUI(IAccountResetPwdContract.IView.State.ResetDisable);
            AccountController.getInstance().checkType(mEventId, account);
        }
    }

    @Override
    public void clickBindedConfirm() {
        // Re-enables the reset step after the user dismisses the bind dialog.
        mView.updateUI(IAccountResetPwdContract.IView.State.ResetEnable);
    }

    @Override
    public int getValidateProgress() {
        return mValidateProgress;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mView.onEditTextChange();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountCheckTypeEvent(AccountCheckTypeEvent event) {
        // Replies for an older request id are ignored.
        if (mEventId != event.getEventId()) {
            return;
        }

        switch (event.getErrorCode()) {
            case 0:
                sLogger.d("check account type success");
                if (event.mType.equals("signup")) {
                    sLogger.d("account type is sign up");
                    // Progress 0 (never sent) or 60 (countdown finished and reset) means no
                    // countdown is pending, so a new captcha is sent. A value such as 42 restarts
                    // ticking from 42 without sending.
                    if (mAccount.equals(mLastResetAccount)) {
                        sLogger.d("continue last countdown");
                        // 倒计时没有完成时，不再发送, 更新UI
                        if (mValidateProgress <= 0 || mValidateProgress >= 60) {
                            sendCaptcha();
                        } else {
                            startCountDown();
                        }
                        mView.updateUI(IAccountResetPwdContract.IView.State.ValidateDisable);
                        return;
                    } else {
                        sLogger.d("need to send captcha");
                        // Remembers this account so that a later retry for it takes the resume
                        // branch above.
                        sendCaptcha();
                        if (!mAccount.equals(mLastResetAccount)) {
                            mLastResetAccount = mAccount;
                        }
                    }
                } else if (event.mType.equals("bind")) {
                    sLogger.d("account type is bind");
                    // Bound accounts get a dialog naming the platform and bind name instead of a
                    // captcha.
                    mView.showBindedDialog(event.mPlatform, event.mBindName);
                    mView.updateUI(IAccountResetPwdContract.IView.State.ResetEnable);
                }
                break;
            case -9998: //网络错误
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), -9998);
                mView.updateUI(IAccountResetPwdContract.IView.State.ResetEnable);
                break;
            default:
                // Any other code is turned into a message resource through ErrorCodeUtils.
                mView.showToast(FrameworksStringUtils.getInstance().getString(ErrorCodeUtils.getMsgId(event.getErrorCode())), event.getErrorCode());
                mView.updateUI(IAccountResetPwdContract.IView.State.ResetEnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSendCaptcha(AccountSendCaptchaEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        switch (event.getErrorCode()) {
            case 0:
                sLogger.d("send captcha success");
                mView.updateUI(IAccountResetPwdContract.IView.State.ValidateDisable);

                // The countdown starts only after the server confirms the send.
                mValidateProgress = 60;
                startCountDown();
                break;
            case -9998: //网络错误
                sLogger.e("send captcha network error");
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), -9998);
                // Re-enabled so the user can request the captcha again.
                mView.updateUI(IAccountResetPwdContract.IView.State.ValidateEnable);
                break;
            default:
                sLogger.e("send captcha error: " + event.getErrorCode());
                mView.showToast(FrameworksStringUtils.getInstance().getString(ErrorCodeUtils.getMsgId(event.getErrorCode())), event.getErrorCode());
                mView.updateUI(IAccountResetPwdContract.IView.State.ValidateEnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccuontResetPassword(AccountResetPasswordEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        switch (event.getErrorCode()) {
            case 0:
                // start success activity
                AccountUmengAnalytics.countResetPwdSuccess();
                // A successful reset also signs the user in with the returned credentials before
                // the follow-up events are posted.
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                // Tells other subscribers about the settings and login-status change.
                EventBus.getDefault().post(new SettingUpdateEvent(-107));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(-121));
                mView.launchAccountSuccessActivity();
                break;
            case -9998: //网络错误
                AccountUmengAnalytics.countResetPwdFail("NetworkError");
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.network_error), -9998);
                mView.updateUI(IAccountResetPwdContract.IView.State.ValidateEnable);
                break;
            default:
                AccountUmengAnalytics.countResetPwdFail(event.mErrorMsg);
                mView.showToast(FrameworksStringUtils.getInstance().getString(ErrorCodeUtils.getMsgId(event.getErrorCode())), event.getErrorCode());
                mView.updateUI(IAccountResetPwdContract.IView.State.ValidateEnable);
        }
    }

    @Override
    public void startCountDown() {
        // Stopping first keeps only one tick chain alive; two chains would each decrement,
        // dropping two per second.
        stopCountDown();
        CountDownRunnable runnable = new CountDownRunnable();
        // The first tick runs right away and later ticks are posted one second apart.
        mHandler.post(runnable);
    }

    @Override
    public void stopCountDown() {
        if (mHandler != null) {
            // A null token removes every callback and message on this handler, not only the
            // countdown.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void resetPwdSuccess() {
        // Passes straight through to the view.
        mView.onResetPwdSuccess();
    }

    /**
     * Each run shows the current value, decrements it and reposts itself after 1000 ms. Starting
     * from 60 it shows 60 down to 1 over about a minute, and the next run restores 60 and
     * re-enables the send button.
     */
    private class CountDownRunnable implements Runnable {
        @Override
        public void run() {
            if (mValidateProgress > 0) {
                sLogger.d("validate progress: " + mValidateProgress);
                mView.setCountDownValue(mValidateProgress);
                mValidateProgress--;
                mHandler.postDelayed(this, 1000);
            } else {
                sLogger.d("reset validate progress to 60");
                mValidateProgress = 60;
                mView.resetSendButton();
            }
        }
    }
}
