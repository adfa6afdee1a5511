/*
 * First sign-up step: takes an email account and, when the account dependency requires it, a
 * camera serial, or starts Facebook or WeChat sign-in instead. onCreateByFrameworks labels the
 * views, shows either the serial fields or the third-party buttons depending on
 * isNeedSerialAsSignup, pre-fills the last connected camera serial and creates the presenter. User
 * actions go to the presenter, which calls back through the view contract to update controls, show
 * dialogs, or open the password screen or the email-binding screen. Each outcome is reported to
 * this activity's caller as its own result code before finishing, and results from the two child
 * screens are routed back to the presenter.
 */
package com.melsatra.insta360.account.mvp.View.v2.register;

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
import com.melsatra.insta360.account.mvp.View.AccountV2EditText;
import com.melsatra.insta360.account.mvp.View.v2.bind.AccountV2BindEmailActivity;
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

public class AccountV2SignUpIndexActivity extends FrameworksActivity implements IAccountSignUpIndexContract.IView{
    /**
     * Fragment tag shared by both the already-bound dialog and the account-exists dialog.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    private Logger sLogger = Logger.getLogger(AccountV2SignUpIndexActivity.class);
    private IAccountSignUpIndexContract.IPresenter mPresenter;

    private AccountV2EditText mEtAccount, mEtSerial;
    private Button mBtnNextStep;
    private FrameLayout mLlFb;
    private FrameLayout mLlWeixin;
    private TextView mTvEmail, mTvTutorial, mTvSerial;
    private CircularProgress mPbLoading;
    private LinearLayout mLlThirdPlatformContainer;
    
    /**
     * Uses plain startActivity, so the result codes this screen sets are not delivered back to the
     * given context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AccountV2SignUpIndexActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void updateUI(boolean onLoading, boolean userTouchToProceed) {
        if (onLoading) {
            mPbLoading.setVisibility(View.GONE);

            if (!mEtAccount.getText().isEmpty() && (!Account.getInstance().getAccountDependency().isNeedSerialAsSignup()
                    || !mEtSerial.getText().isEmpty())) {
                mBtnNextStep.setEnabled(true);
            } else {
                mBtnNextStep.setEnabled(false);
            }
        } else {
            // While busy, the spinner is shown unless userTouchToProceed is true; the next button
            // is disabled in both cases.
            mPbLoading.setVisibility(userTouchToProceed ? View.GONE : View.VISIBLE);
            mBtnNextStep.setEnabled(false);
        }
        // The third-party buttons and the account field follow the same flag, so they are locked
        // whenever onLoading is false.
        mLlWeixin.setEnabled(onLoading);
        mLlFb.setEnabled(onLoading);
        mEtAccount.setEnabled(onLoading);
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
    public void setPresenter(IAccountSignUpIndexContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_v2_signup_index);

        ((AccountV2EditText) findViewById(R.id.account_signup_index_et_account)).setHint(
                FrameworksStringUtils.getInstance().getString(R.string.input_email));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv4)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.weixin_title));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv1)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.email));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv3)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.facebook_title));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv2)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.other));
        ((TextView) findViewById(R.id.account_signup_index_btn_next_step)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.next));
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle("");
        ((TextView) findViewById(R.id.activity_account_signup_index_signup_title_tv)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.account_signup_index_title));

        mEtAccount = (AccountV2EditText) findViewById(R.id.account_signup_index_et_account);
        mLlFb = (FrameLayout) findViewById(R.id.account_signup_index_ll_facebook);
        mBtnNextStep = (Button) findViewById(R.id.account_signup_index_btn_next_step);
        mPbLoading  = (CircularProgress) findViewById(R.id.account_signup_index_pb_loading);
        mLlWeixin = (FrameLayout) findViewById(R.id.account_signup_index_ll_wechat);
        mEtSerial = findViewById(R.id.account_signup_index_et_serial);
        mTvTutorial = findViewById(R.id.account_signup_index_tutorial);
        mTvEmail = findViewById(R.id.activity_account_signup_index_tv1);
        mTvSerial = findViewById(R.id.activity_account_signup_tv_serial);
        mLlThirdPlatformContainer = findViewById(R.id.activity_account_signup_index_third_platform_container);
        // One flag picks the layout: when a serial is needed, the third-party container is hidden
        // and the serial field, tutorial link and serial label are shown; otherwise the reverse.
        boolean needSerial = Account.getInstance().getAccountDependency().isNeedSerialAsSignup();
        mLlThirdPlatformContainer.setVisibility(needSerial ? View.GONE : View.VISIBLE);
        mEtSerial.setVisibility(needSerial ? View.VISIBLE : View.GONE);
        mTvTutorial.setVisibility(needSerial ? View.VISIBLE : View.GONE);
        mEtSerial.setHint(FrameworksStringUtils.getInstance().getString(R.string.account_input_serial));
        mTvSerial.setVisibility(needSerial ? View.VISIBLE : View.GONE);

        // Pre-fills the serial from the last connected camera only when that value is non-empty,
        // so the hint shows otherwise.
        String serial = Account.getInstance().getAccountDependency().getCameraLastConnectedSerial();
        if (!TextUtils.isEmpty(serial)){
            mEtSerial.setText(serial);
        }
        mTvTutorial.setText(FrameworksStringUtils.getInstance().getString(R.string.account_signup_tutorial_get_serial));
        mTvSerial.setText(FrameworksStringUtils.getInstance().getString(R.string.account_signup_serial));

        mBtnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next step goes through the presenter's serial check even when the serial
                // field is hidden, passing whatever text that field holds.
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
                // The presenter receives the link's displayed text, not a separate address.
                mPresenter.openTutorial(mTvTutorial.getText().toString());
            }
        });

        // Created after the listeners are attached; they read mPresenter only on click.
        mPresenter = new AccountSignUpIndexPresenter(this);
        mPresenter.start();

        // The second argument has no effect here, because with onLoading true only the spinner is
        // hidden and the button state is computed from the fields.
        updateUI(true, false);
    }

    @Override
    public void showBindedDialog(String type, String bindName) {
        // The two known platform names are replaced with their localized titles; any other type
        // string is shown as given.
        String platformName = type;
        if (type.equals(ThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platformName = FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
        } else if (type.equals(ThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platformName = FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
        }

        // Records the same analytics event as showAccountExistDialog.
        AccountUmengAnalytics.countEmailAlreadySignup();
        ConfirmDialog dialog = new ConfirmDialog();
        String title = FrameworksStringUtils.getInstance().getString(
                R.string.binded_account_tip,
                platformName,
                AccountUtil.getThirdLoginAbbrBindName(bindName));
        dialog.setIcon(R.drawable.dialog_ic_problem)
                .setTitle(title)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Only the primary button reports to the presenter; the secondary handler
                        // does nothing.
                        mPresenter.clickPlatformBindedConfirm();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    @Override
    public void launchAccountSignUpActivity() {
        Intent intent = new Intent(this, AccountV2SignUpActivity.class);
        // Passes the typed account on; request 1014 is matched in onActivityResult.
        intent.putExtra(AccountV2SignUpActivity.KEY_ACCOUNT, mEtAccount.getText());
        startActivityForResult(intent, 1014);
    }

    @Override
    public void onThirdPlatformSignInSuccess() {
        // Result 1018 tells the caller a third-party sign-in finished; the other exits use 1012
        // for sign-up, 1008 for email binding, 1010 for an already-bound platform and 1011 for an
        // existing account.
        setResult(1018);
        finish();
    }

    @Override
    public void launchAccountEmailBindActivity(String accessToken, String accountName, ThirdPartyLoginManager.LoginPlatform loginPlatform, String accountAvatarUrl) {
        // The binding screen receives the third-party token, name, platform and avatar under these
        // four keys; request 1011 is matched in onActivityResult.
        Intent intent = new Intent(this, AccountV2BindEmailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("token", accessToken);
        bundle.putString("bindName", accountName);
        bundle.putSerializable("platform", loginPlatform);
        bundle.putString("avatar", accountAvatarUrl);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1011);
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
        Intent intent = new Intent();
        // The caller receives the typed account under the "account" extra together with result
        // 1011.
        intent.putExtra("account", mEtAccount.getText());
        setResult(1011, intent);
        finish();
    }

    @Override
    public void showAccountExistDialog() {
        AccountUmengAnalytics.countEmailAlreadySignup();

        ConfirmDialog dialog = new ConfirmDialog();
        // The dialog title embeds the account text typed on this screen.
        String title = FrameworksStringUtils.getInstance().getString(R.string.account_exist_title, mEtAccount.getText().toString());
        dialog.setIcon(R.drawable.dialog_ic_problem)
                .setTitle(title)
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 1012 from the password screen means its success screen was confirmed; other results
        // leave this screen open.
        if (requestCode == 1014) {
            if (resultCode == 1012) {
                mPresenter.signUpSuccess();
            }
        }
        // Request 1011 with result 1008 means the email binding finished; the presenter decides
        // what follows.
        if (requestCode == 1011) {
            if (resultCode == 1008) {
                mPresenter.bindEmailSuccess();
            }
        }
    }

}
