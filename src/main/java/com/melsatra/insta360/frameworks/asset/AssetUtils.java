/*
 * Turns typed values into the byte arrays an Asset keeps under string keys, and turns them back.
 * Every public getter and setter goes through get/set; these pass a key to
 * Asset.getMetadata/setMetadata and treat a null asset as holding nothing. The typed helpers
 * getString, getInt and getDouble decode the raw bytes, and each returns its fallback when the
 * bytes are missing or too short. Structured values are handed to Gps and WindowCropInfo
 * constructors or taken from toBytes. The gyro and gps block checks read the asset's own data
 * rather than a metadata key.
 */
package com.melsatra.insta360.frameworks.asset;

import com.melsatra.graphicpath.render.source.Asset;
import com.melsatra.graphicpath.render.source.ImageAsset;
import com.melsatra.insbase.nativeref.NativeBuffer;
import com.melsatra.insta360.frameworks.model.gps.GpsData;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads and writes a work's metadata values through its asset. Numbers are stored big-endian,
 * texts as UTF-8, Gps/Euler/WindowCropInfo in their own byte form. A missing value reads as the
 * default named at each getter.
 */
public class AssetUtils {

    /**
     * These key strings are what is stored inside the asset; renaming one makes values written
     * under the old key unreadable through these getters.
     */
    private static final String CAMERA_TYPE = "camera_type";
    private static final String SERIAL_NUMBER = "serial_number";
    private static final String FW_VERSION = "fw_version";
    private static final String OFFSET = "offset";
    private static final String ORIGINAL_OFFSET = "original_offset";
    private static final String OFFSET_CONVERT_STATES = "offset_convert_states";
    private static final String SUB_MEDIA_TYPE = "sub_media_type";
    private static final String FILE_GROUP_INDEX = "file_group_index";
    private static final String FILE_GROUP_IDENTIFY = "file_group_identify";
    private static final String GAMMA_MODE = "gamma_mode";
    private static final String LOGO_TYPE = "logo_type";
    private static final String TRIGGER_SOURCE = "trigger_source";
    private static final String LUT_FILTER = "lut_filter";
    private static final String FILTER = "filter";
    private static final String BEAUTIFY_FILTER = "beautify_filter";
    private static final String VIDEO_GYRO_MODE = "video_gyro_mode";
    private static final String REMOVE_PURPLE_BOUNDARY = "remove_purple_boundary";
    private static final String DIMENSION = "dimension";
    private static final String TOTAL_TIME = "total_time";
    private static final String FRAME_RATE = "frame_rate";
    private static final String CREATION_TIME = "creation_time";
    private static final String IP = "ip";
    private static final String GPS = "gps";
    private static final String EULER = "euler";
    private static final String WINDOW_CROP_INFO = "window_crop_info";

    // ---- texts (null when missing, filters "" when missing)

    public static String getCameraType(Asset asset) { return getString(asset, CAMERA_TYPE, null); }
    /**
     * A null value is passed on to setMetadata as a null array rather than as empty bytes.
     */
    public static void setCameraType(Asset asset, String value) { setString(asset, CAMERA_TYPE, value); }
    public static String getSerialNumber(Asset asset) { return getString(asset, SERIAL_NUMBER, null); }
    public static void setSerialNumber(Asset asset, String value) { setString(asset, SERIAL_NUMBER, value); }
    public static String getFWVersion(Asset asset) { return getString(asset, FW_VERSION, null); }
    public static void setFWVersion(Asset asset, String value) { setString(asset, FW_VERSION, value); }
    public static String getOffset(Asset asset) { return getString(asset, OFFSET, null); }
    public static void setOffset(Asset asset, String value) { setString(asset, OFFSET, value); }
    public static String getOriginalOffset(Asset asset) { return getString(asset, ORIGINAL_OFFSET, null); }
    public static void setOriginalOffset(Asset asset, String value) { setString(asset, ORIGINAL_OFFSET, value); }
    public static String getFileGroupIdentify(Asset asset) { return getString(asset, FILE_GROUP_IDENTIFY, null); }
    public static String getGammaMode(Asset asset) { return getString(asset, GAMMA_MODE, null); }
    public static void setIp(Asset asset, String value) { setString(asset, IP, value); }
    /**
     * The three filter getters fall back to "" instead of null, so callers can compare or
     * concatenate them without a null check.
     */
    public static String getLutFilter(Asset asset) { return getString(asset, LUT_FILTER, ""); }
    public static void setLutFilter(Asset asset, String value) { setString(asset, LUT_FILTER, value); }
    public static String getFilter(Asset asset) { return getString(asset, FILTER, ""); }
    public static void setFilter(Asset asset, String value) { setString(asset, FILTER, value); }
    public static String getBeautifyFilter(Asset asset) { return getString(asset, BEAUTIFY_FILTER, ""); }
    public static void setBeautifyFilter(Asset asset, String value) { setString(asset, BEAUTIFY_FILTER, value); }

