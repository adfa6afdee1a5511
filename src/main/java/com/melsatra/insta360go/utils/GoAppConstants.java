/*
 * Defines the app's shared constants in three nested holders: numeric error codes, the key names
 * for values saved in an xml preference file, and storage settings with directory paths. The error
 * codes and keys are plain values that callers compare against or pass to lookups. The storage
 * holder adds two cleanup thresholds, two event ids, and a tree of directory strings. Each
 * directory string is built by concatenation onto a base directory from FrameworksAppConstants. No
 * state changes after class loading, and the only ordering rule is that each derived constant
 * follows the constant it builds on.
 */
package com.melsatra.insta360go.utils;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

/**
 * Only nested static classes are declared here, so callers reach every value through a qualified
 * name such as GoAppConstants.ErrorCode.CAMERA_OPEN_FAIL.
 */
public class GoAppConstants {

    /**
     * Codes fall into ranges: -11000 for sample refresh, -14000 to -14062 for camera open,
     * connection, firmware and transfer steps, 3003 for a server activation result, and -32000 to
     * -32002 for the BLE remote's firmware upgrade. Declaration order is not numeric order, so
     * scan the whole list before choosing a new value; a duplicate would make two failures
     * indistinguishable to any code that compares against these ints.
     */
    public static class ErrorCode {

        /**
         * This is the only code in the -11000 range. Every camera-side failure below uses -14xxx
         * instead.
         */
        public static final int SAMPLES_REFRESH_ERROR = -11000;

        /**
         * The camera block counts down from -14000. Comments beside each value give the failing
         * step, such as open, activate, firmware lookup, BLE, Wi-Fi, auto-connect or
         * authorization.
         */
        public static final int CAMERA_OPEN_FAIL = -14000;  //相机打开失败

        public static final int CAMERA_ACTIVE_FAIL = -14001;  //相机激活失败

        public static final int CAMERA_GET_LATEST_FIRMWARE_VERSION_FAIL = -14002;  //获取云端最新固件信息失败

        public static final int CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_ERROR = -14004;   //OpenApi(AuthApi、FirmwareApi、UserApi)错误

        public static final int CAMERA_UPLOAD_FIRMWARE_IOEXCEPTION = -14005;   //OpenApi UploadApi 上传固件出现IOException

        public static final int CAMERA_UPGRADE_MD5_NOT_MATCH = -14006;    //相机开机后获取固件升级的状态，发现MD5校验码不一致

        /**
         * This is declared ahead of -14009 and -14010, so the next free camera value can't be read
         * off the last line of the block.
         */
        public static final int CAMERA_WORK_EXTRA_META_DATA_DECODE_FAIL = -14011;   // 作品额外数据 解析失败

        public static final int CAMERA_ABSENT_DURING_OPERATION = -14009;    //相机不在位

        public static final int CAMERA_WORK_DOWNLOAD_FAIL_FOR_NULL = -14010;//单个作品下载失败 -- 找不到下载信息

        public static final int SAMPLE_DOWNLOAD_FAIL_FOR_NULL = -14012;//样片下载失败 -- 找不到下载信息

        public static final int CAMERA_BLE_CONNECT_TIMEOUT = -14013;    //相机BLE链接超时

        public static final int CAMERA_BLE_DISCONNECT_DURING_OPERATION = -14014;    //相机BLE在操作过程中断开

        public static final int CAMERA_BLE_SCAN_FAIL = -14015;  //相机BLE扫描失败

        public static final int CAMERA_BLE_CONNECT_FAIL = -14016;    //相机BLE链接失败

        public static final int CAMERA_BLE_SERVICE_DISCOVER_FAIL = -14017;    //相机BLE连接上后发现服务失败

        public static final int CAMERA_BLE_GET_OPTION_FAIL = -14018;    //相机BLE获取option失败

        public static final int CAMERA_USB_FAIL = -14019;   //相机USB连接失败

