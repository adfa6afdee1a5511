/*
 * Shows the password step of email sign-up. It reads the account passed in the launching Intent
 * under KEY_ACCOUNT, gives it to an AccountSignUpPresenter and displays it. When the sign-up
 * button is pressed, it forwards the typed password to that presenter. The presenter drives the
 * screen back through the IView methods here: updateUI locks or unlocks input, showToast shows
 * messages and launchAccountSignUpSuccessActivity opens the success screen. When that screen
 * answers request 1015 with result 1012, this activity passes 1012 on to its own caller and
 * closes.
 */
package com.melsatra.insta360.account.mvp.View.v1.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.mvp.IAccountSignUpContract;
import com.melsatra.insta360.account.mvp.View.AccountEditText;
import com.melsatra.insta360.account.mvp.presenter.register.AccountSignUpPresenter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

/**
 * 用于用户选择输入密码进行注册界面
 */
public class AccountSignUpActivity extends FrameworksActivity implements IAccountSignUpContract.IView {
    /**
     * Intent extra key under which the caller puts the account text; AccountSignUpIndexActivity
     * fills it in launchAccountSignUpActivity.
     */
    public static String KEY_ACCOUNT = "account";

    private IAccountSignUpContract.IPresenter mPresenter;
    private Button mBtnSignup;
    private TextView mTvAccount;
    private AccountEditText mEtPwd;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_signup);

        //国际化
        ((TextView) findViewById(R.id.account_signup_btn_signup)).setText(FrameworksStringUtils.getInstance().getString(R.string.register));
        ((AccountEditText) findViewById(R.id.account_signup_et_password)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
        ((TextView) findViewById(R.id.activity_account_signup_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.pwd_error));
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.email_register));

        mBtnSignup = findViewById(R.id.account_signup_btn_signup);
        mTvAccount = findViewById(R.id.account_signup_tv_account);
        mEtPwd = findViewById(R.id.account_signup_et_password);

        // The listener reads mPresenter, which is assigned only further down. Clicks are
        // dispatched on the main thread after this method returns, so the field is set by then.
        mBtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.doSignup(mEtPwd.getText());
            }
        });

        // start runs before setAccount, so start cannot see the account yet. The header text then
        // reads the account back from the presenter rather than from the Intent.
        mPresenter = new AccountSignUpPresenter(this);
        mPresenter.start();
        Intent intent = getIntent();
        mPresenter.setAccount(intent.getStringExtra(KEY_ACCOUNT));
        mTvAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.signin_email_title, mPresenter.getAccount()));
        // Initial state: the password field is enabled and the button is enabled only if the field
        // already holds text.
        updateUI(true);


    }

    @Override
    protected void onDestroyByFrameworks() {
        // The null check keeps teardown from failing if no presenter was ever assigned.
        if (mPresenter != null) {
            mPresenter.destroy();
        }

        super.onDestroyByFrameworks();
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setPresenter(IAccountSignUpContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1015 comes from launchAccountSignUpSuccessActivity, and 1012 is the result
        // AccountSuccessActivity sets for the "activity_signup" entry. Only that pair is relayed
        // upward; any other pair leaves this screen open.
        if (requestCode == 1015 && resultCode == 1012) {
            setResult(1012);
            finish();
        }
    }

    @Override
    public void updateUI(boolean enable) {
        // With enable true, the button follows the password text: "" leaves it disabled, "abc"
        // enables it. With enable false, both the field and the button are locked whatever the
        // text.
        if (enable) {
            mEtPwd.setEnabled(true);
            if (!mEtPwd.getText().isEmpty()) {
                mBtnSignup.setEnabled(true);
            } else {
                mBtnSignup.setEnabled(false);
            }
        } else {
            mEtPwd.setEnabled(false);
            mBtnSignup.setEnabled(false);
        }
    }

    @Override
    public void showToast(String content) {
        showToast(new InstaToast().setInfoText(content));
    }

    @Override
    public void showToast(String content, int errorCode) {
        showToast(new InstaToast().setInfoText(content).setErrorCode(errorCode));
    }

    @Override
    public void launchAccountSignUpSuccessActivity() {
        Intent intent = new Intent(this, AccountSuccessActivity.class);
        // This entry string makes AccountSuccessActivity show the registration-success texts and
        // answer with result 1012.
        intent.putExtra(AccountSuccessActivity.KEY_ENTRY, "activity_signup");
        startActivityForResult(intent, 1015);
    }

}
