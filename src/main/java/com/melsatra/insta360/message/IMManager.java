package com.melsatra.insta360.message;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melsatra.imservice.ImSdkServices;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.data.MessageRepository;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.Collections;

import io.reactivex.functions.Consumer;

/**
 * IM sign-in of the app's signed-in user and sign-out. A sign-out is broadcast locally with LOGOUT_ACTION so
 * that open chats close.
 */
public class IMManager {

    public static final String LOGOUT_ACTION = "im_logout_action";

    private static final IMManager sInstance = new IMManager();

    public static IMManager getInstance() {
        return sInstance;
    }

    /**
     * The IM SDK's core can't run on this machine (own process, native parts, the vendor's server): its
     * services are served by the in-process stand-in (stubs/com/melsatra/imservice). Arriving messages then
     * tell of the unread change (SessionManager).
     */
    public void init() {
        try {
            NIMClient.getService(MsgService.class);
        } catch (IllegalStateException e) {
            ImSdkServices.install();
        }
        SessionManager.getInstance().observeIncomingMessages();
    }

    /** Signs the app's user in to IM with the IM account of its user id; nothing when no one is signed in. */
    public void login() {
        final IMessageDependency dependency = MessageManager.getInstance().getDependency();
        if (!dependency.hasLogin()) {
            return;
        }
        MessageRepository.getInstance().getIMUser(dependency.getLoginId()).subscribe(new Consumer<IMUserData>() {
            @Override
            public void accept(IMUserData data) {
                NIMClient.getService(AuthService.class).login(new LoginInfo(data.getAccid(), data.getToken()))
                        .setCallback(new RequestCallbackWrapper<LoginInfo>() {
                            @Override
                            public void onResult(int code, LoginInfo result, Throwable exception) {
                                if (code == 200) {
                                    NIMClient.getService(UserService.class).updateUserInfo(Collections.<UserInfoFieldEnum, Object>singletonMap(
                                            UserInfoFieldEnum.Name, dependency.getLoginName()));
                                }
                            }
                        });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public void logout() {
        NIMClient.getService(AuthService.class).logout();
        Context context = FrameworksApplication.getInstance();
        if (context != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LOGOUT_ACTION));
        }
    }
}
