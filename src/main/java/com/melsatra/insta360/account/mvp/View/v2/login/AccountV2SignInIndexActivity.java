/*
 * Runs the first step of sign-in, where the user enters an email or picks a third-party platform,
 * plus links to signup and password reset. Each click is forwarded to an
 * AccountSignInIndexPresenter. The presenter calls back into IView methods that start child
 * screens for a result, show the already-bound dialog, or refill the email field. onActivityResult
 * is the return path: it matches request and result code pairs and turns each into a presenter
 * callback. updateUI enables or disables the email field and the platform icons together and gates
 * the next-step button on the field's contents.
 */
package com.melsatra.insta360.account.mvp.View.v2.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.mvp.IAccountSignInIndexContract;
import com.melsatra.insta360.account.mvp.View.AccountV2EditText;
import com.melsatra.insta360.account.mvp.View.v2.bind.AccountV2BindEmailActivity;
import com.melsatra.insta360.account.mvp.View.v2.register.AccountV2SignUpIndexActivity;
import com.melsatra.insta360.account.mvp.View.v2.resetpwd.AccountV2ResetPwdActivity;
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

public class AccountV2SignInIndexActivity extends FrameworksActivity implements IAccountSignInIndexContract.IView {

    private Logger sLogger = Logger.getLogger(AccountV2SignInIndexActivity.class);

    /**
     * Fragment-manager tag for the already-bound dialog shown by showBindedDialog.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    private AccountV2EditText mEtAccount;
    private ImageView mIvFb;
    private ImageView mIvWeixin;
    private Button mBtnNextStep;
    private IAccountSignInIndexContract.IPresenter mPresenter;

    /**
     * Starts this screen without asking for a result, so the caller gets nothing back from it.
     */
    public static void launch(Context from) {
        from.startActivity(new Intent(from, AccountV2SignInIndexActivity.class));
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_v2_signin_index);

