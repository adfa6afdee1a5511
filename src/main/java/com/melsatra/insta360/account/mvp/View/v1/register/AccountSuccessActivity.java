/*
 * Shows the final success screen for both sign-up and password reset, choosing its texts from the
 * entry string passed by its launcher. The entry is stored in an AccountSuccessPresenter and read
 * back from it both when setting texts and when closing. The OK button and the back key both call
 * the presenter's doOk. onDoOk finishes with 1012 for "activity_signup" and 1009 for
 * "activity_reset_password_validation"; for any other entry it finishes without setting a result.
 */
package com.melsatra.insta360.account.mvp.View.v1.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.mvp.IAccountSuccessContract;
import com.melsatra.insta360.account.mvp.presenter.register.AccountSuccessPresenter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

/**
 * 用于用户注册成功界面
 */
public class AccountSuccessActivity extends FrameworksActivity implements IAccountSuccessContract.IView {
    /**
     * Intent extra key for the entry string; AccountSignUpActivity sends "activity_signup".
     */
    public static String KEY_ENTRY = "entry";

    private IAccountSuccessContract.IPresenter mPresenter;

    private TextView mTvResult;
    private HeaderBar mHeaderBar;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_signup_success);

        //国际化
        ((TextView) findViewById(R.id.account_signup_success_tv_result)).setText(FrameworksStringUtils.getInstance().getString(R.string.register_success));
        ((TextView) findViewById(R.id.success_btn_ok)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));

        mHeaderBar = findViewById(R.id.headerBar);
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.register));
        mTvResult = findViewById(R.id.account_signup_success_tv_result);
        findViewById(R.id.success_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.doOk();
            }
        });
        // setEntry runs right after start and before the comparisons below read getEntry.
        mPresenter = new AccountSuccessPresenter(this);
        mPresenter.start();
        Intent intent = getIntent();
        mPresenter.setEntry(intent.getStringExtra(KEY_ENTRY));
        // Entry "activity_reset_password_validation" sets both the result text and the header to
        // reset_pwd_success. Entry "activity_signup" sets both to register_success. Any other
        // value keeps the texts set above, so the header stays register.
        if (mPresenter.getEntry().equals("activity_reset_password_validation")) {
            mTvResult.setText(FrameworksStringUtils.getInstance().getString(R.string.reset_pwd_success));
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.reset_pwd_success));
        } else if (mPresenter.getEntry().equals("activity_signup")) {
            mTvResult.setText(FrameworksStringUtils.getInstance().getString(R.string.register_success));
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.register_success));
        }

    }

    @Override
    protected void onDestroyByFrameworks() {
        if (mPresenter != null) {
            mPresenter.destroy();
        }

        super.onDestroyByFrameworks();
    }

    @Override
    public void setPresenter(IAccountSuccessContract.IPresenter presenter) {
        mPresenter = presenter;
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onDoOk() {
        // Any entry other than the two handled here finishes without a result set, which Android
        // delivers as RESULT_CANCELED. The 1012 for sign-up is what AccountSignUpActivity relays
        // on request 1015.
        if (mPresenter.getEntry().equals("activity_reset_password_validation")) {
            setResult(1009);
        } else if (mPresenter.getEntry().equals("activity_signup")) {
            setResult(1012);
        }
        finish();
    }

    /**
     * Back does not finish directly; it calls the presenter's doOk, just like the OK button.
     */
    @Override
    public void onBackPressed() {
        mPresenter.doOk();
    }
}
