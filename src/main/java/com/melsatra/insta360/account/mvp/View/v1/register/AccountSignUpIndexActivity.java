/*
 * First step of sign-up. It collects an email and, when the account dependency asks for one, a
 * camera serial; it also offers Facebook and WeChat as alternatives. Button clicks go straight to
 * an AccountSignUpIndexPresenter, which answers through the IView methods here. Those methods
 * enable input and the spinner, show dialogs when the email or a platform is already taken, and
 * open the password or bind-email screens. Results from those child screens come back through
 * onActivityResult and are passed to the presenter. The success and confirm callbacks each end
 * this activity with their own result code, so the caller can tell which path finished.
 */
package com.melsatra.insta360.account.mvp.View.v1.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.account.Account;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.mvp.IAccountSignUpIndexContract;
import com.melsatra.insta360.account.mvp.View.AccountEditText;
import com.melsatra.insta360.account.mvp.View.v1.bind.AccountBindEmailActivity;
import com.melsatra.insta360.account.mvp.presenter.register.AccountSignUpIndexPresenter;
import com.melsatra.insta360.account.util.AccountUtil;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

/**
 * 用戶注册第一步，输入邮箱进行验证用户是否存在
 * 注册绑定入口
 */
public class AccountSignUpIndexActivity extends FrameworksActivity implements IAccountSignUpIndexContract.IView {

    /**
     * Fragment tag used by both confirm dialogs on this screen, the bound-platform dialog and the
     * existing-account dialog.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    private Logger sLogger = Logger.getLogger(AccountSignUpIndexActivity.class);

    private IAccountSignUpIndexContract.IPresenter mPresenter;
    private AccountEditText mEtAccount;
    private AccountEditText mEtSerial;
    private Button mBtnNextStep;
    private CircularProgress mPbLoading;
    private FrameLayout mLlWeixin;
    private FrameLayout mLlFb;
    private TextView mTvTutorial;
    private TextView mTvEmail;
    private TextView mTvSerial;
    private LinearLayout mLlThirdPlatformContainer;

    /**
     * Starts the screen with startActivity, so result codes set by the finishing callbacks are not
     * returned to the caller through this entry point.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, AccountSignUpIndexActivity.class));
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_signup_index);

        //国际化
        ((AccountEditText) findViewById(R.id.account_signup_index_et_account)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv4)).setText(FrameworksStringUtils.getInstance().getString(R.string.weixin_title));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.email));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.facebook_title));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.other));
        ((TextView) findViewById(R.id.account_signup_index_btn_next_step)).setText(FrameworksStringUtils.getInstance().getString(R.string.next));
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.register));


        mEtAccount = findViewById(R.id.account_signup_index_et_account);
        mLlFb = findViewById(R.id.account_signup_index_ll_facebook);
        mBtnNextStep = findViewById(R.id.account_signup_index_btn_next_step);
        mPbLoading = findViewById(R.id.account_signup_index_pb_loading);
        mLlWeixin = findViewById(R.id.account_signup_index_ll_wechat);
        mEtSerial = findViewById(R.id.account_signup_index_et_serial);
        mTvTutorial = findViewById(R.id.account_signup_index_tutorial);
        mTvEmail = findViewById(R.id.activity_account_signup_index_tv1);
        mTvSerial = findViewById(R.id.activity_account_signup_tv_serial);
        mLlThirdPlatformContainer = findViewById(R.id.activity_account_signup_index_third_platform_container);

        // This flag picks between two layouts. With it, the third-party row is hidden and the
        // serial field, tutorial link and serial label are shown. Without it, the reverse.
        boolean needSerialAsSignup = Account.getInstance().getAccountDependency().isNeedSerialAsSignup();

        if (needSerialAsSignup) {
            mLlThirdPlatformContainer.setVisibility(View.GONE);
            mEtSerial.setVisibility(View.VISIBLE);
            mTvTutorial.setVisibility(View.VISIBLE);
        } else {
            mLlThirdPlatformContainer.setVisibility(View.VISIBLE);
            mEtSerial.setVisibility(View.GONE);
            mTvTutorial.setVisibility(View.GONE);
        }

        mEtSerial.setHint(FrameworksStringUtils.getInstance().getString(R.string.account_input_serial));

        mTvSerial.setVisibility(needSerialAsSignup ? View.VISIBLE : View.GONE);

        // Prefills the serial with the last connected camera's serial. TextUtils.isEmpty is true
        // for both null and "", so either value leaves the field as the layout set it.
        String lastSerial = Account.getInstance().getAccountDependency().getCameraLastConnectedSerial();

        if (!TextUtils.isEmpty(lastSerial)) {
            mEtSerial.setText(lastSerial);
        }

        mTvTutorial.setText(FrameworksStringUtils.getInstance().getString(R.string.account_signup_tutorial_get_serial));
        mTvSerial.setText(FrameworksStringUtils.getInstance().getString(R.string.account_signup_serial));
        mBtnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The serial text is read even when its field is GONE; in that case it holds only
                // whatever was prefilled above.
                mPresenter.checkSerial(mEtAccount.getText(), mEtSerial.getText().toString());
            }
        });
        mLlFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickFb();
            }
        });
        mLlWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.clickWechat();
            }
        });
        mTvTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter receives the tutorial link's own displayed text.
                mPresenter.openTutorial(mTvTutorial.getText().toString());
            }
        });
        // The click listeners above use mPresenter only when clicked, which happens after this
        // assignment.
        mPresenter = new AccountSignUpIndexPresenter(this);
        mPresenter.start();
        // First render: input is enabled, the spinner is hidden and the next button depends on
        // what the fields contain.
        updateUI(true, false);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1014 is the password screen started by launchAccountSignUpActivity, which relays
        // 1012 after its own success screen. Request 1011 is AccountBindEmailActivity from
        // launchAccountEmailBindActivity, expected to answer 1008. Any other pair is ignored and
        // the screen stays open.
        if (requestCode == 1014 && resultCode == 1012) {
            mPresenter.signUpSuccess();
        }

        if (requestCode == 1011 && resultCode == 1008) {
            mPresenter.bindEmailSuccess();
        }
    }

    @Override
    public void setPresenter(IAccountSignUpIndexContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateUI(boolean enable, boolean isHiddenLoading) {
        if (enable) {
            if (!mEtAccount.getText().isEmpty() && (mEtSerial.getVisibility() != View.VISIBLE || !mEtSerial.getText().isEmpty())) {
                mBtnNextStep.setEnabled(true);
            } else {
                mBtnNextStep.setEnabled(false);
            }
            mPbLoading.setVisibility(View.GONE);
        } else {
            mPbLoading.setVisibility(isHiddenLoading ? View.GONE : View.VISIBLE);
            mBtnNextStep.setEnabled(false);
        }
        mLlWeixin.setEnabled(enable);
        mLlFb.setEnabled(enable);
        mEtAccount.setEnabled(enable);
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
    public void showToast(String content) {
        showToast(new InstaToast().setInfoText(content));
    }

    @Override
    public void showToast(String content, int errorCode) {
        showToast(new InstaToast().setInfoText(content).setErrorCode(errorCode));
    }

    @Override
    public void launchAccountSignUpActivity() {
        Intent intent = new Intent(this, AccountSignUpActivity.class);
        // The typed email goes under KEY_ACCOUNT so the password screen can display it and hand it
        // to its presenter.
        intent.putExtra(AccountSignUpActivity.KEY_ACCOUNT, mEtAccount.getText());
        startActivityForResult(intent, 1014);
    }

    @Override
    public void launchAccountEmailBindActivity(String token, String bindName, ThirdPartyLoginManager.LoginPlatform loginPlatform, String avatar) {
        // Packs the third-party token, display name, platform enum (as a Serializable) and avatar
        // under the keys "token", "bindName", "platform" and "avatar". Request 1011 pairs with
        // result 1008 in onActivityResult.
        Intent intent = new Intent(this, AccountBindEmailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("bindName", bindName);
        bundle.putSerializable("platform", loginPlatform);
        bundle.putString("avatar", avatar);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1011);
    }

    /**
     * Each finishing callback ends the flow with its own result code: 1018 here, 1012 for sign-up,
     * 1008 for a bound email, 1010 for the confirmed bound platform and 1011 for the confirmed
     * existing account.
     */
    @Override
    public void onThirdPlatformSignInSuccess() {
        setResult(1018);
        finish();
    }