        /**
         * The P2P and AP variants are separate codes, so a caller can tell which Wi-Fi mode
         * failed.
         */
        public static final int CAMERA_WIFI_P2P_CONNECT_TIME_OUT = -14020;   //Wifi P2P(提供给APP端局域网连接的wifi)链接超时

        public static final int CAMERA_WIFI_P2P_CONNECT_ERROR = -14021; //Wifi P2P(提供给APP端局域网连接的wifi)连接发生了异常

        public static final int CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL = -14022;   //通过Wifi授权开始相机连接，查询当前相机链接状态为未授权

        public static final int CAMERA_CONNECT_AUTO_CAMERA_NOT_FIND = -14023;   //相机自动连接超时，没有寻找到注册过的相机

        public static final int CAMERA_CONNECT_AUTO_ALREADY_CONNECT_OTHER_CAMERA = -14024;  //相机自动连接失败，已经连接上了其他相机

        public static final int CAMERA_CONNECT_AUTO_NO_AUTHORIZATION = -14025;  //相机连接失败，未授权手机

        public static final int CAMERA_CONNECT_AUTO_TOTAL_TIME_OUT = -14026;    //相机自动连接超时，总时间超时

        public static final int CAMERA_CONNECT_AUTO_NOT_CONNECT_CAMERA_BEFORE = -14027;  //相机自动连接时发现从来没有连接成功过

        public static final int CAMERA_CONNECT_AUTO_GET_WIFI_INFO_FAIL = -14028;  //相机自动连接时发现当前无wifi连接信息，说明从来没有连接成功过

        public static final int CAMERA_CONNECT_AUTO_WIFI_INFO_ERROR = -14029;  //相机自动连接时获取到的wifi连接信息无效，无法用来连接

        public static final int CAMERA_CONNECT_AUTO_AP_CONNECT_FAIL = -14030;  //相机自动连接时wifi连接失败

        public static final int CAMERA_WIFI_AP_CONNECT_FAIL = -14031;  //相机wifi AP模式连接失败

        public static final int CAMERA_CONNECT_WIFI_DISABLE = -14032;  //wifi关闭

        public static final int CAMERA_WAIT_FOR_CHECK = -14033;  // 等待数字认证


        public static final int CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_BUSY = -14034;    //相机BLE链接失败,相机已被其他设备连接中

        public static final int CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_UNAUTHORIZED = -14035;    //相机BLE链接失败,该手机未认证，无法连接相机

        /**
         * -14036 to -14040 split the auto-connect timeout by step: find BLE, connect BLE, switch
         * Wi-Fi mode, get Wi-Fi info and connect Wi-Fi. CAMERA_CONNECT_AUTO_TOTAL_TIME_OUT covers
         * the overall limit.
         */
        public static final int CAMERA_CONNECT_AUTO_STEP_TIMEOUT_FIND_BLE = -14036; //相机自动连接查找ble超时

        public static final int CAMERA_CONNECT_AUTO_STEP_TIMEOUT_CONNECT_BLE = -14037;  //相机自动连接ble超时

        public static final int CAMERA_CONNECT_AUTO_STEP_TIMEOUT_SWITCH_WIFI_MODE = -14038; //相机自动连接切换wifi超时

        public static final int CAMERA_CONNECT_AUTO_STEP_TIMEOUT_GET_WIFI_INFO = -14039;  //相机自动连接获取wifi信息超时

        public static final int CAMERA_CONNECT_AUTO_STEP_TIMEOUT_CONNECT_WIFI = -14040;  //相机自动连接连接wifi超时

        public static final int CAMERA_CONNECT_CREATE_SOCKET_FAIL = -14041;  //相机连接时创建socket失败

        public static final int CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL = -14042;  //相机连接时同步相机信息失败

        public static final int CAMERA_CONNECT_CAMERA_OPEN_ERROR = -14043;  //相机连接失败时底层打开相机出错

        public static final int CAMERA_USB_STATE_ERROR = -14044;  //相机USB状态错误

        public static final int CAMERA_CONNECT_FAIL_FOR_CAMERA_MODE_IS_IOS = -14045;  //相机连接失败，相机是ios模式

