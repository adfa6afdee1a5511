/*
 * Shows a success message for either a finished sign-up or a finished password reset, and answers
 * the caller with a matching result code. The caller names the flow in the KEY_ENTRY extra; the
 * presenter stores it, and both the message and the result code are chosen from that stored value.
 * The OK button and the back key both go through the presenter's doOk, which calls back onDoOk to
 * set the result and finish.
 */
package com.melsatra.insta360.account.mvp.View.v2.register;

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

public class AccountV2SuccessActivity extends FrameworksActivity implements IAccountSuccessContract.IView{

    /**
     * The values acted on are "activity_signup" and "activity_reset_password_validation"; any
     * other value keeps the register message set in onCreateByFrameworks.
     */
    public static String KEY_ENTRY = "entry";

    private HeaderBar mHeaderBar;
    private TextView mTvResult;

    private IAccountSuccessContract.IPresenter mPresenter;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_v2_signup_success);

        ((TextView) findViewById(R.id.account_signup_success_tv_result)).setText(FrameworksStringUtils.getInstance().getString(R.string.register_success));
        ((TextView) findViewById(R.id.success_btn_ok)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));

        mHeaderBar = (HeaderBar) findViewById(R.id.headerBar);
        mHeaderBar.setTitle("");
        mTvResult = (TextView) findViewById(R.id.account_signup_success_tv_result);

        findViewById(R.id.success_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.doOk();
            }
        });

        mPresenter = new AccountSuccessPresenter(this);
        mPresenter.start();

        Intent intent = getIntent();
        mPresenter.setEntry(intent.getStringExtra(KEY_ENTRY));
        // The layout text was already set to the register message, so only the reset entry changes
        // what is shown.
        if (mPresenter.getEntry().equals("activity_reset_password_validation")) {
            mTvResult.setText(FrameworksStringUtils.getInstance().getString(R.string.reset_pwd_success));
        }

        else if (mPresenter.getEntry().equals("activity_signup")) {
            mTvResult.setText(FrameworksStringUtils.getInstance().getString(R.string.register_success));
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
    public void onDoOk() {
        // A reset entry returns 1009 and a sign-up entry returns 1012; for any other entry no
        // result is set, so the caller receives the default canceled result.
        if (mPresenter.getEntry().equals("activity_reset_password_validation")) {
            setResult(1009);
        }
        else if (mPresenter.getEntry().equals("activity_signup")) {
            setResult(1012);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        mPresenter.doOk();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setPresenter(IAccountSuccessContract.IPresenter presenter) {
        mPresenter = presenter;
    }
}
