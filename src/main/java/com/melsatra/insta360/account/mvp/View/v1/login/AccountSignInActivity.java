/*
 * Second sign-in step: shows the account passed in the launching Intent under KEY_ACCOUNT, takes a
 * password and hands it to an AccountSignInPresenter, which drives the screen back through the
 * IAccountSignInContract.IView callbacks. The presenter is created and started in
 * onCreateByFrameworks, given the account, and destroyed in onDestroyByFrameworks. The
 * reset-password screen is started for a result with request code 1012, and a 1009 result from it
 * is forwarded to the presenter. On success the activity finishes with result code 1007 for its
 * caller.
 */
package com.melsatra.insta360.account.mvp.View.v1.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.mvp.IAccountSignInContract;
import com.melsatra.insta360.account.mvp.View.AccountEditText;
import com.melsatra.insta360.account.mvp.View.v1.resetpwd.AccountResetPwdActivity;
import com.melsatra.insta360.account.mvp.presenter.login.AccountSignInPresenter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

public class AccountSignInActivity extends FrameworksActivity implements IAccountSignInContract.IView {
  /*****************************************
   * startActivity 常量
   ****************************************/
  public static final String KEY_ACCOUNT = "account";
  /*****************************************
   * View
   ****************************************/
  TextView mTvAccount;
  /**
   * After creation, this button's label and enabled state are changed through updateUI.
   */
  Button mBtnSignIn;
  AccountEditText mEtPwd;
  /*****************************************
   * Presenter
   ****************************************/
  private IAccountSignInContract.IPresenter mPresenter;

  /*****************************************
   * 系统接口
   ****************************************/
  @Override
  protected void onCreateByFrameworks(Bundle savedInstanceState) {
    super.onCreateByFrameworks(savedInstanceState);
    setContentView(R.layout.activity_account_signin);
    ((AccountEditText) findViewById(R.id.account_signin_et_pwd)).setHint(
        FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
    ((TextView) findViewById(R.id.account_signin_btn_signin)).setText(
        FrameworksStringUtils.getInstance().getString(R.string.login));
    ((TextView) findViewById(R.id.signIn_tv_reset_pwd)).setText(
        FrameworksStringUtils.getInstance().getString(R.string.forget_pwd));
    ((HeaderBar) findViewById(R.id.headerBar)).setTitle(
        FrameworksStringUtils.getInstance().getString(R.string.login));

    mTvAccount = (TextView) findViewById(R.id.account_signin_tv_account);
    mBtnSignIn = (Button) findViewById(R.id.account_signin_btn_signin);
    mEtPwd = (AccountEditText) findViewById(R.id.account_signin_et_pwd);

    mBtnSignIn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // mPresenter is read when the click happens, so the presenter can be assigned after the
        // listeners are installed; the password text is passed as typed.
        mPresenter.doSignIn(mEtPwd.getText());
      }
    });

    findViewById(R.id.signIn_tv_reset_pwd).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mPresenter.clickResetPwd();
      }
    });


    //初始化Presenter
    mPresenter = new AccountSignInPresenter(this);
    mPresenter.start();
    // The account must be set before getAccount is used for the text below; if the extra is
    // absent, getStringExtra yields null here.
    mPresenter.setAccount(getIntent().getStringExtra(KEY_ACCOUNT));
    mTvAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.signup_email_title, mPresenter.getAccount()));
    // Starts in the idle state: plain login label, with the button enabled only if the password
    // field already holds text.
    updateUI(true);
  }

  @Override
  protected void onDestroyByFrameworks() {
    // Skips destroy when no presenter was ever assigned.
    if (null != mPresenter) {
      mPresenter.destroy();
    }
    super.onDestroyByFrameworks();
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1012 is the request code used by onClickResetPwd, and 1009 is the result this screen acts
    // on; any other pair is ignored.
    if (requestCode == 1012 && resultCode == 1009) {
      mPresenter.onActivityResetPwdSuccess();
    }
  }

  /*****************************************
   * IAccountSignInContract.IView
   ****************************************/
  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public void showToast(String toastStr) {
    showToast(new InstaToast().setInfoText(toastStr));
  }

  @Override
  public void showToast(String toastStr, int errCode) {
    showToast(new InstaToast().setInfoText(toastStr).setErrorCode(errCode));
  }

  @Override
  public void hideKeyboard() {
    KeyboardUtils.hideKeyboard(this);
  }

  @Override
  public void setPresenter(IAccountSignInContract.IPresenter presenter) {
    mPresenter = presenter;
  }

  @Override
  public void updateUI(boolean isEnable) {
    // false marks a sign-in in progress: the label gets a trailing "..." and the button is
    // disabled so it cannot be tapped again.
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
  public void onClickResetPwd() {
    AccountUmengAnalytics.countForgetPwd();
    Intent intent = new Intent(this, AccountResetPwdActivity.class);
    // The reply comes back to onActivityResult under request code 1012.
    startActivityForResult(intent, 1012);
  }

  @Override
  public void onSignInSuccess() {
    // 1007 is the result AccountSignInIndexActivity checks for its request 1009 to learn that
    // sign-in succeeded.
    setResult(1007);
    finish();
  }
}
