package com.melsatra.insta360.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.melsatra.insta360.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

public class UserInfoHelper {

    /** The user's name for a P2P session, or the account id while the name isn't known. */
    public static String getUserTitleName(String account, SessionTypeEnum sessionType) {
        NimUserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(account);
        if (sessionType == SessionTypeEnum.P2P && user != null && !TextUtils.isEmpty(user.getName())) {
            return user.getName();
        }
        return account;
    }
}
