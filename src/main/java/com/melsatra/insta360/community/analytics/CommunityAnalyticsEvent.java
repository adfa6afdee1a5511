/*
 * Defines the fixed set of analytics events for the community feed, upload, search, comments,
 * follows, the play page, messages, login, notifications and unlisting. Each enum constant is
 * paired with the string id that it reports through the IAnalyticsEvent interface. Analytics code
 * that receives a constant only needs getEventId, so the recorded value is that id string rather
 * than the constant's name. The prefix of each id groups the events: Community_ for feed and
 * search actions, CommunityPlay_ for the play page, then Message_, User_, Notification_, and the
 * two unlist events. Most ids repeat their constant's name. The photo, video and play-page
 * view-mode constants are the exception: their ids end in Constraint instead of ViewMode, so
 * searching recorded data by constant name will miss them.
 */
package com.melsatra.insta360.community.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

/**
 * Each constant carries its id as an explicit string instead of relying on name(). This lets a
 * constant be renamed in code while its recorded id stays the same, as the three view-mode
 * constants already show. Editing a string here changes the id that reaches analytics, and that
 * event's new data then no longer lines up with reports made under the old id. This includes
 * spellings such as Submmit and Commet. A new event needs only a new constant with its id string
 * added to the list. Java requires the last entry to end with a semicolon and every other entry
 * with a comma.
 */
public enum CommunityAnalyticsEvent implements IAnalyticsEvent {

    /**
     * 点击发布按钮
     */
    Community_ClickUploadFAB("Community_ClickUploadFAB"),

    /**
     * 上传/探讨提交
     */
    Community_ExploreSubmmit("Community_ExploreSubmmit"),

    /**
     * 从360相册上传
     */
    Community_Click360Album("Community_Click360Album"),

    /**
     * 从动图相册上传
     */
    Community_ClickAnimationAlbum("Community_ClickAnimationAlbum"),

    /**
     * 从iphone相册上传
     */
    Community_ClickiPhoneAlbum("Community_ClickiPhoneAlbum"),

    /**
     * 从相机上传
     */
    Community_ClickCapture("Community_ClickCapture"),

    /**
     * 点击取消上传
     */
    Community_ClickQuitUpload("Community_ClickQuitUpload"),

    /**
     * 点击热门tab
     */
    Community_ClickHotTab("Community_ClickHotTab"),

    /**
     * 点击最新tab
     */
    Community_ClickNewTab("Community_ClickNewTab"),

    /**
     * 点击关注tab
     */
    Community_ClickFollowTab("Community_ClickFollowTab"),

    /**
     * 社区点击视频封面
     */
    Community_ClickCover("Community_ClickCover"),

    /**
     * 社区滑动查看视频封面
     */
    Community_ViewCover("Community_ViewCover"),

    /**
     * 播放非360视频
     */
    Community_PlayNon360video("Community_PlayNon360video"),

    /**
     * 播放普通视频
     */
    Community_ClickNormalVideoPlay("Community_ClickNormalVideoPlay"),

    /**
     * 暂停普通视频
     */
    Community_ClickNormalVideoPause("Community_ClickNormalVideoPause"),

    /**
     * 点击视频封面上的播放按钮
     */
    Community_ClickPlayNormalVideo("Community_ClickPlayNormalVideo"),

    /**
     * 非360视频静音切换开关
     */
    Community_ClickNormalSound("Community_ClickNormalSound"),

    /**
     * 360视频静音切换开关
     */
    Community_Click360Sound("Community_Click360Sound"),

    /**
     * 观看图片切换模式
     */
    Community_ClickPhotoViewMode("Community_ClickPhotoConstraint"),

    /**
     * 观看视频切换模式
     */
    Community_ClickVideoViewMode("Community_ClickVideoConstraint"),

    /**
     * 点赞
     */
    Community_ClickLike("Community_ClickLike"),

