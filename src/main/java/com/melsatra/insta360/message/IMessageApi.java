package com.melsatra.insta360.message;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.message.callback.GetIMUserCallback;

/**
 * What the app asks of the message module: the session list, the unread total, IM sign-in and sign-out, the IM
 * account of a user, and the one-to-one chat.
 */
public interface IMessageApi extends IApi {

    Fragment getSessionListFragment();

    int getTotalUnReadCount();

    void login();

    void logout();

    void getIMUserInfo(int userId, GetIMUserCallback callback);

    void startP2PMessageActivity(Context context, String accid, String nickName);
}
