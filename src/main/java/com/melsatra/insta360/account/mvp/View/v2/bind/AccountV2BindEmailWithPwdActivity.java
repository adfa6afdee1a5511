/*
 * Asks for a password to finish binding a third-party login to an email account, as the view half
 * of an MVP pair. It reads the token, bind name, platform, user name and avatar that
 * AccountV2BindEmailActivity packs under its keys and hands them to the presenter. The OK button
 * sends the typed password to clickOk. On onDoBindSuccess it returns 1008, which the email screen
 * then forwards to its own caller.
 */
package com.melsatra.insta360.account.mvp.View.v2.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.mvp.IAccountBindEmailWithPwdContract;
import com.melsatra.insta360.account.mvp.View.AccountV2EditText;
import com.melsatra.insta360.account.mvp.presenter.bind.AccountBindEmailWithPwdPresenter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

public class AccountV2BindEmailWithPwdActivity extends FrameworksActivity implements IAccountBindEmailWithPwdContract.IView {

    private IAccountBindEmailWithPwdContract.IPresenter mPresenter;

    private Button mBtnOk;
    private AccountV2EditText mEtPwd;
    private TextView mTvTitle;

    // 设置presenter
    @Override
    public void setPresenter(IAccountBindEmailWithPwdContract.IPresenter presenter) {
        // Stores a presenter handed over through the contract; onCreateByFrameworks also assigns
        // its own presenter directly, so whichever runs last is used.
        mPresenter = presenter;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_v2_bind_email_with_pwd);
        ((AccountV2EditText) findViewById(R.id.account_bind_email_with_pwd_et_pwd)).setHint(
                FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
        ((TextView) findViewById(R.id.account_bind_email_with_pwd_btn_ok)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.sure));
        mBtnOk = (Button) findViewById(R.id.account_bind_email_with_pwd_btn_ok);
        mEtPwd = (AccountV2EditText) findViewById(R.id.account_bind_email_with_pwd_et_pwd);
        mTvTitle = (TextView) findViewById(R.id.account_bind_email_with_pwd_tv_title);
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(
                FrameworksStringUtils.getInstance().getString(R.string.merge_account));
        ((TextView) findViewById(R.id.account_bind_email_with_pwd_tv_password_title)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.account_bind_password_title));

        // 点击确认按钮
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickOk(mEtPwd.getText());
            }
        });

        // 创建presenter
        mPresenter = new AccountBindEmailWithPwdPresenter(this);
        // The presenter starts before the extras below are passed in, so it gets the login data
        // only after start.
        mPresenter.start();

        // 注入第三方登录信息到presenter
        Intent intent = getIntent();
        mPresenter.setToken(intent.getStringExtra(AccountV2BindEmailActivity.KEY_TOKEN));
        mPresenter.setBindName(intent.getStringExtra(AccountV2BindEmailActivity.KEY_BIND_NAME));
        // The platform must arrive as a LoginPlatform, as AccountV2BindEmailActivity puts it with
        // putSerializable; another type under this key makes the cast throw.
        mPresenter.setPlatform((ThirdPartyLoginManager.LoginPlatform) intent.getSerializableExtra(AccountV2BindEmailActivity.KEY_PLATFORM));
        mPresenter.setUserName(intent.getStringExtra(AccountV2BindEmailActivity.KEY_USER_NAME));
        mPresenter.setAvatar(intent.getStringExtra(AccountV2BindEmailActivity.KEY_AVATAR));
        // Runs last, after the presenter is set up; it reads the password field as it is now, so
        // OK starts disabled when the field starts empty.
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
    public void updateUI(boolean enable) {
        if (enable) {
            mEtPwd.setEnabled(true);
            // OK is clickable only while the field is enabled and the password is non-empty.
            mBtnOk.setEnabled(!mEtPwd.getText().isEmpty());
        } else {
            mEtPwd.setEnabled(false);
            mBtnOk.setEnabled(false);
        }
    }

    @Override
    public void onDoBindSuccess() {
        // 1008 is the code AccountV2BindEmailActivity checks for request 1010, so that screen also
        // finishes with 1008.
        setResult(1008);
        finish();
    }

    @Override
    public void showToast(String text, int errorCode) {
        showToast(new InstaToast().setInfoText(text).setErrorCode(errorCode));
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void showToast(String text) {
        showToast(new InstaToast().setInfoText(text));
    }

    @Override
    public Context getContext() {
        return this;
    }
}
