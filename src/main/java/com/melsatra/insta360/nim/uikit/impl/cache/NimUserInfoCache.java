/*
 * Keeps a concurrent map of users fetched from the IM service and answers lookups from it first,
 * then from the SDK's UserService. The remote methods fetch through UserService and store every
 * user returned, keyed by account. They then report to the optional callback: success on code 200,
 * otherwise the exception if there is one, otherwise the failure code. The single-account form
 * wraps the list form and passes on the first user.
 */
package com.melsatra.insta360.nim.uikit.impl.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * User infos by account: those fetched from the IM service, else those the SDK keeps.
 */
public class NimUserInfoCache {

    private static final NimUserInfoCache sInstance = new NimUserInfoCache();

    /**
     * Filled only by remote fetches; a later fetch of the same account overwrites the entry, and
     * nothing removes entries.
     */
    private final Map<String, NimUserInfo> mUsers = new ConcurrentHashMap<>();

    public static NimUserInfoCache getInstance() {
        return sInstance;
    }

    /**
     * A cached entry wins over the SDK's copy. ConcurrentHashMap.get throws on a null account.
     */
    public NimUserInfo getUserInfo(String account) {
        NimUserInfo user = mUsers.get(account);
        return user != null ? user : NIMClient.getService(UserService.class).getUserInfo(account);
    }

    /** Fetches and caches the user; the callback, if any, gets it or null. */
    public void getUserInfoFromRemote(String account, final RequestCallback<NimUserInfo> callback) {
        // Delegates with a one-element list, so caching happens in the list form.
        getUserInfoFromRemote(Collections.singletonList(account), new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> users, Throwable exception) {
                if (callback == null) {
                    return;
                }
                if (code == 200) {
                    // Code 200 with a null or empty list passes null to onSuccess.
                    callback.onSuccess(users == null || users.isEmpty() ? null : users.get(0));
                } else if (exception != null) {
                    callback.onException(exception);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }

    public void getUserInfoFromRemote(List<String> accounts, final RequestCallback<List<NimUserInfo>> callback) {
        NIMClient.getService(UserService.class).fetchUserInfo(accounts).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
            @Override
            public void onResult(int code, List<NimUserInfo> users, Throwable exception) {
                // Users are cached whenever a list comes back, even if the code is not 200.
                // Caching happens before the callback runs, so the callback can already find them
                // through getUserInfo.
                if (users != null) {
                    for (NimUserInfo user : users) {
                        mUsers.put(user.getAccount(), user);
                    }
                }
                if (callback == null) {
                    return;
                }
                // The exception is passed on only when the code is not 200.
                if (code == 200) {
                    callback.onSuccess(users);
                } else if (exception != null) {
                    callback.onException(exception);
                } else {
                    callback.onFailed(code);
                }
            }
        });
    }
}
