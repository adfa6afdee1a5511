/*
 * Supplies NIM user profiles from the NimUserInfoCache singleton. The synchronous lookups return
 * only what is already cached, and on a miss they start a remote fetch with no callback, so a
 * later call may find the user. The async lookups always go to the remote source and turn its
 * result code into a success flag for a SimpleCallback.
 */
package com.melsatra.insta360.nim.uikit.impl.provider;

import com.melsatra.insta360.nim.uikit.api.model.SimpleCallback;
import com.melsatra.insta360.nim.uikit.api.model.user.IUserInfoProvider;
import com.melsatra.insta360.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.List;

public class DefaultUserInfoProvider implements IUserInfoProvider<NimUserInfo> {

    @Override
    public NimUserInfo getUserInfo(String account) {
        NimUserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);
        // On a miss this call still returns null, because the remote fetch is not awaited.
        if (user == null) {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
        }
        return user;
    }

    @Override
    public List<NimUserInfo> getUserInfo(List<String> accounts) {
        List<NimUserInfo> userInfoList = new ArrayList<>();
        // Accounts not in the cache are skipped, so the result can be shorter than the input, for
        // example 3 accounts with 1 cached gives a list of 1.
        for (String account : accounts) {
            NimUserInfo userInfo = getUserInfo(account);
            if (userInfo != null) {
                userInfoList.add(userInfo);
            }
        }
        return userInfoList;
    }

    @Override
    public void getUserInfoAsync(String account, final SimpleCallback<NimUserInfo> callback) {
        NimUserInfoCache.getInstance().getUserInfoFromRemote(account, new RequestCallbackWrapper<NimUserInfo>() {
            @Override
            public void onResult(int code, NimUserInfo result, Throwable exception) {
                if (callback != null) {
                    // Success means exactly code 200, and the raw code is passed on as well. With
                    // a null callback the request is still sent but its result is discarded.
                    callback.onResult(code == 200, result, code);
                }
            }
        });
    }

    @Override
    public void getUserInfoAsync(List<String> accounts, final SimpleCallback<List<NimUserInfo>> callback) {
        NimUserInfoCache.getInstance().getUserInfoFromRemote(accounts, new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                if (callback != null) {
                    callback.onResult(code == 200, result, code);
                }
            }
        });
    }
}