    @Override
    public void onSignUpSuccess() {
        setResult(1012);
        finish();
    }

    @Override
    public void onBindEmailSuccess() {
        setResult(1008);
        finish();
    }

    @Override
    public void onPlatformBindedConfirm() {
        setResult(1010);
        finish();
    }

    @Override
    public void onAccountExistConfirm() {
        // Hands the typed email back under "account" together with result 1011, so the caller
        // receives the address along with the code.
        Intent intent = new Intent();
        intent.putExtra("account", mEtAccount.getText());
        setResult(1011, intent);
        finish();
    }

    /**
     * equals is called on loginPlatform, so it must not be null. The enum constant names
     * "facebook" and "wechat" are replaced by their localized titles, and any other string is
     * shown as given. The bind name passes through AccountUtil.getThirdLoginAbbrBindName before
     * going into the title. The same analytics event is recorded here and in
     * showAccountExistDialog.
     */
    @Override
    public void showBindedDialog(String loginPlatform, String bindName) {
        if (loginPlatform.equals(ThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            loginPlatform = FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
        } else if (loginPlatform.equals(ThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            loginPlatform = FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
        }
        AccountUmengAnalytics.countEmailAlreadySignup();

        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip, loginPlatform, AccountUtil.getThirdLoginAbbrBindName(bindName)))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    // Only the primary button reports to the presenter; the secondary button's
                    // handler is empty and triggers no action here.
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPresenter.clickPlatformBindedConfirm();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    /**
     * The title embeds the email as currently typed. Confirming is forwarded to the presenter's
     * clickAccountExistConfirm.
     */
    @Override
    public void showAccountExistDialog() {
        AccountUmengAnalytics.countEmailAlreadySignup();

        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.account_exist_title, mEtAccount.getText().toString()))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPresenter.clickAccountExistConfirm();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }
}
