/*
 * Groups the share feature's constants into nested static holder classes: string keys, cover shape
 * names, dot-prefixed metadata suffixes, integer error codes, stored preference names, and cache
 * directory fragments with a few fixed settings. The directory constants are relative and built by
 * string concatenation on the frameworks main cache or analytics directory. SharePathUtils later
 * puts the internal root path in front of several of them. Holders share no state and need no call
 * order. The only ordering rule is that a path built from another constant must be declared after
 * it.
 */
package com.melsatra.insta360.share.util;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

public class ShareAppConstants {

    /**
     * String keys whose values are each the constant name in lower snake case. Two keys can only
     * clash if their names do.
     */
    public static class Key {

        public static final String SELECTED_MUSIC = "selected_music";

        public static final String SETTING_EXPORT_WATERMARK = "setting_export_watermark";

        public static final String SHARE_TAG = "share_tag";

        public static final String SHARE_RESULT_TOAST = "share_result_toast";

        public static final String SHARE_SINGLE_RATIO_WIDTH = "share_single_ratio_width";

        public static final String SHARE_SINGLE_RATIO_HEIGHT = "share_single_ratio_height";

        public static final String SHARE_SINGLE_COVER_PARAMS = "share_single_cover_params";

        // 分享到Akiko的类型  保存图片/视频 和  分享图片/视频
        public static final String SHARE_SINGLE_SHARE_TYPE = "share_single_share_type";
    }

    /**
     * Each value is exactly its constant name, so comparing by string and comparing by name agree.
     * SHAPE_9_16 and SHAPE_16_9 are separate entries, as are SHAPE_3_4/SHAPE_4_3 and
     * SHAPE_2_3/SHAPE_3_2.
     */
    public static class CoverShape {

        public static final String SHAPE_9_16 = "SHAPE_9_16";

        public static final String SHAPE_1_1 = "SHAPE_1_1";

        public static final String SHAPE_16_9 = "SHAPE_16_9";

        public static final String SHAPE_3_4 = "SHAPE_3_4";

        public static final String SHAPE_3_2 = "SHAPE_3_2";

        public static final String SHAPE_2_3 = "SHAPE_2_3";

        public static final String SHAPE_3_1 = "SHAPE_3_1";

        public static final String SHAPE_47_20 = "SHAPE_47_20";

        public static final String SHAPE_4_3 = "SHAPE_4_3";


    }

    /**
     * Marker strings that each start with a dot, like a file extension. .cover, .project and
     * .slowMo are mixed or lower case, while the recording-mode markers are upper case, so any
     * case-sensitive match must use them exactly as written.
     */
    public static class MetadataModel {
        // 视频分享产出的封面
        public static final String METADATA_MODEL_COVER = ".cover";
        // 普通视频录制的文件
        public static final String METADATA_MODEL_VIDEO = ".VIDEO_NORMAL";
        // HDR视频录制的文件
        public static final String METADATA_MODEL_VIDEO_HDR = ".VIDEO_HDR";
        // 静态延时摄影录制的文件
        public static final String METADATA_MODEL_VIDEO_STATIC_TIMELAPSE = ".VIDEO_STATIC_TIMELAPSE";
        // 延时摄影录制的文件
        public static final String METADATA_MODEL_VIDEO_TIMELAPSE = ".VIDEO_TIMELAPSE";
        // 4K拍照模式下的普通拍摄录制的文件
        public static final String METADATA_MODEL_IMAGE = ".PHOTO_NORMAL";
        // 4K拍照模式下的HDR拍摄录制的文件
        public static final String METADATA_MODEL_IMAGE_HDR = ".PHOTO_HDR";
        // 4K拍照模式下的定时拍摄录制的文件
        public static final String METADATA_MODEL_INTERVAL_CAPTURE = ".PHOTO_INTERVALSHOOTING";
        // 视频剪辑保存产生的文件
        public static final String METADATA_MODEL_VIDEO_PROJECT = ".project";
        // 视频半自动分享保存产物文件(加慢特效)
        public static final String METADATA_MODEL_VIDEO_SLOW_MO = ".slowMo";
    }

    /**
     * Integer result codes. Most sit in the negative band -12003 to -12044, but 998, -101 and
     * -1094995529 fall outside it. All values are distinct, and a new code must avoid every
     * existing one, since codes are told apart by value.
     */
    public static class ErrorCode {
        /****************************** 分享 Share *****************************************/
        /**
         * 转码失败，请稍后重试
         */
        public static final int SHARE_EXPORT_FAIL = -12021;

