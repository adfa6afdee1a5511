/*
 * Shows the email step for binding a third-party login to an email account, as the view half of an
 * MVP pair. onCreateByFrameworks wires the bind button to the presenter's doBind, then passes the
 * presenter the token, bind name, avatar and platform read from the launching intent. The
 * presenter can report a direct bind through onDoBindSuccess, open the password step through
 * launchAccountBindEmailWithPwdActivity, or show the already-bound dialog. Both success paths end
 * with result 1008 and finish, so the caller sees the same code whichever way the bind completed.
 */
package com.melsatra.insta360.account.mvp.View.v2.bind;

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
import com.melsatra.insta360.account.mvp.View.AccountV2EditText;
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

public class AccountV2BindEmailActivity extends FrameworksActivity implements IAccountBindEmailContract.IView {

    private static final Logger sLogger = Logger.getLogger(AccountV2BindEmailActivity.class);

    /**
     * Intent extra keys; AccountV2BindEmailWithPwdActivity reads its extras under these same
     * constants, so changing one affects both screens.
     */
    public static final String KEY_TOKEN = "token";                     // 授权码
    public static final String KEY_BIND_NAME = "bindName";              // 第三方绑定名
    public static final String KEY_AVATAR = "avatar";                   // 第三方头像
    public static final String KEY_PLATFORM = "platform";               // 第三方平台
    /**
     * Not read from this screen's intent; in this class it only stores the userName argument of
     * launchAccountBindEmailWithPwdActivity.
     */
    public static final String KEY_USER_NAME = "userName";

    private static final String TAG_SHOW_BINDED_DIALOG = "dialog_tag_show_binded_dialog";

    private IAccountBindEmailContract.IPresenter mPresenter;

    private Button mBtnBind;
    private AccountV2EditText mEtAccount;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_v2_bind_email);
        ((AccountV2EditText) findViewById(R.id.account_bind_email_et_account)).setHint(
                FrameworksStringUtils.getInstance().getString(R.string.input_email));
        ((TextView) findViewById(R.id.activity_account_bind_email_tv1)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.email));
        ((TextView) findViewById(R.id.account_bind_email_btn_bind)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.bind));
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(
                FrameworksStringUtils.getInstance().getString(R.string.bind_email));
        ((TextView) findViewById(R.id.activity_account_bind_email_bind_email_tv)).setText(
                FrameworksStringUtils.getInstance().getString(R.string.account_bind_email_title));
        mEtAccount = (AccountV2EditText) findViewById(R.id.account_bind_email_et_account);
        mBtnBind = (Button) findViewById(R.id.account_bind_email_btn_bind);

        // 点击绑定
        mBtnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.doBind(mEtAccount.getText());
            }
        });
        // Runs before the presenter exists; updateUI(boolean) touches only the field and the
        // button, so no presenter is needed yet.
        updateUI(true);

        // 构造presenter
        mPresenter = new AccountBindEmailPresenter(this);
        // start runs before the intent data below is injected, so the presenter receives token,
        // bind name, avatar and platform only after starting.
        mPresenter.start();

        // 注入第三方登录信息到presenter
        Intent intent = getIntent();
        mPresenter.setToken(intent.getStringExtra(KEY_TOKEN));
        mPresenter.setBindName(intent.getStringExtra(KEY_BIND_NAME));
        mPresenter.setAvatar(intent.getStringExtra(KEY_AVATAR));
        // The platform extra must be a LoginPlatform or absent; a different Serializable type
        // under this key makes the cast throw ClassCastException.
        mPresenter.setPlatform((ThirdPartyLoginManager.LoginPlatform) intent.getSerializableExtra(KEY_PLATFORM));
    }

    @Override
    protected void onDestroyByFrameworks() {
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroyByFrameworks();
    }

    // 设置Presenter
    @Override
    public void setPresenter(IAccountBindEmailContract.IPresenter presenter) {
        mPresenter = presenter;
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
    public void showToast(String text, int errorCode) {
        showToast(new InstaToast().setInfoText(text).setErrorCode(errorCode));
    }

    @Override
    public void updateUI(boolean enable) {
        if (enable) {
            mEtAccount.setEnabled(true);
            // Bind is clickable only while the field is enabled and holds a non-empty email.
            mBtnBind.setEnabled(!mEtAccount.getText().isEmpty());
        } else {
            mEtAccount.setEnabled(false);
            mBtnBind.setEnabled(false);
        }
    }

    @Override
    public void onDoBindSuccess() {
        // 1008 tells the caller the bind finished, the same code the password step returns.
        setResult(1008);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a 1008 result from the password step, launched with request 1010, is forwarded; any
        // other result, such as backing out, keeps this screen open for another try.
        if (requestCode == 1010) {
            if (resultCode == 1008) {
                setResult(1008);
                finish();
            }
        }
    }

    @Override
    public void launchAccountBindEmailWithPwdActivity(String token, String userName, String avatar, String bindName, ThirdPartyLoginManager.LoginPlatform platform) {
        Intent intent = new Intent(this, AccountV2BindEmailWithPwdActivity.class);
        // Extras go under this class's keys, which AccountV2BindEmailWithPwdActivity reads back;
        // the platform is put as Serializable to match getSerializableExtra there.
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PLATFORM, platform);
        bundle.putString(KEY_BIND_NAME, bindName);
        bundle.putString(KEY_TOKEN, token);
        bundle.putString(KEY_USER_NAME, userName);
        bundle.putString(KEY_AVATAR, avatar);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1010);
    }

    /**
     * 账号已绑定还有绑定提示
     */
    @Override
    public void showBindedDialog(String platform, String account) {
        // Unlike the reset-password screen, the platform is shown exactly as given, with no
        // mapping to a display title; the single-button dialog's confirm goes to the presenter's
        // clickBindedConfirm.
        AccountUmengAnalytics.countEmailAlreadySignup();
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setSecondaryBtnVisible(false)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip, platform, AccountUtil.getThirdLoginAbbrBindName(account)))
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
    public Context getContext() {
        return this;
    }
}
