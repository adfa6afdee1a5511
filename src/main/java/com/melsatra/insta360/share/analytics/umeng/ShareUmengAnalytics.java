/*
 * Builds analytics events for the share flow and sends each one through UmengAnalytics.count. Each
 * count method fills a fresh String-to-String map with its own keys, and usually adds shared
 * locale, language and login entries through FrameworksUmengUtils.addEntryToMap. It then sends the
 * map with an event constant from ShareAnalyticsEvent, sometimes with an int value as well. The
 * share-type constants and the IsShareType predicates give callers a fixed set of type names to
 * match. exportSuccess turns media params into brace-wrapped lists. The static sShareStayStartTime
 * links setShareStayStartTime to the stay-duration calculation.
 */
package com.melsatra.insta360.share.analytics.umeng;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.model.ShareParams;
import com.melsatra.insta360.share.model.shareExportItem.ExportItem;
import com.melsatra.insta360.share.model.sharePlatform.SharePlatform;

import java.util.HashMap;
import java.util.Map;

public class ShareUmengAnalytics {
    /**
     * Parameter keys used inside the event maps. Every value stored under them is a String, so
     * booleans and ints are turned into text with + "", which gives for example "true" or "12".
     */
    private static final String KEY_ANIMATION = "animation";
    private static final String KEY_BLUR = "blur";
    private static final String KEY_HAS_TITLE = "hasTitle";
    private static final String KEY_MUSIC = "music";
    private static final String KEY_DESCRIPTION_COUNT = "desc_count";
    private static final String KEY_SHARE_TYPE = "shareType";
    private static final String KEY_IS_CHECK = "isCheck";
    private static final String KEY_TAG = "tag";
    private static final String KEY_RATIO = "ratio";
    private static final String KEY_HAS_CUSTOM_COVER = "custom_cover";
    private static final String KEY_ERROR_CODE = "errorCode";
    private static final String KEY_IS_OVER_LIMIT = "isOverLimit";
    private static final String KEY_STEP_ERROR_CODE = "step_error_code";
    private static final String KEY_SUB_ERROR_CODE = "sub_error_code";

    /**
     * Public share-type names. Each IsShareType predicate below tests one of these for an exact,
     * case-sensitive match, so callers should pass these constants rather than typing the text
     * again.
     */
    public static final String ShareTypeVr360Animation = "ShareTypeVr360Animation";
    public static final String ShareTypeVr360PanoPhoto = "ShareTypeVr360PanoPhoto";
    public static final String ShareTypeVr360SnapShot = "ShareTypeVr360SnapShot";
    public static final String ShareTypeVr360PanoVideo = "ShareTypeVr360PanoVideo";
    public static final String ShareTypeVr360Fixframe = "ShareTypeVr360Fixframe";
    public static final String ShareTypeVr360BulletTime = "ShareTypeVr360BulletTime";
    public static final String ShareTypeVr180Mirror = "ShareTypeVr180Mirror";
    public static final String ShareTypeVr180SnapShot = "ShareTypeVr180SnapShot";
    public static final String ShareTypeVr180Fixframe = "ShareTypeVr180Fixframe";
    public static final String ShareTypeVr180Video = "ShareTypeVr180Video";
    public static final String ShareTypePlanarPhoto = "ShareTypePlanarPhoto";
    public static final String ShareTypePlanarVideo = "ShareTypePlanarVideo";

    private static final String KEY_DOT = "dot";
    private static final String KEY_MODEL = "model";
    private static final String KEY_IS_APPLY_FREE_CAPTURE = "is_apply_free_capture";
    private static final String KEY_IS_APPLY_STYLE_FILTER = "is_apply_style_filter";
    private static final String KEY_PHONE_SYSTEM_VERSION = "phone_system_version";
    private static final String KEY_PHONE_SYSTEM_MODEL = "phone_system_model";
    private static final String KEY_WORK_TYPE = "work_type";
    private static final String KEY_ORIGINAL_DURATION = "original_duration";
    private static final String KEY_TRIM_DURATION = "trim_duration";
    private static final String KEY_MAX_SPEED = "max_speed";
    private static final String KEY_MIN_SPEED = "min_speed";
    private static final String KEY_EXPORT_DURATION = "export_duration";
    private static final String KEY_ORIGINAL_FPS = "original_fps";
    private static final String KEY_EXPORT_FPS = "export_fps";
    private static final String KEY_IS_APPLY_TAG = "is_apply_tag";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_DIRECTIONAL_ANTI_SHAKE = "directional_Anti_shake";
    private static final String KEY_ROLLING_SHUTTER_ANTI_SHAKE = "rolling_shutter_anti_shake";

