/*
 * Runs the password step of sign-in for an account handed in through the KEY_ACCOUNT extra. Button
 * clicks go straight to an AccountSignInPresenter, which calls back through the IView methods to
 * toast, toggle the button or report success. On success the screen sets result 1007 and finishes.
 * AccountV2SignInIndexActivity, which starts this screen with request 1009, reads that result. A
 * forgot-password link starts the reset screen for a result, and a matching reply is passed back
 * to the presenter.
 */
package com.melsatra.insta360.account.mvp.View.v2.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.mvp.IAccountSignInContract;
import com.melsatra.insta360.account.mvp.View.AccountV2EditText;
import com.melsatra.insta360.account.mvp.View.v2.resetpwd.AccountV2ResetPwdActivity;
import com.melsatra.insta360.account.mvp.presenter.login.AccountSignInPresenter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

public class AccountV2SignInActivity extends FrameworksActivity implements IAccountSignInContract.IView {

    /**
     * Intent extra key for the account shown on this screen; the index screen also uses it to read
     * an account back from the signup screen's result.
     */
    public static final String KEY_ACCOUNT = "account";

    TextView mTvAccount;
    Button mBtnSignIn;
    AccountV2EditText mEtPwd;

    /**
     * Built in onCreateByFrameworks and released in onDestroyByFrameworks; setPresenter can
     * replace it.
     */
    private IAccountSignInContract.IPresenter mPresenter;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_v2_signin);

        ((AccountV2EditText) findViewById(R.id.account_signin_et_pwd))
                .setHint(FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
        ((TextView) findViewById(R.id.account_signin_btn_signin))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.login));
        ((TextView) findViewById(R.id.account_signin_tv_password_title))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.account_signin_password_title));
        ((TextView) findViewById(R.id.signIn_tv_reset_pwd))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.forget_pwd));
        ((TextView) findViewById(R.id.account_signin_login_title))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.login));

        mTvAccount = (TextView) findViewById(R.id.account_signin_tv_account);
        mBtnSignIn = (Button) findViewById(R.id.account_signin_btn_signin);
        mEtPwd = (AccountV2EditText) findViewById(R.id.account_signin_et_pwd);

        // The presenter is only assigned further down, but clicks are dispatched after onCreate
        // returns, so mPresenter is set by the time this runs.
        mBtnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.doSignIn(mEtPwd.getText());
            }
        });
        findViewById(R.id.signIn_tv_reset_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.clickResetPwd();
            }
        });

        // The order matters: start first, then setAccount, because the title on the next lines
        // reads the account back through getAccount.
        mPresenter = new AccountSignInPresenter(this);
        mPresenter.start();
        // getStringExtra gives null when the caller set no extra, and that null is passed to the
        // presenter unchanged.
        mPresenter.setAccount(getIntent().getStringExtra(KEY_ACCOUNT));
        mTvAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.signup_email_title, mPresenter.getAccount()));
        // Enables sign-in only if the password field already holds text; an empty field leaves the
        // button disabled.
        updateUI(true);
    }

    @Override
    protected void onDestroyByFrameworks() {
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reset-password screen started with request 1012 that answers 1009 is forwarded;
        // every other pair is ignored.
        if (requestCode == 1012
                && resultCode == 1009) {
            mPresenter.onActivityResetPwdSuccess();
        }
    }

    @Override
    public void onClickResetPwd() {
        AccountUmengAnalytics.countForgetPwd();
        Intent data = new Intent(this, AccountV2ResetPwdActivity.class);
        startActivityForResult(data, 1012);
    }

    @Override
    public void showToast(String msg) {
        showToast(new InstaToast().setInfoText(msg));
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void updateUI(boolean isEnable) {
        // With isEnable false the button reads the login text plus "..." and is disabled, for
        // example while a request runs. With true the text is restored and the button is enabled
        // only when the password is non-empty.
        if (!isEnable) {
            mBtnSignIn.setText(FrameworksStringUtils.getInstance().getString(R.string.login) + "...");
            mBtnSignIn.setEnabled(false);
        } else {
            mBtnSignIn.setText(FrameworksStringUtils.getInstance().getString(R.string.login));
            if (mEtPwd.getText().isEmpty()) {
                mBtnSignIn.setEnabled(false);
            } else {
                mBtnSignIn.setEnabled(true);
            }
        }
    }

    @Override
    public void showToast(String msg, int code) {
        showToast(new InstaToast().setInfoText(msg).setErrorCode(code));
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onSignInSuccess() {
        // 1007 is the result code the index screen checks for its request 1009 before telling its
        // presenter that sign-in succeeded.
        setResult(1007);
        finish();
    }

    @Override
    public void setPresenter(IAccountSignInContract.IPresenter presenter) {
        mPresenter = presenter;
    }
}
