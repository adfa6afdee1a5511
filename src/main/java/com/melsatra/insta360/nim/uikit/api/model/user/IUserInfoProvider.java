package com.melsatra.insta360.nim.uikit.api.model.user;

import com.melsatra.insta360.nim.uikit.api.model.SimpleCallback;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.List;

/**
 * Where the chat UI gets user names and avatars: from a cache, or asked of the IM service.
 */
public interface IUserInfoProvider<T extends UserInfoProvider.UserInfo> {

    T getUserInfo(String account);

    List<T> getUserInfo(List<String> accounts);

    void getUserInfoAsync(String account, SimpleCallback<T> callback);

    void getUserInfoAsync(List<String> accounts, SimpleCallback<List<T>> callback);
}
