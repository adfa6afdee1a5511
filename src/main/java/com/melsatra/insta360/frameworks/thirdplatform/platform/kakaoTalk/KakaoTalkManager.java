/*
 * Supports one real operation, sharing a link to KakaoTalk through the Kakao link SDK. Auth and
 * cancelAuth report success at once, isAuth is true and hasPermission is false, while the
 * remaining operations do nothing. shareAsLink builds a feed template from the ShareLinkParams
 * URL, title and thumbnail, adding a social block and one button that opens the same URL. It sends
 * the template with KakaoLinkService, whose callback is mapped onto the share listener.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.kakaoTalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.AuthType;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.IAuthResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.ICancelAuthResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.IGetProfileResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.IShareResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.IUpdateTokenResultListener;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.ShareLinkParams;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.ShareResourcesParams;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.message.template.SocialObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

public class KakaoTalkManager implements IThirdPlatform, IThirdPlatformShare {

    private static Logger sLogger = Logger.getLogger(KakaoTalkManager.class);

    private static KakaoTalkManager sInstance = null;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static KakaoTalkManager getInstance() {
        if (sInstance == null) {
            sInstance = new KakaoTalkManager();
        }
        return sInstance;
    }

    @Override
    public void updateToken(Context context, IUpdateTokenResultListener listener) {
        // ignore
    }

    @Override
    public boolean isAuth() {
        // Reports signed in unconditionally; no login step exists in this class.
        return true;
    }

    @Override
    public void handleIntent(Intent intent) {
        // not support
    }

    @Override
    public void authWithPermission(Activity activity, AuthType authType, IAuthResultListener authResultListener) {
        // Succeeds at once, with no UI, for every AuthType.
        if (authResultListener != null) authResultListener.onSuccess();
    }

    @Override
    public void cancelAuth(ICancelAuthResultListener listener) {
        // Reports success at once; nothing is stored, so there is nothing to undo.
        if (listener != null) listener.onSuccess();
    }

    @Override
    public boolean hasPermission(AuthType authType) {
        // Returns false even though isAuth returns true.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // not support
    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return false;
    }

    @Override
    public void shareAsLink(Activity activity, ShareLinkParams linkParams, final IShareResultListener shareResultListener) {
        // The content link sets only the mobile-web URL. The button link below sets both web and
        // mobile-web to the same URL.
        LinkObject link = LinkObject.newBuilder()
                .setMobileWebUrl(linkParams.mUrl)
                .build();

        // ContentObject takes the title, the thumbnail image URL and the link, in that order;
        // linkParams must not be null, since its fields are read directly.
        FeedTemplate template = FeedTemplate
                .newBuilder(ContentObject.newBuilder(linkParams.mTitle,
                        linkParams.mThumbnailUrl,
                        link)
                        .build())
                .setSocial(SocialObject.newBuilder().build())
                .addButton(new ButtonObject(FrameworksStringUtils.getInstance().getString(R.string.third_platform_kakao_share_btn_title),
                        LinkObject.newBuilder().setWebUrl(linkParams.mUrl)
                                .setMobileWebUrl(linkParams.mUrl)
                                .build()))
                .build();

        // The application context is passed rather than the activity, and the result arrives
        // through the callback.
        KakaoLinkService.getInstance().sendDefault(activity.getApplication(), template, new ResponseCallback<KakaoLinkResponse>() {

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        sLogger.e("kakao onFailure" + errorResult.toString());
                        if (shareResultListener != null) {
                            // Failure maps to onFail(-21500, SDK error code, SDK message), and a
                            // null listener is skipped.
                            shareResultListener.onFail(-21500, errorResult.getErrorCode(), errorResult.getErrorMessage());
                        }
                    }

                    @Override
                    public void onSuccess(KakaoLinkResponse result) {
                        sLogger.d("kakao onFailure" + result.toString());
                        if (shareResultListener != null) {
                            // Success is reported once the SDK's send request succeeds.
                            shareResultListener.onSuccess();
                        }
                    }
                });
    }

    @Override
    public void shareAsResources(Activity activity, ShareResourcesParams resourcesParams, IShareResultListener listener) {
        // not support
    }

    @Override
    public void stopShare() {
        // not support
    }

    @Override
    public void getProfileInfo(IGetProfileResultListener listener) {
        // not support
    }
}
