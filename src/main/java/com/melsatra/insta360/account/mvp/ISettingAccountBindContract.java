/*
 * Declares the view and presenter for the account-binding settings list. The presenter supplies
 * the items, and clicking one may show an unbind dialog.
 */
package com.melsatra.insta360.account.mvp;

import android.app.Dialog;
import android.content.Context;

import com.melsatra.insta360.account.mvp.model.AccountBindBaseItem;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

import java.util.List;

public interface ISettingAccountBindContract {

    interface IView extends IBaseView<IPresenter> {
        void updateUI();

        /**
         * Overloaded: this version takes the clicked item and platform name.
         */
        void showUnbindRequireDialog(AccountBindBaseItem item, String platformName);

        /**
         * This version builds a dialog from a context, title and type, and returns it so the
         * caller can dismiss it later.
         */
        Dialog showUnbindRequireDialog(Context context, String title, int type);

        void showToast(String message, int length);

        void dismissUnbindingDialogAfterSeconds();
    }

    interface IPresenter extends IBasePresenter {
        List<AccountBindBaseItem> getAccountList();

        void clickItem(AccountBindBaseItem item);
    }
}
