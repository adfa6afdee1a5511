/*
 * Contract for third-party platform features: sharing content as a link, a mini program or media
 * resources; account authorization and token refresh; profile lookup; and choosing per-platform
 * parameters. Callers pick a Platform and, for authorization, an AuthType group. Results come back
 * through the listener interfaces declared at the end, which report failure as an error code, a
 * sub-code and a message, and most of which also have success and cancel callbacks. The nested
 * parameter classes are plain public field holders that the caller fills before a share call.
 */
package com.melsatra.insta360.frameworks.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.model.ThirdPlatformAuthProfile;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

import java.util.List;

public interface IThirdPlatformApi extends IApi {

    enum Platform {
        FACEBOOK, WECHAT, WEIBO, GOOGLE_STREET_VIEW, QZONE, YOUTUBE, KAKAOTALK, TWITTER, QQ, VEER, DEFAULT
    }

    /**
     * Selects which parameter set applies; passed to launchParamsSelectActivityForResult and
     * getSelectParamsItemCache.
     */
    enum Type {
        Share, PanoLive, NormalLive
    }

    /**
     * Permission groups requested through authWithPermission and checked through hasPermissions.
     */
    enum AuthType {
        Share, Account, Live, ParamsSelectGroup, ParamsSelectPage
    }

    /**
     * Fields for sharing as a mini program; it carries both a local thumbnail path and a thumbnail
     * URL field.
     */
    class ShareMiniProgramParams {
        public String mTitle;
        public String mDes;
        public String mThumbnailPath;
        public String mThumbnailUrl;
        public String mPostId;
        public int mShareTo;
    }

    class ShareLinkParams {

        /**
         * The two values mShareTo is compared against in link sharing: 1 for moments, 0 for a
         * chat.
         */
        public static final int SHARE_TO_MOMENTS = 1;
        public static final int SHARE_TO_WECHAT = 0;

        public String mUrl;
        public String mTitle;
        public String mText;
        public String mThumbnailPath;
        public String mThumbnailUrl;
        public String mPostId;
        public int mShareTo;
    }

    /**
     * Describes one photo or video to share; the file can be given both as an absolute path and as
     * a Uri.
     */
    class ShareResourcesParams {
        /**
         * 待分享资源的标题
         */
        public String mTitle;
        /**
         * 待分享文件的绝对路径
         */
        public String mFilePath;
        /**
         * 待分享文件的uri
         */
        public Uri mFileUri;
        /**
         * 待分享的图片和视频拍摄时间
         */
        public long mCaptureTime;
        /**
         * 待分享文件的宽
         */
        public int mWidth;
        /**
         * 待分享文件的高
         */
        public int mHeight;
        /**
         * 待分享文件的经度
         */
        public double mLongitude;
        /**
         * 待分享文件的纬度
         */
        public double mLatitude;
        /**
         * 表示待分享资源是否为照片，true表示待分享资源为照片，false表示待分享资源为视频
         */
        public boolean mIsPhoto;
        /**
         * 表示待分享资源是否允许被用作推荐
         */
        public boolean mAllowUseAsRecommended;
        /**
         * 表示待分享的资源是否为全景模式下产生的照片或者视频
         */
        public boolean mIsPanorama;
        /**
         * 待分享的路线列表
         */
        public List<GPSData> mGpsList;
        /**
         * Holds parameters of the same type that getSelectParamsItemCache returns.
         */
        public ISelectParamsItem mBaseSelectParamsItem;
    }

    /**
     * One point of a recorded route, as listed in ShareResourcesParams.mGpsList; the time is a UTC
     * value stored as a long.
     */
    class GPSData {
        /**
         * 地面速度
         */
        public double mGroundSpeed;
        /**
         * 经度
         */
        public double mLongitude;
        /**
         * 地面航向
         */
        public double mGroundCrouse;
        /**
         * UTC时间
         */
        public long mUTCTime;
        /**
         * 纬度
         */
        public double mLatitude;
        /**
         * 大地起伏
         */
        public double mGeoidUndulation;
    }

    void wechatHandleIntent(Intent intent);

    /**
     * Each share method takes the Activity to start from, the target platform, a filled parameter
     * object and a listener that also receives progress.
     */
    void shareAsLink(Activity activity, Platform platform, ShareLinkParams linkParams, IShareResultListener listener);

    void shareAsMiniProgram(Activity activity, Platform platform, ShareMiniProgramParams miniProgramParams,
                            IShareResultListener listener);

    void shareAsResources(Activity activity, Platform platform, ShareResourcesParams resourcesParams,
                          IShareResultListener listener);

    void stopShare(Platform platform);

    /**
     * 检查是否已经取得过账号授权
     *
     * @param platform 平台
     * @return 是否已经取得授权
     */
    boolean isAuth(Platform platform);

    void updateToken(Context context, Platform platform, IUpdateTokenResultListener listener);

    /**
     * 发起第三方平台的授权流程
     *
     * @param activity 用户权限界面显示的activity
     * @param platform 目标的第三方平台
     * @param authType 授权的分组
     * @param listener 授权状态回调
     */
    void authWithPermission(Activity activity, Platform platform, AuthType authType, IAuthResultListener listener);

    /**
     * 取消用户的授权
     *
     * @param platform 平台
     */
    void cancelAuth(Activity activity, Platform platform, ICancelAuthResultListener listener);

    /**
     * 获取第三方平台的用户信息
     *
     * @param platform 平台
     * @param listener 获取用户信息的回调
     */
    void getProfileInfo(Platform platform, IGetProfileResultListener listener);

    /**
     * Checks one AuthType group of permissions, while isAuth checks only whether the account was
     * authorized at all.
     */
    boolean hasPermissions(Platform platform, AuthType authType);

    /**
     * The parameter is named veer but accepts any Platform value.
     */
    void getName(Platform veer, IThirdPlatformAccount.IGetNameResultListener getNameResultListener);

    /**
     * requestCode identifies the result when it returns to the given activity.
     */
    void launchParamsSelectActivityForResult(FrameworksActivity activity, Platform platform, Type type, int requestCode);

    ISelectParamsItem getSelectParamsItemCache(Platform platform, IThirdPlatformApi.Type type);

    interface IGetProfileResultListener {
        void onSuccess(ThirdPlatformAuthProfile thirdPlatformAuthProfile);

        /**
         * This listener has no cancel callback, unlike the other result listeners.
         */
        void onFail(int errCode, int errSubCode, String errMsg);
    }


    interface IGetPermissionsResultListener {
        void onSuccess();

        void onCancel();

        void onFail(int errCode, int errSubCode, String errMsg);
    }

    interface IAuthResultListener {
        void onSuccess();

        void onCancel();

        void onFail(int errCode, int errSubCode, String errMsg);
    }


    interface ICancelAuthResultListener {
        void onSuccess();

        void onCancel();

        void onFail(int errCode, int errSubCode, String errMsg);
    }

    interface IUpdateTokenResultListener {
        void onSuccess();

        void onCancel();

        void onFail(int errCode, int errSubCode, String errMsg);
    }

    interface IShareResultListener {
        /**
         * Adds progress reporting, as a float, to the success, cancel and fail callbacks.
         */
        void onProgress(float progress);

        void onSuccess();

        void onCancel();

        void onFail(int errCode, int errSubCode, String errMsg);
    }

}
