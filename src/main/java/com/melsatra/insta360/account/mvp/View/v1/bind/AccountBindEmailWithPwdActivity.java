/*
 * Password step of binding an email that already has an account, shown under the merge-account
 * title. It reads the same five extras that AccountBindEmailActivity sends and gives them to its
 * presenter. The OK button sends the typed password to clickOk. On success it returns result 1008,
 * which the email screen checks for when this activity was started with request code 1010.
 */
package com.melsatra.insta360.account.mvp.View.v1.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.mvp.IAccountBindEmailWithPwdContract;
import com.melsatra.insta360.account.mvp.View.AccountEditText;
import com.melsatra.insta360.account.mvp.presenter.bind.AccountBindEmailWithPwdPresenter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

public class AccountBindEmailWithPwdActivity extends FrameworksActivity implements IAccountBindEmailWithPwdContract.IView {

    private IAccountBindEmailWithPwdContract.IPresenter mPresenter;
    private AccountEditText mEtPwd;
    private Button mBtnOk;
    private TextView mTvTitle;

    @Override
    public void setPresenter(IAccountBindEmailWithPwdContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_bind_email_with_pwd);
        ((AccountEditText) findViewById(R.id.account_bind_email_with_pwd_et_pwd)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
        ((TextView) findViewById(R.id.account_bind_email_with_pwd_btn_ok)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        mBtnOk = (Button) findViewById(R.id.account_bind_email_with_pwd_btn_ok);
        mEtPwd = (AccountEditText) findViewById(R.id.account_bind_email_with_pwd_et_pwd);
        mTvTitle = (TextView) findViewById(R.id.account_bind_email_with_pwd_tv_title);
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.merge_account));
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is read when the button is tapped and passed to the presenter
                // exactly as typed.
                mPresenter.clickOk(mEtPwd.getText());
            }
        });

        mPresenter = new AccountBindEmailWithPwdPresenter(this);
        mPresenter.start();

        // The keys are AccountBindEmailActivity's constants, so both screens must keep using the
        // same names. A missing extra reaches the presenter as null.
        Intent data = getIntent();
        String token = data.getStringExtra(AccountBindEmailActivity.KEY_TOKEN);
        String bindName = data.getStringExtra(AccountBindEmailActivity.KEY_BIND_NAME);
        ThirdPartyLoginManager.LoginPlatform platform = (ThirdPartyLoginManager.LoginPlatform) data.getSerializableExtra(AccountBindEmailActivity.KEY_PLATFORM);
        String userName = data.getStringExtra(AccountBindEmailActivity.KEY_USER_NAME);
        String avatarUrl = data.getStringExtra(AccountBindEmailActivity.KEY_AVATAR);

        mPresenter.setToken(token);
        mPresenter.setBindName(bindName);
        mPresenter.setPlatform(platform);
        mPresenter.setUserName(userName);
        mPresenter.setAvatar(avatarUrl);

        // Runs after the views are bound and the extras are passed on. With an empty password
        // field the OK button starts disabled.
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
    public void updateUI(boolean bindBtnEnable) {
        // true enables the field and enables OK only when the password is non-empty. false
        // disables both while a request is pending.
        if (bindBtnEnable) {
            mEtPwd.setEnabled(true);
            mBtnOk.setEnabled(!mEtPwd.getText().isEmpty());
        } else {
            mEtPwd.setEnabled(false);
            mBtnOk.setEnabled(false);
        }
    }

    @Override
    public void onDoBindSuccess() {
        // 成功回调后返回上一级页面
        setResult(1008);
        // After finish, AccountBindEmailActivity sees result 1008 for request 1010 and closes
        // itself with the same code.
        finish();
    }

    @Override
    public void showToast(String message, int errorCode) {
        showToast(new InstaToast().setInfoText(message).setErrorCode(errorCode));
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
    public Context getContext() {
        return this;
    }
}
