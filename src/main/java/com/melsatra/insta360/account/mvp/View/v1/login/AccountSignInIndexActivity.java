/*
 * First sign-in screen: it collects an email, offers Facebook and WeChat login entries, and links
 * to password reset and sign-up, passing every click to an AccountSignInIndexPresenter that calls
 * back through IAccountSignInIndexContract.IView. The presenter is created in onCreateByFrameworks
 * after the listeners are installed, then started, and initData then asks it for an account to
 * prefill. Follow-up screens are opened for a result with request codes 1009 (password step), 1011
 * (bind email), 1012 (reset password) and 1013 (sign-up). onActivityResult maps each request and
 * result pair back to a presenter callback, and the presenter is destroyed with the activity.
 */
package com.melsatra.insta360.account.mvp.View.v1.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.mvp.IAccountSignInIndexContract;
import com.melsatra.insta360.account.mvp.View.AccountEditText;
import com.melsatra.insta360.account.mvp.View.v1.bind.AccountBindEmailActivity;
import com.melsatra.insta360.account.mvp.View.v1.register.AccountSignUpIndexActivity;
import com.melsatra.insta360.account.mvp.View.v1.resetpwd.AccountResetPwdActivity;
import com.melsatra.insta360.account.mvp.presenter.login.AccountSignInIndexPresenter;
import com.melsatra.insta360.account.util.AccountUtil;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

public class AccountSignInIndexActivity extends FrameworksActivity implements IAccountSignInIndexContract.IView {
  /*****************************************
   * 常量
   ****************************************/
  private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";
  /*****************************************
   * View
   ****************************************/
  private AccountEditText mEtAccount;
  /**
   * The Facebook and WeChat containers are enabled and disabled together with the email field in
   * updateUI.
   */
  private FrameLayout mLlFb;
  private Button mBtnNextStep;
  private FrameLayout mLlWeixin;
  /*****************************************
   * Presenter
   ****************************************/
  private IAccountSignInIndexContract.IPresenter mPresenter;
  /*****************************************
   * 成员
   ****************************************/
  private Logger sLogger = Logger.getLogger(AccountSignInIndexActivity.class);

  /*****************************************
   * 静态方法
   ****************************************/
  public static void launch(Context context) {
    // Started without a request code, so the caller gets no activity result from this screen.
    Intent intent = new Intent(context, AccountSignInIndexActivity.class);
    context.startActivity(intent);
  }

