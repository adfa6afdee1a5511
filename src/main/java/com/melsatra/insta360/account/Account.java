/*
 * Keeps one shared account hub that holds the host-supplied dependency, forwards platform login,
 * logout, profile and name calls to it, and fans EventBus events out to registered listeners. init
 * must run first, because every forwarding method dereferences the dependency and the event
 * handlers only fire after EventBus registration. A mainland refresh records a fresh event id and
 * asks AccountController for data. The matching AccountMainlandInfoEvent updates the stored flag
 * and, on a change, posts a location event with id -122. onLocationStatusChangeEvent receives that
 * event and notifies location listeners.
 */
package com.melsatra.insta360.account;

import android.app.Activity;

import com.melsatra.insta360.account.event.AccountMainlandInfoEvent;
import com.melsatra.insta360.account.event.AirLocationStatusChangedEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.util.AccountUtil;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Account {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static Account sInstance;

    /**
     * Copy-on-write lists let a listener unregister itself from inside its callback without a
     * ConcurrentModificationException, since each loop walks a snapshot. Duplicates are kept, so a
     * listener added twice is notified twice, and one remove drops only one copy.
     */
    private List<IAccountApi.ILoginUserStatusChangeListener> mLoginUserStatusChangeListenerList = new CopyOnWriteArrayList<>();
    private List<IAccountApi.ILocationStatusChangeListener> mLocationStatusChangeListenerList = new CopyOnWriteArrayList<>();

    /**
     * Null until init runs; calling any forwarding method earlier throws NullPointerException.
     */
    private IAccountDependency mDependency;
    /**
     * Id of the latest mainland request, and 0 before any refresh. onMainlandInfoEvent drops
     * replies carrying any other id, so a reply to an older request is ignored once a newer
     * refresh has started.
     */
    private int mRefreshMainlandInfoEventId;

    private Account() {
    }

    /**
     * The synchronized modifier stops two threads that call this first at the same time from each
     * creating an instance.
     */
    public static synchronized Account getInstance() {
        if (sInstance == null) {
            sInstance = new Account();
        }
        return sInstance;
    }

    /**
     * The dependency is set before registration, so events delivered afterwards can use it.
     * greenrobot EventBus throws if the same subscriber registers twice, so a second init call
     * fails at the last line.
     */
    public void init(IAccountDependency dependency) {
        mDependency = dependency;
        AccountController.getInstance().start();
        EventBus.getDefault().register(this);
    }

    public IAccountDependency getAccountDependency() {
        return mDependency;
    }

    /**
     * Each call overwrites the stored id, so only the reply to the most recent call is acted on.
     * The result arrives later as an AccountMainlandInfoEvent.
     */
    public void refreshMainlandInfo() {
        mRefreshMainlandInfoEventId = FrameworksApplication.getInstance().getEventId();
        AccountController.getInstance().getMainlandInfo(mRefreshMainlandInfoEventId);
    }

    public void communityAddUserInfoToDB(int uid, ApiAccount apiAccount) {
        mDependency.communityAddUserInfoToDB(uid, apiAccount);
    }

    public boolean isPlatformLogin(IAccountDependency.AccountPlatform platform) {
        return mDependency.isPlatformLogin(platform);
    }

    public void login(Activity activity, IAccountDependency.AccountPlatform platform, IAccountDependency.ILoginListener listener) {
        mDependency.login(activity, platform, listener);
    }

    /**
     * The dependency method is named loginOut; the listener receives the outcome.
     */
    public void logout(Activity activity, IAccountDependency.AccountPlatform platform, IAccountDependency.ILogoutListener logoutListener) {
        mDependency.loginOut(activity, platform, logoutListener);
    }

    public void getProfileInfo(IAccountDependency.AccountPlatform platform, IAccountDependency.IGetProfileResultListener getProfileResultListener) {
        mDependency.getProfileInfo(platform, getProfileResultListener);
    }

    public void registerLoginUserStatusChangeListener(IAccountApi.ILoginUserStatusChangeListener listener) {
        mLoginUserStatusChangeListenerList.add(listener);
    }

    public void unregisterLoginUserStatusChangeListener(IAccountApi.ILoginUserStatusChangeListener listener) {
        mLoginUserStatusChangeListenerList.remove(listener);
    }

    public void registerLocationStatusChangeListener(IAccountApi.ILocationStatusChangeListener listener) {
        mLocationStatusChangeListenerList.add(listener);
    }

    public void unregisterLocationStatusChangeListener(IAccountApi.ILocationStatusChangeListener listener) {
        mLocationStatusChangeListenerList.remove(listener);
    }

    public void getAccountName(IAccountDependency.AccountPlatform platform, IAccountDependency.IGetAccountNameResultListener getAccountNameResultListener) {
        mDependency.getAccountName(platform, getAccountNameResultListener);
    }

    /**
     * Delivered on the main thread. Only id -121 with error code 0 reaches listeners, and they get
     * no payload, so they must re-read the login state themselves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        if (event.getEventId() == -121) {
            if (event.getErrorCode() == 0) {
                for (IAccountApi.ILoginUserStatusChangeListener listener : mLoginUserStatusChangeListenerList) {
                    listener.onLoginUserStatusChange();
                }
            }
        }
    }

    /**
     * Receives both external posts and the one made by onMainlandInfoEvent. Only id -122 with
     * error code 0 is forwarded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationStatusChangeEvent(AirLocationStatusChangedEvent event) {
        if (event.getEventId() == -122) {
            if (event.getErrorCode() == 0) {
                for (IAccountApi.ILocationStatusChangeListener listener : mLocationStatusChangeListenerList) {
                    listener.onLocationStatusChange();
                }
            }
        }
    }

    /**
     * Example: with nothing stored and a SIM country code of "cn", the current value defaults to
     * true. A reply with isMainland false differs, so false is saved and a -122 event is posted. A
     * reply of true changes nothing and posts nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainlandInfoEvent(AccountMainlandInfoEvent event) {
        if (mRefreshMainlandInfoEventId != event.getEventId()) {
            return;
        }
        int errorCode = event.getErrorCode();
        // Only a successful response updates the stored mainland flag
        if (errorCode != 0) {
            return;
        }
        // The SIM-based default is used only when no value has been saved yet.
        // DefaultAccountApiImpl.getMainlandInfo repeats this expression, so the two must change
        // together.
        boolean mainland = SharedPreferenceUtils.getBoolean("app_mainland_info", AccountUtil.getDefaultCountryCodeBySimCard().toUpperCase().equals("CN"));
        if (mainland != event.mMainlandData.isMainland) {
            SharedPreferenceUtils.setBoolean("app_mainland_info", event.mMainlandData.isMainland);
            EventBus.getDefault().post(new AirLocationStatusChangedEvent(-122));
        }
    }

}