        public static final int CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL = -14046;   //OpenApi用户取消了固件上传请求

        public static final int CAMERA_RECORD_INNER_STOP = -14047;   //相机录制时，底层强制停止

        public static final int CAMERA_SCAN_BLE_REMOTE_CONTROL_TIME_OUT = -14048;   //扫描相机bt遥控器超时

        public static final int CAMERA_CONNECT_BLE_REMOTE_CONTROL_TIME_OUT = -14049;   //连接相机bt遥控器时总时间超时

        public static final int CAMERA_ALREADY_BINDING_WIFI_NETWORK = -14050;   //手机已经绑定了其他wifi

        public static final int CAMERA_BIND_NETWORK_FAIL = -14051;  //绑定网络失败

        public static final int CAMERA_FIRMWARE_UPGRADE_FAIL_AFTER_REBOOT = -14052;  //相机固件更新操作重启后升级失败

        public static final int CAMERA_BLE_CONNECT_FAIL_BY_ALREADY_CONNECT_CAMERA = -14053;  //手机已经连接了其他相机，却想连接新的相机 -- 针对握手连接时的情形

        public static final int CAMERA_AUTO_CONNECT_FAIL_BY_PHONE_BLE_CLOSE = -14054;  //手机蓝牙关闭，无法连接相机

        public static final int CAMERA_AUTO_CONNECT_FAIL_BY_NO_GPS_PERMISSION = -14055;  //无定位权限，无法连接相机

        public static final int CAMERA_AUTO_CONNECT_FAIL_BY_PHONE_GPS_CLOSE = -14056;  //手机没有打开GPS，无法连接上相机

        public static final int CAMERA_BLE_ALREADY_AUTHORIZED_OTHER_PHONE = -14057; // 新版接口盲连，新设备验证授权id，发现相机已授权给其他设备

        public static final int CAMERA_BLE_GET_AUTHORIZATION_ID_FAIL = -14058; // 新版接口盲连，获取本机授权id失败

        public static final int CAMERA_BLE_SET_AUTHORIZATION_ID_FAIL = -14059; // 新版接口盲连，设置authorizationId到相机失败

        public static final int CAMERA_BLE_DISCONNECT_WHEN_CONNECTING = -14060;  // 相机断开bt连接

        public static final int CAMERA_ADAPTER_CONNECT_TIMEOUT = -14061;  // Adapter连接超时

        /**
         * This is the lowest camera value in the block. A new camera code taking the next number
         * down would be -14063.
         */
        public static final int CAMERA_CONNECT_AUTO_SCAN_BLE_FAIL = -14062;  //相机自动连接扫描ble失败


        /**
         * This is the only positive value in the class. A check that treats negative numbers as
         * errors would not catch it, so compare against the constant directly.
         */
        public static final int INSTA_SERVER_DEVICE_ACTIVATE_ERROR_REGION = 3003;   // insta server 激活错误，区域不匹配


        /**
         * The BLE remote's firmware codes start a separate -32000 range, which keeps them apart
         * from the camera's own firmware codes such as CAMERA_UPGRADE_MD5_NOT_MATCH (-14006).
         */
        public static final int BLE_REMOTE_FIRMWARE_UPGRADE_MD5_NOT_MATCH = -32000;     // BLE 遥控器固件升级，MD5 校验不一致
        public static final int BLE_REMOTE_FIRMWARE_UPGRADE_CONNECT_AP = -32001;        // BLE 遥控器固件升级，连接AP 失败
        /**
         * This is the last BLE remote code. The next value in this range would be -32003.
         */
        public static final int BLE_REMOTE_FIRMWARE_UPGRADE_SDK_LOAD_FILE_EXCEPTION = -32002;    // SDK 加载升级文件失败
    }

    /**
     * The constants which will be saved within an xml file
     */
    public static class SharePreferenceKey {

        /**
         * Boolean | whether user has installed the app for the first time
         */
        public static final String APP_IS_FIRST_TIME_INSTALL = "app_is_first_time_install";

