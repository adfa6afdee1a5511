package com.melsatra.insta360.frameworks.thirdplatform.base.account;

/**
 * A platform whose account name can be shown.
 */
public interface IThirdPlatformAccount {

    void getName(IGetNameResultListener getNameResultListener);

    interface IGetNameResultListener {
        void onSuccess(String name);

        void onFail(int errorCode, int statusCode, String errorMsg);
    }
}
