/*
 * Connects the app's third-party platform interfaces to the Facebook SDK for login, token upkeep,
 * profile reads and link sharing. Authorization first checks the SDK's current access token
 * against a permission set chosen by the AuthType. If that check fails, it runs a read-permission
 * login and, only after that succeeds, a publish-permission login, reporting the outcome to one
 * caller listener. Login and share dialogs register their callbacks on the CallbackManager held in
 * a field, and those callbacks fire only after the host activity passes its results to
 * onActivityResult. Token refresh, permission revocation and profile reads work from the SDK's
 * static current token through asynchronous Graph requests, while resource sharing is handed to
 * FacebookShareResourceAPI.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.model.ThirdPlatformAuthProfile;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance serves all three roles, and its only per-call state is mCallbackManager,
 * which each authorization or link share replaces before registering new callbacks.
 */
public class FacebookManager implements IThirdPlatform, IThirdPlatformAccount, IThirdPlatformShare {
    // Account
    private static final String USER_PROFILE = "public_profile";

    // Share and Live
    private static final String USER_GENDER = "user_gender";
    /**
     * Read permission requested together with USER_GENDER and USER_LOCATION when the auth type is
     * Live or Share.
     */
    private static final String USER_LINK = "user_link";
    private static final String USER_LOCATION = "user_location";

    // Share To Page
    private static final String PUBLISH_PAGES = "publish_pages";
    /**
     * Publish permission requested alongside PUBLISH_PAGES for ParamsSelectPage, so hasPermission
     * passes for that type only when the token holds both.
     */
    private static final String MANAGE_PAGES = "manage_pages";

    // Share To Group
    private static final String PUBLISH_TO_GROUPS = "publish_to_groups";

    // Live
    private static final String PUBLISH_VIDEO = "publish_video";

    /**
     * Created on the first getInstance call and reused after that, so every caller shares the same
     * CallbackManager field.
     */
    private static FacebookManager sInstance;
    private Logger sLogger = Logger.getLogger(FacebookManager.class);

    /**
     * The login or share callback registered on this manager runs only when onActivityResult
     * forwards the activity result here. A new authorization or link share replaces it, so a
     * result for an earlier flow is routed to the newer manager.
     */
    private CallbackManager mCallbackManager;

    /**
     * Private so that instances come only from getInstance.
     */
    private FacebookManager() {
    }

    public static FacebookManager getInstance() {
        if (null == sInstance) {
            sInstance = new FacebookManager();
        }

        return sInstance;
    }