        /**
         * String | The cityId which is selected by user on the company map
         */
        public static final String APP_LOCATION = "app_location";

        /**
         * Saved last time the splash info
         */
        public static final String APP_SPLASH_INFO = "app_splash_info";

        /**
         * Saved last time the splash info without camera serial
         */
        public static final String APP_SPLASH_INFO_WITHOUT_CAMERA_SERIAL = "app_splash_info_without_camera_serial";

        /**
         * version name of the app on last use
         */
        public static final String APP_VERSION_ON_LAST_USE = "app_version_on_last_use";

        /** 主app升级不提示的版本号 */
        public static final String APP_UPGRADE_NOT_PROMPT_VERSION_NAME = "app_upgrade_not_prompt_version_name";

        /** 相机升级不提示的版本号 */
        public static final String FIRMWARE_UPGRADE_NOT_PROMPT_VERSION_NAME = "firmware_upgrade_not_prompt_version_name";

        /** 上次连接的相机序列号 */
        public static final String CAMERA_LAST_CONNECT_SERIAL = "camera_last_connect_serial";

        /** 该手机是否与相机建立过连接 */
        public static final String CAMERA_CONNECTED_IN_HISTORY = "camera_connected_in_history";

        /** 上次连接的相机设备名称 */
        public static final String CAMERA_LAST_CONNECT_DEVICE_NAME = "camera_last_connect_device_name";

        /** 相机上次的固件版本号 */
        public static final String CAMERA_LAST_CONNECT_FIRMWARE_VERSION = "camera_last_connect_firmware_version";

        /** 上次设置给相机的国家码 */
        public static final String CAMERA_LAST_SET_COUNTRY_CODE = "camera_last_set_country_code";

        /** 升级失败相机的序列号 */
        public static final String CAMERA_UPGRADE_FAIL_SERIAL = "camera_upgrade_fail_serial";

        /** 升级失败相机的固件版本号 */
        public static final String CAMERA_UPGRADE_FAIL_FIRMWARE_VERSION = "camera_upgrade_fail_firmware_version";

        /** 升级失败相机的错误code */
        public static final String CAMERA_UPGRADE_FAIL_ERROR_CODE = "camera_upgrade_fail_error_code";

        /** 连接相机时，Wifi模式(AP、P2P）*/
        public static final String SETTING_FORCE_WIFI_MODE = "setting_force_wifi_mode";

        /**
         * hint order: lat, lng, latLocal, lngLocal (latLocal and lngLocal is optional)
         * like this: [lat, lng, latLocal, lngLocal] | [lat, lng]
         */
        public static final String INFO_COLLECT_GPS = "info_collect_gps";

        /**
         * The string is the name the value is stored under in the preference xml. Renaming it
         * would leave any earlier stored list under the old name, where reads with the new key
         * would not find it. The type of the saved value is set by whichever code writes it.
         */
        public static final String INFO_COLLECT_WIFI_IP_CHANGE_LIST = "info_collect_wifi_ip_change_list";

        /** 用户上次选择导出作品是否带有水印 */
        public static final String SETTING_EXPORT_WATERMARK = "setting_export_watermark";

        /** 用户上次选择导出作品是否带有视频降噪 */
        public static final String SETTING_EXPORT_WITH_DENOISE = "setting_export_with_denoise";

        /**
         * 外部 reference url
         */
        public static final String APP_WEB_PAGES = "app_web_pages";

        /** 本地定位的国家 */
        public static final String LOCAL_LOCALITY = "local_locality";

        /** 预览页FPV复选框是否被选中（用于记录Activity的销毁重建） */
        public static final String SETTING_GO_CAPTURE_ACTIVITY_FPV_CHECKBOX_CHECKED = "setting_go_capture_activity_fpv_checkbox_checked";

        /** 预览页FPV复选框是否被选中（用于记录Activity的销毁重建） */
        public static final String SETTING_GO_CAPTURE_FPV_CHECKBOX_IS_CHECKED = "setting_go_capture_fpv_checkbox_is_checked";

