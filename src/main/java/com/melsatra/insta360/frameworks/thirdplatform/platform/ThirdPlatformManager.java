/*
 * Maps each Platform value to its back-end singleton and starts the platform flows. Auth,
 * cancelling auth, link shares and mini program shares first check that a suitable back end exists
 * and fail the listener with ERROR_NOT_SUPPORTED if it does not. Otherwise they park the listener
 * and params in public fields and launch ThirdPartyActionActivity with an Action. Resource shares
 * take that route only when the back end asks for an activity callback, and otherwise call the
 * back end at once. The fields are set before each launch, and a new flow of the same kind
 * overwrites the previous values.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform;

import android.app.Activity;

import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FacebookManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView.GoogleStreetViewManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.kakaoTalk.KakaoTalkManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.qq.QQManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.qzone.QzoneManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.veer.VeerManagre;
import com.melsatra.insta360.frameworks.thirdplatform.platform.wechat.WechatManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.weibo.WeiboManager;

/**
 * Picks the back end of a platform and starts the flows that need an activity of their own:
 * the listener and params are kept here, and ThirdPartyActionActivity runs the flow, answers the
 * listener and clears them.
 */
public class ThirdPlatformManager {

    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls still get one
     * instance.
     */
    private static ThirdPlatformManager sInstance;

    /**
     * These are written just before a launch and never read in this class; a second auth started
     * before the first finishes replaces the first listener.
     */
    public IThirdPlatformApi.IAuthResultListener mAuthResultListener;
    public IThirdPlatformApi.ICancelAuthResultListener mCancelAuthResultListener;
    /**
     * One listener serves the link, mini program and activity-backed resource shares, so only one
     * of those shares has a listener parked at a time.
     */
    public IThirdPlatformApi.IShareResultListener mShareResultListener;
    public IThirdPlatformApi.ShareLinkParams mShareLinkParams;
    public IThirdPlatformApi.ShareResourcesParams mShareResourcesParams;
    public IThirdPlatformApi.ShareMiniProgramParams mShareMiniProgramParams;

    private ThirdPlatformManager() {
    }

