/*
 * Turns a deep-link URI into a screen launch by reading its query parameters at two levels:
 * "module" picks community, setting or capture, then "type" picks the target within that module.
 * Matching ignores case, and each handler returns true once it has started a screen and false for
 * a missing or unrecognised value. A static timestamp and host, shared by every instance, throttle
 * launches before any dispatch happens, so callers can create a fresh launcher per link.
 */
package com.melsatra.insta360go.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.View.v1.login.AccountSignInIndexActivity;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.DataConvertUtil;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.camera.ui.GoCaptureTutorialActivity;
import com.melsatra.insta360go.setting.about.SettingAboutActivity;

public class SchemeLauncher {

    private static final Logger sLogger = Logger.getLogger(SchemeLauncher.class);

    private static final String KEY_PARAM_ACTION = "module";
    private static final String KEY_PARAM_TYPE = "type";
    private static final String KEY_PARAM_USER_ID = "userId";
    private static final String KEY_PARAM_POST_ID = "postId";
    private static final String KEY_PARAM_SEARCH_TAG = "tag";

    private static final String PARAM_MODULE_COMMUNITY = "community";
    private static final String PARAM_MODULE_SETTING = "setting";
    private static final String PARAM_MODULE_CAPTURE = "capture";

    private static final String PARAM_TYPE_HOME_PAGE = "homepage";
    private static final String PARAM_TYPE_SINGLE_POST = "singlepost";
    private static final String PARAM_TYPE_SEARCH_RESULT = "searchResult";
    private static final String PARAM_TYPE_PERSONAL_CONTENT = "personalContent";
    private static final String PARAM_TYPE_ABOUT = "about";
    private static final String PARAM_TYPE_LOGO = "logo";
    private static final String PARAM_TYPE_CAPTURE = "capture";
    private static final String PARAM_TYPE_RECORD = "record";
    private static final String PARAM_TYPE_LIVE = "live";
    private static final String PARAM_TYPE_360LIVE = "360live";

    /**
     * Static so the throttle works across the new instance each activity creates; 0 and the empty
     * host let the first launch through.
     */
    private static long mLastLaunchTime = 0;
    private static final long LAUNCH_INTERVAL = 3000;
    private static String mLastLaunchHost = "";

    /**
     * Returns false, after logging, when the URI is null, has no module, is throttled or names an
     * unknown module; otherwise returns whatever the module handler returns.
     */
    public boolean launch(Context act, Uri uri) {

        if (uri == null) {
            sLogger.e("SchemeLauncher failed: Illegal Param, url is null");
            return false;
        }
        String module = uri.getQueryParameter(KEY_PARAM_ACTION);
        if (TextUtils.isEmpty(module)) {
            sLogger.e("SchemeLauncher failed: Illegal Param, module is null");
            return false;
        }

        // A second launch within 3000 ms is refused only when its host differs from the previous
        // one. Example: host a at t=0, then host b at t=1200 fails, while host a again at t=1200
        // passes; at t=3000 either passes. A null host counts as different, since
        // equalsIgnoreCase(null) is false.
        if (System.currentTimeMillis() - mLastLaunchTime < LAUNCH_INTERVAL
                && !mLastLaunchHost.equalsIgnoreCase(uri.getHost())) {
            sLogger.e("SchemeLauncher failed: launch happen too frequency! url = " + uri.toString());
            return false;
        }

        // Recorded before dispatch, so a URI with an unknown module or type still restarts the
        // 3-second window.
        mLastLaunchTime = System.currentTimeMillis();
        mLastLaunchHost = uri.getHost();
        if (module.equalsIgnoreCase(PARAM_MODULE_COMMUNITY)) {
            return launchCommunity(act, uri);
        } else if (module.equalsIgnoreCase(PARAM_MODULE_SETTING)) {
            return launchSetting(act, uri);
        } else if (module.equalsIgnoreCase(PARAM_MODULE_CAPTURE)) {
            return launchCapture(act, uri);
        }
        sLogger.e("SchemeLauncher failed: unknown module");
        return false;
    }

    /**
     * Dispatches on the "type" parameter to the home page, single post or tag search handlers; an
     * empty or unknown type logs and returns false.
     */
    @SuppressWarnings("WeakerAccess")
    private boolean launchCommunity(Context act, Uri uri) {
        String type = uri.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }

