/*
 * Builds the parameter maps for the Go app's analytics events and passes each one, with its
 * GoAnalyticsEvent, to UmengAnalytics.count. Each public method is a static one-shot that fills a
 * fresh map and reports at once. The map draws on the method's arguments plus shared state: the
 * primary active camera, the login status, the stored last connected serial and locale entries
 * from GoUmengUtils. The trim page counters share sTrimStayStartTime, so setTrimStayStartTime must
 * run when that page opens, before download or close is counted. Private enums supply fixed string
 * values, written into the maps through name().
 */
package com.melsatra.insta360go.analytics;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.app.ApiFactory;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.utils.GoUmengUtils;

import java.util.HashMap;
import java.util.Map;

public class GoUmengAnalytics {

    private static final String KEY_SPLASH_TYPE = "type";
    private static final String KEY_SPLASH_LINK = "link";
    private static final String KEY_SPLASH_HANDLE_TYPE = "handleType";

    private static final String KEY_SN = "SN";
    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_SYSTEM_VERSION = "systemVersion";
    private static final String KEY_CONNECT_STATE = "connectState";
    private static final String KEY_TRIM_VIDEO_TYPE = "trimVideoType";
    private static final String KEY_TRIM_DURATION = "trimDuration";
    private static final String KEY_ORIGINAL_DURATION = "originalDuration";
    private static final String KEY_STAY_DURATION = "trimStayDuration";
    private static final String KEY_IS_TRIM_ALL = "trimAll";
    private static final String KEY_IS_TRIM_IS_PLAY = "trimIsPlay";
    private static final String KEY_IS_TRIM = "isTrim";
    private static final String KEY_IS_CHECK = "isCheck";
    private static final String KEY_FIRMWARE_UPGRADE_TYPE = "firmwareUpgradeType";
    private static final String KEY_FIRMWARE_ENTRY = "firmwareEntry";

    /**
     * connect_method is passed through as given. The three activation counters share this key, and
     * only the failure counter adds an error code and locale entries.
     */
    public static void countActivateNotYet(String connectMethod) {
        Map<String, String> map = new HashMap<>();
        map.put("connect_method", connectMethod);
        UmengAnalytics.count(GoAnalyticsEvent.Activate_NotYet, map);
    }

    public static void countActivateSuccess(String connectMethod) {
        Map<String, String> map = new HashMap<>();
        map.put("connect_method", connectMethod);
        UmengAnalytics.count(GoAnalyticsEvent.Activate_Success, map);
    }

    public static void countActivateFailed(String connectMethod, int errorCode) {
        Map<String, String> map = new HashMap<>();
        map.put("connect_method", connectMethod);
        // The int becomes its decimal text, e.g. -3 becomes "-3", because the map holds only
        // strings.
        map.put("error_code", errorCode + "");
        FrameworksUmengUtils.addEntryToMap(map, GoUmengUtils.getLocal());
        UmengAnalytics.count(GoAnalyticsEvent.Activate_Failed, map);
    }

