/*
 * Connects the app to Weibo for sign-in, token upkeep and sharing through the Weibo SDK's
 * SsoHandler, WbShareHandler and AccessTokenKeeper. One lazily created instance keeps the pending
 * SSO handler, the link-share handler and callback, and the resource-upload task in fields. It
 * does so because results arrive later through onActivityResult and handleIntent, which forward
 * them only while the matching field is non-null. Sign-in stores the token through
 * AccessTokenKeeper and a display name in shared preferences, and isAuth, getName and updateToken
 * read them back. Link sharing builds a message with text, image and webpage parts, while resource
 * sharing is handed to WeiboShareResourceAsynTask, which stopShare can cancel.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboManager implements IThirdPlatform, IThirdPlatformAccount, IThirdPlatformShare {

    private static WeiboManager sInstance;
    private static Logger sLogger = Logger.getLogger(WeiboManager.class);

    private static final boolean SHARE_ONLY_CLIENT = true;

    /**
     * Set at the start of the SSO flow in authWithPermission and cleared in each of its three
     * callbacks; while it is set, onActivityResult hands the activity result to it.
     */
    private SsoHandler mWbSsoHandler;

    /**
     * Latest task started by shareAsResources; stopShare cancels it and drops the reference.
     */
    private WeiboShareResourceAsynTask mWeiboShareResourceAsynTask;
    /**
     * Handler and callback of the pending link share, both set by shareAsLink and both cleared by
     * whichever callback fires, so handleIntent forwards a result intent only while a share is
     * pending.
     */
    private WbShareHandler mShareHandler;
    private WbShareCallback mWbShareCallback;

    private WeiboManager() {
    }

    /**
     * Creates the single instance lazily and, on that first call only, installs the Weibo SDK with
     * the app id, redirect URL and scope from the frameworks config, so every later call on the
     * instance runs after the SDK is installed.
     */
    public static WeiboManager getInstance() {
        if (sInstance == null) {
            sInstance = new WeiboManager();
            WbSdk.install(FrameworksApplication.getInstance(), new AuthInfo(FrameworksApplication.getInstance(),
                    FrameworksApplication.getInstance().getFrameworksConfig().getWeiboAppId(),
                    FrameworksApplication.getInstance().getFrameworksConfig().getWeiboRedirectUrl(),
                    FrameworksApplication.getInstance().getFrameworksConfig().getWeiboScope()));
        }
        return sInstance;
    }


    /**
     * Reports no permission for every auth type.
     */
    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType authType) {
        return false;
    }

    /**
     * Skips the SSO flow and reports success at once when a stored token has not expired.
     * Otherwise it starts authorization, whose result reaches the listener only after the host
     * activity forwards its result to onActivityResult. The authType argument is not read.
     */
    @Override
    public void authWithPermission(final Activity context, IThirdPlatformApi.AuthType authType, final IThirdPlatformApi.IAuthResultListener authResultListener) {
        sLogger.d("Weibo auth");
        if (isAuth()) {
            if (authResultListener != null) {
                authResultListener.onSuccess();
            }
            return;
        }
        mWbSsoHandler = new SsoHandler(context);
        mWbSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                sLogger.i("Weibo auth onSuccess");
                mWbSsoHandler = null;
                // The token and name are stored only for a valid session, but the listener's
                // onSuccess below runs in either case.
                if (oauth2AccessToken.isSessionValid()) {
                    AccessTokenKeeper.writeAccessToken(context, oauth2AccessToken);
                    Bundle mBundle = oauth2AccessToken.getBundle();
                    String userName = mBundle.getString("userName");
                    // Falls back to the uid when the token bundle has no user name, so getName
                    // then returns the uid.
                    SharedPreferenceUtils.setString("userName", TextUtils.isEmpty(userName) ? oauth2AccessToken.getUid() : userName);
                }
                if (authResultListener != null) {
                    authResultListener.onSuccess();
                }
            }

            @Override
            public void cancel() {
                sLogger.i("Weibo auth cancel");
                mWbSsoHandler = null;
                if (authResultListener != null) {
                    authResultListener.onCancel();
                }
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                sLogger.e("Weibo auth fail error: " + wbConnectErrorMessage.getErrorCode());
                mWbSsoHandler = null;
                if (authResultListener != null) {
                    // Reports -21010 with sub-code -1, passing the SDK's error code string as the
                    // message.
                    authResultListener.onFail(-21010, -1, wbConnectErrorMessage.getErrorCode());
                }
            }
        });
    }

    @Override
    public boolean isAuth() {
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance());
        // A token counts as valid while its expiry time in epoch milliseconds is later than the
        // current time.
        return token.getExpiresTime() > System.currentTimeMillis();
    }

    /**
     * Clears the stored token and always reports success; the user name cached in shared
     * preferences is left as it is.
     */
    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener cancelAuthResultListener) {
        sLogger.d("Weibo cancel auth");
        AccessTokenKeeper.clear(FrameworksApplication.getInstance());
        if (cancelAuthResultListener != null) {
            cancelAuthResultListener.onSuccess();
        }
    }

    @Override
    public void updateToken(Context context, final IThirdPlatformApi.IUpdateTokenResultListener updateTokenResultListener) {
        Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(FrameworksApplication.getInstance());
        String refreshToken = token.getRefreshToken();
        // A refresh is attempted only when a refresh token is stored; otherwise the listener gets
        // -21011 with an empty message right away.
        if (!TextUtils.isEmpty(refreshToken)) {
            AccessTokenKeeper.refreshToken(FrameworksApplication.getInstance().getFrameworksConfig().getWeiboAppId(), context, new RequestListener() {
                @Override
                public void onComplete(String s) {
                    // The reply string is not read here, so success means only that the request
                    // completed without an exception.
                    sLogger.d("Weibo update token complete");
                    if (updateTokenResultListener != null) {
                        updateTokenResultListener.onSuccess();
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    sLogger.e("Weibo update token fail");
                    e.printStackTrace();
                    if (updateTokenResultListener != null) {
                        updateTokenResultListener.onFail(-21011, -1, e.getMessage());
                    }
                }
            });
        } else if (updateTokenResultListener != null) {
            updateTokenResultListener.onFail(-21011, -1, "");
        }
    }

    /**
     * Reads the name cached by authWithPermission instead of asking Weibo, returning an empty
     * string if nothing was cached, and answers -21009 when the token is missing or expired.
     */
    @Override
    public void getName(IGetNameResultListener getNameResultListener) {
        sLogger.d("Weibo get name");
        if (isAuth()) {
            sLogger.d("Weibo get name success");
            String nickname = SharedPreferenceUtils.getString("userName", "");
            if (getNameResultListener != null) {
                getNameResultListener.onSuccess(nickname);
            }
        } else {
            sLogger.d("Weibo get name fail for not auth or token expired");
            if (getNameResultListener != null) {
                getNameResultListener.onFail(-21009, -1, "");
            }
        }
    }

    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener getProfileResultListener) {

    }


    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return false;
    }

    /**
     * Starts a new upload task on each call and keeps only the latest one in the field, so
     * stopShare cancels just that task; the activity argument is not used.
     */
    @Override
    public void shareAsResources(Activity context, IThirdPlatformApi.ShareResourcesParams params, IThirdPlatformApi.IShareResultListener shareResultListener) {
        mWeiboShareResourceAsynTask = new WeiboShareResourceAsynTask(params, shareResultListener);
        mWeiboShareResourceAsynTask.execute();
    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams params, final IThirdPlatformApi.IShareResultListener shareResultListener) {
        // registerApp is called on the new handler before shareMessage below.
        mShareHandler = new WbShareHandler(activity);
        mShareHandler.registerApp();

        // Each outcome clears the handler and callback before calling the listener, so
        // handleIntent ignores intents until the next shareAsLink.
        mWbShareCallback = new WbShareCallback() {
            public void onWbShareSuccess() {
                sLogger.d("Weibo share link success");
                mShareHandler = null;
                mWbShareCallback = null;
                if (shareResultListener != null) {
                    shareResultListener.onSuccess();
                }
            }

            public void onWbShareCancel() {
                sLogger.d("Weibo share link cancel");
                mShareHandler = null;
                mWbShareCallback = null;
                if (shareResultListener != null) {
                    shareResultListener.onCancel();
                }
            }

            public void onWbShareFail() {
                sLogger.d("Weibo share link fail");
                mShareHandler = null;
                mWbShareCallback = null;
                if (shareResultListener != null) {
                    shareResultListener.onFail(-21008, -1, "");
                }
            }
        };

        // The title serves as the message text and as the webpage title and description. The
        // thumbnail path supplies both the image part and the webpage thumbnail, and the app icon
        // replaces it when it does not decode.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj(params.mTitle);
        weiboMessage.imageObject = getImageObj(params.mThumbnailPath);
        weiboMessage.mediaObject = getWebpageObj(params.mUrl, params.mTitle, params.mThumbnailPath);
        // The result comes back later as an intent that the host must pass to handleIntent.
        mShareHandler.shareMessage(weiboMessage, SHARE_ONLY_CLIENT);
    }

    /**
     * Affects only resource sharing; a pending link share keeps its handler and callback.
     */
    @Override
    public void stopShare() {
        if (mWeiboShareResourceAsynTask != null) {
            mWeiboShareResourceAsynTask.cancel(true);
            mWeiboShareResourceAsynTask = null;
        }
    }

    /**
     * Must be called from the host activity's onActivityResult for SSO sign-in to finish; it does
     * nothing when no authorization is pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mWbSsoHandler != null) {
            mWbSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Delivers a share result intent to the pending link share's handler and callback, and does
     * nothing when no link share is pending.
     */
    @Override
    public void handleIntent(Intent intent) {
        if (mShareHandler != null) {
            mShareHandler.doResultIntent(intent, mWbShareCallback);
        }
    }

    private TextObject getTextObj(String content) {
        TextObject textObject = new TextObject();
        textObject.text = content;
        return textObject;
    }

    /**
     * Decodes the whole file at full size, and when decoding returns null the bundled icon is used
     * instead.
     */
    private ImageObject getImageObj(String imagePath) {
        ImageObject imageObj = new ImageObject();
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
        }
        imageObj.setImageObject(bitmap);
        return imageObj;
    }

    private WebpageObject getWebpageObj(String url, String title, String thumbnailPath) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on each call identifies this webpage object.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = title;
        Bitmap thumbBmp = BitmapFactory.decodeFile(thumbnailPath);
        if (thumbBmp == null) {
            thumbBmp = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
        }
        Bitmap thumb = thumbBmp;
        // The decoded bitmap is recycled right after it is passed to saleImage with 150, so only
        // saleImage's returned bitmap is attached as the thumbnail.
        Bitmap saleImage = FileUtils.saleImage(150, thumb);
        thumb.recycle();
        mediaObject.setThumbImage(saleImage);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = "Webpage";
        return mediaObject;
    }

}
