/*
 * Models one third-party platform as a row in a list of accounts that can be bound, and passes
 * bind, unbind and name lookups to the Account singleton. Each action is asynchronous: bind calls
 * login, unbind calls logout, and the name comes from getAccountName. Their callbacks update
 * mAccountName and then notify the optional IOnAccountBindItemListener. The shown name starts as
 * the unbind string and changes only when a lookup succeeds. clear drops the listener, so later
 * callbacks still update the name but no longer notify anyone.
 */
package com.melsatra.insta360.account.mvp.model;

import com.melsatra.insta360.account.Account;
import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

public class AccountBindBaseItem {

    protected static Logger sLogger = Logger.getLogger(AccountBindBaseItem.class);

    private IAccountDependency.AccountPlatform mAccountPlatform;

    /**
     * Value text of the row: the unbind placeholder until getAccountName succeeds, and set back to
     * it after a successful logout.
     */
    private String mAccountName;
    private IOnAccountBindItemListener mListener;

    public AccountBindBaseItem(IAccountDependency.AccountPlatform accountPlatform, IOnAccountBindItemListener listener) {
        mAccountPlatform = accountPlatform;
        mListener = listener;
        // The placeholder is set before updateName so getValueText has text even if the lookup
        // fails. mListener is assigned just above, so a lookup that answers during construction
        // can still notify it.
        mAccountName = FrameworksStringUtils.getInstance().getString(R.string.unbind);
        updateName();
    }

    public String getPrimaryText() {
        return mAccountPlatform.name();
    }

    public String getValueText() {
        return mAccountName;
    }

    public void bind(FrameworksActivity activity) {
        // The analytics event is recorded before login starts, whatever the login's outcome.
        AccountUmengAnalytics.settingBindAccount(mAccountPlatform);
        Account.getInstance().login(activity, mAccountPlatform, new IAccountDependency.ILoginListener() {
            @Override
            public void onSuccess() {
                // The name is looked up again so the row shows the newly bound account instead of
                // the placeholder.
                updateName();

                if (mListener != null) {
                    mListener.onBindSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mListener != null) {
                    mListener.onBindFail(errorCode, errorMsg);
                }
            }

            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.onBindCancel();
                }
            }
        });
    }

    private void updateName() {
        Account.getInstance().getAccountName(mAccountPlatform, new IAccountDependency.IGetAccountNameResultListener() {

            @Override
            public void onSuccess(String accountName) {
                // The listener is only told that the name changed and reads the new value through
                // getValueText.
                mAccountName = accountName;
                if (mListener != null) {
                    mListener.onAccountNameUpdate();
                }
            }

            @Override
            public void onError(int errorCode) {
            }

        });
    }

    public boolean isBind() {
        // Login state is read from Account on each call rather than cached, so no field needs
        // updating after bind or unbind.
        return Account.getInstance().isPlatformLogin(mAccountPlatform);
    }

    public void unbind(FrameworksActivity activity) {
        if (mListener!=null){
            // onUnBinding fires before logout is requested, so the listener can show progress
            // first.
            mListener.onUnBinding();
        }

        Account.getInstance().logout(activity,mAccountPlatform, new IAccountDependency.ILogoutListener() {
            @Override
            public void onSuccess() {
                // The placeholder is restored directly instead of calling updateName again.
                mAccountName = FrameworksStringUtils.getInstance().getString(R.string.unbind);
                if (mListener != null) mListener.onUnBindSuccess();
            }

            @Override
            public void onError(int errorCode) {
                if (mListener != null) mListener.onUnBindFail(errorCode);
            }

            @Override
            public void onCancel() {
                if (mListener != null) mListener.onUnBindCancel();
            }

        });
    }

    public void clear() {
        // Only detaches the listener; pending login, logout or name callbacks still run and can
        // still change mAccountName.
        mListener = null;
    }

    public interface IOnAccountBindItemListener {

        void onAccountNameUpdate();

        void onBindSuccess();

        void onBindCancel();

        void onBindFail(int errorCode, String errorMessage);

        void onUnBindSuccess();

        void onUnBindCancel();

        void onUnBindFail(int errorCode);

        void onUnBinding();
    }


}
