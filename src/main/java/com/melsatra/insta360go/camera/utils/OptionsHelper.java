/*
 * Stateless reflection and lookup helpers over the camera driver's option set. getAllOptions
 * collects the values of every readable String field declared on OneDriverInfo.Options, while
 * mergeOptions takes one option name, reads the matching value from an Options object through a
 * fixed switch, and stores it in a caller's map under that same name. Names the switch doesn't
 * handle leave the map untouched, so a map built by repeated mergeOptions calls holds only the
 * recognised names.
 */
package com.melsatra.insta360go.camera.utils;

import com.melsatra.onecamera.OneDriverInfo;
import com.melsatra.onecamera.Options;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds no state; both methods are static and can be called in any order.
 */
public class OptionsHelper {
    /**
     * Builds a fresh list on each call; field.get(null) needs no instance, which works only for
     * static fields.
     */
    public static ArrayList<String> getAllOptions() {
        ArrayList<String> list = new ArrayList<>();
        // getDeclaredFields excludes inherited fields and returns the rest in no guaranteed order,
        // so callers should not rely on the list order.
        Field[] fields = OneDriverInfo.Options.class.getDeclaredFields();
        for (Field field : fields) {
            // Fields of any other type, such as numeric constants, are skipped entirely.
            if (field.getType().equals(String.class)) {
                try {
                    // The cast cannot fail since only String-typed fields pass the check above.
                    list.add((String)field.get(null));
                } catch (IllegalAccessException e) {
                    // An unreadable field is printed and left out, so the list can be shorter than
                    // the number of String fields.
                    e.printStackTrace();
                }
            }
        }
        // Empty rather than null when no String field could be read.
        return list;
    }

