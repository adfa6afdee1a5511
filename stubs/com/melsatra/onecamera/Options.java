/* Stand-in for the camera SDK's option set: named camera options; a request carries the ones it sets, a reply the ones asked for. */
package com.melsatra.onecamera;

import com.melsatra.onecamera.camerarequest.WifiInfo;

import java.util.HashMap;
import java.util.Set;

public class Options {

    private final HashMap<String, Object> mValues = new HashMap<>();

    public void setMediaOffset(String value) {
        mValues.put("media_offset", value);
    }

    public void setOriginOffset(String value) {
        mValues.put("origin_offset", value);
    }

    public void setLocalTime(long value) {
        mValues.put("local_time", value);
    }

    public void setTimezoneSecodeFromGMT(int value) {
        mValues.put("time_zone_seconds_from_gmt", value);
    }

    public void setActiveTime(long value) {
        mValues.put("activate_time", value);
    }

    public void setClickint(int value) {
        mValues.put("pressoptions-click", value);
    }

    public void setDoubleint(int value) {
        mValues.put("pressoptions-doubleclick", value);
    }

    public void setTripleint(int value) {
        mValues.put("pressoptions-tripleclick", value);
    }

    public void setShutdownShortPressint(int value) {
        mValues.put("pressoptions-shutdown_short_press", value);
    }

    public void setShutdownClickint(int value) {
        mValues.put("pressoptions-shutdown_click", value);
    }

    public void setMute(boolean value) {
        mValues.put("mute", value);
    }

    public void setAuthorizationID(String value) {
        mValues.put("authorization_id", value);
    }

    public void setWifiChannelCounty(String value) {
        mValues.put("wifi_channel_country", value);
    }

    public int getVideoWidth() {
        return getInt("video_resolution-width");
    }

    public int getVideoHeight() {
        return getInt("video_resolution-height");
    }

    public int getVideoFPS() {
        return getInt("video_resolution-fps");
    }

    public int getPhotoWidth() {
        return getInt("photo_size-width");
    }

    public int getPhotoHeight() {
        return getInt("photo_size-height");
    }

    public int getVideoBitrate() {
        return getInt("video_bitrate");
    }

    public int getAudioBitrate() {
        return getInt("audio_bitrate");
    }

    public int getAudioSampleRate() {
        return getInt("audio_samplerate");
    }

    public String getOriginOffset() {
        return getString("origin_offset");
    }

    public int getCaptureLimitTime() {
        return getInt("capture_time_limit");
    }

    public int getGPSTimeout() {
        return getInt("gps_timeout");
    }

    public int getRemainCaptureTime() {
        return getInt("remaining_capture_time");
    }

    public int getRemainPictures() {
        return getInt("remaining_pictures");
    }

    public int getBatteryStatusPowerType() {
        return getInt("battery_status-power_type");
    }

    public int getBatteryStatusBatteryLevel() {
        return getInt("battery_status-battery_level");
    }

    public int getBatteryStatusBatteryScale() {
        return getInt("battery_status-battery_scale");
    }

    public long getLocalTime() {
        return getLong("local_time");
    }

    public int getTimezoneSecodeFromGMT() {
        return getInt("time_zone_seconds_from_gmt");
    }

    public boolean getMute() {
        return getBoolean("mute");
    }

    public String getSN() {
        return getString("serial_number");
    }

    public String getUUID() {
        return getString("uuid");
    }

    public int getClickint() {
        return getInt("pressoptions-click");
    }

    public int getDoubelClickint() {
        return getInt("pressoptions-doubleclick");
    }

    public int getTripleClickint() {
        return getInt("pressoptions-tripleclick");
    }

    public int getLongPressint() {
        return getInt("pressoptions-longpress");
    }

    public int getShutdownClickint() {
        return getInt("pressoptions-shutdown_click");
    }

    public int getShutdownShortPressint() {
        return getInt("pressoptions-shutdown_short_press");
    }

    public long getActiveTime() {
        return getLong("activate_time");
    }

    public int getStorageCardState() {
        return getInt("storage_state-card_state");
    }

    public long getStorageFreeSpace() {
        return getLong("storage_state-free_space");
    }

    public long getStorageTotalSpace() {
        return getLong("storage_state-total_space");
    }

    public int getLensIndex() {
        return getInt("lens_index");
    }

    public String getMediaOffset() {
        return getString("media_offset");
    }

    public int getSelfTimer() {
        return getInt("self_timer");
    }

    public int getGyroSampleRate() {
        return getInt("gyro_sample_rate");
    }

    public int getAccFullRange() {
        return getInt("acc_range");
    }

    public int getGyroFullRange() {
        return getInt("gyro_range");
    }

    public int getTakeRawPicture() {
        return getInt("take_raw_picture");
    }

    public int getLogMode() {
        return getInt("log_mode");
    }

    public long getMediaTime() {
        return getLong("media_time");
    }

    public String getFWVersion() {
        return getString("firmwarerevision");
    }

    public int getAdoptionSystem() {
        return getInt("sys_adoption");
    }

    public int getCPUType() {
        return getInt("cpu_type");
    }

    public boolean getMCTFEnable() {
        return getBoolean("mctf_enable");
    }

    public boolean getSportModeEnable() {
        return getBoolean("sport_mode_enable");
    }

    public String getWifiChannelCounty() {
        return getString("wifi_channel_country");
    }

    public String getAuthorizationID() {
        return getString("authorization_id");
    }

    public String getCalibrationOffset() {
        return getString("calibration_offset");
    }

    public int getSubPhotoMode() {
        return getInt("photo_sub_mode");
    }

    public int getSubVideoMode() {
        return getInt("video_sub_mode");
    }

    public int getSecodStreamRes() {
        return getInt("second_stream_res");
    }

    public int getWifiStatus() {
        return getInt("wifi_status");
    }

    public int getEVOStatusMode() {
        return getInt("evo_status_mode");
    }

    public String getOriginOffset3D() {
        return getString("origin_offset_3d");
    }

    public String getMediaOffset3D() {
        return getString("media_offset_3d");
    }

    public String getCalibrateOffset3D() {
        return getString("calibration_offset_3d");
    }

    public String getCameraType() {
        return getString("camera_type");
    }

    public String getRemoteVersion() {
        return getString("bt_remote_version");
    }

    public int getRemoteType() {
        return getInt("bt_remote_type");
    }

    public int getQualitySetting() {
        return getInt("quality_setting");
    }

    public WifiInfo getWifiInfo() {
        return new WifiInfo(getString("wifi_ssid"), getString("wifi_password"), getInt("wifi_channel"), getInt("wifi_mode"));
    }

    /** Names of the options this object holds. */
    Set<String> names() {
        return mValues.keySet();
    }

    Object get(String name) {
        return mValues.get(name);
    }

    void put(String name, Object value) {
        mValues.put(name, value);
    }

    private int getInt(String name) {
        Object value = mValues.get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    private long getLong(String name) {
        Object value = mValues.get(name);
        return value == null ? 0 : ((Number) value).longValue();
    }

    private boolean getBoolean(String name) {
        return Boolean.TRUE.equals(mValues.get(name));
    }

    private String getString(String name) {
        Object value = mValues.get(name);
        return value == null ? "" : (String) value;
    }
}