    public static synchronized ThirdPlatformManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdPlatformManager();
        }
        return sInstance;
    }

    /**
     * Null for a platform without a back end (YouTube, Twitter, DEFAULT).
     */
    public IThirdPlatform getThirdPlatform(IThirdPlatformApi.Platform platform) {
        // A switch on a null enum would throw NullPointerException, so null is answered the same
        // way as an unsupported platform.
        if (platform == null) {
            return null;
        }
        switch (platform) {
            case FACEBOOK:
                return FacebookManager.getInstance();
            case WECHAT:
                return WechatManager.getInstance();
            case WEIBO:
                return WeiboManager.getInstance();
            case GOOGLE_STREET_VIEW:
                return GoogleStreetViewManager.getInstance();
            case QZONE:
                return QzoneManager.getInstance();
            case KAKAOTALK:
                return KakaoTalkManager.getInstance();
            case QQ:
                return QQManager.getInstance();
            case VEER:
                return VeerManagre.getInstance();
            // Any value not listed, for example YOUTUBE, returns null: authWithPermission then
            // fails with -21900, and shareAsLink goes to failShare.
            default:
                return null;
        }
    }

    private IThirdPlatformShare getThirdPlatformShare(IThirdPlatformApi.Platform platform) {
        IThirdPlatform thirdPlatform = getThirdPlatform(platform);
        // A back end that can sign in but does not implement IThirdPlatformShare counts as
        // unsupported for every share method here, stopShare included.
        return thirdPlatform instanceof IThirdPlatformShare ? (IThirdPlatformShare) thirdPlatform : null;
    }

    public void authWithPermission(Activity activity, IThirdPlatformApi.Platform platform, IThirdPlatformApi.AuthType authType,
                                   IThirdPlatformApi.IAuthResultListener listener) {
        // Only the existence of a back end is checked; authType is not checked here but is passed
        // on to the activity.
        if (getThirdPlatform(platform) == null) {
            if (listener != null) {
                listener.onFail(IThirdPlatformShare.ERROR_NOT_SUPPORTED, -1, "");
            }
            return;
        }
        // The listener is stored before the launch so it is in place when ThirdPartyActionActivity
        // runs the flow; on the unsupported path above it is never stored.
        mAuthResultListener = listener;
        ThirdPartyActionActivity.launch(activity, platform, ThirdPartyActionActivity.Action.AUTH, authType);
    }

    public void cancelAuth(Activity activity, IThirdPlatformApi.Platform platform, IThirdPlatformApi.ICancelAuthResultListener listener) {
        if (getThirdPlatform(platform) == null) {
            if (listener != null) {
                listener.onFail(IThirdPlatformShare.ERROR_NOT_SUPPORTED, -1, "");
            }
            return;
        }
        mCancelAuthResultListener = listener;
        // Cancelling needs no auth type, so null is passed in its place.
        ThirdPartyActionActivity.launch(activity, platform, ThirdPartyActionActivity.Action.CANCEL_AUTH, null);
    }

    public void shareAsLink(Activity activity, IThirdPlatformApi.Platform platform, IThirdPlatformApi.ShareLinkParams params,
                            IThirdPlatformApi.IShareResultListener listener) {
        if (getThirdPlatformShare(platform) == null) {
            failShare(listener);
            return;
        }
        mShareLinkParams = params;
        mShareResultListener = listener;
        ThirdPartyActionActivity.launch(activity, platform, ThirdPartyActionActivity.Action.SHARE_LINK, null);
    }

    public void shareAsMiniProgram(Activity activity, IThirdPlatformApi.Platform platform, IThirdPlatformApi.ShareMiniProgramParams params,
                                   IThirdPlatformApi.IShareResultListener listener) {
        // Only share support is checked, not mini program support; for a back end that does not
        // override it, the default shareMiniProgram in IThirdPlatformShare is what answers
        // ERROR_NOT_SUPPORTED.
        if (getThirdPlatformShare(platform) == null) {
            failShare(listener);
            return;
        }
        mShareMiniProgramParams = params;
        mShareResultListener = listener;
        ThirdPartyActionActivity.launch(activity, platform, ThirdPartyActionActivity.Action.SHARE_MINI_PROGRAM, null);
    }

    /**
     * A share whose result comes back to an activity runs in ThirdPartyActionActivity; the others
     * (uploads that report progress themselves) run on the caller's activity.
     */
    public void shareAsResources(Activity activity, IThirdPlatformApi.Platform platform, IThirdPlatformApi.ShareResourcesParams params,
                                 IThirdPlatformApi.IShareResultListener listener) {
        IThirdPlatformShare share = getThirdPlatformShare(platform);
        if (share == null) {
            failShare(listener);
        } else if (share.shareAsResourceWithActivityCallback()) {
            mShareResourcesParams = params;
            mShareResultListener = listener;
            ThirdPartyActionActivity.launch(activity, platform, ThirdPartyActionActivity.Action.SHARE_RESOURCES, null);
        } else {
            // Nothing is parked on this path: the params and listener go straight to the back end,
            // which reports through the listener itself.
            share.shareAsResources(activity, params, listener);
        }
    }

    public void stopShare(IThirdPlatformApi.Platform platform) {
        IThirdPlatformShare share = getThirdPlatformShare(platform);
        // A platform without a share back end is ignored silently, since there is no listener to
        // tell.
        if (share != null) {
            share.stopShare();
        }
    }

    private static void failShare(IThirdPlatformApi.IShareResultListener listener) {
        // With a null listener, an unsupported share does nothing at all.
        if (listener != null) {
            listener.onFail(IThirdPlatformShare.ERROR_NOT_SUPPORTED, -1, "");
        }
    }
}
