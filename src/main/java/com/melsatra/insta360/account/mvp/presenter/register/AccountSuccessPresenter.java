/*
 * Holds the entry value for the success screen and forwards the OK action to the view. It keeps no
 * other state and does no work in start or destroy.
 */
package com.melsatra.insta360.account.mvp.presenter.register;

import com.melsatra.insta360.account.mvp.IAccountSuccessContract;

public class AccountSuccessPresenter implements IAccountSuccessContract.IPresenter {


    private String mEntry;//入口
    IAccountSuccessContract.IView mView;

    public AccountSuccessPresenter(IAccountSuccessContract.IView view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void setEntry(String entry) {
        mEntry = entry;
    }

    @Override
    public String getEntry() {
        return mEntry;
    }

    @Override
    public void doOk() {
        // Only notifies the view; this presenter does nothing further when OK is pressed.
        mView.onDoOk();
    }
}
