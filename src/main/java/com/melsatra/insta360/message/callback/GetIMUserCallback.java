package com.melsatra.insta360.message.callback;

import com.melsatra.insta360.message.bean.IMUserData;

public interface GetIMUserCallback {

    void getIMUserSuccess(IMUserData imUserData);

    void getIMUserFailed(String msg);
}