        /** 自动下载相机中新的文件开关 */
        public static final String SETTING_AUTO_DOWNLOAD_CAMERA_FILE = "setting_auto_download_camera_file";

        /** 相机Wifi启动Flicker上次是否播放过 */
        public static final String APP_FIRST_SHOW_FLICKER = "app_first_show_flicker";

        /** 自定义OS logo当前路径 */
        public static final String LOGO_PATH = "custom_logo_path";

        /** OS logo 相对原位置旋转角度 */
        public static final String LOGO_ROTATION = "LOGO_ROTATION";

        /** OS logo 透明度 */
        public static final String LOGO_ALPHA = "LOGO_ALPAH";

        /** OS logo 距离角的偏移位置 */
        public static final String LOGO_ANGLE = "LOGO_ANGLE";

        /** OS logo tag 类型 */
        public static final String LOGO_TYPE = "LOGO_TYPE";

        /** 导出过程中是否自动删除相机端文件开关设置 */
        public static final String SETTING_AUTO_DELETE_CAMERA_FILES_AFTER_DOWNLOADED = "setting_auto_delete_camera_files_after_downloaded";

        /** 拍摄设置是否同步到相机 */
        public static final String CAPTURE_SETTING_SYNC_OPTIONS_TO_CAMERA = "capture_setting_sync_options";

        /** 遥控器 未操作关机 确认框 不再提示 */
        public static final String CAPTURE_SHUTDOWN_TIP_DO_NOT_SHOW_AGAIN = "capture_shutdown_tip_do_not_show_again";

        /** 之前自定义的OS图标列表 */
        public static final String SETTING_CUSTOMIZED_LOGO_LIST = "setting_customized_logo_list";

        /** 当前自定义的OS图标 */
        public static final String SETTING_CURRENT_LOGO = "setting_current_logo";

        /** 用户是否选择过录像模式 */
        public static final String CAPTURE_SETTING_USER_HAS_CHOOSE_HDR_RECORD_BEFORE = "capture_setting_user_has_choose_hdr_record_before";

        /** 录像模式没有选择过，提示弹窗是否不再提醒 */
        public static final String CAPTURE_SETTING_HDR_RECORDING_CONFIRM_NOT_SHOW_AGAIN = "capture_setting_hdr_recording_confirm_not_show_again";

        /** 拍摄设置界面类型选择 */
        public static final String SETTING_SELECTION_TYPE = "setting_selection_type";

        /** 拍摄设置是否选择仪表盘 */
        public static final String CAPTURE_SETTING_IS_DASHBOARD_ON_MAP = "capture_setting_is_dashboard_on_map";

        /** 用户是否选择过仪表盘 */
        public static final String CAPTURE_SETTING_USER_HAS_CHOOSE_DASHBOARD_BEFORE = "capture_setting_user_has_choose_dashboard_before";

        /** 用户选择 仪表盘是否不再提示 */
        public static final String CAPTURE_SETTING_DASHBOARD_CONFIRM_NOT_SHOW_AGAIN = "capture_setting_dashboard_confirm_not_show_again";

        /** 进入智能长录，提示弹窗是否不再提醒 */
        public static final String CAPTURE_SETTING_GSV_CONFIRM_NOT_SHOW_AGAIN = "capture_setting_gsv_confirm_not_show_again";

        /** 针对星尘夜景模式提示弹窗是否不再提醒 */
        public static final String CAPTURE_NIGHT_VIEW_MODE_TIP_DO_NOT_SHOW_AGAIN = "capture_night_view_mode_tip_do_not_show_again";

        /** 拍摄设置缓存数据data key */
        public static final String CAPTURE_SETTING_CACHE = "capture_setting_cache";

        /** 拍摄设置缓存待修改时间 key */
        public static final String CAPTURE_SETTING_CACHE_TIME = "capture_setting_cache_time";

        /** 蓝牙遥控器连接上次连接的设备MAC地址 */
        public static final String SETTING_BLE_REMOTE_CONNECT_DEVICE_MAC_ADDR = "setting_ble_remote_connect_device_mac_addr";

