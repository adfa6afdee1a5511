/*
 * Groups the community module's fixed values into nested holder classes: numeric markers, cache
 * folder paths, a preference key, client error codes, string keys, and string vocabularies for
 * follow states, tag entry points, banner and feed types, cover shapes, report targets, API
 * sources and badge types. Nothing here holds state. The only derived values are the cache
 * folders, built by appending to the frameworks' main cache path; CommunityPathUtils then prefixes
 * them with the storage root. Int, long and literal String constants are inlined into callers at
 * compile time, so changing one means rebuilding the classes that read it.
 */
package com.melsatra.insta360.community.util;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

public class CommunityAppConstants {

    public static class Constants {

        /**
         * Fixed at 20; as a primitive compile-time constant, its value is copied into each class
         * that reads it.
         */
        public static final int PAGE_SIZE = 20;

        /**
         * Uses -1 as its marker value; FEED_WITHOUT_FEED_TIME below uses the same -1, but as a
         * long.
         */
        public static final int CREATE_COMMENT_WITHOUT_PARENT_ID = -1;

        public static final long FEED_WITHOUT_FEED_TIME = -1;

        //====================== 文件目录 ===========================

        public static final String DIR_MAIN_CACHE_COMMUNITY =
                FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "community/";

        /**
         * Each subfolder appends to DIR_MAIN_CACHE_COMMUNITY, which must stay declared above it
         * because Java rejects forward references in static initializers. All folders end in a
         * slash, so a file name can be appended directly, giving for example the frameworks cache
         * path, then community/resources/, then key.jpg.
         */
        public static final String DIR_MAIN_CACHE_COMMUNITY_RESOURCES = DIR_MAIN_CACHE_COMMUNITY + "resources/";

        public static final String DIR_MAIN_CACHE_COMMUNITY_AVATAR = DIR_MAIN_CACHE_COMMUNITY + "avatar/";

        /**
         * The folder is spelled shareThumb/ in camel case, unlike the lowercase resources/ and
         * avatar/, and on case-sensitive storage that exact spelling matters.
         */
        public static final String DIR_MAIN_CACHE_COMMUNITY_SHARETHUMB = DIR_MAIN_CACHE_COMMUNITY + "shareThumb/";

        // 本地更新个人信息值
        public static final int NOT_RESET_PROFILE_GENDER = -2;

    }

    /**
     * Holds one preference key, whose value is the constant's name in lowercase.
     */
    public static class SharePreferenceKey {

        public static final String COMMUNITY_MESSAGE_IN_NOTIFICATION_TAB = "community_message_in_notification_tab";

    }

    /**
     * Client codes are all negative and run from -16000 to -16035 with no gaps, each used once.
     * -16035 sits beside the avatar codes rather than at the end, so the next free value is
     * -16036. SERVER_TAG_NOT_FOUND is positive, so it cannot collide with them.
     */
    public static class ErrorCode {

        public static final int COMMUNITY_GET_USER_PROFILE_FAIL = -16000;
        public static final int COMMUNITY_GET_USER_POSTS_FAIL = -16001;
        public static final int COMMUNITY_GET_USER_FOLLOWERS_FAIL = -16002;
        public static final int COMMUNITY_GET_USER_FOLLOWING_FAIL = -16003;
        public static final int COMMUNITY_UPLOAD_AVATAR_FAIL = -16004;
        public static final int COMMUNITY_GET_UPLOAD_AVATAR_INFO_FAIL = -16035;
        public static final int COMMUNITY_SET_USER_NICKNAME_FAIL = -16005;
        public static final int COMMUNITY_SET_USER_DESCRIPTION_FAIL = -16006;
        public static final int COMMUNITY_SET_USER_GENDER_FAIL = -16007;
        public static final int COMMUNITY_GET_COMMENTS_FAIL = -16008;
        public static final int COMMUNITY_CREATE_COMMENTS_FAIL = -16009;
        public static final int COMMUNITY_DELETE_COMMENT_FAIL = -16010;
        public static final int COMMUNITY_GET_USER_LIKE_POSTS_FAIL = -16011;

