/*
 * Drives the forgot-password screen as the view half of an MVP pair: button taps (next, resend
 * code, confirm) go to the presenter, and the presenter calls back to switch pages, run the resend
 * countdown, show toasts or the already-bound dialog, and finish. Two containers in one layout
 * form an entry page asking for the email and a validation page asking for the code and new
 * password. The State value kept in mState decides which page is visible and which inputs are
 * enabled. After a reset it opens a success screen for result, and a 1009 reply from it is handed
 * back to the presenter; onResetPwdSuccess itself returns 1009 to this screen's caller and
 * finishes.
 */
package com.melsatra.insta360.account.mvp.View.v1.resetpwd;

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
import com.melsatra.insta360.account.mvp.View.AccountEditText;
import com.melsatra.insta360.account.mvp.View.v1.register.AccountSuccessActivity;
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

public class AccountResetPwdActivity extends FrameworksActivity implements IAccountResetPwdContract.IView {

    private static Logger sLogger = Logger.getLogger(AccountResetPwdActivity.class);

    /**
     * Fragment tag for the already-bound dialog, so the fragment manager can identify it.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    private LinearLayout mResetPwdContainer;
    private LinearLayout mValidatePwdContainer;

    private Button mBtnSend;
    private AccountEditText mEtAccount;

    private Button mBtnValidateSend;
    private AccountEditText mEtValidateCaptcha;
    private AccountEditText mEtValidatePassword;
    private TextView mTvValidateTip;
    private Button mBtnValidateConfirm;

    /**
     * Screen state last drawn; null until the first updateUI call, and each updateUI call
     * overwrites it, so onBackPressed and onEditTextChange read whatever was last rendered.
     */
    private State mState;

    private IAccountResetPwdContract.IPresenter mPresenter;