    /**
     * Copies one option into the map under its own name, reading it through the Options getter
     * that the switch pairs with that name.
     */
    public static void mergeOptions(HashMap<String, Object> map, Options options, String optionName) {
        // Stays null only if the chosen getter returns null; the default branch returns before it
        // is used.
        Object value = null;
        switch (optionName) {
            // Hyphenated names split one compound setting into parts, each read by its own getter;
            // here width, height and fps come from three separate calls.
            case "video_resolution-width":
                value = options.getVideoWidth();
                break;

            case "video_resolution-height":
                value = options.getVideoHeight();
                break;

            case "video_resolution-fps":
                value = options.getVideoFPS();
                break;

            case "photo_size-width":
                value = options.getPhotoWidth();
                break;

            case "photo_size-height":
                value = options.getPhotoHeight();
                break;

            case "video_bitrate":
                value = options.getVideoBitrate();
                break;

            case "audio_bitrate":
                value = options.getAudioBitrate();
                break;

            case "audio_samplerate":
                value = options.getAudioSampleRate();
                break;

            case "origin_offset":
                value = options.getOriginOffset();
                break;

            case "capture_time_limit":
                value = options.getCaptureLimitTime();
                break;

            case "gps_timeout":
                value = options.getGPSTimeout();
                break;

            case "remaining_capture_time":
                value = options.getRemainCaptureTime();
                break;

            case "remaining_pictures":
                value = options.getRemainPictures();
                break;

            // The three battery_status parts are merged one name at a time, so a map gets all
            // three only if each name is passed.
            case "battery_status-power_type":
                value = options.getBatteryStatusPowerType();
                break;

            case "battery_status-battery_level":
                value = options.getBatteryStatusBatteryLevel();
                break;

            case "battery_status-battery_scale":
                value = options.getBatteryStatusBatteryScale();
                break;

            case "local_time":
                value = options.getLocalTime();
                break;

            case "time_zone_seconds_from_gmt":
                value = options.getTimezoneSecodeFromGMT();
                break;

            case "mute":
                value = options.getMute();
                break;

            case "serial_number":
                value = options.getSN();
                break;

            case "uuid":
                value = options.getUUID();
                break;

            // Each press name maps to its own getter, so the six press settings are merged
            // independently.
            case "pressoptions-click":
                value = options.getClickint();
                break;

            case "pressoptions-doubleclick":
                value = options.getDoubelClickint();
                break;

            case "pressoptions-tripleclick":
                value = options.getTripleClickint();
                break;

            case "pressoptions-longpress":
                value = options.getLongPressint();
                break;

            case "pressoptions-shutdown_click":
                value = options.getShutdownClickint();
                break;

            case "pressoptions-shutdown_short_press":
                value = options.getShutdownShortPressint();
                break;

            case "activate_time":
                value = options.getActiveTime();
                break;

            // Storage values are copied as returned; no unit conversion happens here.
            case "storage_state-card_state":
                value = options.getStorageCardState();
                break;

            case "storage_state-free_space":
                value = options.getStorageFreeSpace();
                break;

            case "storage_state-total_space":
                value = options.getStorageTotalSpace();
                break;

            case "lens_index":
                value = options.getLensIndex();
                break;

            case "media_offset":
                value = options.getMediaOffset();
                break;

            case "self_timer":
                value = options.getSelfTimer();
                break;

            case "gyro_sample_rate":
                value = options.getGyroSampleRate();
                break;

            case "acc_range":
                value = options.getAccFullRange();
                break;

            case "gyro_range":
                value = options.getGyroFullRange();
                break;

            case "take_raw_picture":
                value = options.getTakeRawPicture();
                break;

            case "log_mode":
                value = options.getLogMode();
                break;

            case "media_time":
                value = options.getMediaTime();
                break;

            case "firmwarerevision":
                value = options.getFWVersion();
                break;

            case "sys_adoption":
                value = options.getAdoptionSystem();
                break;

            case "cpu_type":
                value = options.getCPUType();
                break;

            case "mctf_enable":
                value = options.getMCTFEnable();
                break;

            case "sport_mode_enable":
                value = options.getSportModeEnable();
                break;

            // Each of these four cases fetches getWifiInfo() again and takes one field from it.
            case "wifi_ssid":
                value = options.getWifiInfo().getSsid();
                break;

            case "wifi_password":
                value = options.getWifiInfo().getPwd();
                break;

            case "wifi_channel":
                value = options.getWifiInfo().getChannel();
                break;

            case "wifi_mode":
                value = options.getWifiInfo().getMode();
                break;

            // Unlike the four entries above, the channel country comes straight from Options, not
            // from the Wi-Fi info object.
            case "wifi_channel_country":
                value = options.getWifiChannelCounty();
                break;

            case "authorization_id":
                value = options.getAuthorizationID();
                break;

            case "calibration_offset":
                value = options.getCalibrationOffset();
                break;

            case "photo_sub_mode":
                value = options.getSubPhotoMode();
                break;

            case "video_sub_mode":
                value = options.getSubVideoMode();
                break;

            case "second_stream_res":
                value = options.getSecodStreamRes();
                break;

            case "wifi_status":
                value = options.getWifiStatus();
                break;

            case "evo_status_mode":
                value = options.getEVOStatusMode();
                break;

            // The _3d offsets are separate names with their own getters, so merging a plain offset
            // never fills its 3D counterpart.
            case "origin_offset_3d":
                value = options.getOriginOffset3D();
                break;

            case "media_offset_3d":
                value = options.getMediaOffset3D();
                break;

            case "calibration_offset_3d":
                value = options.getCalibrateOffset3D();
                break;

            case "camera_type":
                value = options.getCameraType();
                break;

            case "bt_remote_version":
                value = options.getRemoteVersion();
                break;

            case "bt_remote_type":
                value = options.getRemoteType();
                break;

            case "quality_setting":
                value = options.getQualitySetting();
                break;

            // gyro_filter shares the default branch, so passing it, like any name absent from this
            // switch, returns early and leaves the map as it was.
            case "gyro_filter":
            default:
                // Unhandled options are not merged
                return;
        }

        // Reached only after a matching case; replaces any earlier entry for the name, e.g.
        // merging mute twice keeps the second reading.
        map.put(optionName, value);
    }
}