        /**
         * Positive, unlike every other code in this class, so a test such as code < 0 would not
         * catch it.
         */
        public static final int SHARE_EXPORT_NOT_ENOUGH_MEMORY = 998;

        /**
         * 剪辑产出的时候，相机断开
         */
        public static final int SHARE_EXPORT_REMOTE_CAMERA_DISCONNECT = -101;

        /**
         * 剪辑产出的时候，相机断开 (相机通信失败的onError返回值)
         */
        public static final int SHARE_EXPORT_REMOTE_CAMERA_DISCONNECT2 = -1094995529;

        /**
         * 转码取消
         */
        public static final int SHARE_EXPORT_CANCEL = -12022;

        /**
         * 编辑取消
         */
        public static final int SHARE_EDIT_CANCEL = -12023;

        /**
         * Fills the slot between -12023 and -12025 in the run that continues down to -12044.
         */
        public static final int SHARE_WORK_WITHOUT_EXTRA_DATA = -12024;

        /**
         * 视频不符合google街景规范（缺少GPMF 或 分辨率小于3k）
         */
        public static final int SHARE_VIDEO_GOOGLE_STREET_VIEW_WITHOUT_GPS = -12025;

        /**
         * Video size failure. The photo size failure uses the separate code -12031, with a 4K
         * threshold instead of 3K.
         */
        public static final int SHARE_VIDEO_GOOGLE_STREET_VIEW_LESS_THAN_3K = -12026;

        public static final int SHARE_VIDEO_GOOGLE_STREET_VIEW_LOAD_GPS_DATA_ERROR = -12027;

        public static final int SHARE_VIDEO_GOOGLE_STREET_VIEW_GPS_DATA_INCOMPLETE = -12028;

        public static final int SHARE_LOGIN_FAIL_FOR_CONNECT_AP = -12029;

        /**
         * 图片无gps数据
         */
        public static final int SHARE_PHOTO_GOOGLE_STREET_VIEW_WITHOUT_GPS = -12030;

        /**
         * 图片分辨率小于(4K)不支持
         */
        public static final int SHARE_PHOTO_GOOGLE_STREET_VIEW_LESS_THAN_4K = -12031;

        /**
         * google 街景视频第一次分享
         */
        public static final int SHARE_GOOGLE_STREET_VIEW_FIRST_SHARE = -12032;

        public static final int SHARE_INSTAGRAM_VIEW_RATIO_NOT_SUPPORT = -12033;

        public static final int SHARE_SIMPLE_EXPORT_FAIL_FOR_NOT_ENOUGH_STORAGE = -12034;

        public static final int SHARE_SIMPLE_EXPORT_FAIL_FOR_CANCEL = -12035;

        /**
         * Starts a run of related codes from -12036 to -12043. -12039 is named as a success, yet
         * it still sits in the negative band with the failures.
         */
        public static final int SHARE_AKIKO_SELECT_SHARE_MODEL_CANCEL = -12036;
        /**
         * 剪辑拼接失败
         */
        public static final int SHARE_AKIKO_EXPORT_FAIL_FOR_CANCEL = -12037;
        /**
         * 剪辑拼接参数错误
         */
        public static final int SHARE_AKIKO_EXPORT_INDEX_PARAMS_ERROR = -12038;
        /**
         * 剪辑拼接成功
         */
        public static final int SHARE_AKIKO_EXPORT_SUCCESS = -12039;
        /**
         * 拷贝失败
         */
        public static final int SHARE_AKIKO_COPY_ERROR = -12040;

        /**
         * 转码失败，文件不存在
         */
        public static final int TRANSCODE_FAIL_FOR_CANCEL = -12041;
        /**
         * PresetSearch 搜索错误
         */
        public static final int SHARE_AKIKO_PRESET_SEARCH_ERROR = -12042;
        /**
         * 媒体文件不符合要求，目前只支持4K视频
         */
        public static final int SHARE_AKIKO_MEDIA_INVALID = -12043;
        /**
         * 页面内 裁剪 缩放等操作识别为正在转码 不能再继续
         */
        public static final int OUTPUT_FAIL_FOR_CANCEL = -12044;
        /**
         * 创建cover预览失败
         */
        public static final int SHARE_CREATE_POST_FAIL = -12003;

