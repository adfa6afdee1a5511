/*
 * Runs a third-party sign-in through one shared instance. setPlatform picks the platform object,
 * auth records the event id and starts that platform's authorization, and the auth result comes
 * back as an EventBus event. Only events carrying the recorded id are handled. On success the
 * platform is asked for profile info. On cancel or any other error, a profile event carrying that
 * error code is posted instead, so listeners waiting for the profile get an answer either way. The
 * instance registers itself with EventBus when first created and is never unregistered here.
 */
package com.melsatra.insta360.account.login;

import android.app.Activity;

import com.melsatra.insta360.account.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360.account.event.AirThirdPartyLoginGetProfileEvent;
import com.melsatra.insta360.frameworks.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThirdPartyLoginManager {

    private static Logger sLogger = Logger.getLogger(ThirdPartyLoginManager.class);

    /**
     * Created lazily by getInstance on first use; the constructor's EventBus registration happens
     * only then.
     */
    private static ThirdPartyLoginManager sInstance;
    private BaseLoginPlatform mLoginPlatform;
    /**
     * Id of the most recent auth call; auth events with any other id are dropped.
     */
    private int mEventId;

    private ThirdPartyLoginManager() {
        EventBus.getDefault().register(this);
    }

    public static ThirdPartyLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdPartyLoginManager();
        }
        return sInstance;
    }

    public ThirdPartyLoginManager setPlatform(LoginPlatform loginPlatform) {
        switch (loginPlatform) {
            case facebook:
                mLoginPlatform = new FacebookLoginPlatform();
                break;
            case wechat:
                mLoginPlatform = new WechatLoginPlatform();
                break;
            // email, or any other value, leaves mLoginPlatform as it was, so the previous
            // platform, or null, stays in use; auth needs facebook or wechat chosen first.
            default:
        }
        // Returns the singleton so calls chain, e.g.
        // getInstance().setPlatform(wechat).auth(activity, id).
        return sInstance;
    }

    public void auth(Activity activity, int eventId) {
        mEventId = eventId;
        mLoginPlatform.auth(activity, eventId);
    }

    /**
     * Delivered on a background thread. Every branch first unregisters the current platform object
     * from EventBus, then either continues to the profile step or reports the error code.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onThirdPartyLoginAuthEvent(AirThirdPartyLoginAuthEvent event) {
        if (event.getEventId() != mEventId) {
            return;
        }

        switch (event.getErrorCode()) {
            case 0:
                // 成功
                sLogger.d("third auth recieve onThirdAuthEvent ok");
                EventBus.getDefault().unregister(mLoginPlatform);
                mLoginPlatform.getThirdPlatformInfo(mEventId);
                break;
            case -18000:
                // 被取消
                sLogger.d("third auth recieve onThirdAuthEvent cancel");
                EventBus.getDefault().unregister(mLoginPlatform);
                // The cancel code -18000 is forwarded unchanged, so profile listeners can tell a
                // cancel from other failures.
                AirThirdPartyLoginGetProfileEvent event1 = new AirThirdPartyLoginGetProfileEvent(mEventId);
                event1.setErrorCode(-18000);
                EventBus.getDefault().post(event1);
                break;
            default:
                // 失败
                sLogger.d("third auth recieve onThirdAuthEvent error");
                EventBus.getDefault().unregister(mLoginPlatform);
                AirThirdPartyLoginGetProfileEvent event2 = new AirThirdPartyLoginGetProfileEvent(mEventId);
                event2.setErrorCode(event.getErrorCode());
                EventBus.getDefault().post(event2);
                break;
        }
    }


    public enum LoginPlatform {
        facebook,
        wechat,
        email
    }
}
