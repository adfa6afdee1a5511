/*
 * Connects the app to WeChat through the Tencent OpenSDK, using one shared IWXAPI registered with
 * the app id from the frameworks config. Account login is a round trip: authWithPermission sends a
 * SendAuth request and keeps the listener, the WeChat reply comes back through handleIntent, and
 * onAuthResult stores the code and state that getProfileInfo later hands to its async task. The
 * share methods build a WXMediaMessage with a thumbnail or image and pass it to sendReq. They
 * report success as soon as sendReq returns true, because share responses arriving in handleIntent
 * are ignored.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.ImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WechatManager implements IThirdPlatform, IThirdPlatformAccount, IThirdPlatformShare {

    private static Logger sLogger = Logger.getLogger(WechatManager.class);
    /**
     * Created lazily by getInstance and then reused by every caller, so the auth listener, code
     * and state below are shared across callers.
     */
    private static WechatManager sInstance;

    private IWXAPI mWxapi;
    /**
     * Set only for an Account auth request and read by onAuthResult; a second Account request
     * replaces the first listener.
     */
    private IThirdPlatformApi.IAuthResultListener mAuthResultListener;

    /**
     * mCode and mState stay null until an auth reply arrives with ERR_OK and the expected state;
     * getProfileInfo passes whatever they hold at the time it is called.
     */
    private String mCode;
    private String mState;

    /**
     * The last createWXAPI argument is false. The same app id is then registered, so every later
     * sendReq in this class goes out under that registration.
     */
    private WechatManager() {
        mWxapi = WXAPIFactory.createWXAPI(FrameworksApplication.getInstance(), FrameworksApplication.getInstance().getFrameworksConfig().getWechatAppId(), false);
        mWxapi.registerApp(FrameworksApplication.getInstance().getFrameworksConfig().getWechatAppId());
    }

    /**
     * The first call builds the instance, so FrameworksApplication and its config must already be
     * available at that point.
     */
    public static WechatManager getInstance() {
        if (sInstance == null) {
            sInstance = new WechatManager();
        }
        return sInstance;
    }

    /**
     * Lets the SDK parse an intent delivered back from WeChat. Only SendAuth.Resp is acted on;
     * requests are just logged and SendMessageToWX.Resp is dropped.
     */
    @Override
    public void handleIntent(Intent intent) {
        mWxapi.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                sLogger.e("onNewIntent onReq: ");
            }

            @Override
            public void onResp(BaseResp baseResp) {
                if (baseResp instanceof SendAuth.Resp) {
                    WechatManager.this.onAuthResult((SendAuth.Resp) baseResp);
                }
                if (baseResp instanceof SendMessageToWX.Resp) {
                }
            }
        });
    }

    /**
     * Only Account contacts WeChat, and its result arrives later through handleIntent. Live and
     * Share call onSuccess immediately without any WeChat round trip. An authType with no case
     * here gets no callback at all.
     */
    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType authType, IThirdPlatformApi.IAuthResultListener authResultListener) {
        sLogger.d("start auth");

        switch (authType) {
            case Account:
                mAuthResultListener = authResultListener;
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // This state string has to match the literal checked in onAuthResult, or a
                // successful reply is reported as a failure.
                req.state = "app_auth";
                mWxapi.sendReq(req);
                break;
            case Live:
            case Share:
                if (authResultListener != null) {
                    authResultListener.onSuccess();
                }
                break;
        }
    }

    /**
     * There are three outcomes. ERR_OK with state "app_auth" stores the code and calls onSuccess.
     * ERR_OK with any other state calls onFail with -21316. Any other errCode calls onFail with
     * -21300. In both failure cases the SDK errCode and errStr are passed along.
     */
    private void onAuthResult(SendAuth.Resp resp) {
        sLogger.d("on auth result");
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            sLogger.d("auth is successful");
            String state = resp.state;
            if (state.equals("app_auth")) {
                // The stored code is the only credential the profile task receives; it is
                // overwritten on each later successful auth.
                mCode = resp.code;
                mState = state;
                if (mAuthResultListener != null) {
                    mAuthResultListener.onSuccess();
                }
            } else {
                sLogger.e("auth fail for state not same");
                if (mAuthResultListener != null) {
                    mAuthResultListener.onFail(-21316, resp.errCode, resp.errStr);
                }
            }
        } else {
            sLogger.d("auth is failed");
            if (mAuthResultListener != null) {
                mAuthResultListener.onFail(-21300, resp.errCode, resp.errStr);
            }
        }
    }

    /**
     * Depends on an earlier successful Account auth having stored mState and mCode; before that,
     * both are null.
     */
    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener getProfileResultListener) {
        sLogger.d("get profile info");
        new WechatGetProfileInfoAsyncTask(mState, mCode, getProfileResultListener).execute();
    }

    /**
     * getName, updateToken and cancelAuth have empty bodies, so their listeners are never called.
     */
    @Override
    public void getName(IThirdPlatformAccount.IGetNameResultListener getNameResultListener) {

    }

    @Override
    public void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener updateTokenResultListener) {

    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener cancelAuthResultListener) {

    }

    /**
     * Returns false no matter what auth has taken place; hasPermission below does the same for
     * every authType.
     */
    @Override
    public boolean isAuth() {
        return false;
    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType authType) {
        return false;
    }

    /**
     * The file is decoded into a full bitmap first. A path that fails to decode reports
     * onFail(-21302, -1, "") without calling WeChat.
     */
    @Override
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams shareResourcesParams, IThirdPlatformApi.IShareResultListener shareResultListener) {
        Bitmap bm = BitmapFactory.decodeFile(shareResourcesParams.mFilePath);
        if (bm == null) {
            sLogger.e("share resources, but decode file failed");
            if (shareResultListener != null) {
                shareResultListener.onFail(-21302, -1, "");
            }
            return;
        }
        // Large images are shrunk by imageZoom before being wrapped, which keeps the encoded
        // payload near 400 KB.
        bm = imageZoom(bm);
        WXImageObject wxImageObject = new WXImageObject(bm);
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = wxImageObject;
        SendMessageToWX.Req msg = new SendMessageToWX.Req();
        msg.transaction = buildTransaction("img");
        msg.message = wxMediaMessage;
        // Image shares always target the Timeline scene, whatever the params say.
        msg.scene = SendMessageToWX.Req.WXSceneTimeline;
        boolean result = mWxapi.sendReq(msg);
        if (result) {
            if (shareResultListener != null) {
                shareResultListener.onSuccess();
            }
        } else {
            sLogger.e("share resources, but mWxapi.sendReq(req) failed");
            if (shareResultListener != null) {
                shareResultListener.onFail(-21302, -1, "");
            }
        }
    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return true;
    }

    /**
     * Builds a webpage message with title and description. For the thumbnail it tries the given
     * path and falls back to the app icon, then scales the result to a 100x100 square. thumbData
     * is left unset if scaling returns null.
     */
    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareLinkParams, IThirdPlatformApi.IShareResultListener shareResultListener) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareLinkParams.mUrl;

        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);
        wxMediaMessage.title = shareLinkParams.mTitle;//标题
        wxMediaMessage.description = shareLinkParams.mText;//描述

        Bitmap thumbBmp;
        String thumbnailPath = shareLinkParams.mThumbnailPath;
        Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
        if (bitmap != null) {
            thumbBmp = bitmap;
        } else {
            Resources res = FrameworksApplication.getInstance().getResources();
            thumbBmp = BitmapFactory.decodeResource(res, R.drawable.icon);
        }
        thumbBmp = ImageUtils.scaleSquareImage(100, 100, thumbBmp);

        if (thumbBmp != null) {
            wxMediaMessage.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = wxMediaMessage;
        // A mShareTo of 0 sends to a chat session and 1 sends to the Timeline. Any other value
        // leaves scene at the Req default.
        switch (shareLinkParams.mShareTo) {
            case 0:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 1:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            default:
                break;
        }
        boolean result = mWxapi.sendReq(req);
        sLogger.d("share link result: " + result);
        if (result) {
            if (shareResultListener != null) {
                shareResultListener.onSuccess();
            }
        } else {
            sLogger.e("share link, but mWxapi.sendReq(req) failed");
            if (shareResultListener != null) {
                shareResultListener.onFail(-21302, -1, "");
            }
        }
    }

    /**
     * The message text is built right away, but sending waits for Glide to download the thumbnail
     * URL to a file. Success or failure is therefore reported from a Glide callback after this
     * method has returned. Both paths send to a chat session only.
     */
    @Override
    public void shareMiniProgram(Activity activity, IThirdPlatformApi.ShareMiniProgramParams shareMiniProgramParams, IThirdPlatformApi.IShareResultListener shareResultListener) {
        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        // For example, an mPostId of 42 gives a page path ending in post_id=42 and a fallback URL
        // ending in /p/42.
        miniProgramObject.webpageUrl = "https://share.example/p/" + shareMiniProgramParams.mPostId; // 兼容低版本的网页链接
        miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgramObject.userName = "MINI_PROGRAM_ORIGINAL_ID";     // 小程序原始id
        miniProgramObject.path = "/pages/share/post/index?post_id=" + shareMiniProgramParams.mPostId;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        final WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
        msg.title = shareMiniProgramParams.mTitle;                    // 小程序消息title
        msg.description = shareMiniProgramParams.mDes;               // 小程序消息desc
        Glide.with(activity).downloadOnly().load(shareMiniProgramParams.mThumbnailUrl)
                .listener(new RequestListener<File>() {
                    // If the download fails, the app icon scaled to 100x100 is used instead, and
                    // the share is still attempted.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        Bitmap bmp = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
                        Bitmap thumbBmp = ImageUtils.scaleSquareImage(100, 100, bmp);
                        if (thumbBmp != null) {
                            msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);
                        }
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("miniProgram");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        boolean result = mWxapi.sendReq(req);
                        sLogger.d("share miniProgram result: " + result);
                        if (result) {
                            if (shareResultListener != null) {
                                shareResultListener.onSuccess();
                            }
                        } else {
                            sLogger.e("share miniProgram, but mWxapi.sendReq(req) failed");
                            if (shareResultListener != null) {
                                shareResultListener.onFail(-21302, -1, "");
                            }
                        }
                        // Returning false leaves the failure for Glide to handle in its usual way,
                        // so the target is still notified.
                        return false;
                    }

                    // The downloaded file is decoded, with the icon as fallback if decoding fails.
                    // It then goes through ImageUtils.compressImageSize with 128 rather than the
                    // 100x100 square scaling used on failure.
                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap bmp = BitmapFactory.decodeFile(resource.getPath());
                        if (bmp == null) {
                            Resources res = FrameworksApplication.getInstance().getResources();
                            bmp = BitmapFactory.decodeResource(res, R.drawable.icon);
                        }
                        ByteArrayOutputStream output = ImageUtils.compressImageSize(bmp,
                                128);
                        byte[] bytes = output.toByteArray();
                        msg.thumbData = bytes;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("miniProgram");
                        req.message = msg;
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        boolean result = mWxapi.sendReq(req);
                        sLogger.d("share miniProgram result: " + result);
                        if (result) {
                            if (shareResultListener != null) {
                                shareResultListener.onSuccess();
                            }
                        } else {
                            sLogger.e("share miniProgram, but mWxapi.sendReq(req) failed");
                            if (shareResultListener != null) {
                                shareResultListener.onFail(-21302, -1, "");
                            }
                        }
                        // As in onLoadFailed, false leaves Glide's normal delivery to the target
                        // unchanged.
                        return false;
                    }
                }).preload();

    }

    @Override
    public void stopShare() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Adds the current millisecond time to the type, so "img" at time 1234 gives "img1234", and a
     * null type gives just "1234". Two calls with the same type in the same millisecond return the
     * same value.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * 图片压缩
     *
     * @param bmp     原图bitmap
     */
    public static Bitmap imageZoom(Bitmap bmp) {
        // The size is measured by encoding as JPEG at quality 100 and converting to whole
        // kilobytes by integer division, so 400.9 KB counts as 400 and is not scaled.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] b = bos.toByteArray();
        long size = b.length / 1024;// 获取图片大小
        double maxSize = 400;
        // At exactly 400 KB or below, the same bitmap object is returned unchanged.
        if (size > maxSize) {
            // i is the factor by which the size is over the limit. Scaling each side by 1/sqrt(i)
            // cuts the pixel area by about i. For example, 1600 KB gives i = 4, so each side is
            // halved and 4000x3000 becomes 2000x1500.
            double i = size / maxSize;// 比例
            float w = bmp.getWidth();
            float h = bmp.getHeight();// 原尺寸
            Matrix matrix = new Matrix();
            // Each scale factor simplifies to 1/sqrt(i), because the bitmap dimension is divided
            // by the same w or h. The aspect ratio is kept, and filtering is on.
            matrix.postScale(
                    (float) (((float) bmp.getWidth()
                            / Math.sqrt(i)) / w),
                    (float) (((float) bmp.getHeight()
                            / Math.sqrt(i)) / h));
            // 缩放比例
            bmp = Bitmap.createBitmap(bmp, 0, 0, (int) w, (int) h, matrix,
                    true);
        }
        return bmp;
    }
}