    /**
     * 取消点赞
     */
    Community_CancelLike("Community_CancelLike"),

    /**
     * 点击评论按钮
     */
    Community_ClickCommentButton("Community_ClickCommentButton"),

    /**
     * 评论成功
     */
    Community_CommentSuccess("Community_CommentSuccess"),

    /**
     * 删除评论
     */
    Community_ClickDeleteComment("Community_ClickDeleteComment"),

    /**
     * 点击评论文本
     */
    Community_ClickCommetText("Community_ClickCommetText"),

    /**
     * 点击更多评论按钮
     */
    Community_ClickViewMoreCommentButton("Community_ClickViewMoreCommentButton"),

    /**
     * 点击关注按钮
     */
    Community_ClickFollowButton("Community_ClickFollowButton"),

    /**
     * 点击取消关注按钮
     */
    Community_ClickCancelFollowButton("Community_ClickCancelFollowButton"),

    /**
     * 点击举报
     */
    Community_ClickReport("Community_ClickReport"),

    /**
     * 点击分享
     */
    Community_ClickShare("Community_ClickShare"),

    /**
     * 点击进入他人/自己的个人页
     */
    Community_ClickEntryProfilePage("Community_ClickEntryProfilePage"),

    /**
     * 拍照广告点击
     */
    Community_ClickBanner("Community_ClickBanner"),

    /**
     * 点击教程
     */
    Community_ClickHowtomake("Community_ClickHowtomake"),

    /**
     * 停留在我的关注tab页面
     */
    Community_StayFollow("Community_StayFollow"),

    /**
     * 停留在热门tab页面
     */
    Community_StayFeatured("Community_StayFeatured"),

    /**
     * 停留在最新tab页面
     */
    Community_StayNew("Community_StayNew"),

    /**
     * 探讨加载 New
     * parameter: Tab type
     */
    Community_ExploreLoadNew("Community_ExploreLoadNew"),

    /**
     * 探讨加载
     * parameter: Tab type
     */
    Community_ExploreLoad("Community_ExploreLoad"),

    /**
     * 搜索tab点击
     */
    Community_Search("Community_Search"),

    /**
     * 进入搜索界面
     */
    Community_EnterSearch("Community_EnterSearch"),

    /**
     * 点击搜索历史
     */
    Community_ClickHistory("Community_ClickHistory"),

    /**
     * 删除搜索历史
     */
    Community_DeleteHistory("Community_DeleteHistory"),

    /**
     * 查看更多搜索历史
     */
    Community_MoreHistory("Community_MoreHistory"),

    /**
     * 删除全部搜索历史
     */
    Community_DeleteAllHistory("Community_DeleteAllHistory"),

    /**
     * 点击热门搜索建议
     */
    Community_ClickPopularTag("Community_ClickPopularTag"),

    /**
     * 退出搜索界面
     */
    Community_QuitSearch("Community_QuitSearch"),

    /**
     * 进入搜索结果界面
     */
    Community_EnterSearchResult("Community_EnterSearchResult"),

    /**
     * 搜索页接收banner
     */
    Community_SearchPageBanner("Community_SearchPageBanner"),

    /**
     * 搜索页点击banner
     */
    Community_SearchPageClickBanner("Community_SearchPageClickBanner"),

    /**
     * 搜索页点击热门搜索建议
     */
    Community_SearchPageClickHot("Community_SearchPageClickHot"),

    /**
     * 搜索页点击最近搜索
     */
    Community_SearchPageClickRecent("Community_SearchPageClickRecent"),

    /**
     * 搜索页更多hottag
     */
    Community_SearchPageMore("Community_SearchPageMore"),

    /**
     * 搜索页点击更多热门tag
     */
    Community_SearchPageClickMore("Community_SearchPageClickMore"),

    /**
     * 搜索页推荐逻辑说明
     */
    Community_SearchPageDescription("Community_SearchPageDescription"),

