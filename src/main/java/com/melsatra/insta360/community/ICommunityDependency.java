package com.melsatra.insta360.community;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

/**
 * Services the host app supplies to the community module. It is passed to Community.init when
 * DefaultCommunityApiImpl is constructed.
 */
public interface ICommunityDependency extends IDependency {

    /**
     * 是否是国内
     */
    boolean isMainLand();

    /**
     * 本地语言
     */
    String getAnalyticsLocal();

    /**
     * 获取图标资源id
     */
    int getPostShareCameraIconResId();

    /**
     * 是否需要拍摄入口
     */
    boolean needPostShareCaptureEntry();

    /**
     * 相机功能是否已经初始化完毕
     */
    boolean isCameraReady();

    /**
     * 注册相机状态变化监听
     */
    void registerCameraStatusChangeListener(ICameraStatusChangeListener listener);

    /**
     * 相机状态变化时通知
     */
    interface ICameraStatusChangeListener {
        /**
         * Called for each status change while registered. Unregister to stop the calls.
         */
        void onCameraStatusChange();
    }

    /**
     * 取消注册相机状态变化监听
     */
    void unregisterCameraStatusChangeListener(ICameraStatusChangeListener listener);

    /**
     * 是否处于强制 WiFi 模式
     */
    boolean isForceWiFiMode();

    /**
     * 是否已连接相机 AP
     */
    boolean isConnectCameraAp();

    boolean isShowPostShareFab();

    int getMessageCount();

    String getMessageCountBroadcastAction();

    /**
     * 获取欢迎页相机图标资源 id
     */
    int getWelcomeCameraIconResId();

    /**
     * 获取相机的 serial
     */
    String getCameraSerial();

    /**
     * 获取等待相机的资源 id
     */
    int getWaitingCameraResourceId();

    /**
     * 获取会话Fragment
     */
    Fragment getMessageFragment();

    /**
     * 全民分享时外部相册的入口信息
     */
    PostShareAlbumInfo[] getPostShareAlbumInfos(FrameworksActivity activity, String postId);

    /**
     * 获取用户ID
     */
    String getUID();

    /**
     * 获取登录用户的账号
     */
    String getLoginUserAccount();

    String getLoginUserAvatarUrl();

    /**
     * 设置头像url
     */
    void setLoginUserAvatarUrl(String url);

    int getLoginUserId();

    /**
     * 会话登陆
     */
    void messageLogin();

    /**
     * 退出会话登陆
     */
    void messageLogout();

    /**
     * 获取会话用户信息
     */
    void getIMUserInfo(int type, IGetIMUserInfoCallBack callBack);

    void launchCapture(Context context);

    boolean isLoginUserNull();

    void startUserLogin(FrameworksActivity activity);

    /**
     * 注册账户
     */
    void startUserRegister(FrameworksActivity activity);

    void registerLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener);

    void unregisterLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener);

    void logoutLoginUser();

    void performToChat(Context context, String user_id, String nickname);

    /**
     * 分享链接
     */
    void shareLink(FrameworksActivity activity, String url);

    /**
     * 打开 web 页面
     *
     * @param activity      打开链接的 activity
     * @param url           要打开的链接
     * @param activityTitle 页面标题
     */
    void openWebLink(final FrameworksActivity activity, final String url, final String activityTitle);

    /**
     * 小程序分享接口
     */
    void shareMiniProgram(final FrameworksActivity activity, final ShareParamsMiniProgram shareParamsMiniProgram, final IOnShareListener onShareListener);

    /**
     * 分享功能的监听接口
     */
    interface IOnShareListener {
        /**
         * Results arrive in three stages: support check, login, then the share itself. Each one
         * carries the api and platform it concerns.
         */
        void onCheckSupportShareResult(int checkResult, String api, String platform);

        void onLoginResult(int loginResult, String api, String platform);

        void onShareResult(int shareResult, String api, String platform, String errorMsg);
    }

    /**
     * onShareLaunchCallback is notified once the share flow has been launched.
     */
    void shareToCommunity(final boolean showAddTagButton, final FrameworksActivity activity, final IWork work, final String entry, final onShareLaunchCallback onShareLaunchCallback);

    /**
     * 分享启动回调
     */
    interface onShareLaunchCallback {
        void onShareLaunchCallback();
    }

    /**
     * Notified when the logged-in user changes. Pair each register call with an unregister call.
     */
    interface ILoginUserStatusChangeListener {
        void onLoginUserStatusChange();
    }

    /**
     * One external album entry shown when sharing a post: label text, icon resource id, and the
     * callback that supplies the chosen work.
     */
    class PostShareAlbumInfo {
        public String mText;
        public int mResourceId;
        public IGetPostShareWorkCallback mGetPostShareWorkCallback;

        public PostShareAlbumInfo(String text, int resourceId, IGetPostShareWorkCallback getPostShareWorkCallback) {
            mText = text;
            mResourceId = resourceId;
            mGetPostShareWorkCallback = getPostShareWorkCallback;
        }

        public interface IGetPostShareWorkCallback {

            /**
             * Result code compared against the result passed to onGetPostShareWorkResult to detect
             * a cancelled pick.
             */
            int COMMUNITY_GET_ALBUM_SHARE_WORK_CANCEL = -16031;

            /**
             * 获取要分享的作品，结果通过 IGetPostShareWorkResultCallback 回调
             */
            void getPostShareWork(IGetPostShareWorkResultCallback getPostShareWorkResultCallback);

            interface IGetPostShareWorkResultCallback {
                /**
                 * 回调获取作品的结果
                 *
                 * @param result    结果
                 * @param frameWork 作品
                 */
                void onGetPostShareWorkResult(int result, IWork frameWork);
            }

        }
    }

    /**
     * Link share parameters, with separate Chinese and English titles. The thumbnail can be given
     * as a local path or a URL.
     */
    class ShareParamsLink {
        public String mTitle_cn;
        public String mTitle_en;
        public String mUrl;
        public String mThumbnailPath;
        public String mThumbnailUrl;

        /**
         * Lists every field, for logging.
         */
        @Override
        public String toString() {
            return "ShareParamsLink{" +
                    "mTitle_cn='" + mTitle_cn + '\'' +
                    ", mTitle_en='" + mTitle_en + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", mThumbnailPath='" + mThumbnailPath + '\'' +
                    ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                    '}';
        }
    }

    enum ShareLinkIcon {
        Planar2dThumb,
        PanoCircleThumb,
        PanoSquareThumb
    }

    /**
     * Mini program share parameters. mPostId names the post being shared.
     */
    class ShareParamsMiniProgram {
        public String mTitle;
        public String mDes;
        public String mThumbnailPath;
        public String mThumbnailUrl;
        public String mPostId;
    }

    /**
     * Success delivers the IM token. Failure delivers a message instead.
     */
    interface IGetIMUserInfoCallBack {
        void getIMUserSuccess(String token);

        void getIMUserFailed(String msg);
    }

}