  /*****************************************
   * 系统方法
   ****************************************/
  @Override
  protected void onCreateByFrameworks(Bundle savedInstanceState) {
    super.onCreateByFrameworks(savedInstanceState);
    setContentView(R.layout.activity_account_signin_index);
    ((TextView) findViewById(R.id.activity_account_signin_index_tv1)).setText(
        FrameworksStringUtils.getInstance().getString(R.string.email));
    ((TextView) findViewById(R.id.account_signin_index_btn_next_step)).setText(
        FrameworksStringUtils.getInstance().getString(R.string.next));
    ((TextView) findViewById(R.id.signInIndex_tv_reset_pwd)).setText(
        FrameworksStringUtils.getInstance().getString(R.string.forget_pwd));
    ((TextView) findViewById(R.id.signInIndex_tv_signup)).setText(
        FrameworksStringUtils.getInstance().getString(R.string.register));
    ((TextView) findViewById(R.id.activity_account_signin_index_tv4)).setText(
        FrameworksStringUtils.getInstance().getString(R.string.account_login_weixin_title));
    ((TextView) findViewById(R.id.activity_account_signin_index_tv3)).setText(
        FrameworksStringUtils.getInstance().getString(R.string.account_login_facebook_title));
    ((AccountEditText) findViewById(R.id.account_signin_index_et_account)).setHint(
        FrameworksStringUtils.getInstance().getString(R.string.input_email));
    ((TextView) findViewById(R.id.activity_account_signin_index_tv2)).setText(
        FrameworksStringUtils.getInstance().getString(R.string.other));
    ((HeaderBar) findViewById(R.id.account_signin_index_header_bar)).setTitle(
        FrameworksStringUtils.getInstance().getString(R.string.login));

    mEtAccount = (AccountEditText) findViewById(R.id.account_signin_index_et_account);
    mLlFb = (FrameLayout) findViewById(R.id.account_signin_index_ll_facebook);
    mBtnNextStep = (Button) findViewById(R.id.account_signin_index_btn_next_step);
    mLlWeixin = (FrameLayout) findViewById(R.id.account_signin_index_ll_wechat);

    findViewById(R.id.signInIndex_tv_reset_pwd).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mPresenter.clickForgetPwd();
      }
    });


    findViewById(R.id.signInIndex_tv_signup).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mPresenter.signup();
      }
    });


    mBtnNextStep.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The email is passed as typed; the presenter decides what follows through the IView
        // callbacks.
        mPresenter.doSignIn(mEtAccount.getText());
      }
    });

    mLlFb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mPresenter.clickFb();
      }
    });

    mLlWeixin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mPresenter.clickWechat();
      }
    });

    //初始化Presenter
    mPresenter = new AccountSignInIndexPresenter(this);
    // start runs before initData so the presenter is ready when getAccount is asked for the email
    // to prefill.
    mPresenter.start();
    initData();
  }

  @Override
  protected void onDestroyByFrameworks() {
    if (null != mPresenter) {
      mPresenter.destroy();
    }
    super.onDestroyByFrameworks();
  }

  protected void initData() {
    // Prefills the email from the presenter, then refreshes the controls so Next is enabled only
    // if that text is non-empty.
    mEtAccount.setText(mPresenter.getAccount());
    updateUI(true);
  }

  /*****************************************
   * Activity回调函数
   ****************************************/
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 1009 is the password step; AccountSignInActivity finishes with 1007 on success.
    if (requestCode == 1009 && resultCode == 1007) {
      mPresenter.onActivitySignInSuccess();
    }
    // Request 1011 is the bind-email screen opened by launchAccountBindEmailActivity; result 1008
    // goes to onActivityBindEmailSuccess.
    if (requestCode == 1011 && resultCode == 1008) {
      mPresenter.onActivityBindEmailSuccess();
    }
    // Same pair as the reset link on the password screen: request 1012 with result 1009.
    if (requestCode == 1012 && resultCode == 1009) {
      mPresenter.onActivityResetPwdSuccess();
    }
    // Sign-up results: 1010 triggers nothing; 1011 carries an email under "account" for
    // onSignupAccountExist; 1012, 1008 and 1018 go to the sign-up success, bind-email success and
    // third-platform sign-in callbacks; other codes are ignored.
    if (requestCode == 1013) {
      if (resultCode == 1010) {
      } else {
        if (resultCode == 1011) {
          // This branch reads from data, so the sign-up screen has to return an Intent with this
          // extra when it uses result 1011.
          String signupAccount = data.getStringExtra("account");
          mPresenter.onSignupAccountExist(signupAccount);
        } else if (resultCode == 1012) {
          mPresenter.onActivitySignupSuccess();
        } else if (resultCode == 1008) {
          mPresenter.onActivityBindEmailSuccess();
        } else if (resultCode == 1018) {
          mPresenter.onActivitySignupThirdPlatformSignin();
        }
      }
    }
  }

  /*****************************************
   * IAccountSignInIndexContract.IView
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
  public void setPresenter(IAccountSignInIndexContract.IPresenter presenter) {
    mPresenter = presenter;
  }

  @Override
  public void updateUI(boolean isEnable) {
    // When enabled, Next is on only for non-empty email text; when disabled, it is off regardless.
    // The email field and both third-party entries follow isEnable directly.
    if (isEnable) {
      if (mEtAccount.getText().isEmpty()) {
        mBtnNextStep.setEnabled(false);
      } else {
        mBtnNextStep.setEnabled(true);
      }
    } else {
      mBtnNextStep.setEnabled(false);
    }

    mEtAccount.setEnabled(isEnable);
    mLlFb.setEnabled(isEnable);
    mLlWeixin.setEnabled(isEnable);
  }

  @Override
  public void launchSignInActivity(String accountStr) {
    // The email is passed under KEY_ACCOUNT, which AccountSignInActivity reads to show the account
    // and hand it to its presenter.
    Intent intent = new Intent(this, AccountSignInActivity.class);
    intent.putExtra(AccountSignInActivity.KEY_ACCOUNT, accountStr);
    startActivityForResult(intent, 1009);
  }

  @Override
  public void showBindedDialog(String thirdLoginPlatform, String thirdLoginName) {
    // thirdLoginPlatform must be non-null because equals is called on it. Values matching the
    // facebook or wechat enum constant names become localized titles; any other value is shown as
    // given.
    if (thirdLoginPlatform.equals(ThirdPartyLoginManager.LoginPlatform.facebook.name())) {
      thirdLoginPlatform = FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
    } else if (thirdLoginPlatform.equals(ThirdPartyLoginManager.LoginPlatform.wechat.name())) {
      thirdLoginPlatform = FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
    }
    AccountUmengAnalytics.countEmailAlreadySignup();
    // Single-button dialog: the secondary button is hidden and its callback does nothing, so only
    // the primary button reaches the presenter, through clickConfirmBinded. The title combines the
    // platform title with the bind name as abbreviated by AccountUtil.
    new ConfirmDialog()
        .setIcon(R.drawable.dialog_ic_problem)
        .setSecondaryBtnVisible(false)
        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip,
                thirdLoginPlatform,
                AccountUtil.getThirdLoginAbbrBindName(thirdLoginName)))
        .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
          @Override
          public void onBtnPrimaryClicked() {
            mPresenter.clickConfirmBinded();
          }

          @Override
          public void onBtnSecondaryClicked() {

          }
        })
        .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
  }

  @Override
  public void launchAccountBindEmailActivity(String newToken,
                                             String thirdPartyName,
                                             ThirdPartyLoginManager.LoginPlatform platform,
                                             String thirdPartyAvatar) {
    Intent intent = new Intent(this, AccountBindEmailActivity.class);
    // The receiving screen has to read these values under the same keys; platform is stored as a
    // Serializable enum.
    Bundle bundle = new Bundle();
    bundle.putString("token", newToken);
    bundle.putString("bindName", thirdPartyName);
    bundle.putSerializable("platform", platform);
    bundle.putString("avatar", thirdPartyAvatar);
    intent.putExtras(bundle);
    startActivityForResult(intent, 1011);
  }

  @Override
  public void onClickForgetPwd() {
    AccountUmengAnalytics.countForgetPwd();
    // Uses the same request code 1012 as the reset link on the password screen, so its 1009 result
    // is handled by the same branch.
    startActivityForResult(new Intent(this, AccountResetPwdActivity.class), 1012);
  }

  @Override
  public void onSignup() {
    AccountUmengAnalytics.countSignup();
    // The outcome returns under request 1013 and is decoded in onActivityResult.
    startActivityForResult(new Intent(this, AccountSignUpIndexActivity.class), 1013);
  }

  @Override
  public void updateSignupAccountExistUI(String signupEmail) {
    // Puts the email from the sign-up flow into the field, then calls updateUI(true) so the inputs
    // are enabled and Next reflects the new text.
    mEtAccount.setText(signupEmail);
    updateUI(true);
  }
}