        if (type.equalsIgnoreCase(PARAM_TYPE_HOME_PAGE)) {
            return launchCommunityHomePage(act, uri);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_SINGLE_POST)) {
            return launchCommunitySinglePost(act, uri);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_SEARCH_RESULT)) {
            return launchCommunitySearchResult(act, uri);
        }
        sLogger.e("SchemeLauncher failed: unknown type");
        return false;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    private boolean launchCommunityHomePage(Context act, Uri uri) {
        String userId = uri.getQueryParameter(KEY_PARAM_USER_ID);
        // The userId string goes through DataConvertUtil.string2int before the community API opens
        // that user's home page.
        ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(act, DataConvertUtil.string2int(userId), "", "Scheme");
        return true;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    private boolean launchCommunitySinglePost(Context act, Uri uri) {
        String postId = uri.getQueryParameter(KEY_PARAM_POST_ID);
        // The postId is passed on as a string, unconverted, with the fixed flags false and true.
        ApiFactory.getInstance().getCommunityApi().launchSinglePostListActivity(act, postId, false, true, "Scheme");
        return true;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    private boolean launchCommunitySearchResult(Context act, Uri uri) {
        String tag = uri.getQueryParameter(KEY_PARAM_SEARCH_TAG);
        // Opens the tag screen for the tag parameter, with null as the last argument.
        ApiFactory.getInstance().getCommunityApi().launchTagActivity(act, tag, null);
        return true;
    }

    /**
     * Handles "personalContent" and "about"; unlike the community branch, an unknown type returns
     * false without a log line.
     */
    @SuppressWarnings("WeakerAccess")
    private boolean launchSetting(Context act, Uri uri) {
        String type = uri.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }

        if (type.equalsIgnoreCase(PARAM_TYPE_PERSONAL_CONTENT)) {
            return launchSettingPersonalContent(act, uri);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_ABOUT)) {
            return launchSettingAbout(act, uri);
        }
        return false;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    private boolean launchSettingPersonalContent(Context act, Uri uri) {
        // With a LoginUser instance present, opens that user's own home page by uid; otherwise
        // starts the sign-in screen directly. Either way the link counts as handled.
        if (LoginUser.getInstance() != null) {
            ApiFactory.getInstance().getCommunityApi().launchUserHomeActivity(act, LoginUser.getInstance().getUid(), "", "Scheme");
        } else {
            act.startActivity(new Intent(act, AccountSignInIndexActivity.class));
        }
        return true;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    private boolean launchSettingAbout(Context act, Uri uri) {
        // Ignores the URI; the about screen takes no parameters.
        SettingAboutActivity.launch(act);
        return true;
    }

    /**
     * Accepts four types, capture, record, live and 360live, and each one opens the same capture
     * tutorial screen; anything else returns false without logging.
     */
    @SuppressWarnings("WeakerAccess")
    private boolean launchCapture(Context act, Uri uri) {
        String type = uri.getQueryParameter(KEY_PARAM_TYPE);
        if (TextUtils.isEmpty(type)) {
            sLogger.e("SchemeLauncher failed: type is Null");
            return false;
        }

        if (type.equalsIgnoreCase(PARAM_TYPE_CAPTURE)) {
            return launchCaptureCapture(act, uri);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_RECORD)) {
            return launchCaptureRecord(act, uri);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_LIVE)) {
            return launchCaptureLive(act, uri);
        } else if (type.equalsIgnoreCase(PARAM_TYPE_360LIVE)) {
            return launchCapture360Live(act, uri);
        }
        return false;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    private boolean launchCaptureCapture(Context act, Uri uri) {
        GoCaptureTutorialActivity.launch(act);
        return true;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    private boolean launchCaptureRecord(Context act, Uri uri) {
        GoCaptureTutorialActivity.launch(act);
        return true;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    private boolean launchCaptureLive(Context act, Uri uri) {
        GoCaptureTutorialActivity.launch(act);
        return true;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedParameters"})
    private boolean launchCapture360Live(Context act, Uri uri) {
        GoCaptureTutorialActivity.launch(act);
        return true;
    }

}