        /**
         * The codes from here down fill gaps above -12021 and are not in numeric order: -12008,
         * -12009, -12010, -12011, -12014, -12019, -12005, -12013.
         */
        public static final int SHARE_CONVERT_FORMAT_FAIL = -12008;

        public static final int SHARE_CONVERT_FORMAT_CANCEL = -12009;

        public static final int SHARE_LOCAL_COPY_FILE_FAIL = -12010;

        public static final int SHARE_LOGIN_CANCEL = -12011;

        public static final int SHARE_SHARE_FAIL_WORK_INVALID = -12014;

        // 请求Key失败（文件验证未完成）
        public static final int SHARE_REQUEST_KEY_FAIL = -12019;

        // 第三方app分享取消
        public static final int SHARE_THIRD_PARTY_APP_CANCEL = -12005;

        /**
         * Distinct from -12005 for third-party apps and -12011 for login, so each cancel path
         * keeps its own value.
         */
        public static final int SHARE_SHARE_CANCEL = -12013;
    }

    /**
     * Names of stored preference entries in lower snake case. Each matches its constant name
     * except SERVICE_AGREEMENT, whose value adds an app_ prefix.
     */
    public static class SharePreferenceKey {
        public static final String SERVICE_AGREEMENT = "app_service_agreement";
        public static final String SERVICE_AGREEMENT_CONFIRM_CODE = "service_agreement_confirm_code";
        public static final String SHARE_TAGS = "share_tags";
        public static final String RECOMMEND_CHECKBOX = "recommend_checkbox";
        public static final String IS_UPLOAD_TO_SERVER_CHECKBOX_CHECKED = "is_upload_to_server_checkbox_checked";
        public static final String HIDE_LOGIN_DIALOG = "hide_login_dialog";
        public static final String IS_GOOGLE_STREET_VIEW_FIRST_SHARE = "is_google_street_view_first_share";
    }

    /**
     * Relative cache directory fragments, each ending with a slash so that further segments can be
     * appended directly. The group also holds a few fixed values.
     */
    public static class Constants {

        /**
         * Static fields initialise top to bottom, so the paths below that build on
         * DIR_MAIN_CACHE_SHARE must stay declared after it. For example, the cover path becomes
         * DIR_MAIN_CACHE followed by share/cover/.
         */
        public static final String DIR_MAIN_CACHE_SHARE = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "share/";

        /**
         * An event id rather than a path or error code. It is negative like most error codes but
         * belongs to a different group.
         */
        public static final int EVENT_ID_SHARE_TARGETS_READY = -102;

        public static final String DIR_MAIN_CACHE_SHARE_COVER = DIR_MAIN_CACHE_SHARE + "cover/";

        /**
         * Thumb/ and Frame/ are capitalised while cover/ and transcodeCache/ are not. On
         * case-sensitive storage the exact spelling matters.
         */
        public static final String DIR_MAIN_CACHE_SHARE_THUMB = DIR_MAIN_CACHE_SHARE + "Thumb/";

        public static final String DIR_MAIN_CHCHE_SHARE_FRAME = DIR_MAIN_CACHE_SHARE + "Frame/";

        public static final String DIR_MAIN_CHCHE_SHARE_TRANS_CACHE = DIR_MAIN_CACHE_SHARE + "transcodeCache/";

        /**
         * Sits directly under the main cache as sharecover/, not under share/, so it is a
         * different directory from DIR_MAIN_CACHE_SHARE_COVER.
         */
        public static final String DIR_MAIN_CACHE_COVER = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "sharecover/";

        /**
         * An absolute web address rather than a cache fragment; it is never joined with a
         * directory.
         */
        public static final String GOOGLE_STREET_VIEW_INTRODUCTION_URL = "https://support.google.com/contributionpolicy/answer/7422880";

        /**
         * Built on the analytics base directory instead of DIR_MAIN_CACHE.
         */
        public static final String DIR_MAIN_CACHE_SERVER_ANALYTICS_SHARE =
                FrameworksAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS + "share_serverAnalytics/";

        // 导出前检查的存储空间，0.1G
        public static final int STORAGE_CHECK_FOR_EXPORT = 1024 * 1024 * 100;

        public static final String MEDA_DATA_MAKE = "Insta360";

    }
}