    // ---- numbers

    /** Missing: VIDEO_NORMAL for a video file, else PHOTO_NORMAL. */
    public static int getSubMediaType(Asset asset) {
        // The fallback depends on the asset itself. A video asset with no stored type yields 100
        // and a photo yields 0; a null asset also yields 0 because getInt sees no bytes.
        int fallback = asset != null && asset.isVideo() ? AssetConstants.SubMediaType.VIDEO_NORMAL.getValue() : AssetConstants.SubMediaType.PHOTO_NORMAL.getValue();
        return getInt(asset, SUB_MEDIA_TYPE, fallback);
    }

    public static int getFileGroupIndex(Asset asset) { return getInt(asset, FILE_GROUP_INDEX, 0); }
    public static int getLogoType(Asset asset) { return getInt(asset, LOGO_TYPE, 0); }
    /**
     * Ints are written as 4 bytes in ByteBuffer's default big-endian order; for example, 2 is
     * stored as 00 00 00 02, and getInt reads it back the same way.
     */
    public static void setLogoType(Asset asset, int type) { set(asset, LOGO_TYPE, ByteBuffer.allocate(4).putInt(type).array()); }
    public static int getTriggerSource(Asset asset) { return getInt(asset, TRIGGER_SOURCE, 0); }
    /** 0 default, 1 none, 5 directional. */
    public static int getVideoGyroMode(Asset asset) { return getInt(asset, VIDEO_GYRO_MODE, 0); }
    public static void setVideoGyroMode(Asset asset, int mode) { set(asset, VIDEO_GYRO_MODE, ByteBuffer.allocate(4).putInt(mode).array()); }

    /**
     * Any nonzero stored int counts as enabled, although the setter below writes only 1 or 0.
     */
    public static boolean isRemovePurpleBoundary(Asset asset) { return getInt(asset, REMOVE_PURPLE_BOUNDARY, 0) != 0; }
    public static void setRemovePurpleBoundary(Asset asset, boolean enable) { set(asset, REMOVE_PURPLE_BOUNDARY, ByteBuffer.allocate(4).putInt(enable ? 1 : 0).array()); }

    /**
     * Both values are doubles read from 8 bytes. A missing value or one shorter than 8 bytes gives
     * 0.
     */
    public static double getTotalTimeInS(Asset asset) { return getDouble(asset, TOTAL_TIME); }
    public static double getFrameRate(Asset asset) { return getDouble(asset, FRAME_RATE); }

    /**
     * The timestamp is stored as an 8-byte big-endian long. There is no matching getter in this
     * class.
     */
    public static void setCreationTime(Asset asset, long timestamp) { set(asset, CREATION_TIME, ByteBuffer.allocate(8).putLong(timestamp).array()); }

    /** {width, height}, or null when missing. */
    public static int[] getDimension(Asset asset) {
        byte[] b = get(asset, DIMENSION);
        // Fewer than 8 bytes cannot hold two ints, so the value is treated as missing. Bytes
        // beyond the first 8 are ignored.
        if (b == null || b.length < 8) return null;
        ByteBuffer buffer = ByteBuffer.wrap(b);
        return new int[]{buffer.getInt(), buffer.getInt()};
    }

    /** null when missing. */
    public static int[] getOffsetConvertStates(Asset asset) {
        byte[] b = get(asset, OFFSET_CONVERT_STATES);
        if (b == null) return null;
        ByteBuffer buffer = ByteBuffer.wrap(b);
        // Each state takes 4 bytes, and leftover bytes are dropped. For example, 9 stored bytes
        // give 2 states, and an empty array gives an empty result rather than null.
        int[] states = new int[b.length / 4];
        for (int i = 0; i < states.length; i++) states[i] = buffer.getInt();
        return states;
    }

