/*
 * Collects the password for an account chosen on the previous screen, hands it to a sign-up
 * presenter, and then shows the success screen. The caller passes the account under KEY_ACCOUNT.
 * onCreateByFrameworks creates the presenter, stores the account in it and shows the account in
 * the title text. The sign-up button sends the password text to the presenter, which drives
 * updateUI, toasts and launchAccountSignUpSuccessActivity through the view contract. When the
 * success screen returns result 1012 for request 1015, this activity passes 1012 on to its own
 * caller and closes.
 */
package com.melsatra.insta360.account.mvp.View.v2.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.mvp.IAccountSignUpContract;
import com.melsatra.insta360.account.mvp.View.AccountV2EditText;
import com.melsatra.insta360.account.mvp.presenter.register.AccountSignUpPresenter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

public class AccountV2SignUpActivity extends FrameworksActivity implements IAccountSignUpContract.IView {

    /**
     * Intent extra key for the account string; the sign-up index screen writes it and
     * onCreateByFrameworks reads it.
     */
    public static String KEY_ACCOUNT = "account";

    private TextView mTvAccount;
    private AccountV2EditText mEtPwd;
    private Button mBtnSignup;

    private IAccountSignUpContract.IPresenter mPresenter;


    @Override
    public void updateUI(boolean onLoading) {
        if (onLoading) {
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
    public Context getContext() {
        return this;
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void showToast(String message) {
        showToast(new InstaToast().setInfoText(message));
    }

    @Override
    public void showToast(String message, int errorCode) {
        showToast(new InstaToast().setInfoText(message).setErrorCode(errorCode));
    }

    @Override
    public void launchAccountSignUpSuccessActivity() {
        Intent intentSuccess = new Intent(this, AccountV2SuccessActivity.class);
        // The entry value "activity_signup" makes the success screen show the register message and
        // answer with result 1012, which onActivityResult below checks for.
        intentSuccess.putExtra(AccountV2SuccessActivity.KEY_ENTRY, "activity_signup");
        startActivityForResult(intentSuccess, 1015);
    }

    @Override
    public void setPresenter(IAccountSignUpContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_v2_signup);

        ((TextView) findViewById(R.id.account_signup_btn_signup)).setText(FrameworksStringUtils.getInstance().getString(R.string.register));
        ((AccountV2EditText) findViewById(R.id.account_signup_et_password)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
        ((TextView) findViewById(R.id.activity_account_signup_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.pwd_error));
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle("");
        ((TextView) findViewById(R.id.account_signup_tv_account_password)).setText(FrameworksStringUtils.getInstance().getString(R.string.signup_pwd_title));

        mBtnSignup = (Button) findViewById(R.id.account_signup_btn_signup);
        mTvAccount = (TextView) findViewById(R.id.account_signup_tv_account);
        mEtPwd = (AccountV2EditText) findViewById(R.id.account_signup_et_password);

        // The listener reads mPresenter only when clicked, so it uses the presenter assigned a few
        // lines later.
        mBtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.doSignup(mEtPwd.getText());
            }
        });

        mPresenter = new AccountSignUpPresenter(this);
        mPresenter.start();

        Intent intent = getIntent();
        // The presenter keeps the account, and the title text is then built from the presenter's
        // getAccount rather than from the raw extra.
        mPresenter.setAccount(intent.getStringExtra(KEY_ACCOUNT));
        mTvAccount.setText(FrameworksStringUtils.getInstance().getString( R.string.signin_email_title, mPresenter.getAccount()));

        // Sets the starting enabled state of the button from whatever the password field holds
        // now.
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
        // Only a 1012 from request 1015 is forwarded to the caller; any other result leaves this
        // screen open.
        if (requestCode == 1015) {
            if (resultCode == 1012) {
                setResult(1012);
                finish();
            }
        }
    }
}