    public static void countRemoteTrimPageEnter(IWork iWork) {
        // With no active camera, the connect state is reported as "None" instead of a connection
        // type name.
        BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_CONNECT_STATE, camera == null ? "None" : camera.getConnectType().name());
        map.put(KEY_TRIM_VIDEO_TYPE, getVideoType(iWork).name());
        UmengAnalytics.count(GoAnalyticsEvent.RemoteTrimPage_Enter, map);
    }

    /**
     * Bullet time is tested before time-lapse, so a work flagged as both reports
     * pano_video_bullet_time. A work with neither flag reports pano_video_normal.
     */
    @NonNull
    private static VideoType getVideoType(IWork iWork) {
        return iWork.isBulletTime() ? VideoType.pano_video_bullet_time :
                iWork.isTimeLapse() ?
                        VideoType.pano_video_time_lapse :
                        VideoType.pano_video_normal;
    }

    /**
     * Start of the current stay on the trim page, in epoch milliseconds. Download and close both
     * report the whole seconds since then, e.g. set at 10,000 and counted at 73,500 gives 63.
     */
    private static long sTrimStayStartTime;

    public static void setTrimStayStartTime() {
        sTrimStayStartTime = System.currentTimeMillis();
    }

    public static void countRemoteTrimPageDownload(IWork iWork, long clipDuration) {
        BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_CONNECT_STATE, camera == null ? "None" : camera.getConnectType().name());
        map.put(KEY_TRIM_VIDEO_TYPE, getVideoType(iWork).name());
        // clipDuration is in milliseconds and integer division truncates, so a 4,500 ms clip is
        // reported as "4".
        map.put(KEY_TRIM_DURATION, "" + clipDuration / 1000);
        map.put(KEY_ORIGINAL_DURATION, "" + iWork.getDurationInS());
        map.put(KEY_STAY_DURATION, "" + (int) ((System.currentTimeMillis() - sTrimStayStartTime) / 1000L));
        // trimAll is true only when the clip spans the work's full millisecond duration exactly. A
        // clip even 1 ms shorter counts as a trim.
        map.put(KEY_IS_TRIM_ALL, (clipDuration == iWork.getDurationInMs()) + "");
        UmengAnalytics.count(GoAnalyticsEvent.RemoteTrimPage_Download, map);
    }

    public static void countRemoteTrimPageDelete(IWork iWork) {
        BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_CONNECT_STATE, camera == null ? "None" : camera.getConnectType().name());
        map.put(KEY_TRIM_VIDEO_TYPE, getVideoType(iWork).name());
        UmengAnalytics.count(GoAnalyticsEvent.RemoteTrimPage_Delete, map);
    }

    /**
     * Unlike the other trim counters, this one omits the connect state. Its isTrim value is the
     * inverse of the download's trimAll test.
     */
    public static void countRemoteTrimPageClose(IWork iWork, long clipDuration, boolean isPlay) {
        HashMap<String, String> map = new HashMap<>();
        map.put(KEY_TRIM_VIDEO_TYPE, getVideoType(iWork).name());
        map.put(KEY_IS_TRIM_IS_PLAY, isPlay + "");
        map.put(KEY_IS_TRIM, (clipDuration != iWork.getDurationInMs()) + "");
        map.put(KEY_STAY_DURATION, "" + (int) ((System.currentTimeMillis() - sTrimStayStartTime) / 1000L));
        UmengAnalytics.count(GoAnalyticsEvent.RemoteTrimPage_Close, map);
    }

    public static void countClickLaunch(String splashLink, String handleType) {
        HashMap<String, String> map = new HashMap<>();
        // Locale entries go in first, so if one of them shared a key with the splash link or
        // handle type, the later put would win.
        FrameworksUmengUtils.addEntryToMap(map, GoUmengUtils.getLocal());
        map.put(KEY_SPLASH_LINK, splashLink);
        map.put(KEY_SPLASH_HANDLE_TYPE, handleType);
        if (!TextUtils.isEmpty(FrameworksApplication.getInstance().mCountry)) {
            // The country is lowercased and compared with "cn": "CN" yields cn and any other
            // non-empty value, e.g. "US", yields en. An empty or null country leaves the type key
            // out.
            SplashType splashType = FrameworksApplication.getInstance().mCountry.toLowerCase().equals(SplashType.cn.name()) ? SplashType.cn : SplashType.en;
            map.put(KEY_SPLASH_TYPE, splashType.name());
        }
        UmengAnalytics.count(GoAnalyticsEvent.Click_Launch, map);
    }

    public static void countSettingPageEnter() {
        HashMap<String, String> map = new HashMap<>();
        // isLogin is the account API's login flag, written as "true" or "false".
        map.put(KEY_IS_LOGIN, ApiFactory.getInstance().getAccountApi().isLogined() + "");
        UmengAnalytics.count(GoAnalyticsEvent.SettingPage_Enter, map);
    }

    public static void countClickAboutPage() {
        UmengAnalytics.count(GoAnalyticsEvent.ClickAboutPage);
    }

    public static void countAboutPageAppUpdate() {
        UmengAnalytics.count(GoAnalyticsEvent.AboutPage_AppUpdate);
    }

    public static void countAboutPageFirmwareUpdate() {
        UmengAnalytics.count(GoAnalyticsEvent.AboutPage_FirmwareUpdate);
    }

    public static void countFirmwareUpdateSuccess(int firmwareEntry) {
        HashMap<String, String> map = new HashMap<>();
        // When no upgrade result is held, the upgrade type key is left out and only the entry is
        // reported.
        if (GoApplication.getInstance().mFirmwareUpgradeResultData != null) {
            // important_tag takes priority over forced, so a result marked with both reports
            // important. A result with neither flag reports normal.
            FirmwareUpgradeType firmwareUpgradeType = GoApplication.getInstance().mFirmwareUpgradeResultData.important_tag
                    ? FirmwareUpgradeType.important
                    : GoApplication.getInstance().mFirmwareUpgradeResultData.forced ? FirmwareUpgradeType.force
                    : FirmwareUpgradeType.normal;
            map.put(KEY_FIRMWARE_UPGRADE_TYPE, firmwareUpgradeType.name());
        }
        map.put(KEY_FIRMWARE_ENTRY, String.valueOf(firmwareEntry));
        UmengAnalytics.count(GoAnalyticsEvent.FirmwareUpdateSuccess, map);
    }

    /**
     * Gathers device and session context: locale and language entries, the login flag, the app
     * version name and the Android release string.
     */
    public static void countSeverEchat() {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, GoUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, FrameworksUmengUtils.getLanguage());
        map.put(KEY_IS_LOGIN, ApiFactory.getInstance().getAccountApi().isLogined() + "");
        map.put(KEY_APP_VERSION, FrameworksSystemUtils.getAppVersionName());
        map.put(KEY_SYSTEM_VERSION, Build.VERSION.RELEASE);
        UmengAnalytics.count(GoAnalyticsEvent.Sever_Echat, map);
    }

    public static void clickAutoDownloadSwitch(boolean isCheck) {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, GoUmengUtils.getLocal());
        map.put(KEY_IS_CHECK, String.valueOf(isCheck));
        // SN is the stored serial of the last connected camera, or the literal text "null" when
        // none is stored.
        map.put(KEY_SN, SharedPreferenceUtils.getString("camera_last_connect_serial", "null"));
        UmengAnalytics.count(GoAnalyticsEvent.Setings_AutoDownload, map);
    }

    public static void clickDeleteAfterAutoDownloadSwitch(boolean isCheck) {
        HashMap<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, GoUmengUtils.getLocal());
        map.put(KEY_IS_CHECK, String.valueOf(isCheck));
        map.put(KEY_SN, SharedPreferenceUtils.getString("camera_last_connect_serial", "null"));
        UmengAnalytics.count(GoAnalyticsEvent.Setings_AutoDownload_Delete, map);
    }

    /**
     * The four settings strings are reported as given, under fixed keys, and are not checked for
     * null.
     */
    public static void settingQuickCaptureBack(String quickCapture, String shortPapContent, String doublePapContent, String threePapContent) {
        BaseCamera camera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("QuickCapture", quickCapture);
        map.put("ShortPress", shortPapContent);
        map.put("DoubleClick", doublePapContent);
        map.put("TripleClick", threePapContent);
        // appVersion here carries the numeric version code, while countSeverEchat puts the version
        // name under the same key.
        map.put("appVersion", String.valueOf(FrameworksSystemUtils.getAppVersionCode()));
        // fwVersion is empty when no camera is active.
        map.put("fwVersion", camera == null ? "" : camera.getFWVersion());
        FrameworksUmengUtils.addEntryToMap(map, GoUmengUtils.getLocal());
        map.put(KEY_SN, SharedPreferenceUtils.getString("camera_last_connect_serial", "null"));
        UmengAnalytics.count(GoAnalyticsEvent.Setings_BottonSettings_QuickCapture_Back, map);
    }

    /**
     * The constant names in these enums are the literal values written into the event maps, so
     * renaming one changes what is reported.
     */
    private enum SplashType {
        en,
        cn
    }

    private enum VideoType {
        pano_video_normal,
        pano_video_bullet_time,
        pano_video_time_lapse
    }

    private enum FirmwareUpgradeType {
        important,
        force,
        normal
    }

    private enum FirmwareUpgradeEntry {
        background,
        about
    }


}