        /** 蓝牙遥控器连接上次连接的设备名称 */
        public static final String SETTING_BLE_REMOTE_CONNECT_DEVICE_NAME = "setting_ble_remote_connect_device_name";

        /** 蓝牙遥控器升级当前固件版本 */
        public static final String SETTING_BLE_REMOTE_UPGRADE_LAST_VERSION = "setting_ble_remote_upgrade_local_version";

        /** 蓝牙遥控器升级服务器固件数据 */
        public static final String SETTING_BLE_REMOTE_UPGRADE_SERVER_DATA = "setting_ble_remote_upgrade_server_data";
    }

    /**
     * Both cleanup limits are computed in long arithmetic. SIZE_RECYCLE_BIN_LIMIT casts 10 to long
     * before shifting: 10 << 30 = 10,737,418,240, which is 10 GiB when counted in bytes. Done as
     * int, the shift would overflow past 2,147,483,647. DAY_RECYCLE_BIN_LIMIT multiplies left to
     * right: 30 * 24 * 3600 = 2,592,000 still fits in an int, and only the final * 1000L is long,
     * giving 2,592,000,000 ms, which is 30 days. Every path below reuses a constant declared above
     * it, since Java rejects a forward reference in a static initializer.
     */
    public static class Constants {
        /** 存储空间占用上限，超过时启动自动清理 **/
        public static final long SIZE_RECYCLE_BIN_LIMIT = ((long) 10) << 30;

        /** 缓存文件保留天数上限，超过时启动自动清理 **/
        public static final long DAY_RECYCLE_BIN_LIMIT = 30 * 24 * 3600 * 1000L;

        /** 相机状态检测事件 */
        public static final int EVENT_ID_CAMERA_CHECK_RESULT = -101;

        /** 设置项 - 蓝牙遥控器升级 检查新版本 */
        public static final int EVENT_ID_SETTING_BLE_REMOTE_UPDATE = -122;

        /**
         * 开机动画目录
         *
         * -- 包含带序列号关联相机启动以及不带序列号启动
         */

        public static final String DIR_MAIN_APP_SPLASH = FrameworksAppConstants.Constants.DIR_MAIN_APP + "splash/";

        /**
         * Every directory constant ends with "/", so children are formed by plain concatenation.
         * For example, DIR_MAIN_APP_SPLASH + "with_serial/" yields DIR_MAIN_APP followed by
         * "splash/with_serial/".
         */
        public static final String DIR_MAIN_APP_SPLASH_WITH_SERIAL = DIR_MAIN_APP_SPLASH + "with_serial/";
        public static final String DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL = DIR_MAIN_APP_SPLASH +"without_serial/";
        /**
         * Unlike its neighbours, this names a file rather than a directory, so it has no trailing
         * slash. The same "splash-xx.zip" name appears under the without-serial directory too, so
         * only the parent tells the two apart.
         */
        public static final String DIR_MAIN_APP_SPLASH_WITH_SERIAL_ZIP = DIR_MAIN_APP_SPLASH_WITH_SERIAL + "splash-xx.zip";
        /**
         * The data/ and temp/ entries sit beside the zip in the with-serial directory. The
         * WITHOUT_SERIAL constants that follow repeat the same three entries under their own
         * parent.
         */
        public static final String DIR_MAIN_APP_SPLASH_WITH_SERIAL_DATA = DIR_MAIN_APP_SPLASH_WITH_SERIAL + "data/";
        public static final String DIR_MAIN_APP_SPLASH_WITH_SERIAL_TEMP = DIR_MAIN_APP_SPLASH_WITH_SERIAL + "temp/";
        /**
         * This mirrors the with-serial zip path, differing only in the parent directory. Code that
         * handles both splash kinds can switch between the two sets by choosing a parent.
         */
        public static final String DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_ZIP = DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL + "splash-xx.zip";
        public static final String DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_DATA = DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL + "data/";
        public static final String DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_TEMP = DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL + "temp/";

