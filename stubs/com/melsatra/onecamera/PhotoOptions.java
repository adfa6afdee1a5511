/* Stand-in for the camera SDK's per-function-mode shooting options (exposure, LOG, RAW, durations, flicker, self-timer); a request carries the ones it sets. */
package com.melsatra.onecamera;

import java.util.HashMap;
import java.util.Set;

public class PhotoOptions {

    private final HashMap<String, Object> mValues = new HashMap<>();

    public void setExposureBias(int value) {
        mValues.put("exposure_bias", value);
    }

    public int getExposureBias() {
        return getInt("exposure_bias");
    }

    public void setLogModeEnable(boolean value) {
        mValues.put("log_mode_enable", value);
    }

    public boolean getLogModeEnable() {
        return getBoolean("log_mode_enable");
    }

    public void setRawCaptureType(int value) {
        mValues.put("raw_capture_type", value);
    }

    public int getRawCaptureType() {
        return getInt("raw_capture_type");
    }

    public void setRecordDuration(int value) {
        mValues.put("record_duration", value);
    }

    public int getRecordDuration() {
        return getInt("record_duration");
    }

    public void setFlicker(int value) {
        mValues.put("flicker", value);
    }

    public int getFlicker() {
        return getInt("flicker");
    }

    public void setPhotoSelfTimer(int value) {
        mValues.put("photo_self_timer", value);
    }

    public int getPhotoSelfTimer() {
        return getInt("photo_self_timer");
    }

    public void setPreviewSportModeModeEnable(boolean value) {
        mValues.put("preview_sport_mode_enable", value);
    }

    public boolean getPreviewSportModeModeEnable() {
        return getBoolean("preview_sport_mode_enable");
    }

    public void setPreviewSportLevel(int value) {
        mValues.put("preview_sport_level", value);
    }

    public int getPreviewSportLevel() {
        return getInt("preview_sport_level");
    }

    public void setStillExposureOption(int program, int iso, double shutter) {
        mValues.put("still_exposure-program", program);
        mValues.put("still_exposure-iso", iso);
        mValues.put("still_exposure-shutter", shutter);
    }

    public int getStillExposureOptionProgram() {
        return getInt("still_exposure-program");
    }

    public int getStillExposureOptionISO() {
        return getInt("still_exposure-iso");
    }

    public double getStillExposureOptionShutter() {
        return getDouble("still_exposure-shutter");
    }

    public void setVideoExposureOption(int program, int iso, double shutter) {
        mValues.put("video_exposure-program", program);
        mValues.put("video_exposure-iso", iso);
        mValues.put("video_exposure-shutter", shutter);
    }

    public int getVideoExposureOptionProgram() {
        return getInt("video_exposure-program");
    }

    public int getVideoExposureOptionISO() {
        return getInt("video_exposure-iso");
    }

    public double getVideoExposureOptionShutter() {
        return getDouble("video_exposure-shutter");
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

    private double getDouble(String name) {
        Object value = mValues.get(name);
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    private boolean getBoolean(String name) {
        return Boolean.TRUE.equals(mValues.get(name));
    }
}
