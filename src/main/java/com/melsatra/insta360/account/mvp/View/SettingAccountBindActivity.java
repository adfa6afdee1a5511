/*
 * Lists the accounts bound to the signed-in user in a vertical RecyclerView and hands each tap on
 * a row to the presenter. The presenter answers through the view interface by refreshing the list,
 * showing toasts, or asking for an unbind confirmation. Confirming passes this activity to the
 * item's unbind, and progress or result is shown in a small dialog that is closed half a second
 * later by dismissUnbindingDialogAfterSeconds. Only one such dialog is held at a time, in
 * mUnbindDialog. On destroy the dialog is dismissed, every listed item is cleared and the
 * presenter is destroyed.
 */
package com.melsatra.insta360.account.mvp.View;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.mvp.ISettingAccountBindContract;
import com.melsatra.insta360.account.mvp.model.AccountBindBaseItem;
import com.melsatra.insta360.account.mvp.presenter.bind.SettingAccountBindPresenter;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.List;

public class SettingAccountBindActivity extends FrameworksActivity implements ISettingAccountBindContract.IView {

    /**
     * Fragment tag under which the unbind confirmation dialog is shown.
     */
    private static final String TAG_UNBIND_DIALOG = "TAG_UNBIND_DIALOG";
    private ISettingAccountBindContract.IPresenter mPresenter;

    private SettingAccountBindAdapter mAdapter;

    RecyclerView mAccountBindRecyclerView;

    /**
     * Needs no extras. When context is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK,
     * which is not added here.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingAccountBindActivity.class));
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_account_bind);
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.account_bind));
        mAccountBindRecyclerView = (RecyclerView) findViewById(R.id.account_binde_list);

        // The presenter is created and started before initData because initData reads the list
        // from mPresenter.getAccountList().
        mPresenter = new SettingAccountBindPresenter(this);
        mPresenter.start();
        initData();
    }

    private void initData() {
        mAdapter = new SettingAccountBindAdapter();
        // The adapter keeps this list as given, or an empty one for null. If the presenter later
        // changes the same list, updateUI shows the change.
        mAdapter.setData(mPresenter.getAccountList());
        mAdapter.setOnClickItemListener(new SettingAccountBindAdapter.IOnClickItemListener() {
            @Override
            public void onClickItem(AccountBindBaseItem accountBindItem) {
                mPresenter.clickItem(accountBindItem);
            }
        });
        mAccountBindRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAccountBindRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Status values for showUnbindRequireDialog: 0 shows the spinner, 1 shows the check icon and 2
     * shows the cross icon. Any other value leaves both views as the layout inflates them.
     */
    public static final int UNBINDING_STATUS = 0;
    public static final int UNBIND_SUCCESS_STATUS = 1;
    public static final int UNBIND_FAIL_STATUS = 2;

    @Override
    public void updateUI() {
        sLogger.d("updateUI");
        // The guard matters because mPresenter.start() runs before initData, so an early callback
        // would find no adapter yet.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(String errorMessage, int verifyCode) {
        InstaToast toast = new InstaToast();
        toast.setErrorCode(verifyCode).setInfoText(errorMessage);
        showToast(toast);
    }

    @Override
    public Dialog showUnbindRequireDialog(Context context, String unbindMessage, int status) {
        // Each call replaces the previous dialog. For example, a call with status 0 followed by
        // one with status 1 swaps the spinner dialog for the result dialog.
        dismissUnbindingDialog();
        mUnbindDialog = new Dialog(context, R.style.alertView);
        View unbindingDialog = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
        TextView tv_unbind_des = unbindingDialog.findViewById(R.id.tv_unbind_desc);
        tv_unbind_des.setText(unbindMessage);
        CircularProgress pb_unbinding = unbindingDialog.findViewById(R.id.pb_unbinding);
        ImageView iv_unbind_result = unbindingDialog.findViewById(R.id.iv_result);
        // Gives the dialog content a minimum of 150 dp on each side, converted to pixels for the
        // current screen density.
        unbindingDialog.setMinimumWidth(FrameworksSystemUtils.dp2px(150.0F));
        unbindingDialog.setMinimumHeight(FrameworksSystemUtils.dp2px(150.0F));
        if (status == UNBINDING_STATUS) {
            pb_unbinding.setVisibility(View.VISIBLE);
            iv_unbind_result.setVisibility(View.GONE);
        } else if (status == UNBIND_SUCCESS_STATUS) {
            pb_unbinding.setVisibility(View.GONE);
            iv_unbind_result.setVisibility(View.VISIBLE);
            iv_unbind_result.setBackgroundResource(R.drawable.setting_ic_right);
        } else if (status == UNBIND_FAIL_STATUS) {
            pb_unbinding.setVisibility(View.GONE);
            iv_unbind_result.setVisibility(View.VISIBLE);
            iv_unbind_result.setBackgroundResource(R.drawable.toast_ic_blackclose_n);
        }
        mUnbindDialog.setCanceledOnTouchOutside(false);
        mUnbindDialog.setContentView(unbindingDialog);
        mUnbindDialog.show();
        // Returns the same instance stored in mUnbindDialog, so a later dismissUnbindingDialog
        // also closes the dialog the caller holds.
        return mUnbindDialog;
    }

    @Override
    public void dismissUnbindingDialogAfterSeconds() {
        // The sleep runs on a new thread so the result icon stays visible for 500 ms without
        // blocking the UI. Dismissing the dialog and notifyDataSetChanged then run through
        // runOnUiThread because views may only be touched on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissUnbindingDialog();
                        updateUI();
                    }
                });
            }
        }).start();
    }

    private Dialog mUnbindDialog;

    /**
     * Clearing the field after dismissal makes repeat calls do nothing.
     */
    private void dismissUnbindingDialog() {
        if (mUnbindDialog != null) {
            mUnbindDialog.dismiss();
            mUnbindDialog = null;
        }
    }

    @Override
    public void showUnbindRequireDialog(final AccountBindBaseItem accountBindItem, String errorMessage) {
        // The description fills the string resource with the item's value text and errorMessage.
        // The primary button asks the item to unbind, with this activity as its view, and the
        // secondary button does nothing.
        new ConfirmDialog().setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization_desc, accountBindItem.getValueText(), errorMessage))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        accountBindItem.unbind(SettingAccountBindActivity.this);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_UNBIND_DIALOG);
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Closes the progress dialog before the window goes away. Then each item is cleared and
        // the presenter released, all before super's teardown.
        dismissUnbindingDialog();
        List<AccountBindBaseItem> data = mAdapter.getData();
        for (AccountBindBaseItem item : data) {
            item.clear();
        }
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroyByFrameworks();
    }

    /**
     * Replaces the presenter field, which onCreateByFrameworks also assigns directly.
     */
    @Override
    public void setPresenter(ISettingAccountBindContract.IPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public android.content.Context getContext() {
        return this;
    }
}
