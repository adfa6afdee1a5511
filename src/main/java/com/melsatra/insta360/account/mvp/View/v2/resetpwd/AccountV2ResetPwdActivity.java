/*
 * Runs a two-step password reset screen: the first container takes an email address, and the
 * second takes a verification code and a new password. Button clicks go to the presenter, which
 * calls back into this activity through the view contract (updateUI, the countdown setters, toasts
 * and dialogs). The shared field mState records which of four states is shown; updateUI sets it,
 * onEditTextChange moves a Disable state to its Enable twin, and onBackPressed returns from step
 * two to step one. On success, the success screen is started for a result, that result is routed
 * back to the presenter, and onResetPwdSuccess closes this activity with its own result code.
 */
package com.melsatra.insta360.account.mvp.View.v2.resetpwd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.mvp.IAccountResetPwdContract;
import com.melsatra.insta360.account.mvp.View.AccountV2EditText;
import com.melsatra.insta360.account.mvp.View.v2.register.AccountV2SuccessActivity;
import com.melsatra.insta360.account.mvp.presenter.resetPwd.AccountResetPwdPresenter;
import com.melsatra.insta360.account.util.AccountUtil;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

/**
 * Acts as the View side of the reset-password contract, so the presenter never touches widgets
 * directly.
 */
public class AccountV2ResetPwdActivity extends FrameworksActivity implements IAccountResetPwdContract.IView {
    /**
     * Tag under which the already-bound dialog is added to the fragment manager.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    private static Logger sLogger = Logger.getLogger(AccountV2ResetPwdActivity.class);
    /**
     * Read lazily inside each click listener, so it only has to be set before the first click, not
     * before the listeners are attached.
     */
    private IAccountResetPwdContract.IPresenter mPresenter;
    /**
     * The state last passed to updateUI. It starts null until the call in onCreateByFrameworks.
     */
    private IAccountResetPwdContract.IView.State mState;

    private Button mBtnValidateSend;
    private AccountV2EditText mEtValidateCaptcha;
    private Button mBtnValidateConfirm;
    private AccountV2EditText mEtValidatePassword;
    private TextView mTvValidateTip;

    private LinearLayout mResetPwdContainer;
    private LinearLayout mValidatePwdContainer;

    private AccountV2EditText mEtAccount;
    private Button mBtnSend;

    @Override
    public void setPresenter(IAccountResetPwdContract.IPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_v2_reset_password);