        ((TextView) findViewById(R.id.account_signin_index_login_title))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.login));
        ((TextView) findViewById(R.id.activity_account_signin_index_tv1))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.email));
        ((TextView) findViewById(R.id.account_signin_index_btn_next_step))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.next));
        ((TextView) findViewById(R.id.signInIndex_tv_reset_pwd))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.forget_pwd));
        ((TextView) findViewById(R.id.signInIndex_tv_signup))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.register));
        ((AccountV2EditText) findViewById(R.id.account_signin_index_et_account))
                .setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));
        ((HeaderBar) findViewById(R.id.account_signin_index_header_bar)).setTitle("");
        ((TextView) findViewById(R.id.account_signin_index_third_platform_title))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.account_signin_third_platform_title));

        mEtAccount = (AccountV2EditText) findViewById(R.id.account_signin_index_et_account);
        mIvFb = (ImageView) findViewById(R.id.account_signin_index_iv_facebook);
        mBtnNextStep = (Button) findViewById(R.id.account_signin_index_btn_next_step);
        mIvWeixin = (ImageView) findViewById(R.id.account_signin_index_iv_wechat);

        findViewById(R.id.signInIndex_tv_reset_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickForgetPwd();
            }
        });

        findViewById(R.id.signInIndex_tv_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.signup();
            }
        });

        mBtnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.doSignIn(mEtAccount.getText());
            }
        });

        mIvFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.clickFb();
            }
        });

        mIvWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.clickWechat();
            }
        });

        // The listeners above rely on mPresenter, which is only set here; clicks cannot reach them
        // before onCreate returns. start runs before initData because initData reads the account
        // from the presenter.
        mPresenter = new AccountSignInIndexPresenter(this);
        mPresenter.start();
        initData();
    }

    @Override
    protected void onDestroyByFrameworks() {
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroyByFrameworks();
    }

    /**
     * Seeds the email field from the presenter, then re-evaluates the button so a prefilled
     * address enables next step at once.
     */
    protected void initData() {
        mEtAccount.setText(mPresenter.getAccount());
        updateUI(true);
    }

    @Override
    public void onSignup() {
        AccountUmengAnalytics.countSignup();
        Intent data = new Intent(this, AccountV2SignUpIndexActivity.class);
        // Request 1013 is the signup screen. onActivityResult branches on its result codes 1011,
        // 1012, 1008 and 1018 and ignores any other.
        startActivityForResult(data, 1013);
    }

    @Override
    public void onClickForgetPwd() {
        AccountUmengAnalytics.countForgetPwd();
        Intent data = new Intent(this, AccountV2ResetPwdActivity.class);
        startActivityForResult(data, 1012);
    }

    @Override
    public void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    @Override
    public void showBindedDialog(String platform, String bindName) {
        // platform must be non-null because equals is called on it. Matching enum names become
        // localized titles; any other string appears in the dialog as given.
        if (platform.equals(ThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
        } else if (platform.equals(ThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
        }

        AccountUmengAnalytics.countEmailAlreadySignup();

        // Single-button dialog: the secondary button is hidden and its handler does nothing. Only
        // the primary button reaches the presenter, through clickConfirmBinded.
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setSecondaryBtnVisible(false)
                .setTitle(FrameworksStringUtils.getInstance()
                        .getString(R.string.binded_account_tip,
                                platform,
                                AccountUtil.getThirdLoginAbbrBindName(bindName)))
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
    public void launchSignInActivity(String account) {
        // Request 1009 pairs with AccountV2SignInActivity's setResult(1007) on success, which
        // onActivityResult forwards as onActivitySignInSuccess.
        Intent signInIntent = new Intent(this, AccountV2SignInActivity.class);
        signInIntent.putExtra(AccountV2SignInActivity.KEY_ACCOUNT, account);
        startActivityForResult(signInIntent, 1009);
    }

    @Override
    public void showToast(String msg) {
        showToast(new InstaToast().setInfoText(msg));
    }

    @Override
    public void showToast(String msg, int code) {
        showToast(new InstaToast().setInfoText(msg).setErrorCode(code));
    }

    @Override
    public void updateUI(boolean isEnable) {
        if (isEnable) {
            if (mEtAccount.getText().isEmpty()) {
                mBtnNextStep.setEnabled(false);
            } else {
                mBtnNextStep.setEnabled(true);
            }
        } else {
            mBtnNextStep.setEnabled(false);
        }

        // Input and third-party icons follow isEnable directly, so no second login can start while
        // one is in progress.
        mEtAccount.setEnabled(isEnable);
        mIvFb.setEnabled(isEnable);
        mIvWeixin.setEnabled(isEnable);
    }

    @Override
    public void launchAccountBindEmailActivity(String token, String account, ThirdPartyLoginManager.LoginPlatform platform, String avatar) {
        // The account goes in under "bindName" and the platform enum is stored as a Serializable.
        // The bind screen is started with request 1011, which onActivityResult pairs with result
        // 1008.
        Intent data = new Intent(this, AccountV2BindEmailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("bindName", account);
        bundle.putSerializable("platform", platform);
        bundle.putString("avatar", avatar);
        data.putExtras(bundle);
        startActivityForResult(data, 1011);
    }

    @Override
    public void updateSignupAccountExistUI(String account) {
        // Puts back the account that signup reported as already existing and refreshes the button
        // so the user can go straight to next step.
        mEtAccount.setText(account);
        updateUI(true);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setPresenter(IAccountSignInIndexContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The checks are independent, but the request codes differ, so at most one branch runs per
        // result.
        if (requestCode == 1009
                && resultCode == 1007) {
            mPresenter.onActivitySignInSuccess();
        }

        if (requestCode == 1011
                && resultCode == 1008) {
            mPresenter.onActivityBindEmailSuccess();
        }

        if (requestCode == 1012
                && resultCode == 1009) {
            mPresenter.onActivityResetPwdSuccess();
        }

        // Result 1010 from signup is excluded up front, and any code not listed below also falls
        // through with no action.
        if (requestCode == 1013
                && resultCode != 1010) {
            if (resultCode == 1011) {
                // Here data must be non-null and carry KEY_ACCOUNT, because getStringExtra is
                // called on it directly for result 1011.
                String account = data.getStringExtra(AccountV2SignInActivity.KEY_ACCOUNT);
                mPresenter.onSignupAccountExist(account);
            } else if (resultCode == 1012) {
                mPresenter.onActivitySignupSuccess();
            } else if (resultCode == 1008) {
                // Signup can end in a bound email too, so result 1008 is handled the same way as a
                // successful return from the bind screen under request 1011.
                mPresenter.onActivityBindEmailSuccess();
            } else if (resultCode == 1018) {
                mPresenter.onActivitySignupThirdPlatformSignin();
            }
        }
    }
}