        /**
         * These entries are direct children of FrameworksAppConstants.Constants.DIR_MAIN_APP, the
         * same root the splash tree hangs from.
         */
        public static final String DIR_MAIN_APP_APP = FrameworksAppConstants.Constants.DIR_MAIN_APP + "app/";
        public static final String DIR_MAIN_APP_FIRMWARE = FrameworksAppConstants.Constants.DIR_MAIN_APP + "firmware/";
        public static final String DIR_MAIN_APP_SAMPLE = FrameworksAppConstants.Constants.DIR_MAIN_APP + "sample/";
        /**
         * Three separate logo directories live under the app root: customizedLogo/, logo/ and
         * logoBackground/. A fourth, logoOriginalImg/, sits under the cache root, so pick by the
         * full constant rather than by the word "logo".
         */
        public static final String DIR_MAIN_APP_CUSTOMIZED_LOGO = FrameworksAppConstants.Constants.DIR_MAIN_APP + "customizedLogo/";
        public static final String DIR_MAIN_APP_WATERMARK = FrameworksAppConstants.Constants.DIR_MAIN_APP + "watermark/";
        public static final String DIR_MAIN_APP_BGM = FrameworksAppConstants.Constants.DIR_MAIN_APP + "bgm/";
        public static final String DIR_MAIN_APP_LOGO = FrameworksAppConstants.Constants.DIR_MAIN_APP + "logo/";
        public static final String DIR_MAIN_APP_LOGO_BACKGROUND = FrameworksAppConstants.Constants.DIR_MAIN_APP + "logoBackground/";

        /**
         * Cache paths start from DIR_MAIN_CACHE, a different base constant from DIR_MAIN_APP.
         * Nothing here places one root inside the other.
         */
        public static final String DIR_MAIN_CACHE_CAPTURE = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "capture/";
        /**
         * Both capture and album have a child named "thumbnail/". Only the parent constant
         * separates them, e.g. DIR_MAIN_CACHE_CAPTURE + "thumbnail/" versus DIR_MAIN_CACHE_ALBUM +
         * "thumbnail/".
         */
        public static final String DIR_MAIN_CACHE_CAPTURE_THUMBNAIL = DIR_MAIN_CACHE_CAPTURE + "thumbnail/";

        public static final String DIR_MAIN_CACHE_ALBUM = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "album/";
        public static final String DIR_MAIN_CACHE_ALBUM_THUMBNAIL = DIR_MAIN_CACHE_ALBUM + "thumbnail/";

        /**
         * These are direct children of the cache root, not of album/, even though the constant
         * below them carries ALBUM in its name.
         */
        public static final String DIR_MAIN_CACHE_WORK_THUMB = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "workThumb/";
        public static final String DIR_MAIN_CACHE_WORK_GYRO_FILE = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "workGyroFile/";
        /**
         * DIR_MAIN_CACHE_ALBUM_TRIM_DOWNLOAD resolves to cache root + "trimDownload/". It does not
         * resolve to a path under DIR_MAIN_CACHE_ALBUM, despite its name.
         */
        public static final String DIR_MAIN_CACHE_ALBUM_TRIM_DOWNLOAD = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "trimDownload/";

        public static final String DIR_MAIN_CACHE_LOGO_ORIGINAL_IMG = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "logoOriginalImg/";
        public static final String DIR_MAIN_CACHE_EXPORT = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "export/";
        /**
         * This is the only path in the class built on FrameworksAppConstants.Constants.DIR_MAIN.
         * Every other path starts from the app or cache root.
         */
        public static final String DIR_MAIN_GALLERY_ORIGINAL = FrameworksAppConstants.Constants.DIR_MAIN + "galleryOriginal/";
        /**
         * The BLE remote firmware directory is a cache child. It stays separate from
         * DIR_MAIN_APP_FIRMWARE, which sits under the app root.
         */
        public static final String DIR_MAIN_CACHE_BLE_REMOTE_FIRMWARE = FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "bleRemote/";
    }
}
