/*
 * Counts community analytics events by passing UmengAnalytics a string map under an event id given
 * as a string. The private count always starts the map with the login and "local" entries from
 * CommunityUmengUtils. It then adds the caller's values, read as key, value pairs. The helpers
 * post and user build the pair lists shared by post events and user events. The id passed to count
 * is not always the method's name: for example, CommunityPlay_ClickConstraint counts
 * CommunityPlay_ClickViewMode. A maintainer must read the string, not the method name, to know
 * what is reported.
 */
package com.melsatra.insta360.community.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics of the community screens. Each call counts one event named like the method, with the
 * login state, the area and the given values as parameters.
 */
public class CommunityUmengAnalytics {

    /** Whether a post's media was loaded when its cover was clicked. */
    public enum PostLoadState {
        /**
         * String.valueOf reports a constant by its name, for example LOADING as "LOADING".
         */
        NO_NEED_TO_LOAD,
        LOADING,
        LOADED,
    }

    private static void count(final String eventName, Object... keyValues) {
        // A fresh map per call, so no parameters leak from one event to the next.
        Map<String, String> params = new HashMap<>();
        // Login and local go in first, so a caller pair with the same key would replace them
        // through HashMap.put.
        Map.Entry<String, String> login = CommunityUmengUtils.getIsLogin();
        params.put(login.getKey(), login.getValue());
        Map.Entry<String, String> local = CommunityUmengUtils.getLocal();
        params.put(local.getKey(), local.getValue());
        // Takes pairs while two values remain; an odd trailing value is dropped. For example, five
        // values give pairs (0,1) and (2,3), and index 4 is skipped because 4 + 1 < 5 is false.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // String.valueOf turns numbers and booleans into text and null into "null". For
            // example, userId 42 becomes "42".
            params.put(String.valueOf(keyValues[i]), String.valueOf(keyValues[i + 1]));
        }
        // An anonymous IAnalyticsEvent carries the name, because these ids are plain strings
        // rather than enum constants.
        UmengAnalytics.count(new IAnalyticsEvent() {
            @Override
            public String getEventId() {
                return eventName;
            }
        }, params);
    }

    /**
     * Returns six values, ready to pass as count's varargs: "entry", entry, then the key and value
     * of the user mode and of the post type.
     */
    private static Object[] post(String entry, int userId, int postType) {
        Map.Entry<String, String> mode = CommunityUmengUtils.getUserMode(userId);
        Map.Entry<String, String> type = CommunityUmengUtils.getPostType(postType);
        return new Object[]{"entry", entry, mode.getKey(), mode.getValue(), type.getKey(), type.getValue()};
    }

    /**
     * Like post, but only four values: entry and user mode, without a post type.
     */
    private static Object[] user(String entry, int userId) {
        Map.Entry<String, String> mode = CommunityUmengUtils.getUserMode(userId);
        return new Object[]{"entry", entry, mode.getKey(), mode.getValue()};
    }

    public static void CommunityPlay_ClickBlankClose(String entry) {
        count("CommunityPlay_ClickBlankClose", "entry", entry);
    }

    public static void CommunityPlay_ClickConstraint(String constraint) {
        // Counted as CommunityPlay_ClickViewMode, with the value under "mode".
        count("CommunityPlay_ClickViewMode", "mode", constraint);
    }

    public static void CommunityPlay_SettingLogin() {
        // Counted as User_EnterLoginPageByClickLogin, with entry fixed to "Setting".
        count("User_EnterLoginPageByClickLogin", "entry", "Setting");
    }

    public static void Community_CancelLike(String entry, int userId, int postType) {
        // Passing the array as count's varargs argument spreads it into its three pairs.
        count("Community_CancelLike", post(entry, userId, postType));
    }

    public static void Community_ClickLike(String entry, int userId, int postType) {
        count("Community_ClickLike", post(entry, userId, postType));
    }

    public static void Community_Click360Album(String entry) {
        count("Community_Click360Album", "entry", entry);
    }

    public static void Community_ClickAnimationAlbum(String entry) {
        count("Community_ClickAnimationAlbum", "entry", entry);
    }

    public static void Community_ClickiPhoneAlbum(String entry) {
        count("Community_ClickiPhoneAlbum", "entry", entry);
    }

    public static void Community_ClickCapture(String entry) {
        count("Community_ClickCapture", "entry", entry);
    }

    public static void Community_ClickQuitUpload(String entry) {
        count("Community_ClickQuitUpload", "entry", entry);
    }

    public static void Community_ClickUploadFAB(String entry) {
        count("Community_ClickUploadFAB", "entry", entry);
    }

    public static void Community_ExploreSubmmit() {
        // No pairs: the event carries only the login and local entries.
        count("Community_ExploreSubmmit");
    }

    public static void Community_Click360Sound(String entry, int userId, boolean on) {
        // Sends the raw userId instead of the user mode that user() would add; sound is sent as
        // "true" or "false".
        count("Community_Click360Sound", "entry", entry, "userId", userId, "sound", on);
    }

    public static void Community_ClickBanner(int position, int bannerId) {
        count("Community_ClickBanner", "position", position, "bannerId", bannerId);
    }

    public static void Community_ClickFollowButton(String entry, int userId) {
        // User events carry entry and user mode but no post type.
        count("Community_ClickFollowButton", user(entry, userId));
    }

    public static void Community_ClickCancelFollowButton(String entry, int userId) {
        count("Community_ClickCancelFollowButton", user(entry, userId));
    }

    public static void Community_ClickCommentButton(String entry, int userId) {
        count("Community_ClickCommentButton", user(entry, userId));
    }

    public static void Community_ClickCommetText(String entry, int userId) {
        count("Community_ClickCommetText", user(entry, userId));
    }

    public static void Community_ClickViewMoreCommentButton(String entry, int userId) {
        count("Community_ClickViewMoreCommentButton", user(entry, userId));
    }

    public static void Community_ClickNormalVideoPlay(String entry, int userId) {
        count("Community_ClickNormalVideoPlay", user(entry, userId));
    }

    public static void Community_ClickNormalVideoPause(String entry, int userId) {
        count("Community_ClickNormalVideoPause", user(entry, userId));
    }

    public static void Community_ClickPlayNormalVideo(String entry, int userId) {
        count("Community_ClickPlayNormalVideo", user(entry, userId));
    }

    public static void Community_PlayNon360video(String entry, int userId) {
        // Counts the same id as Community_ClickPlayNormalVideo, so the reports can't tell the two
        // calls apart.
        count("Community_ClickPlayNormalVideo", user(entry, userId));
    }

    public static void Community_ClickNormalSound(String entry, int userId, boolean on) {
        count("Community_ClickNormalSound", "entry", entry, "userId", userId, "sound", on);
    }

    public static void Community_ClickPhotoConstraint(String entry, int userId) {
        // Reported as Community_ClickPhotoViewMode, not under the method's name.
        count("Community_ClickPhotoViewMode", user(entry, userId));
    }

    public static void Community_ClickVideoConstraint(String entry, int userId) {
        // Reported as Community_ClickVideoViewMode.
        count("Community_ClickVideoViewMode", user(entry, userId));
    }

    public static void Community_ClickCover(String entry, int userId, int postType, PostLoadState postLoadState) {
        Object[] p = post(entry, userId, postType);
        // Spreads post's six values by hand, because one varargs call can't take an array plus
        // extra values. For example, LOADED adds loadState "LOADED", and a null state adds "null".
        count("Community_ClickCover", p[0], p[1], p[2], p[3], p[4], p[5], "loadState", postLoadState);
    }

    public static void Community_ClickEntryProfilePage(int userId, String referRoute) {
        // A null referRoute is sent as "null".
        count("Community_ClickEntryProfilePage", "userId", userId, "route", referRoute);
    }

    public static void Community_ClickHowtomake(String title, String tag) {
        count("Community_ClickHowtomake", "title", title, "tag", tag);
    }

    public static void Community_ClickReport(String entry, String reason) {
        count("Community_ClickReport", "entry", entry, "reason", reason);
    }

    public static void Message_PrivateMessageReport(String reason) {
        count("Message_PrivateMessageReport", "reason", reason);
    }

    public static void Message_ClickMessage(int count) {
        // The int parameter shares the method's name. Java still resolves count(...) as a method
        // call, and the value is sent as text, for example "3".
        count("Message_ClickMessage", "count", count);
    }

    public static void Community_ClickFollowTab(boolean reselect) {
        // reselect goes in as "true" or "false". The same holds for the hot and new tabs.
        count("Community_ClickFollowTab", "reselect", reselect);
    }

    public static void Community_ClickHotTab(boolean reselect) {
        count("Community_ClickHotTab", "reselect", reselect);
    }

    public static void Community_ClickNewTab(boolean reselect) {
        count("Community_ClickNewTab", "reselect", reselect);
    }

    public static void Community_StayFeatured() {
        // No extra pairs beyond login and local; the same holds for the other Stay events.
        count("Community_StayFeatured");
    }

    public static void Community_StayNew() {
        count("Community_StayNew");
    }

    public static void Community_StayFollow() {
        count("Community_StayFollow");
    }

    public static void Community_ExploreLoad(String entry) {
        count("Community_ExploreLoad", "entry", entry);
    }

    public static void Community_ExploreLoadNew(String entry) {
        count("Community_ExploreLoadNew", "entry", entry);
    }

    public static void Community_EnterSearch() {
        count("Community_EnterSearch");
    }

    public static void Community_QuitSearch(String text) {
        // The search text is sent as typed; null becomes "null".
        count("Community_QuitSearch", "text", text);
    }

    public static void Community_ClickHistory() {
        count("Community_ClickHistory");
    }

    public static void Community_DeleteHistory() {
        count("Community_DeleteHistory");
    }

    public static void Community_DeleteAllHistory() {
        count("Community_DeleteAllHistory");
    }

    public static void Community_MoreHistory() {
        count("Community_MoreHistory");
    }

    public static void Community_ClickPopularTag(String tag) {
        count("Community_ClickPopularTag", "tag", tag);
    }

    public static void Community_SearchPageClickMore() {
        count("Community_SearchPageClickMore");
    }

    public static void Community_SearchPageDescription() {
        count("Community_SearchPageDescription");
    }

    public static void Community_Follow_FollowYouMightLike() {
        count("Community_Follow_FollowYouMightLike");
    }

    public static void Community_Follow_NotFollowShowYouMightLike() {
        count("Community_Follow_NotFollowShowYouMightLike");
    }

    public static void Notification_Click(String action) {
        // A null action is reported as "null".
        count("Notification_Click", "action", action);
    }

    public static void Notification_Follow() {
        // Only the login and local entries go with this event, and with Notification_Unfollow.
        count("Notification_Follow");
    }

    public static void Notification_Unfollow() {
        count("Notification_Unfollow");
    }
}