        HeaderBar headerBar = findViewById(R.id.headerBar);
        // Uses an empty string key as the header title.
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(""));

        ((TextView)findViewById(R.id.reset_password_btn_send)).setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));
        ((AccountV2EditText)findViewById(R.id.reset_password_index_et_account)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));

        ((TextView)findViewById(R.id.reset_password_validation_btn_send)).setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));
        ((TextView)findViewById(R.id.reset_password_validation_tv_tip)).setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code_pre));
        ((TextView)findViewById(R.id.reset_password_validation_btn_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((AccountV2EditText)findViewById(R.id.reset_password_validation_et_password)).setHint(FrameworksStringUtils.getInstance().getString(R.string.new_pwd));
        ((AccountV2EditText)findViewById(R.id.reset_password_validation_et_captcha)).setHint(FrameworksStringUtils.getInstance().getString(R.string.verify_code));

        ((TextView)findViewById(R.id.reset_password_index_forget_pwd_tv))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.account_reset_pwd_forget_pwd_title));
        ((TextView)findViewById(R.id.reset_password_index_email_tv))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.account_reset_pwd_email_title));

        ((TextView)findViewById(R.id.reset_password_validation_tv_new_password))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.account_reset_pws_new_password_title));
        ((TextView)findViewById(R.id.reset_password_validation_tv_verification))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.account_reset_pws_verification_code_title));


        mBtnValidateSend = (Button) findViewById(R.id.reset_password_validation_btn_send);

        mEtValidateCaptcha = (AccountV2EditText) findViewById(R.id.reset_password_validation_et_captcha);

        mBtnValidateConfirm = (Button) findViewById(R.id.reset_password_validation_btn_confirm);

        mEtValidatePassword = (AccountV2EditText) findViewById(R.id.reset_password_validation_et_password);

        mTvValidateTip = (TextView) findViewById(R.id.reset_password_validation_tv_tip);

        mResetPwdContainer = (LinearLayout) findViewById(R.id.layout_reset_password_container);
        mValidatePwdContainer = (LinearLayout) findViewById(R.id.layout_reset_password_validation_container);

        mEtAccount = (AccountV2EditText) findViewById(R.id.reset_password_index_et_account);
        mBtnSend = (Button) findViewById(R.id.reset_password_btn_send);


        mBtnValidateSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.sendCaptcha();
            }
        });

        mBtnValidateConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is read from the step-one field, which is only hidden in step two, so
                // its text is still available here.
                mPresenter.clickValidateConfirm(mEtAccount.getText(), mEtValidatePassword.getText(), mEtValidateCaptcha.getText());
            }
        });


        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickNext(mEtAccount.getText());
            }
        });

        // ResetDisable does not use the presenter, which matters because the presenter is created
        // only after this call. ValidateEnable would call mPresenter.getValidateProgress.
        updateUI(IAccountResetPwdContract.IView.State.ResetDisable);

        // Replaces any presenter given earlier through setPresenter. start runs after all views
        // and listeners are ready.
        mPresenter = new AccountResetPwdPresenter(this);
        mPresenter.start();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Guards against a presenter that was never created.
        if (mPresenter != null){
            mPresenter.destroy();
        }

        super.onDestroyByFrameworks();
    }

    @Override
    public void onBackPressed() {
        // In either step-two state, Back stops the code countdown and shows step one again in
        // ResetEnable, keeping the typed email. It finishes only from step one.
        if (mState == IAccountResetPwdContract.IView.State.ValidateEnable
                || mState == IAccountResetPwdContract.IView.State.ValidateDisable) {
            mPresenter.stopCountDown();
            updateUI(IAccountResetPwdContract.IView.State.ResetEnable);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1016 is the request code used in launchAccountSuccessActivity, and 1009 is the same
        // result code this class sets in onResetPwdSuccess, so only a completed success screen
        // triggers this.
        if (requestCode == 1016 && resultCode == 1009) {
            mPresenter.resetPwdSuccess();
        }
    }

    @Override
    public void showBindedDialog(String loginPlatformName, String email) {
        // Only the facebook and wechat enum names are swapped for localized titles. Any other
        // platform name is shown as received.
        if (loginPlatformName.equals(ThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            loginPlatformName = FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
        } else if(loginPlatformName.equals(ThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            loginPlatformName = FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
        }
        final String platformName = loginPlatformName;
        AccountUmengAnalytics.countEmailAlreadySignup();
        // The secondary button is hidden, so the primary button's clickBindedConfirm is the only
        // action the dialog offers.
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setSecondaryBtnVisible(false)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip, platformName, AccountUtil.getThirdLoginAbbrBindName(email)))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPresenter.clickBindedConfirm();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                }).show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    @Override
    public void showToast(String toast, int errorCode) {
        // Same as the one-argument overload, but it also attaches the error code to the toast.
        showToast(new InstaToast().setInfoText(toast).setErrorCode(errorCode));
    }

    @Override
    public void launchAccountSuccessActivity() {
        Intent intent = new Intent(this, AccountV2SuccessActivity.class);
        // The entry extra tells the success screen which flow started it.
        intent.putExtra(AccountV2SuccessActivity.KEY_ENTRY, "activity_reset_password_validation");
        startActivityForResult(intent, 1016);
    }

    @Override
    public void onEditTextChange() {
        // Only the Disable states change. The Enable states are passed through unchanged, so
        // updateUI still re-evaluates button enablement against the current field text on every
        // edit.
        if (mState == IAccountResetPwdContract.IView.State.ResetDisable) {
            mState = IAccountResetPwdContract.IView.State.ResetEnable;
        } else if (mState == IAccountResetPwdContract.IView.State.ValidateDisable) {
            mState = IAccountResetPwdContract.IView.State.ValidateEnable;
        }

        updateUI(mState);
    }

    @Override
    public void onResetPwdSuccess() {
        // Lets the screen that opened this one see the same 1009 code that the success screen
        // returns here.
        setResult(1009);
        finish();
    }

    @Override
    public void updateUI(IAccountResetPwdContract.IView.State state) {
        // The state is stored before branching, so onBackPressed and onEditTextChange always see
        // the last state shown.
        mState = state;
        switch (mState) {
            case ResetEnable:
                mResetPwdContainer.setVisibility(View.VISIBLE);
                mValidatePwdContainer.setVisibility(View.GONE);
                mEtAccount.setEnabled(true);

                // For example, an empty email leaves Send disabled even in the enabled state, and
                // any non-empty text enables it without format checks.
                mBtnSend.setEnabled(!mEtAccount.getText().isEmpty());
                break;

            case ResetDisable:
                mResetPwdContainer.setVisibility(View.VISIBLE);
                mValidatePwdContainer.setVisibility(View.GONE);
                mEtAccount.setEnabled(false);

                mBtnSend.setEnabled(false);
                break;

            case ValidateEnable:
                // The tip ends with the email after one space, for example the prefix string
                // followed by a space and then the email address.
                mTvValidateTip.setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code_pre) + " " + mEtAccount.getText());
                mResetPwdContainer.setVisibility(View.GONE);
                mValidatePwdContainer.setVisibility(View.VISIBLE);

                // The captcha field is re-enabled only when the presenter reports a progress value
                // of exactly 60. For any other value it keeps whatever enabled state it had
                // before.
                if (mPresenter.getValidateProgress() == 60) {
                    mEtValidateCaptcha.setEnabled(true);
                }

                mEtValidatePassword.setEnabled(true);

                // Confirm requires both fields to be non-empty. Their content is not checked here
                // and is passed as-is to clickValidateConfirm.
                if (mEtValidatePassword.getText().isEmpty() || mEtValidateCaptcha.getText().isEmpty()) {
                    mBtnValidateConfirm.setEnabled(false);
                } else {
                    mBtnValidateConfirm.setEnabled(true);
                }

                break;

            case ValidateDisable:
                mTvValidateTip.setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code_pre) + " " + mEtAccount.getText());
                mResetPwdContainer.setVisibility(View.GONE);
                mValidatePwdContainer.setVisibility(View.VISIBLE);
                // All step-two inputs are locked. The resend button is left alone, because only
                // setCountDownValue and resetSendButton control it.
                mEtValidateCaptcha.setEnabled(false);
                mEtValidatePassword.setEnabled(false);
                mBtnValidateConfirm.setEnabled(false);
                break;

            default: break;
        }
    }

    @Override
    public void showToast(String toast) {
        showToast(new InstaToast().setInfoText(toast));
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void setCountDownValue(final int seconds) {
        // Posting to the UI thread means the presenter's countdown can call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the remaining seconds as a bare number, so 42 becomes "42". Resending
                // stays disabled until resetSendButton runs.
                mBtnValidateSend.setText(String.valueOf(seconds));
                mBtnValidateSend.setEnabled(false);
            }
        });
    }

    @Override
    public void resetSendButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores the label set in onCreateByFrameworks and allows sending a new code.
                mBtnValidateSend.setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));
                mBtnValidateSend.setEnabled(true);
            }
        });
    }

    @Override
    public Context getContext() {
        return this;
    }

}