    /**
     * webview提交
     */
    Community_WebviewSubmmit("Community_WebviewSubmmit"),

    /**
     * 搜索结果页提交
     */
    Community_SearchResultPageSubmmit("Community_SearchResultPageSubmmit"),

    /**
     * 搜索结果列表页提交
     */
    Community_SearchResultListPageSubmmit("Community_SearchResultListPageSubmmit"),

    /**
     * 双击点赞
     */
    Community_DoubleClickLike("Community_DoubleClickLike"),

    /**
     * 进入探讨单帖页面
     */
    Community_EnterOnePost("Community_EnterOnePost"),

    /**
     * 点击空白列表页关闭请求
     */
    CommunityPlay_ClickBlankClose("CommunityPlay_ClickBlankClose"),

    /**
     * 切换上一个视频
     */
    CommunityPlay_ClickSlideLast("CommunityPlay_ClickSlideLast"),

    /**
     * 切换下一个视频
     */
    CommunityPlay_ClickSlideNext("CommunityPlay_ClickSlideNext"),

    /**
     * 播放页切换沉浸式窗口和非沉浸式窗口
     */
    CommunityPlay_ClickViewMode("CommunityPlay_ClickConstraint"),

    /**
     * 出现猜你喜欢
     */
    Community_Follow_ShowYouMightLike("Community_Follow_ShowYouMightLike"),

    /**
     * 猜你喜欢关注
     */
    Community_Follow_FollowYouMightLike("Community_Follow_FollowYouMightLike"),

    /**
     * 不关注并显示猜你喜欢
     */
    Community_Follow_NotFollowShowYouMightLike("Community_Follow_NotFollowShowYouMightLike"),

    /**
     * 播放页点赞
     */
    CommunityPlay_Like("CommunityPlay_Like"),

    /**
     * 进入私信页面
     */
    Message_Enter("Message_Enter"),

    /**
     * 点击进入消息
     */
    Message_ClickMessage("Message_ClickMessage"),

    /**
     * 进入消息界面通知页面
     */
    Message_EnterNotificationTab("Message_EnterNotificationTab"),

    /**
     * 点击消息界面通知页面
     */
    Message_ClickNotificationTab("Message_ClickNotificationTab"),

    /**
     * 进入消息界面私信列表页面
     */
    Message_EnterPrivateMessageListTab("Message_EnterPrivateMessageListTab"),

    /**
     * 点击私信列表中的项目
     */
    Message_ClickPrivateMessageListTab("Message_ClickPrivateMessageListTab"),

    /**
     * 举报私信
     */
    Message_PrivateMessageReport("Message_PrivateMessageReport"),

    /**
     * 点击登录进入登录界面
     */
    User_EnterLoginPageByClickLogin("User_EnterLoginPageByClickLogin"),

    /**
     * 通知点击
     */
    Notification_Click("Notification_Click"),

    /**
     * 通知关注
     */
    Notification_Follow("Notification_Follow"),

    /**
     * 通知取消关注
     */
    Notification_Unfollow("Notification_Unfollow"),

    /**
     * 点击Unlist
     */
    Click_Unlist("Click_Unlist"),

    /**
     * 提交Unlist
     */
    Unlist_Submit("Unlist_Submit");

    /**
     * Holds the id supplied at construction. Only the constructor assigns it, and nothing else in
     * this enum writes to it, so a constant reports the same id for the life of the process.
     */
    private String mEventId;

    /**
     * Java runs an enum constructor once per constant, when the enum class is first initialised.
     * The argument is stored without any check, so whatever literal a constant passes is exactly
     * what getEventId later returns.
     */
    CommunityAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    /**
     * Fulfils the IAnalyticsEvent contract by returning the stored string. For example,
     * Community_ClickVideoViewMode yields Community_ClickVideoConstraint here, not its own
     * constant name.
     */
    @Override
    public String getEventId() {
        return mEventId;
    }
}