    /**
     * Reports success at once when a valid token already holds every permission for authType.
     * Otherwise it chains the read login and then the publish login, and the caller's listener
     * sees one onSuccess, onFail or onCancel. The caller must forward activity results to
     * onActivityResult, or neither login step completes.
     */
    @Override
    public void authWithPermission(final Activity activity, final IThirdPlatformApi.AuthType authType, final IThirdPlatformApi.IAuthResultListener authResultListener) {
        sLogger.d("Facebook auth");
        // A fresh manager is made even on the early-return path, so any earlier pending login
        // callbacks stop being reachable through onActivityResult.
        mCallbackManager = CallbackManager.Factory.create();
        // hasPermission does not look at expiry, and isAuth does not look at permissions, so both
        // are needed: an expired token with all permissions still goes through login.
        if (isAuth() && hasPermission(authType)) {
            sLogger.d("Facebook auth success (already auth)");
            final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
            if (null != rl) {
                rl.onSuccess();
            }

            return;
        }

        // The publish step starts only from the read step's onSuccess. A failure or cancel in the
        // read step goes straight to the caller, and the publish login is never attempted.
        authWithReadPermission(activity, authType, new IThirdPlatformApi.IAuthResultListener() {
            @Override
            public void onSuccess() {
                authWithPublishPermission(activity, authType, new IThirdPlatformApi.IAuthResultListener() {
                    @Override
                    public void onSuccess() {
                        sLogger.d("Facebook auth success (newly auth)");
                        final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
                        if (null != rl) {
                            rl.onSuccess();
                        }
                    }

                    @Override
                    public void onFail(int errorCode, int platformErrorCode, String msg) {
                        sLogger.e("Facebook auth error");
                        final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
                        if (null != rl) {
                            rl.onFail(errorCode, platformErrorCode, msg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        sLogger.d("Facebook auth cancel");
                        final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
                        if (null != rl) {
                            rl.onCancel();
                        }
                    }
                });
            }

            @Override
            public void onFail(int errorCode, int platformErrorCode, String msg) {
                sLogger.e("Facebook auth error");
                final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
                if (null != rl) {
                    rl.onFail(errorCode, platformErrorCode, msg);
                }
            }

            @Override
            public void onCancel() {
                sLogger.d("Facebook auth cancel");
                final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
                if (null != rl) {
                    rl.onCancel();
                }
            }
        });
    }

    /**
     * An empty read list skips the login and reports success at once. For example,
     * ParamsSelectPage asks for no read permissions, so control moves directly to the publish
     * step.
     */
    private void authWithReadPermission(final Activity activity, final IThirdPlatformApi.AuthType authType, final IThirdPlatformApi.IAuthResultListener authResultListener) {
        List<String> permissionList = getReadPermissions(authType);
        if (null == permissionList || 0 == permissionList.size()) {
            authResultListener.onSuccess();
            return;
        }

        // The callback goes on the LoginManager singleton with the current CallbackManager, and
        // its methods run once the login activity's result reaches onActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Logs what the returned token actually holds, which can differ from what was
                // requested if the user declined some permissions; success is reported regardless.
                for (String permission : loginResult.getAccessToken().getPermissions()) {
                    sLogger.d("facebook permission acquired: " + permission);
                }
                final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
                if (null != rl) {
                    rl.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
                if (null != rl) {
                    rl.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                sLogger.e("Facebook auth error");
                final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
                if (null != rl) {
                    // SDK errors become code -21408, with the platform code taken from the message
                    // by getFbLoginErrorCode.
                    rl.onFail(-21408, getFbLoginErrorCode(error.getMessage()), error.getMessage());
                }
            }
        });
        // The audience is set before the login request is made, so it applies to this read login.
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionList);
    }

