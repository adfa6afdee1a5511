/*
 * Holds static settings for the chat UI, shared by the whole process. One is an optional session
 * listener that message cells read when an avatar is clicked. The other is a user info provider.
 */
package com.melsatra.insta360.nim.uikit.api;

import com.melsatra.insta360.nim.uikit.api.model.session.SessionEventListener;
import com.melsatra.insta360.nim.uikit.api.model.user.IUserInfoProvider;
import com.melsatra.insta360.nim.uikit.impl.provider.DefaultUserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/**
 * The chat UI's settings: who hears avatar clicks, and where user names come from.
 */
public class NimUIKit {

    /**
     * Stays null until setSessionListener runs, so readers must null-check it, as
     * MsgViewHolderBase does.
     */
    private static SessionEventListener sSessionListener;
    /**
     * Set once when the class loads, and this class has no setter for it, so getUserInfoProvider
     * returns this DefaultUserInfoProvider.
     */
    private static IUserInfoProvider<NimUserInfo> sUserInfoProvider = new DefaultUserInfoProvider();

    public static void setSessionListener(SessionEventListener listener) {
        sSessionListener = listener;
    }

    public static SessionEventListener getSessionListener() {
        return sSessionListener;
    }

    public static IUserInfoProvider<NimUserInfo> getUserInfoProvider() {
        return sUserInfoProvider;
    }
}
