/* Stand-in for the camera SDK's driver constants: the names of every camera option the camera answers. */
package com.melsatra.onecamera;

public class OneDriverInfo {

    public static class Options {
        public static final String VIDEO_RESOLUTION_WIDTH = "video_resolution-width";
        public static final String VIDEO_RESOLUTION_HEIGHT = "video_resolution-height";
        public static final String VIDEO_RESOLUTION_FPS = "video_resolution-fps";
        public static final String PHOTO_SIZE_WIDTH = "photo_size-width";
        public static final String PHOTO_SIZE_HEIGHT = "photo_size-height";
        public static final String VIDEO_BITRATE = "video_bitrate";
        public static final String AUDIO_BITRATE = "audio_bitrate";
        public static final String AUDIO_SAMPLERATE = "audio_samplerate";
        public static final String ORIGIN_OFFSET = "origin_offset";
        public static final String CAPTURE_TIME_LIMIT = "capture_time_limit";
        public static final String GPS_TIMEOUT = "gps_timeout";
        public static final String REMAINING_CAPTURE_TIME = "remaining_capture_time";
        public static final String REMAINING_PICTURES = "remaining_pictures";
        public static final String BATTERY_STATUS_POWER_TYPE = "battery_status-power_type";
        public static final String BATTERY_STATUS_BATTERY_LEVEL = "battery_status-battery_level";
        public static final String BATTERY_STATUS_BATTERY_SCALE = "battery_status-battery_scale";
        public static final String LOCAL_TIME = "local_time";
        public static final String TIME_ZONE_SECONDS_FROM_GMT = "time_zone_seconds_from_gmt";
        public static final String MUTE = "mute";
        public static final String SERIAL_NUMBER = "serial_number";
        public static final String UUID = "uuid";
        public static final String PRESSOPTIONS_CLICK = "pressoptions-click";
        public static final String PRESSOPTIONS_DOUBLECLICK = "pressoptions-doubleclick";
        public static final String PRESSOPTIONS_TRIPLECLICK = "pressoptions-tripleclick";
        public static final String PRESSOPTIONS_LONGPRESS = "pressoptions-longpress";
        public static final String PRESSOPTIONS_SHUTDOWN_CLICK = "pressoptions-shutdown_click";
        public static final String PRESSOPTIONS_SHUTDOWN_SHORT_PRESS = "pressoptions-shutdown_short_press";
        public static final String ACTIVATE_TIME = "activate_time";
        public static final String STORAGE_STATE_CARD_STATE = "storage_state-card_state";
        public static final String STORAGE_STATE_FREE_SPACE = "storage_state-free_space";
        public static final String STORAGE_STATE_TOTAL_SPACE = "storage_state-total_space";
        public static final String LENS_INDEX = "lens_index";
        public static final String MEDIA_OFFSET = "media_offset";
        public static final String SELF_TIMER = "self_timer";
        public static final String GYRO_SAMPLE_RATE = "gyro_sample_rate";
        public static final String ACC_RANGE = "acc_range";
        public static final String GYRO_RANGE = "gyro_range";
        public static final String TAKE_RAW_PICTURE = "take_raw_picture";
        public static final String LOG_MODE = "log_mode";
        public static final String MEDIA_TIME = "media_time";
        public static final String FIRMWAREREVISION = "firmwarerevision";
        public static final String SYS_ADOPTION = "sys_adoption";
        public static final String CPU_TYPE = "cpu_type";
        public static final String MCTF_ENABLE = "mctf_enable";
        public static final String SPORT_MODE_ENABLE = "sport_mode_enable";
        public static final String WIFI_CHANNEL_COUNTRY = "wifi_channel_country";
        public static final String AUTHORIZATION_ID = "authorization_id";
        public static final String CALIBRATION_OFFSET = "calibration_offset";
        public static final String PHOTO_SUB_MODE = "photo_sub_mode";
        public static final String VIDEO_SUB_MODE = "video_sub_mode";
        public static final String SECOND_STREAM_RES = "second_stream_res";
        public static final String WIFI_STATUS = "wifi_status";
        public static final String EVO_STATUS_MODE = "evo_status_mode";
        public static final String ORIGIN_OFFSET_3D = "origin_offset_3d";
        public static final String MEDIA_OFFSET_3D = "media_offset_3d";
        public static final String CALIBRATION_OFFSET_3D = "calibration_offset_3d";
        public static final String CAMERA_TYPE = "camera_type";
        public static final String BT_REMOTE_VERSION = "bt_remote_version";
        public static final String BT_REMOTE_TYPE = "bt_remote_type";
        public static final String QUALITY_SETTING = "quality_setting";
        public static final String WIFI_SSID = "wifi_ssid";
        public static final String WIFI_PASSWORD = "wifi_password";
        public static final String WIFI_CHANNEL = "wifi_channel";
        public static final String WIFI_MODE = "wifi_mode";
    }
}
