package com.melsatra.insta360.community;

import android.content.Context;
import android.view.View;

import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

/**
 * Entry point that other modules use to reach the community features.
 */
public interface ICommunityApi extends IApi {

    /**
     * Selects which look SettingUserView is built with.
     */
    enum Theme {
        Go,
        OneX
    }

    /**
     * 社区首页
     */
    FrameworksFragment getCommunityFragment();

    /**
     * 社区首页滚动回到顶部并刷新
     */
    void communityFragmentScrollToTopAndRefresh();

    /**
     * 个人中心我的页面
     */
    View getSettingUserView(Context context, Theme theme);

    /**
     * 刷新个人中心我的页面的数据
     */
    void settingUserViewRefreshData();

    /**
     * 进入用户主页
     */
    void launchUserHomeActivity(Context context, int swid, String nickname, String avatar);

    /**
     * 进入单个帖子列表页
     *
     * @param focusToComment   是否需要定位到评论
     * @param analyticPageFrom 从哪个页面进入，用于埋点
     */
    void launchSinglePostListActivity(Context context, String postId, boolean shareAsk, boolean focusToComment, String analyticPageFrom);

    /**
     * @param tag   话题名
     * @param tagId tagId
     */
    void launchTagActivity(Context context, String tag, String tagId);

    /**
     * Initializes the community resources, e.g. CommunityDiskLruCache, CommunityController
     * and BackgroundTaskController.
     */
    void start();

    /**
     * 获取社区通知消息数
     */
    int getUnReadNotificationCount();

    /**
     * 添加用户的信息进数据库
     */
    void addUserInfoToDB(int swid, AccountInfo accountInfo);

    /**
     * 关注用户
     */
    void doFollow(int swid);

    /**
     * 显示举报对话框
     *
     * @param analyticPageFrom 在哪个页面举报，用于埋点
     */
    void showReportDialog(final Context context, final String type, final String target_id, final String analyticPageFrom);

    /**
     * The callback runs on the main thread whenever the unread count changes. Read the new value
     * with getUnReadNotificationCount.
     */
    void registerNotificationCountCallback(IOnNotificationCountCallback IOnNotificationCountCallback);

    void unRegisterNotificationCountCallback(IOnNotificationCountCallback IOnNotificationCountCallback);

    /**
     * 获取某个用户的 fb 主页地址
     */
    void getUserFbPage(int swid, IOnGetUserFbPageCallback IOnGetUserFbPageCallback);

    /**
     * 应用被双击返回退出时，保存社区的统计记录
     */
    @Deprecated
    void onAppKilledByDoublePressBack();

    interface IOnNotificationCountCallback {
        void onCountChanged();
    }

    /**
     * fbPage is null when the user lookup returned no user.
     */
    interface IOnGetUserFbPageCallback {
        void onComplete(String fbPage);
    }


    /**
     * Plain field holder for account data that the community module stores through
     * addUserInfoToDB.
     */
    class AccountInfo {
        public boolean is_official;
        public long create_time;
        public int gender;
        public String description;
        public int id;
        public String avatar;
        public String source;
        public String username;

        public String nickname;
        public String password_tag;
        public boolean followed;
        public String email;
        public int follow_state;
        public int follower;
        public int post;
        public int public_post;

        /**
         * Copies every field into a new ApiAccount. A field added to this class must also be
         * copied here, or it is dropped when the account is stored.
         */
        public ApiAccount getApiAccount() {
            ApiAccount apiAccount = new ApiAccount();
            apiAccount.is_official = is_official;
            apiAccount.create_time = create_time;
            apiAccount.gender = gender;
            apiAccount.nickname = nickname;
            apiAccount.description = description;
            apiAccount.id = id;
            apiAccount.avatar = avatar;
            apiAccount.source = source;
            apiAccount.username = username;
            apiAccount.password_tag = password_tag;
            apiAccount.followed = followed;
            apiAccount.email = email;
            apiAccount.follow_state = follow_state;
            apiAccount.follower = follower;
            apiAccount.post = post;
            apiAccount.public_post = public_post;
            return apiAccount;
        }
    }
}
