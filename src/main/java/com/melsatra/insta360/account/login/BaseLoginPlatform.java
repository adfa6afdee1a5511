/*
 * Turns the host's callback-based login and profile calls into posted events tagged with the
 * caller's event id. Subclasses only choose the platform; auth and getThirdPlatformInfo are
 * shared. Every callback ends in the private post, which sets the code and then posts on the
 * default EventBus. Zero is posted only from onSuccess, because a platform error reported with
 * code 0 is replaced by -18001. A listener can therefore treat 0 as success.
 */
package com.melsatra.insta360.account.login;

import android.app.Activity;

import com.melsatra.insta360.account.Account;
import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360.account.event.AirThirdPartyLoginGetProfileEvent;
import com.melsatra.insta360.account.model.InstaAccountBindProfile;
import com.melsatra.insta360.frameworks.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * A third-party login, done by the host's platform services (Account.login / getProfileInfo).
 * auth posts an AirThirdPartyLoginAuthEvent (0, -18000 when the user cancelled, or the platform's
 * error code); getThirdPlatformInfo posts an AirThirdPartyLoginGetProfileEvent with the profile.
 */
public abstract class BaseLoginPlatform {

    /**
     * Code of a login the user cancelled.
     */
    private static final int ERROR_CANCELLED = -18000;

    /**
     * Code of a platform failure that came without its own code.
     */
    private static final int ERROR_PLATFORM = -18001;

    /**
     * Chooses the platform for both Account.login and Account.getProfileInfo; each subclass
     * returns one fixed value.
     */
    protected abstract IAccountDependency.AccountPlatform getAccountPlatform();

    public void auth(Activity activity, final int eventId) {
        Account.getInstance().login(activity, getAccountPlatform(), new IAccountDependency.ILoginListener() {
            @Override
            public void onSuccess() {
                post(new AirThirdPartyLoginAuthEvent(eventId), 0);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // A platform error reported as 0 is mapped to -18001, so it can't be mistaken for
                // success.
                post(new AirThirdPartyLoginAuthEvent(eventId), errorCode != 0 ? errorCode : ERROR_PLATFORM);
            }

            @Override
            public void onCancel() {
                // Cancel gets its own code, -18000, so listeners can keep quiet instead of showing
                // an error.
                post(new AirThirdPartyLoginAuthEvent(eventId), ERROR_CANCELLED);
            }
        });
    }

    public void getThirdPlatformInfo(final int eventId) {
        Account.getInstance().getProfileInfo(getAccountPlatform(), new IAccountDependency.IGetProfileResultListener() {
            @Override
            public void onSuccess(InstaAccountBindProfile profile) {
                // mName and mAvatarUrl of the profile land in mBindName and mAvatar, the names the
                // account events use.
                AirThirdPartyLoginGetProfileEvent event = new AirThirdPartyLoginGetProfileEvent(eventId);
                event.mToken = profile.mToken;
                event.mBindName = profile.mName;
                event.mAvatar = profile.mAvatarUrl;
                event.mUserData = profile.mUserData;
                post(event, 0);
            }

            @Override
            public void onError(int errorCode) {
                // On failure the event's profile fields stay null; only the code is meaningful.
                post(new AirThirdPartyLoginGetProfileEvent(eventId), errorCode != 0 ? errorCode : ERROR_PLATFORM);
            }
        });
    }

    private static void post(BaseEvent event, int errorCode) {
        // The code must be set before post, because EventBus may deliver to subscribers during the
        // post call itself.
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }
}
