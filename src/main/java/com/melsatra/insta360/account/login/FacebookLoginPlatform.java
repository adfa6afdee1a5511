package com.melsatra.insta360.account.login;

import com.melsatra.insta360.account.IAccountDependency;

public class FacebookLoginPlatform extends BaseLoginPlatform {

    /**
     * Makes auth and getThirdPlatformInfo act on the Facebook platform.
     */
    @Override
    protected IAccountDependency.AccountPlatform getAccountPlatform() {
        return IAccountDependency.AccountPlatform.Facebook;
    }
}