    /**
     * Work-type values returned by getWorkType. Photos get one of the first three and videos get
     * one of the last three, depending on the checks in that method.
     */
    private static final String VALUE_PANO_PHOTO_NORMAL = "pano_photo_normal";
    private static final String VALUE_PANO_PHOTO_HDR = "pano_photo_hdr";
    private static final String VALUE_PANO_PHOTO_INTERVAL = "pano_photo_interval";//延时
    private static final String VALUE_PANO_VIDEO_NORMAL = "pano_video_normal";
    private static final String VALUE_PANO_VIDEO_TIMELAPSE = "pano_video_time_lapse";//延时
    private static final String VALUE_PANO_VIDEO_BULLET_TIME = "pano_video_bullet_time";

    private static Logger sLogger = Logger.getLogger(ShareUmengAnalytics.class);
    /**
     * Wall-clock start time in milliseconds, written by setShareStayStartTime. It is static, so
     * every caller shares a single start time, and a new call replaces the old value. It holds 0
     * until the first call.
     */
    private static long sShareStayStartTime;


    /**
     * TextUtils.isEmpty is true for both null and "", so those inputs return false instead of
     * reaching equals and throwing. The other eleven predicates below follow the same pattern with
     * their own constant.
     */
    public static boolean IsShareTypeVr360Animation(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        // String.equals is case-sensitive, so "sharetypevr360animation" returns false here even
        // though it differs only in case.
        return _sharetype.equals(ShareTypeVr360Animation);
    }
    public static boolean IsShareTypeVr360PanoPhoto(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        return _sharetype.equals(ShareTypeVr360PanoPhoto);
    }
    public static boolean IsShareTypeVr360SnapShot(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        return _sharetype.equals(ShareTypeVr360SnapShot);
    }
    public static boolean IsShareTypeVr360PanoVideo(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        return _sharetype.equals(ShareTypeVr360PanoVideo);
    }
    public static boolean IsShareTypeVr360Fixframe(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        return _sharetype.equals(ShareTypeVr360Fixframe);
    }
    public static boolean IsShareTypeVr360BulletTime(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        return _sharetype.equals(ShareTypeVr360BulletTime);
    }
    public static boolean IsShareTypeVr180Mirror(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        return _sharetype.equals(ShareTypeVr180Mirror);
    }
    public static boolean IsShareTypeVr180SnapShot(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        return _sharetype.equals(ShareTypeVr180SnapShot);
    }
    public static boolean IsShareTypeVr180Fixframe(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        return _sharetype.equals(ShareTypeVr180Fixframe);
    }
    public static boolean IsShareTypeVr180Video(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        return _sharetype.equals(ShareTypeVr180Video);
    }
    public static boolean IsShareTypePlanarPhoto(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        return _sharetype.equals(ShareTypePlanarPhoto);
    }
    public static boolean IsShareTypePlanarVideo(String _sharetype){
        if(TextUtils.isEmpty(_sharetype)){
            return false;
        }
        return _sharetype.equals(ShareTypePlanarVideo);
    }


    /**
     * Sends the event on its own, with no parameter map.
     */
    public static void countShareAlbumSequence() {
        UmengAnalytics.count(ShareAnalyticsEvent.ShareAlbum_Sequence);
    }