        public static final int COMMUNITY_GET_NEW_POSTS_FAIL = -16012;
        public static final int COMMUNITY_GET_HOT_POSTS_FAIL = -16013;
        public static final int COMMUNITY_GET_FOLLOW_POSTS_FAIL = -16014;
        public static final int COMMUNITY_DELETE_SHARE_FAIL = -16015;

        public static final int COMMUNITY_GET_BANNERS_FAIL = -16016;

        public static final int COMMUNITY_GET_USER_NOTICE_LIST_FAIL = -16017;
        public static final int COMMUNITY_GET_POST_FAIL = -16018;

        public static final int COMMUNITY_GET_CONTENT_PUBLISHED_LIST_FAIL = -16019;

        public static final int COMMUNITY_GET_RECOVER_COUNT_FAIL = -16020;
        public static final int COMMUNITY_GET_RECOVER_FAIL = -16021;
        public static final int COMMUNITY_SET_PRIVACY_FAIL = -16022;

        public static final int COMMUNITY_GET_SEARCH_RECOMMEND_TAGS_FAIL = -16023;

        public static final int COMMUNITY_GET_SEARCH_TAGS_FAIL = -16024;

        public static final int COMMUNITY_GET_SEARCH_TAG_INFO_FAIL = -16025;

        public static final int COMMUNITY_GET_SEARCH_RECOMMEND_USERS_FAIL = -16026;

        public static final int COMMUNITY_GET_SEARCH_USERS_FAIL = -16027;

        public static final int COMMUNITY_GET_TAG_POPULAR_POSTS_FAIL = -16028;

        public static final int COMMUNITY_GET_TAG_RECENT_POSTS_FAIL = -16029;

        public static final int COMMUNITY_GET_FOLLOW_RECOMMEND_USERS_FAIL = -16030;

        /**
         * Named as a cancellation, not a failure, but numbered in the same sequence as the failure
         * codes.
         */
        public static final int COMMUNITY_GET_ALBUM_SHARE_WORK_CANCEL = -16031;

        public static final int COMMUNITY_GET_USER_TOTAL_BONUS_POINTS_FAIL = -16032;


        public static final int COMMUNITY_GET_BADGE_INFOS_FAIL = -16033;


        public static final int COMMUNITY_GET_BADGE_DETAILS_FAIL = -16034;


        //Server Error Code
        public static final int SERVER_TAG_NOT_FOUND = 5006;
    }

    /**
     * All key values are distinct. Several differ from their constant names, such as USER_NAME
     * holding username and AVATAR_PATH holding custom_avatar_path, so search by value when tracing
     * where a key is read.
     */
    public static class Key {
        public static final String COMMUNITY_POST_LIST_COUNT = "community_post_list_count";
        public static final String POST_ID = "post_id";
        public static final String COMMUNITY_POST_LIST_POSITION = "community_post_list_position";
        public static final String COMMUNITY_POST_LIST_USER_ID = "community_post_list_user_id";
        public static final String COMMUNITY_POST_LIST_ID = "community_post_list_id";
        public static final String SINGLE_POST_LIST_NEED_CACHE = "single_post_list_need_cache";
        public static final String SINGLE_POST_LIST_NEED_NET = "single_post_list_need_net";
        public static final String COMMUNITY_TAG = "community_tag";
        public static final String COMMUNITY_TAG_TITLE = "community_tag_title";

        public static final String PANO_COMMUNITY_PLAYER_POSITION = "pano_community_player_position";
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "username";
        public static final String AVATAR_PATH = "custom_avatar_path";
        public static final String COMMUNITY_TAG_POPULAR_OR_RECENT_FLAG = "community_tag_popular_or_recent_flag";

        public static final String ENTRY = "entry";
        public static final String SHARE_TAG = "share_tag";

        public static final String IS_SHOWN_TIPS_FOR_PLAYER_DIALOG = "is_shown_tips_for_player_dialog";

        public static final String AUTO_OPEN_KEYBOARD = "auto_open_keyboard";

        public static final String FAVOURITE_POST_LIST_HEADER_TIP_IS_SHOW = "favourite_post_list_header_tip_is_show";

