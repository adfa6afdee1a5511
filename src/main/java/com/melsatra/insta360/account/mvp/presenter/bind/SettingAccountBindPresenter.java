/*
 * Presenter for the settings screen that lists bindable third-party accounts, Facebook and Weibo,
 * each as an AccountBindBaseItem. Tapping an item starts binding, or asks for unbind confirmation
 * if that platform is already logged in. Each item reports back through its own listener from
 * getAccountBindItemListener, which turns bind and unbind outcomes into UI refreshes, toasts and
 * dialogs. The view must be both a FrameworksActivity and an Activity, since it is cast to both.
 */
package com.melsatra.insta360.account.mvp.presenter.bind;

import android.app.Activity;
import android.text.TextUtils;

import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.mvp.ISettingAccountBindContract;
import com.melsatra.insta360.account.mvp.model.AccountBindBaseItem;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingAccountBindPresenter implements ISettingAccountBindContract.IPresenter {

    private static Logger sLogger = Logger.getLogger(SettingAccountBindPresenter.class);
    /**
     * Built once in the constructor; getAccountList returns this same instance, not a copy.
     */
    private final List<AccountBindBaseItem> mAccountList;

    private ISettingAccountBindContract.IView mView;

    public SettingAccountBindPresenter(ISettingAccountBindContract.IView view) {
        // mView is set before the items are built, since each item's constructor starts a name
        // lookup whose callback calls mView.updateUI.
        mView = view;
        mAccountList = new ArrayList<>();
        // Each item gets its own listener instance, and all of them share mView.
        mAccountList.add(new AccountBindBaseItem(IAccountDependency.AccountPlatform.Facebook, getAccountBindItemListener()));
        mAccountList.add(new AccountBindBaseItem(IAccountDependency.AccountPlatform.Weibo, getAccountBindItemListener()));

    }

    @Override
    public void start() {
        // Nothing to subscribe to: EventBus refuses (throws on) a subscriber without @Subscribe methods.
    }

    @Override
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public List<AccountBindBaseItem> getAccountList() {
        return mAccountList;
    }

    @Override
    public void clickItem(AccountBindBaseItem item) {
        // isBind asks Account on each tap, so the branch follows the current login state.
        if (item.isBind()) {
            mView.showUnbindRequireDialog(item, item.getPrimaryText());
        } else {
            // The view is cast to FrameworksActivity, so any other view type throws here.
            item.bind((FrameworksActivity) mView);
        }
    }


    private AccountBindBaseItem.IOnAccountBindItemListener getAccountBindItemListener() {
        return new AccountBindBaseItem.IOnAccountBindItemListener() {
            @Override
            public void onAccountNameUpdate() {
                mView.updateUI();
            }

            @Override
            public void onBindSuccess() {
                mView.updateUI();
            }

            @Override
            public void onBindCancel() {
                // A cancelled bind is shown as a bind failure with the fixed code -19000.
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.bind_fail), -19000);
            }

            @Override
            public void onBindFail(int errorCode, String errorMessage) {
                // A non-empty errorMessage is appended straight after the failure text with no
                // separator; for example, the failure text followed by timeout.
                mView.showToast(FrameworksStringUtils.getInstance().getString(R.string.bind_fail) + (TextUtils.isEmpty(errorMessage) ? "" : errorMessage), errorCode);
            }

            @Override
            public void onUnBindSuccess() {
                mView.updateUI();
                sLogger.d("unbind account ok");
                // The dialog method is reused here with the activity, a result message and 1,
                // where onUnBinding passes 0. The dialog is then scheduled to close.
                mView.showUnbindRequireDialog((Activity) mView, FrameworksStringUtils.getInstance().getString(R.string.unbind_success), 1);
                mView.dismissUnbindingDialogAfterSeconds();
            }

            @Override
            public void onUnBindCancel() {

            }

            @Override
            public void onUnBindFail(int errorCode) {
                // The errorCode is not shown; only the generic unbind failure text appears.
                sLogger.d("unbind account fail");
                mView.showUnbindRequireDialog((Activity) mView, FrameworksStringUtils.getInstance().getString(R.string.unbind_fail), 1);
                mView.dismissUnbindingDialogAfterSeconds();
            }

            @Override
            public void onUnBinding() {
                sLogger.d("unbind account unbinding");
                mView.showUnbindRequireDialog((Activity) mView, FrameworksStringUtils.getInstance().getString(R.string.unbind), 0);
            }
        };
    }


}