    /**
     * music goes in exactly as passed, including null, because HashMap accepts null values.
     * hasTitle becomes "true" or "false".
     */
    public static void countShareAlbumShare(String music, boolean hasTitle) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_MUSIC, music);
        params.put(KEY_HAS_TITLE, hasTitle + "");
        UmengAnalytics.count(ShareAnalyticsEvent.ShareAlbum_Share, params);
    }

    // 登录界面 打开时触发
    public static void countShowLoginDialog() {
        UmengAnalytics.count(ShareAnalyticsEvent.User_EnterLoginPageByStartSharing);
    }

    /**
     * MyShare
     */
    private static void countSharePanoImageClickShareBtn(boolean isCheck,
                                                        int descCount, String platform, boolean isCustomCover) {
        // isCheck is first passed through isChecked, so the platform can override the caller's
        // flag. For example, platform "local" with isCheck true records "false".
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_DESCRIPTION_COUNT, descCount + "");
        params.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        params.put(KEY_PLATFORM, platform);
        // These three calls add the shared context entries: local value, language and login state.
        // Most events in this class repeat the same trio so their reports can be compared on those
        // dimensions.
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        // Records whether the user picked their own cover, as "true" or "false".
        params.put(KEY_HAS_CUSTOM_COVER, isCustomCover + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PanoImageClickShareBtn, params);
    }

    private static void countShareLittlePlanetPhotoClickShareBtn(boolean isCheck,
                                                        int descCount, String platform) {
        // Same shape as the pano-image event but without the custom-cover flag, so this event
        // never reports a cover.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        params.put(KEY_DESCRIPTION_COUNT, descCount + "");
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_LittlePlanetPhotoClickShareBtn, params);
    }

    private static void countShareTemplateAnimationClickShareBtn(boolean isCheck,
                                                                int descCount, String platform, String ratio, boolean isCustomCover,String animation) {
        HashMap<String, String> params = new HashMap<>();
        // Unlike the pano and planet events, isCheck is stored raw here without going through
        // isChecked. A "local" platform can therefore still report "true".
        params.put(KEY_IS_CHECK, isCheck + "");
        params.put(KEY_DESCRIPTION_COUNT, descCount + "");
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        // ratio and animation are stored as the caller gives them. The class does not check them
        // against any fixed set.
        params.put(KEY_RATIO, ratio);
        params.put(KEY_HAS_CUSTOM_COVER, isCustomCover + "");
        params.put(KEY_ANIMATION, animation);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_TemplateAnimationClickShareBtn, params);
    }

    /**
     * 照片分享：点击分享
     */
    private static void countSharePhotoShareTypeClickShareBtn(boolean isCheck, String shareType,
                                                       String platform, boolean isCustomCover) {
        // Photo share event: it records shareType where the other click events record the
        // description count. isCheck still goes through the platform override.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        params.put(KEY_SHARE_TYPE, shareType);
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_HAS_CUSTOM_COVER, isCustomCover + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PhotoShareTypeClickShareBtn, params);
    }

    /**
     * 视频分享：点击分享
     */
    private static void countShareVideoShareTypeClickShareBtn(boolean isCheck, String shareType,
                                                       String platform, boolean isCustomCover) {
        // Same fields as the photo share-type event; only the event constant differs, which keeps
        // photo and video clicks counted apart.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        params.put(KEY_SHARE_TYPE, shareType);
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_HAS_CUSTOM_COVER, isCustomCover + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_VideoShareTypeClickShareBtn, params);
    }

    private static void countShareCapturedVideoClickShareBtn(boolean isCheck,
                                                                int descCount, String platform, boolean isCustomCover) {
        // Captured-video click event: same parameters as the pano-video one, sent under a
        // different event constant.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        params.put(KEY_DESCRIPTION_COUNT, descCount + "");
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_HAS_CUSTOM_COVER, isCustomCover + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_CapturedVideoClickShareBtn, params);
    }

    private static void countSharePanoVideoClickShareBtn(boolean isCheck,
                                                         int descCount, String platform, boolean isCustomCover) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_IS_CHECK, isChecked(platform, isCheck) + "");
        params.put(KEY_DESCRIPTION_COUNT, descCount + "");
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_HAS_CUSTOM_COVER, isCustomCover + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PanoVideoClickShareBtn, params);
    }

    private static void countSharePanoPhotoUploadSuccess(String platform, int value, String workType) {
        // value is not put in the map. It goes to count as the event's numeric value, while
        // workType (for example a result of getWorkType) is stored as text.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_WORK_TYPE, workType);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PanoPhotoUploadSuccess, params, value);
    }

    private static void countSharePanoVideoUploadSuccess(String platform, int value, boolean isApplyFreeCapture, int rate, String workType) {
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_WORK_TYPE, workType);
        // The int passed as value is stored as text under original_duration. The separate rate
        // argument is what count receives as the numeric value.
        params.put(KEY_ORIGINAL_DURATION, value + "");
        params.put(KEY_IS_APPLY_FREE_CAPTURE, isApplyFreeCapture + "");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PanoVideoUploadSuccess, params, rate);
    }

    public static void countSharePanoVideoUploading(boolean isPanoVideo, boolean isSharingFacebook, String platform, long durationTime) {
        // Records only pano-video uploads that are not going to Facebook. Any other combination
        // returns before a map is built.
        if (!isPanoVideo || isSharingFacebook) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        // The long is cast to int, which keeps only the low 32 bits, so a durationTime above
        // Integer.MAX_VALUE wraps to another number.
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PanoVideoUploading, params, (int)durationTime);
    }

    private static void countShareFbPanoPhotoUploadSuccess(int rate) {
        // Carries only the context trio plus rate as the numeric value; no platform key is
        // recorded.
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbPanoPhotoUploadSuccess, params, rate);
    }

    private static void countShareFbPanoVideoUploadSuccess(int rate) {
        // The map stays empty, so only the event name and rate are sent, without locale, language
        // or login entries.
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbPanoVideoUploadSuccess, params, rate);
    }

    private static void countShareFbWideAngleVideoUploadSuccess(int rate) {
        HashMap<String, String> params = new HashMap<>();
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbWideAngleVideoUploadSuccess, params, rate);
    }

    private static void countShareFbWideAngleVideoUploading(String platform, int value, String param) {
        // param is stored under the ratio key. countFbVideoUploading passes width + "x" + height,
        // so 1920 by 1080 is recorded as "1920x1080".
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_RATIO, param);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbWideAngleVideoUploading, params, value);
    }

    private static void countShareFbPanoVideoUploading(String platform, int value) {
        // Pano counterpart of the wide-angle uploading event: same context entries, no ratio, and
        // value as the numeric value.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbPanoVideoUploading, params, value);
    }

    private static void countShareFbLittlePlanetPhotoUploadSuccess(String platform, String ratio, int value) {
        // ratio is recorded as given, and value is sent as the event's numeric value.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_RATIO, ratio);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbLittlePlanetPhotoUploadSuccess, params, value);
    }
    private static void countShareFbTemplateAnimationUploadSuccess(String platform, String ratio, int value) {
        // Same parameters as the little-planet upload event, reported under the template-animation
        // event constant.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_RATIO, ratio);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_FbTemplateAnimationUploadSuccess, params, value);
    }

    public static void countShareShareFacebookPanoVideo(String platform, boolean isPanoVideo, boolean isSharingFacebook, boolean isEditting, boolean fbLimitEntry) {
        // The event is recorded only when platform is exactly "facebook", the work is not a pano
        // video, a Facebook share is in progress and no edit is active. platform.equals runs
        // first, so a null platform throws NullPointerException.
        if (!platform.equals("facebook") || isPanoVideo || !isSharingFacebook || isEditting) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // fbLimitEntry is stored under isOverLimit. Only the login entry is added, not locale or
        // language.
        params.put(KEY_IS_OVER_LIMIT, fbLimitEntry + "");
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_ShareFacebookPanoVideo, params);
    }

    public static void countShareClickHotTagButton(boolean isOpen, String shareType, String platform) {
        HashMap<String, String> params = new HashMap<>();
        // The toggle state isOpen is stored under the shared isCheck key, raw and without the
        // platform override.
        params.put(KEY_IS_CHECK, isOpen + "");
        params.put(KEY_SHARE_TYPE, shareType);
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_ClickHotTagButton, params);
    }

    public static void countShareChooseHotTag(String tag, boolean isCheck, String shareType, String platform) {
        HashMap<String, String> params = new HashMap<>();
        // The chosen tag text is recorded as given. isCheck is stored raw, not through isChecked.
        params.put(KEY_TAG, tag);
        params.put(KEY_IS_CHECK, isCheck + "");
        params.put(KEY_SHARE_TYPE, shareType);
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_ChooseHotTag, params);
    }

    private static void countShareNon360ShareVideo(boolean isCheck,
                                               int descCount, String platform, boolean isCustomCover, String brandName) {
        // isCheck is stored raw here, and brandName is recorded under the model key.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_IS_CHECK, isCheck + "");
        params.put(KEY_DESCRIPTION_COUNT, descCount + "");
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_HAS_CUSTOM_COVER, isCustomCover + "");
        params.put(KEY_MODEL, brandName);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_Non360_ShareVideo, params);
    }

    private static void countShareNon360SharePhoto(boolean isCheck, int descCount, String platform) {
        // Photo counterpart of the non-360 video event, without the custom-cover and model fields.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_IS_CHECK, isCheck + "");
        params.put(KEY_DESCRIPTION_COUNT, descCount + "");
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_Non360_SharePhoto, params);
    }

    /**
     * MyCover
     */
    public static void countShareCover(String shareType, String platform) {
        // Cover events add only locale and language. Unlike the click events they carry no login
        // entry.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_SHARE_TYPE, shareType);
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_Cover, params);
    }

    public static void countShareCoverConfirm(String shareType, String platform) {
        // Same parameters as countShareCover, sent under the cover-confirm event constant.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_SHARE_TYPE, shareType);
        params.put(KEY_PLATFORM, platform);
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_CoverConfirm, params);
    }

    /**
     * MyExport
     */
    private static void countSharePhotoExport(String shareType) {
        // Export events put shareType after the context entries, so the caller's shareType wins if
        // a context entry used the same key.
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_SHARE_TYPE, shareType);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_PhotoExport, params);
    }

    private static void countShareVideoExport(String shareType) {
        // Same as the photo export event but counted under the video export constant.
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_SHARE_TYPE, shareType);
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_VideoExport, params);
    }

    public static void countShareShareError(int platformCode, int errorCode) {
        HashMap<String, String> params = new HashMap<>();
        // The two codes are merged into a single value so both survive in one parameter. For
        // example, platformCode 3 with errorCode -2 gives "3(-2)".
        params.put(KEY_ERROR_CODE, platformCode + "(" + errorCode + ")");
        UmengAnalytics.count(ShareAnalyticsEvent.SharePage_ShareError, params);
    }

    public static void countFbVideoUploading(String platform,
                                             boolean enterSharePage, boolean isEditting, boolean isPanoVideo, boolean isSharingFacebook,
                                             int width, int height, long durationTime) {
        // Records only for platform "facebook" when no edit is active. A null platform throws
        // NullPointerException at equals.
        if (!platform.equals("facebook") || isEditting) {
            return;
        }
        // Pano videos go to the pano uploading event. Everything else goes to the wide-angle event
        // along with a resolution string. Both get the duration cast to int.
        if (isPanoVideo) {
            countShareFbPanoVideoUploading(platform, (int)durationTime);
        } else {
            countShareFbWideAngleVideoUploading(platform, (int)durationTime, width + "x" + height);
        }
    }

    /**
     * The result is the recorded isCheck flag. "local" always gives false, "community" always
     * gives true, and any other platform keeps the caller's flag, so ("facebook", true) gives
     * true. A switch on a null String throws NullPointerException.
     */
    private static boolean isChecked(String platform, boolean isPano) {
        switch (platform) {
            case "local":
                return false;
            case "community":
                return true;
            default:
                return isPano;
        }
    }

    @NonNull
    private static HashMap<String, String> getExportMap(String shareType, ShareParams shareParams, ExportItem exportItem) {
        HashMap<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(params, FrameworksUmengUtils.getLanguage());
        FrameworksUmengUtils.addEntryToMap(params, ShareUmengUtils.getIsLoginEntry());
        params.put(KEY_SHARE_TYPE, shareType);
        return params;
    }

    private static String getWorkType(IWork work) {
        // Photos check HDR before interval, so a photo that is both is reported as pano_photo_hdr.
        // Videos check bullet time before time-lapse in the same way. A null work throws
        // NullPointerException at isPhoto.
        if (work.isPhoto()) {
            if (work.isHDRPhoto()) {
                return VALUE_PANO_PHOTO_HDR;
            } else {
                if (work.isIntervalShooting()){
                    return VALUE_PANO_PHOTO_INTERVAL;
                }else {
                    return VALUE_PANO_PHOTO_NORMAL;
                }
            }
        } else {
            if (work.isBulletTime()) {
                return VALUE_PANO_VIDEO_BULLET_TIME;
            } else if (work.isTimeLapse()) {
                return VALUE_PANO_VIDEO_TIMELAPSE;
            } else {
                return VALUE_PANO_VIDEO_NORMAL;
            }
        }
    }


    /**
     * PhotoSharePage
     */
    private static void countPhotoSharePageOpenAPP(SharePlatform platform) {
        // The platform is recorded by its getId value, so a null platform throws
        // NullPointerException before anything is counted.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PLATFORM, platform.getId());
        UmengAnalytics.count(ShareAnalyticsEvent.PhotoSharePage_OpenAPP, params);
    }

    private static void countPhotoSharePageExportSuccessCancel(SharePlatform platform) {
        // Same single platform key as the open-app event, under the export-success-cancel
        // constant.
        HashMap<String, String> params = new HashMap<>();
        params.put(KEY_PLATFORM, platform.getId());
        UmengAnalytics.count(ShareAnalyticsEvent.PhotoSharePage_ExportSuccessCancel, params);
    }

    private static void countVideoSharePageIntoSharePage(SharePlatform platform, ShareParams shareParams) {
    }

    public static void exportSuccess(IMediaParams params, long userDesire) {
        // Builds three parallel lists (work types, serial tail plus file name, and serials), each
        // shaped like "{a,b}". For a project with serials S1 and S2, the serial list becomes
        // "{S1,S2}".
        final HashMap<String, String> map = new HashMap<>();

        StringBuilder fileTypesSb = new StringBuilder();
        StringBuilder snAndFileNamesSb = new StringBuilder();
        StringBuilder snSb = new StringBuilder();
        fileTypesSb.append("{");
        snAndFileNamesSb.append("{");
        snSb.append("{");
        // A project adds one entry per clip and a single video adds one entry. Anything else must
        // be an IImageParams, or the cast below throws ClassCastException.
        if (params instanceof IProjectParams) {
            for (IVideoParams videoParams : ((IProjectParams) params).getVideoParamsList()) {
                fileTypesSb.append(FrameworksUmengUtils.getWorkType(videoParams)).append(",");
                snAndFileNamesSb.append(FrameworksUmengUtils.getSNLast6WordsAndFileName(videoParams)).append(",");
                snSb.append(videoParams.getSerial()).append(",");
            }
        } else if (params instanceof IVideoParams) {
            fileTypesSb.append(FrameworksUmengUtils.getWorkType(params)).append(",");
            snAndFileNamesSb.append(FrameworksUmengUtils.getSNLast6WordsAndFileName(params)).append(",");
            snSb.append(((IVideoParams) params).getSerial()).append(",");
        } else {
            // 照片
            fileTypesSb.append(FrameworksUmengUtils.getWorkType(params)).append(",");
            snAndFileNamesSb.append(FrameworksUmengUtils.getSNLast6WordsAndFileName(params)).append(",");
            snSb.append(((IImageParams) params).getSerial()).append(",");
        }
        // Each builder removes its last character, which is the trailing comma after the final
        // entry. If a project has no clips, the character removed is the opening "{", so that list
        // becomes just "}".
        fileTypesSb.deleteCharAt(fileTypesSb.length() - 1);
        snAndFileNamesSb.deleteCharAt(snAndFileNamesSb.length() - 1);
        snSb.deleteCharAt(snSb.length() - 1);
        fileTypesSb.append("}");
        snAndFileNamesSb.append("}");
        snSb.append("}");
        String fileTypes = fileTypesSb.toString();
        String snAndFileNames = snAndFileNamesSb.toString();
        String sn = snSb.toString();

        map.put("fileTypes", fileTypes);
        // userDesire is stored as a decimal string under duration. It is not sent as the event's
        // numeric value.
        map.put("duration", String.valueOf(userDesire));//用户期望时间
        FrameworksUmengUtils.addEntryToMap(map, ShareUmengUtils.getLocal());
        map.put("sn", sn);
        map.put("snAndFileNames", snAndFileNames);
        // This event gets only the local entry from the context trio, plus the app version code as
        // text. It has no language or login entries.
        map.put("appVersion", String.valueOf(FrameworksSystemUtils.getAppVersionCode()));
        UmengAnalytics.count(ShareAnalyticsEvent.ShareExport_Successful, map);
    }

    public static void setShareStayStartTime() {
        // Marks the start of the stay. The duration calculation below measures from this value.
        sShareStayStartTime = System.currentTimeMillis();
    }
    private static int getShareStayDuration() {
        // The elapsed milliseconds are cast to int, so values above Integer.MAX_VALUE wrap. If the
        // start time was never set it is still 0, and the whole epoch time is subtracted from,
        // giving a wrapped value.
        return (int)(System.currentTimeMillis() - sShareStayStartTime);
    }
}