    /**
     * Mirrors the read step for publish permissions. Account and Share have no publish
     * permissions, so for them this reports success at once without a second login dialog.
     */
    private void authWithPublishPermission(final Activity activity, IThirdPlatformApi.AuthType authType, final IThirdPlatformApi.IAuthResultListener authResultListener) {
        List<String> finalPermission = getPublishPermissions(authType);
        if (null == finalPermission || 0 == finalPermission.size()) {
            authResultListener.onSuccess();
            return;
        }

        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                for (String permission : loginResult.getAccessToken().getPermissions()) {
                    sLogger.d("facebook permission acquired: " + permission);
                }
                final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
                if (null != rl) {
                    rl.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                sLogger.d("Facebook auth cancel");
                final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
                if (null != rl) {
                    rl.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                sLogger.e("Facebook auth error");
                final IThirdPlatformApi.IAuthResultListener rl = authResultListener;
                if (null != rl) {
                    // Uses the same -21408 code as the read step, so the caller cannot tell which
                    // login stage failed from the code alone.
                    rl.onFail(-21408, getFbLoginErrorCode(error.getMessage()), error.getMessage());
                }
            }
        });
        LoginManager.getInstance().logInWithPublishPermissions(activity, finalPermission);
    }

    /**
     * Builds the union of read and publish permissions for authType and requires the current
     * token's granted set to contain all of them. For example, Live needs user_gender, user_link,
     * user_location and publish_video. A type with no permissions passes whenever a token with a
     * non-null permission set exists.
     */
    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType authType) {
        List<String> fullList = new ArrayList<>();
        fullList.addAll(getReadPermissions(authType));
        fullList.addAll(getPublishPermissions(authType));
        return null != AccessToken.getCurrentAccessToken()
                && null != AccessToken.getCurrentAccessToken().getPermissions()
                && AccessToken.getCurrentAccessToken().getPermissions().containsAll(fullList);
    }

    /**
     * Switches on the enum, so authType must not be null. Account maps to public_profile, Live and
     * Share map to the three profile-detail permissions, and every other type gets an empty list.
     */
    private List<String> getReadPermissions(IThirdPlatformApi.AuthType authType) {
        List<String> authList = new ArrayList<>();
        switch (authType) {
            case Account:
                authList.add(USER_PROFILE);
                break;
            case Live:
            case Share:
                authList.add(USER_GENDER);
                authList.add(USER_LINK);
                authList.add(USER_LOCATION);
                break;
            default:
                break;
        }

        return authList;
    }

    /**
     * ParamsSelectPage maps to two page permissions, ParamsSelectGroup to the group permission and
     * Live to publish_video, and every other type gets an empty list. A fresh list is returned
     * each time, so callers can add to it.
     */
    private List<String> getPublishPermissions(IThirdPlatformApi.AuthType authType) {
        List<String> authList = new ArrayList<>();
        switch (authType) {
            case ParamsSelectPage:
                authList.add(PUBLISH_PAGES);
                authList.add(MANAGE_PAGES);
                break;
            case ParamsSelectGroup:
                authList.add(PUBLISH_TO_GROUPS);
                break;
            case Live:
                authList.add(PUBLISH_VIDEO);
                break;
            default:
                break;
        }

        return authList;
    }

    /**
     * True only when a current token exists and has not expired. It says nothing about which
     * permissions the token holds.
     */
    @Override
    public boolean isAuth() {
        sLogger.d("Facebook isAuth");
        return null != AccessToken.getCurrentAccessToken() && !AccessToken.getCurrentAccessToken().isExpired();
    }

    /**
     * Sends a DELETE to /me/permissions with the current token to revoke the app's permissions on
     * the server. It logs out locally only when the response body reports success.
     */
    @Override
    public void cancelAuth(final IThirdPlatformApi.ICancelAuthResultListener cancelAuthResultListener) {
        sLogger.d("Facebook cancel auth");
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/permissions",
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        sLogger.d("Facebook cancel auth complete");
                        JSONObject jObj = response.getJSONObject();
                        // The failure codes split by cause: -21404 when the body says success is
                        // false, -21409 when the body cannot be read as JSON and -21410 when there
                        // is no body.
                        if (jObj != null) {
                            try {
                                // getBoolean throws JSONException when the success key is missing
                                // or not a boolean, which lands in the -21409 branch.
                                if (jObj.getBoolean("success")) {
                                    sLogger.d("Facebook cancel auth success");
                                    // The local logout comes after the server confirms revocation,
                                    // so a failed revoke leaves the local token in place and
                                    // isAuth stays true.
                                    LoginManager.getInstance().logOut();
                                    if (null != cancelAuthResultListener) {
                                        cancelAuthResultListener.onSuccess();
                                    }
                                } else {
                                    sLogger.d("Facebook cancel auth fail");
                                    if (null != cancelAuthResultListener) {
                                        cancelAuthResultListener.onFail(-21404, response.getError().getErrorCode(), response.getError().getErrorMessage());
                                    }
                                }
                            } catch (JSONException e) {
                                sLogger.e("Facebook cancel auth fail for JSONException!");
                                e.printStackTrace();

                                if (null != cancelAuthResultListener) {
                                    cancelAuthResultListener.onFail(-21409, response.getError().getErrorCode(), response.getError().getErrorMessage());
                                }
                            }
                        } else {
                            sLogger.e("Facebook cancel auth fail");
                            if (null != cancelAuthResultListener) {
                                cancelAuthResultListener.onFail(-21410, response.getError().getErrorCode(), response.getError().getErrorMessage());
                            }
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Asks the SDK to refresh the current token asynchronously. The listener only learns whether
     * that worked and gets no token. A refresh failure is reported as -21405 with the mapped
     * platform code.
     */
    @Override
    public void updateToken(Context context, final IThirdPlatformApi.IUpdateTokenResultListener updateTokenResultListener) {
        sLogger.d("Facebook update token");
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                if (null != updateTokenResultListener) {
                    updateTokenResultListener.onSuccess();
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                sLogger.e("Facebook update token fail");
                exception.printStackTrace();

                if (null != updateTokenResultListener) {
                    updateTokenResultListener.onFail(-21405, getFbLoginErrorCode(exception.getMessage()), exception.getMessage());
                }
            }
        });
    }

    /**
     * Fails with -21402 and platform code -1 when there is no valid token. Otherwise it returns
     * the cached profile's name at once or waits for the profile to load.
     */
    @Override
    public void getName(final IThirdPlatformAccount.IGetNameResultListener getNameResultListener) {
        sLogger.d("Facebook get name");
        if (!isAuth()) {
            sLogger.e("Facebook get name fail for not auth or token expired");
            if (null != getNameResultListener) {
                getNameResultListener.onFail(-21402, -1, "");
            }

            return;
        }

        // With no cached profile yet, a tracker waits for the next profile change and reads the
        // name from the profile current at that moment.
        if (Profile.getCurrentProfile() == null) {
            ProfileTracker mProfileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // Tracking stops before the listener is called, so later profile changes do
                    // not report the name a second time.
                    stopTracking();
                    sLogger.d("Facebook get name success");
                    if (null != getNameResultListener) {
                        getNameResultListener.onSuccess(Profile.getCurrentProfile().getName());
                    }
                }
            };

            mProfileTracker.startTracking();
        } else {
            sLogger.d("Facebook get name success");
            if (null != getNameResultListener) {
                getNameResultListener.onSuccess(Profile.getCurrentProfile().getName());
            }
        }
    }

    /**
     * Requests the listed /me fields and builds a ThirdPlatformAuthProfile. token_for_business,
     * name and picture.data.url are required and id is optional. The checks run in order, so the
     * first missing required field decides the failure code.
     */
    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener listener) {
        sLogger.d("Facebook get profile info");

        Bundle param = new Bundle();
        // token_for_business and picture must be in this list, because the response handler fails
        // when either is absent.
        param.putString("fields", "id,name,first_name,last_name,link,location,gender,timezone,token_for_business,picture");
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                param,
                HttpMethod.GET,
                response -> {
                    sLogger.d("Facebook get profile info result: " + response.toString());

                    // A Graph error is reported as -21411 with the platform's own code and
                    // message. The other failures here pass -1 and an empty message.
                    if (response.getError() == null) {
                        sLogger.d("Facebook get profile info success");

                        try {
                            JSONObject jObj = response.getJSONObject();
                            if (jObj == null) {
                                if (listener != null) {
                                    listener.onFail(-21424, -1, "");
                                }
                                return;
                            }

                            ThirdPlatformAuthProfile profile = new ThirdPlatformAuthProfile();
                            // The raw JSON is stored before validation, so a profile that passes
                            // carries the full response, not only the parsed fields.
                            profile.mUserData = jObj.toString();

                            if (jObj.has("token_for_business")) {
                                profile.mToken = jObj.getString("token_for_business");
                            }

                            // A response without token_for_business leaves mToken unset and fails
                            // with -21421, because the business token is the profile's key.
                            if (profile.mToken == null) {
                                if (listener != null) {
                                    listener.onFail(-21421, -1, "");
                                }
                                return;
                            }

                            if (jObj.has("id")) {
                                profile.mId = jObj.getString("id");
                            }

                            if (jObj.has("name")) {
                                profile.mName = jObj.getString("name");
                            }

                            if (profile.mName == null) {
                                if (listener != null) {
                                    listener.onFail(-21422, -1, "");
                                }
                                return;
                            }

                            // The avatar URL is nested in picture.data.url. If data is present but
                            // has no url, getString throws and the request fails with -21412
                            // instead of -21423.
                            if (jObj.has("picture") && jObj.getJSONObject("picture").has("data")) {
                                profile.mAvatarUrl = jObj.getJSONObject("picture").getJSONObject("data").getString("url");
                            }

                            if (profile.mAvatarUrl == null) {
                                if (listener != null) {
                                    listener.onFail(-21423, -1, "");
                                }
                                return;
                            }

                            if (listener != null) {
                                listener.onSuccess(profile);
                            }
                        } catch (JSONException e) {
                            sLogger.e("Facebook get profile info fail for JSONException");
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onFail(-21412, -1, "");
                            }
                        }
                    } else {
                        sLogger.e("Facebook get profile info fail");
                        if (listener != null) {
                            listener.onFail(-21411, response.getError().getErrorCode(), response.getError().getErrorMessage());
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Resource sharing is handed entirely to FacebookShareResourceAPI, and the activity argument
     * is not passed on.
     */
    @Override
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams shareResourcesParams, IThirdPlatformApi.IShareResultListener shareResultListener) {
        FacebookShareResourceAPI.getInstance().startShare(shareResourcesParams, shareResultListener);
    }

    /**
     * Replaces mCallbackManager and registers the share dialog's callback on it, so the result
     * arrives through onActivityResult. An SDK error is reported as -21401.
     */
    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareLinkParams, final IThirdPlatformApi.IShareResultListener shareResultListener) {
        mCallbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                sLogger.d("Facebook share link onSuccess");
                final IThirdPlatformApi.IShareResultListener rl = shareResultListener;
                if (null != rl) {
                    rl.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                sLogger.d("Facebook share link onCancel");
                final IThirdPlatformApi.IShareResultListener rl = shareResultListener;
                if (null != rl) {
                    rl.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                sLogger.e("Facebook share link onError");
                error.printStackTrace();
                final IThirdPlatformApi.IShareResultListener rl = shareResultListener;
                if (null != rl) {
                    rl.onFail(-21401, getFbLoginErrorCode(error.getMessage()), error.getMessage());
                }
            }
        });

        // When the dialog cannot show link content, nothing is shown and the listener receives no
        // callback at all.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content;
            if (null != shareLinkParams.mThumbnailUrl) {
                // The title goes in as the quote and mUrl is parsed as the content URL; the
                // thumbnail URL is not placed in the content.
                content = new ShareLinkContent.Builder()
                        .setQuote(shareLinkParams.mTitle)
                        .setContentUrl(Uri.parse(shareLinkParams.mUrl))
                        .build();
            } else {
                content = new ShareLinkContent.Builder()
                        .setQuote(shareLinkParams.mTitle)
                        .setContentUrl(Uri.parse(shareLinkParams.mUrl))
                        .build();
            }

            shareDialog.show(content);
        }
    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return false;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    /**
     * Stopping is handed to FacebookShareResourceAPI, so it only affects resource shares, not a
     * link-share dialog.
     */
    @Override
    public void stopShare() {
        FacebookShareResourceAPI.getInstance().stopShare();
    }

    /**
     * Login and share callbacks depend on this forwarding. The null check covers calls that arrive
     * before any authorization or link share has created a manager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Connection failures get their own code, anything else is a generic login error
    private int getFbLoginErrorCode(String errorMsg) {
        // For example, a message containing CONNECTION_FAILURE maps to -9998, and any other
        // message maps to -21403. The result fills the platform-code slot of the onFail calls for
        // login, token refresh and link-share errors.
        if (errorMsg.contains("CONNECTION_FAILURE")) {
            return -9998;
        }

        return -21403;
    }
}