        public static final String IS_HAS_RECOVERY = "is_has_recovery";
    }

    /**
     * Values run from 0 to 3, and FOLLOW_EACH_OTHER equals FOLLOWING plus FOLLOWED (1 + 2 = 3),
     * which is also 1 | 2 in bits.
     */
    public static class FollowState {
        public static final int NO_FOLLOW = 0;
        public static final int FOLLOWING = 1;//已关注
        public static final int FOLLOWED = 2;//关注你
        public static final int FOLLOW_EACH_OTHER = 3;//互相关注
    }

    /**
     * WEBVIEW holds the same string as BannerType.BANNER_WEBVIEW, and Key.SHARE_TAG matches
     * BannerType.BANNER_SHARE_TAG, so a bare string cannot show which group it came from.
     */
    public static class TagEntryType {
        public static final String SEARCH_HISTORY = "search_history";
        public static final String SEARCH_RECOMMEND = "search_recommend";
        public static final String SEARCH = "search";
        public static final String POST_TITLE = "post_title";
        public static final String POST_CAMPAIGN_BUTTON = "post_campaign_button";

        public static final String WEBVIEW = "webview";
        public static final String SPLASH = "splash";

        public static final String BANNER = "banner";
    }

    public static class BannerType {
        public static final String BANNER_BROWSER_OPEN = "browser_open";
        public static final String BANNER_WEBVIEW = "webview";
        public static final String BANNER_SHARE_POST = "share_post";
        public static final String BANNER_ACCOUNT = "account";
        public static final String BANNER_SIGNIN = "signin";
        public static final String BANNER_SHARE_TAG = "share_tag";
    }

    public static class FeedType {
        public static final String PUBLISH_POST = "publish_post";
        public static final String LIKE_POST = "like_post";
        public static final String COMMENT_POST = "comment_post";
        public static final String FOLLOW_USER = "follow_user";
    }

    /**
     * Each value spells its own constant name exactly, for example SHAPE_16_9 holds "SHAPE_16_9".
     */
    public static class CoverShape {
        public static final String SHAPE_1_1 = "SHAPE_1_1";
        public static final String SHAPE_16_9 = "SHAPE_16_9";
        public static final String SHAPE_9_16 = "SHAPE_9_16";
        public static final String SHAPE_47_20 = "SHAPE_47_20";
        public static final String SHAPE_2_3 = "SHAPE_2_3";
        public static final String SHAPE_3_2 = "SHAPE_3_2";
        public static final String SHAPE_3_4 = "SHAPE_3_4";
        public static final String SHAPE_4_3 = "SHAPE_4_3";
        public static final String SHAPE_3_1 = "SHAPE_3_1";
    }

    /**
     * REPORT_POST's value is a prefix of REPORT_POST_COMMENT's, so the two must be compared in
     * full, not with startsWith.
     */
    public static class ReportType {
        public static final String REPORT_POST = "post";
        public static final String REPORT_POST_COMMENT = "post_comment";
    }

    /**
     * Several values begin with the same text (one, oner, onex; nano, nanos; air and the two air_
     * values), so matching must compare whole strings.
     */
    public static class InstaApiSource {
        public static final String INSTA_ONE_ANDROID = "one_android";
        public static final String INSTA_ONER_ANDROID = "oner_android";
        public static final String INSTA_ONEX_ANDROID = "onex_android";
        public static final String INSTA_PRO = "pro";
        public static final String INSTA_ONE = "one";
        public static final String INSTA_ONER = "oner";
        public static final String INSTA_ONEX = "onex";
        public static final String HORNOR_VR_CAMERA = "air_huawei";
        public static final String INSTA_NANO = "nano";
        public static final String INSTA_NANOS = "nanos";
        public static final String INSTA360_AIR = "air";
        public static final String NUBIA_NEOAIR = "air_nubia";
    }

    /**
     * Two badge type strings, common and rare.
     */
    public static class BadgeType {

        public static final String TYPE_COMMON = "common";
        public static final String TYPE_RARE = "rare";
    }
}
