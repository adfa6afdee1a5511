/*
 * Screen where the user enters an email to bind to a third-party login. The token, bind name,
 * avatar and platform come in as intent extras and are handed to the presenter. The bind button
 * sends the typed text to doBind. The presenter then drives the screen through updateUI, toasts, a
 * dialog for an email that is already in use, or the password screen started with request code
 * 1010. Result code 1008 goes back to the caller in two cases: this screen's own bind succeeds, or
 * the password screen returns 1008.
 */
package com.melsatra.insta360.account.mvp.View.v1.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.mvp.IAccountBindEmailContract;
import com.melsatra.insta360.account.mvp.View.AccountEditText;
import com.melsatra.insta360.account.mvp.presenter.bind.AccountBindEmailPresenter;
import com.melsatra.insta360.account.util.AccountUtil;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

public class AccountBindEmailActivity extends FrameworksActivity implements IAccountBindEmailContract.IView {

    /**
     * Extra keys for this screen. AccountBindEmailWithPwdActivity reads them too, and
     * launchAccountBindEmailWithPwdActivity writes them.
     */
    public static final String KEY_TOKEN = "token";
    public static final String KEY_BIND_NAME = "bindName";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_USER_NAME = "userName";
    public static final String KEY_AVATAR = "avatar";
    private static final String TAG_SHOW_BINDED_DIALOG = "dialog_tag_show_binded_dialog";
    private Button mBtnBind;
    private AccountEditText mEtAccount;
    private IAccountBindEmailContract.IPresenter mPresenter;

    private static final Logger sLogger = Logger.getLogger(AccountBindEmailActivity.class);

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_bind_email);
        ((AccountEditText) findViewById(R.id.account_bind_email_et_account)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));
        ((TextView) findViewById(R.id.activity_account_bind_email_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.email));
        ((TextView) findViewById(R.id.account_bind_email_btn_bind)).setText(FrameworksStringUtils.getInstance().getString(R.string.bind));
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.bind_email));

        mEtAccount = (AccountEditText) findViewById(R.id.account_bind_email_et_account);
        mBtnBind = (Button) findViewById(R.id.account_bind_email_btn_bind);
        mBtnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mPresenter is read when the button is clicked, not when the listener is created.
                // By then onCreate has already assigned it.
                mPresenter.doBind(mEtAccount.getText());
            }
        });
        // Sets the initial state: the field is enabled and the button is enabled only if the field
        // already holds text. With an empty field the button starts disabled.
        updateUI(true);

        mPresenter = new AccountBindEmailPresenter(this);
        mPresenter.start();

        // The extras are passed on after start(). Any missing string extra arrives as null, and a
        // missing platform casts to null.
        Intent data = getIntent();
        String token = data.getStringExtra(KEY_TOKEN);
        String bindName = data.getStringExtra(KEY_BIND_NAME);
        String avatarUrl = data.getStringExtra(KEY_AVATAR);
        ThirdPartyLoginManager.LoginPlatform platform = (ThirdPartyLoginManager.LoginPlatform) data.getSerializableExtra(KEY_PLATFORM);
        mPresenter.setToken(token);
        mPresenter.setBindName(bindName);
        mPresenter.setAvatar(avatarUrl);
        mPresenter.setPlatform(platform);
    }

    @Override
    protected void onDestroyByFrameworks() {
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    public void setPresenter(IAccountBindEmailContract.IPresenter presenter) {
        mPresenter = presenter;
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
    public void updateUI(boolean bindBtnEnable) {
        // true enables the field and enables the button only for non-empty input. false disables
        // both, which blocks edits and repeat taps while a request runs.
        if (bindBtnEnable) {
            mEtAccount.setEnabled(true);
            mBtnBind.setEnabled(!mEtAccount.getText().isEmpty());
        } else {
            mEtAccount.setEnabled(false);
            mBtnBind.setEnabled(false);
        }
    }

    @Override
    public void onDoBindSuccess() {
        // 1008 is the result code the caller receives when binding finished.
        setResult(1008);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 is the request code used in launchAccountBindEmailWithPwdActivity. Only result 1008
        // closes this screen and passes 1008 up. Any other result leaves the user here to try
        // again.
        if (requestCode == 1010) {
            if (resultCode == 1008) {
                setResult(1008);
                finish();
            }
        }
    }

    @Override
    public void showBindedDialog(String account, String bindName) {
        // Records the analytics event first, then shows a single-button dialog. Its title combines
        // the entered account with the abbreviated bind name. The button reports back through
        // clickBindedConfirm.
        AccountUmengAnalytics.countEmailAlreadySignup();
        new ConfirmDialog().setIcon(R.drawable.dialog_ic_problem)
                .setSecondaryBtnVisible(false)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip, account, AccountUtil.getThirdLoginAbbrBindName(bindName)))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        mPresenter.clickBindedConfirm();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    @Override
    public void launchAccountBindEmailWithPwdActivity(String token, String userName, String avatarUrl, String bindName, ThirdPartyLoginManager.LoginPlatform platform) {
        // Passes all five values under the same keys so the password screen can read them with
        // this class's constants.
        Intent intent = new Intent(this, AccountBindEmailWithPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PLATFORM, platform);
        bundle.putString(KEY_BIND_NAME, bindName);
        bundle.putString(KEY_TOKEN, token);
        bundle.putString(KEY_USER_NAME, userName);
        bundle.putString(KEY_AVATAR, avatarUrl);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1010);
    }

    @Override
    public void showToast(String message, int errorCode) {
        showToast(new InstaToast().setInfoText(message).setErrorCode(errorCode));
    }

    @Override
    public Context getContext() {
        return this;
    }
}
