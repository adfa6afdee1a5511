/*
 * Signs the user in to a Google account and obtains the Street View publish scope, then passes
 * resource uploads to GoogleStreetViewShareResourceAPI. auth opens an account chooser unless an
 * account name is already saved, and onActivityResult sends the chooser result to onAuthResult,
 * which saves the account name and type. For Share auth, a successful account step chains into
 * getPermissions, which runs the token task; if consent is needed it opens the consent screen,
 * whose result comes back through onActivityResult to onGetPermissionResult. Pending listeners
 * live in fields and are cleared once answered, so the host activity has to forward its activity
 * results here. Link sharing, profile, cancelAuth and token updates do nothing.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.AuthType;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.IAuthResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.ICancelAuthResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.IGetPermissionsResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.IGetProfileResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.IShareResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.IUpdateTokenResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.ShareLinkParams;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.ShareResourcesParams;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.Arrays;
import java.util.List;

public class GoogleStreetViewManager implements IThirdPlatform, IThirdPlatformShare {

    private static final Logger sLogger = Logger.getLogger(GoogleStreetViewManager.class);

    /**
     * onActivityResult uses these codes to route results, so they must differ from any other
     * request codes the host activity handles.
     */
    private static final int REQUEST_CODE_GOOGLE_STREET_VIEW_PERMISSION = 1029;
    private static final int REQUEST_CODE_GOOGLE_STREET_VIEW_AUTH = 1030;
    /**
     * Package-private so the permissions task can write the access token it fetched; it is written
     * from that task's background thread.
     */
    String mToken;

    /**
     * These listeners span an activity round trip. Each is set before launching and cleared after
     * a single callback.
     */
    private IAuthResultListener mAuthResultListener;
    private IGetPermissionsResultListener mGetPermissionsResultListener;

    private static GoogleStreetViewManager sInstance;

    private GoogleStreetViewManager() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static GoogleStreetViewManager getInstance() {
        if (sInstance == null)
            sInstance = new GoogleStreetViewManager();
        return sInstance;
    }

    private static final String GOOLGE_PERMISSION_STREET_VIEW = "https://www.googleapis.com/auth/streetviewpublish";

    @Override
    public void updateToken(Context context, IUpdateTokenResultListener listener) {
        //ignore
    }

    @Override
    public void handleIntent(Intent intent) {
        return;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored.
        if (requestCode == REQUEST_CODE_GOOGLE_STREET_VIEW_PERMISSION) {
            onGetPermissionResult(resultCode);
        } else if (requestCode == REQUEST_CODE_GOOGLE_STREET_VIEW_AUTH) {
            onAuthResult(resultCode, data);
        }
    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return false;
    }

    @Override
    public void cancelAuth(ICancelAuthResultListener listener) {
        //not support
    }

    @Override
    public void shareAsLink(Activity activity, ShareLinkParams linkParams, IShareResultListener listener) {
        //not support
    }

    @Override
    public void authWithPermission(final Activity activity, AuthType authType, final IAuthResultListener authResultListener) {
        // Account and Live need only a selected account. Share also asks for the Street View
        // publish scope once the account step succeeds. AuthType values with no case here leave
        // the listener uncalled.
        switch (authType) {
            case Account:
                auth(activity, authResultListener);
                break;
            case Share:
                // The wrapper passes fail and cancel from the account step straight through. On
                // success it starts getPermissions, so the caller's listener gets one outcome
                // covering both steps.
                auth(activity, new IAuthResultListener() {
                    @Override
                    public void onSuccess() {
                        getPermissions(activity, Arrays.asList(GOOLGE_PERMISSION_STREET_VIEW), new IGetPermissionsResultListener() {
                            @Override
                            public void onSuccess() {
                                if (authResultListener != null)
                                    authResultListener.onSuccess();
                            }

                            @Override
                            public void onFail(int code, int errorCode, String errorMsg) {
                                if (authResultListener != null)
                                    authResultListener.onFail(code, errorCode, errorMsg);
                            }

                            @Override
                            public void onCancel() {
                                if (authResultListener != null)
                                    authResultListener.onCancel();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, int errorCode, String errorMsg) {
                        if (authResultListener != null)
                            authResultListener.onFail(code, errorCode, errorMsg);
                    }

                    @Override
                    public void onCancel() {
                        if (authResultListener != null)
                            authResultListener.onCancel();
                    }
                });
                break;
            case Live:
                auth(activity, authResultListener);
                break;
        }
    }

    private static final String KEY_ACCOUNT_NAME = "google_street_view_key_account_name";
    private static final String KEY_ACCOUNT_TYPE = "google_street_view_key_account_type";

    private void auth(Activity activity, IAuthResultListener authResultListener) {
        // A saved account name is the only test for being signed in. Once one is stored, later
        // calls succeed at once without showing the chooser.
        if (SharedPreferenceUtils.getString(KEY_ACCOUNT_NAME, null) == null) {
            sLogger.d("not authed");
            // Stored before launching so onAuthResult can find it. A second call before the result
            // arrives overwrites the first listener.
            this.mAuthResultListener = authResultListener;
            // The "profile" scope is used only to build the chooser intent; the Street View scope
            // is requested separately through getPermissions.
            GoogleAccountCredential credential = GoogleAccountCredential
                    .usingOAuth2(FrameworksApplication.getInstance(), Arrays.asList("profile"));
            credential.setBackOff(new ExponentialBackOff());
            Intent intent = credential.newChooseAccountIntent();
            activity.startActivityForResult(intent, REQUEST_CODE_GOOGLE_STREET_VIEW_AUTH);
        } else {
            sLogger.d("already authed");
            if (authResultListener != null)
                authResultListener.onSuccess();
        }
    }

    private void onAuthResult(int resultCode, Intent intent) {
        // The pending listener is taken and cleared first, so a repeated or late result cannot
        // fire it twice.
        IAuthResultListener listener = mAuthResultListener;
        mAuthResultListener = null;
        // Success needs RESULT_OK and extras. A cancelled chooser returns RESULT_CANCELED, which
        // is 0, and reports onFail(-21100, 0, "").
        if (intent != null && intent.getExtras() != null && resultCode == Activity.RESULT_OK) {
            sLogger.d("auth success");
            String accountName = intent.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
            String accountType = intent.getExtras().getString(AccountManager.KEY_ACCOUNT_TYPE);
            // auth and the permissions task read these keys back to pick the account.
            SharedPreferenceUtils.setString(KEY_ACCOUNT_NAME, accountName);
            SharedPreferenceUtils.setString(KEY_ACCOUNT_TYPE, accountType);
            if (listener != null)
                listener.onSuccess();
        } else {
            sLogger.d("auth failed");
            if (listener != null)
                listener.onFail(-21100, resultCode, "");
        }
    }

    @Override
    public void stopShare() {
        GoogleStreetViewShareResourceAPI.getInstance().stop();
    }

    public void getPermissions(final Activity activity, final List<String> permissions, IGetPermissionsResultListener resultListener) {
        sLogger.d("get permissions");
        // Only one request can be pending; a new call replaces a listener that is still waiting.
        this.mGetPermissionsResultListener = resultListener;
        //只能在异步线程里调用
        GoogleStreetViewGetPermissionsAsyncTask task = new GoogleStreetViewGetPermissionsAsyncTask(permissions, new GoogleStreetViewGetPermissionsAsyncTask.IGetPermissionsAsyncTaskResultListener() {
            @Override
            public void onGetPermissionsAsyncTaskResult(int code, Intent intentForRequestPermission) {
                switch (code) {
                    case GoogleStreetViewGetPermissionsAsyncTask.PERMISSION_FAIL:
                        if (mGetPermissionsResultListener != null) {
                            // errorCode carries the task's code, so a failure reports
                            // onFail(-21101, 2, "").
                            mGetPermissionsResultListener.onFail(-21101, code, "");
                            mGetPermissionsResultListener = null;
                        }
                        break;
                    case GoogleStreetViewGetPermissionsAsyncTask.PERMISSION_EXPIRED:
                        // The listener stays set here and is answered later by
                        // onGetPermissionResult when the consent screen returns.
                        activity.startActivityForResult(intentForRequestPermission, REQUEST_CODE_GOOGLE_STREET_VIEW_PERMISSION);
                        break;
                    case GoogleStreetViewGetPermissionsAsyncTask.PERMISSION_OK:
                        if (mGetPermissionsResultListener != null) {
                            mGetPermissionsResultListener.onSuccess();
                            mGetPermissionsResultListener = null;
                        }
                        break;
                }
            }
        });
        // The task takes no execute arguments; the scopes reach it through the constructor.
        task.execute();
    }

    private void onGetPermissionResult(int resultCode) {
        if (mGetPermissionsResultListener != null) {
            // Any result other than RESULT_OK, user cancel included, reports onFail(-21101,
            // resultCode, ""). The listener is cleared either way.
            if (resultCode == Activity.RESULT_OK)
                mGetPermissionsResultListener.onSuccess();
            else
                mGetPermissionsResultListener.onFail(-21101, resultCode, "");
            mGetPermissionsResultListener = null;
        }
    }

    /**
     * Returns false even when an account name is saved.
     */
    @Override
    public boolean isAuth() {
        //not support
        return false;
    }

    @Override
    public boolean hasPermission(AuthType authType) {
        //not support
        return false;
    }

    @Override
    public void getProfileInfo(IGetProfileResultListener listener) {
        // not support
    }

    @Override
    public void shareAsResources(Activity activity, ShareResourcesParams resourcesParams, IShareResultListener listener) {
        // The upload runs in the share API singleton, and stopShare stops it there.
        GoogleStreetViewShareResourceAPI.getInstance().start(activity, resourcesParams, listener);
    }
}