    public static void setOffsetConvertStates(Asset asset, int[] states) {
        // This is the inverse of the getter. Three states take 12 bytes, written in array order.
        ByteBuffer buffer = ByteBuffer.allocate(states.length * 4);
        for (int state : states) buffer.putInt(state);
        set(asset, OFFSET_CONVERT_STATES, buffer.array());
    }

    // ---- structured values

    /** null when missing. */
    public static Gps getGps(Asset asset) {
        byte[] b = get(asset, GPS);
        return b == null ? null : new Gps(b);
    }

    /**
     * gps must be non-null, because its bytes are taken before the null-asset check in set is
     * reached.
     */
    public static void setGps(Asset asset, Gps gps) { set(asset, GPS, gps.toBytes()); }

    /**
     * A null euler is passed on to setMetadata as a null array, which is the only way eulerEnable
     * can become false through this class.
     */
    public static void setEuler(Asset asset, Euler euler) { set(asset, EULER, euler == null ? null : euler.toBytes()); }

    /** True when an euler value is stored. */
    public static boolean eulerEnable(Asset asset) { return get(asset, EULER) != null; }

    /** null when missing. */
    public static WindowCropInfo getWindowCropInfo(Asset asset) {
        byte[] b = get(asset, WINDOW_CROP_INFO);
        return b == null ? null : new WindowCropInfo(b);
    }

    // ---- file blocks

    public static boolean hasGyroList(Asset asset) { return asset.getGyroDataSize() > 0; }

    /**
     * At least one full record of GpsData.RECORD_SIZE bytes is needed; a partial record counts as
     * no gps list. Unlike the metadata helpers, asset must not be null here or in hasGyroList.
     */
    public static boolean hasGpsList(Asset asset) {
        NativeBuffer gps = asset.copyGpsData();
        return gps != null && gps.size() >= GpsData.RECORD_SIZE;
    }

    /** UTC time (ms) of the first gps record, 0 when there is none. */
    public static long getFirstGpsTimestamp(Asset asset) {
        NativeBuffer gps = asset.copyGpsData();
        if (gps == null || gps.size() < GpsData.RECORD_SIZE) return 0;
        // Only the first record's bytes are copied out of the native buffer and parsed, so a long
        // gps track is not decoded just to read one timestamp.
        List<GpsData> list = GpsData.ByteArray2GpsData(gps.get(0, GpsData.RECORD_SIZE, new byte[GpsData.RECORD_SIZE], 0));
        return list.isEmpty() ? 0 : list.get(0).getUTCTimeMs();
    }

    /** An EXIF tag of the image ("Exif.<group>.<Tag>"), null when absent. */
    public static String getExifMetadata(ImageAsset asset, String key) { return asset.getExifMetadata(key); }

    // ---- byte helpers

    private static byte[] get(Asset asset, String key) { return asset == null ? null : asset.getMetadata(key); }

    /**
     * With a null asset the write is dropped silently, matching get, which reads a null asset as
     * empty.
     */
    private static void set(Asset asset, String key, byte[] value) {
        if (asset != null) asset.setMetadata(key, value);
    }

    private static String getString(Asset asset, String key, String fallback) {
        byte[] b = get(asset, key);
        // The stored bytes are decoded as UTF-8, the same charset setString encodes with, so text
        // written here reads back unchanged.
        return b == null ? fallback : new String(b, StandardCharsets.UTF_8);
    }

    private static void setString(Asset asset, String key, String value) {
        set(asset, key, value == null ? null : value.getBytes(StandardCharsets.UTF_8));
    }

    private static int getInt(Asset asset, String key, int fallback) {
        byte[] b = get(asset, key);
        // A value shorter than 4 bytes is treated as missing. A longer one is read from its first
        // 4 bytes.
        return b == null || b.length < 4 ? fallback : ByteBuffer.wrap(b).getInt();
    }

    private static double getDouble(Asset asset, String key) {
        byte[] b = get(asset, key);
        // Unlike getInt, there is no fallback parameter: a missing double always reads as 0.
        return b == null || b.length < 8 ? 0 : ByteBuffer.wrap(b).getDouble();
    }
}