    @Override
    public void setPresenter(IAccountResetPwdContract.IPresenter presenter) {
        // Stores a presenter handed over through the contract; onCreateByFrameworks also assigns
        // its own presenter directly, so whichever assignment runs last is used.
        mPresenter = presenter;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // Titles, hints and button labels below are set in code from FrameworksStringUtils, before
        // the same views are cached in fields.
        setContentView(R.layout.activity_account_reset_password);
        ((HeaderBar) findViewById(R.id.headerBar))
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.forget_pwd));
        ((TextView) findViewById(R.id.reset_password_btn_send)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));
        ((AccountEditText) findViewById(R.id.reset_password_index_et_account)).setHint(
                FrameworksStringUtils.getInstance().getString(R.string.input_email));
        ((TextView) findViewById(R.id.reset_password_validation_btn_send)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));
        ((TextView) findViewById(R.id.reset_password_validation_tv_tip)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.send_verify_code_pre));
        ((TextView) findViewById(R.id.reset_password_validation_btn_confirm)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((AccountEditText) findViewById(R.id.reset_password_validation_et_password)).setHint(
                FrameworksStringUtils.getInstance().getString(R.string.new_pwd));
        ((AccountEditText) findViewById(R.id.reset_password_validation_et_captcha)).setHint(
                FrameworksStringUtils.getInstance().getString(R.string.verify_code));

        mBtnValidateSend = (Button) findViewById(R.id.reset_password_validation_btn_send);
        mEtValidateCaptcha = (AccountEditText) findViewById(R.id.reset_password_validation_et_captcha);
        mBtnValidateConfirm = (Button) findViewById(R.id.reset_password_validation_btn_confirm);
        mEtValidatePassword = (AccountEditText) findViewById(R.id.reset_password_validation_et_password);
        mTvValidateTip = (TextView) findViewById(R.id.reset_password_validation_tv_tip);
        mResetPwdContainer = (LinearLayout) findViewById(R.id.layout_reset_password_container);
        mValidatePwdContainer = (LinearLayout) findViewById(R.id.layout_reset_password_validation_container);
        mEtAccount = (AccountEditText) findViewById(R.id.reset_password_index_et_account);
        mBtnSend = (Button) findViewById(R.id.reset_password_btn_send);

        // 点击重新发送
        mBtnValidateSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.sendCaptcha();
            }
        });

        // 点击重置密码的确定按钮
        mBtnValidateConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email comes from the entry page's field, which keeps its text while that
                // page is hidden, so the presenter gets the address the code was sent to along
                // with the new password and code.
                mPresenter.clickValidateConfirm(mEtAccount.getText(), mEtValidatePassword.getText(), mEtValidateCaptcha.getText());
            }
        });

        // 点击下一步
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickNext(mEtAccount.getText());
            }
        });

        // Start on the entry page with input locked; this runs before the presenter exists, which
        // works only because the ResetDisable branch never touches mPresenter, unlike
        // ValidateEnable.
        updateUI(State.ResetDisable);

        // 构造presenter
        mPresenter = new AccountResetPwdPresenter(this);
        // The presenter is started after every listener and cached view is set, so callbacks it
        // triggers find them ready.
        mPresenter.start();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Guards destroy against mPresenter still being null.
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    public void onBackPressed() {
        // On the validation page back returns to the entry page instead of closing: the countdown
        // is stopped first so it no longer updates the resend button, then the entry page is shown
        // enabled with the email still filled in.
        if (mState == State.ValidateEnable || mState == State.ValidateDisable) {
            mPresenter.stopCountDown();
            updateUI(State.ResetEnable);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1016 is the request code used by launchAccountSuccessActivity; only a 1009 result from
        // that screen completes the reset, and any other result leaves this screen open.
        if (requestCode == 1016) {
            if (resultCode == 1009) {
                mPresenter.resetPwdSuccess();
            }
        }
    }

    @Override
    public void setCountDownValue(final int value) {
        // runOnUiThread lets the countdown report from any thread; while counting, the resend
        // button shows the remaining number and stays disabled.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnValidateSend.setText(String.valueOf(value));
                mBtnValidateSend.setEnabled(false);
            }
        });
    }

    @Override
    public void resetSendButton() {
        // Ends the countdown display by restoring the resend label and making the button clickable
        // again, posted to the UI thread like setCountDownValue.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnValidateSend.setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));
                mBtnValidateSend.setEnabled(true);
            }
        });
    }

    @Override
    public void showBindedDialog(String platform, String account) {
        // The platform names facebook and wechat are replaced by their display titles; any other
        // value is shown exactly as passed.
        if (platform.equals(ThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
        } else if (platform.equals(ThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
        }
        // The event is counted before the dialog appears; the dialog has only its primary button,
        // whose click goes to the presenter's clickBindedConfirm.
        AccountUmengAnalytics.countEmailAlreadySignup();
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setSecondaryBtnVisible(false)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip, platform, AccountUtil.getThirdLoginAbbrBindName(account)))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPresenter.clickBindedConfirm();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    @Override
    public void showToast(String text) {
        showToast(new InstaToast().setInfoText(text));
    }

    @Override
    public void showToast(String text, int errorCode) {
        showToast(new InstaToast().setInfoText(text).setErrorCode(errorCode));
    }

    @Override
    public void launchAccountSuccessActivity() {
        Intent intent = new Intent(this, AccountSuccessActivity.class);
        // The entry value tells the success screen which flow opened it; the request code 1016 is
        // what onActivityResult matches.
        intent.putExtra(AccountSuccessActivity.KEY_ENTRY, "activity_reset_password_validation");
        startActivityForResult(intent, 1016);
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void onEditTextChange() {
        // Text changes only promote a Disable state to its Enable twin; Enable states stay, but
        // updateUI still reruns so the buttons follow the fields, for example clearing the email
        // in ResetEnable disables the next button.
        if (mState == State.ResetDisable) {
            mState = State.ResetEnable;
        } else if (mState == State.ValidateDisable) {
            mState = State.ValidateEnable;
        }
        updateUI(mState);
    }

    @Override
    public void onResetPwdSuccess() {
        // 1009 is the result this screen's caller receives, the same code it accepts back from the
        // success screen.
        setResult(1009);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void updateUI(State state) {
        // Stored before the switch so later reads of mState see the state just drawn.
        mState = state;
        switch (mState) {
            case ResetEnable:   // 重置密码界面，允许输入
                mResetPwdContainer.setVisibility(View.VISIBLE);
                mValidatePwdContainer.setVisibility(View.GONE);

                mEtAccount.setEnabled(true);
                // Next is usable only with a non-empty email, so an empty field keeps it disabled
                // even in the Enable state.
                mBtnSend.setEnabled(!mEtAccount.getText().isEmpty());
                break;
            case ResetDisable:  // 重置密码界面，禁止输入
                mResetPwdContainer.setVisibility(View.VISIBLE);
                mValidatePwdContainer.setVisibility(View.GONE);

                mEtAccount.setEnabled(false);
                mBtnSend.setEnabled(false);
                break;
            case ValidateEnable: // 验证界面，允许输入
                // The tip repeats the address from the hidden entry field, joined by a space after
                // the prefix text.
                mTvValidateTip.setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code_pre) + " " + mEtAccount.getText());

                mResetPwdContainer.setVisibility(View.GONE);
                mValidatePwdContainer.setVisibility(View.VISIBLE);

                // The code field is enabled only when the presenter's progress is exactly 60;
                // otherwise it keeps its earlier flag, so coming from ValidateDisable it stays
                // disabled.
                if (mPresenter.getValidateProgress() == 60) {
                    mEtValidateCaptcha.setEnabled(true);
                }
                mEtValidatePassword.setEnabled(true);
                // Confirm needs both the password and the code; either one empty disables it.
                if (mEtValidatePassword.getText().isEmpty() || mEtValidateCaptcha.getText().isEmpty()) {
                    mBtnValidateConfirm.setEnabled(false);
                } else {
                    mBtnValidateConfirm.setEnabled(true);
                }
                break;
            case ValidateDisable: // 验证界面，禁止输入
                mTvValidateTip.setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code_pre) + " " + mEtAccount.getText());

                mResetPwdContainer.setVisibility(View.GONE);
                mValidatePwdContainer.setVisibility(View.VISIBLE);

                // All validation inputs lock here, but the resend button is left as is, since
                // setCountDownValue and resetSendButton control it.
                mEtValidateCaptcha.setEnabled(false);
                mEtValidatePassword.setEnabled(false);
                mBtnValidateConfirm.setEnabled(false);
                break;
        }
    }
}
