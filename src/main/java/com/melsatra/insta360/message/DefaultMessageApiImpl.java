/*
 * Implements the message module's entry points by handing each call to the message singletons. The
 * constructor stores the dependency and initialises IM; login later reads that dependency back to
 * find the signed-in user, so the constructor must run first. Every other method passes straight
 * to its matching manager, repository, fragment or activity.
 */
package com.melsatra.insta360.message;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melsatra.insta360.message.bean.IMUserData;
import com.melsatra.insta360.message.callback.GetIMUserCallback;
import com.melsatra.insta360.message.data.MessageRepository;
import com.melsatra.insta360.message.p2p.P2PMessageActivity;
import com.melsatra.insta360.message.session.SessionListFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class DefaultMessageApiImpl implements IMessageApi {

    public DefaultMessageApiImpl(IMessageDependency dependency) {
        MessageManager.getInstance().setDependency(dependency);
        // The dependency is set before IM init, since the managers started here read it.
        IMManager.getInstance().init();
    }

    @Override
    public Fragment getSessionListFragment() {
        return new SessionListFragment();
    }

    @Override
    public int getTotalUnReadCount() {
        return SessionManager.getInstance().getTotalUnreadCount();
    }

    @Override
    public void login() {
        IMManager.getInstance().login();
    }

    @Override
    public void logout() {
        IMManager.getInstance().logout();
    }

    @Override
    public void getIMUserInfo(int userId, final GetIMUserCallback callback) {
        // Results are delivered on the Android main thread, so the callback can update views
        // directly.
        MessageRepository.getInstance().getIMUser(userId).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<IMUserData>() {
            @Override
            public void accept(IMUserData data) {
                callback.getIMUserSuccess(data);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Only the throwable's message reaches the callback, and that message may be null.
                callback.getIMUserFailed(throwable.getMessage());
            }
        });
    }

    @Override
    public void startP2PMessageActivity(Context context, String accid, String nickName) {
        // Passes the constant "userpage" as the fourth argument on every call.
        P2PMessageActivity.start(context, accid, nickName, "userpage");
    }
}
