/*
 * Maps the camera's capture modes to their on-screen name and the numeric codes used when talking
 * to the camera. Each constant carries a string resource, a photo-options value and a sync-mode
 * value. The two static methods translate between the constants and the integer camera-mode code,
 * so a code read from the camera can be turned into a constant and back again.
 */
package com.melsatra.insta360go.camera.settings;

import com.melsatra.insta360go.R;

/**
 * 拍摄模式
 */

public enum Mode {
    CAPTURE_NORMAL(R.string.capture_mode_capture_normal, 0x6, 0x1),
    HDR_CAPTURE(R.string.capture_mode_hdr, 0x8, 0x3),
    INTERVAL_CAPTURE(R.string.capture_mode_interval, 0x3, 0x5),

    RECORD_NORMAL(R.string.capture_mode_record, 0x7, 0x2),
    TIMELAPSE(R.string.capture_mode_timelapse, 0x2, 0x6),
    INTERVAL_RECORD(R.string.capture_mode_interval_record, 0xa, 0x1),
    SLOW_MOTION(R.string.capture_mode_slow_motion, 0x4, 0x8),
    STATIC_TIMELAPSE(R.string.capture_mode_fixed_timelapse, 0xb, 0x1),

    /**
     * GYRO_CALIBRATION and NONE carry -1 for both codes instead of photo-options and sync-mode
     * values.
     */
    GYRO_CALIBRATION(R.string.capture_mode_gyro_calibration, -1, -1),
    NONE(R.string.capture_mode_none, -1, -1);

    public int mNameResId;
    public int mPhotoOptionsValue;
    /**
     * CAPTURE_NORMAL, INTERVAL_RECORD and STATIC_TIMELAPSE all hold 0x1 here, so this value alone
     * cannot identify one mode.
     */
    public int mSyncModeValue;

    Mode(int nameResId, int photoOptionValue, int syncModeValue) {
        mNameResId = nameResId;
        mPhotoOptionsValue = photoOptionValue;
        mSyncModeValue = syncModeValue;
    }

    /**
     * Codes 3, 4 and 7 to 13 each map to one constant; any other code, such as 1, 2, 5, 6 or a
     * negative number, falls to NONE. For example, 11 gives HDR_CAPTURE.
     */
    public static Mode convertToMode(int cameraMode) {
        switch (cameraMode) {
            case 3:
                return CAPTURE_NORMAL;

            case 4:
                return RECORD_NORMAL;

            case 7:
                return SLOW_MOTION;

            case 8:
                return TIMELAPSE;

            case 9:
                return INTERVAL_CAPTURE;

            case 10:
                return INTERVAL_RECORD;

            case 0xb:
                return HDR_CAPTURE;

            case 12:
                return STATIC_TIMELAPSE;

            case 13:
                return GYRO_CALIBRATION;

            default:
                return NONE;
        }
    }

    /**
     * Inverse of convertToMode for every constant, so convertToMode(convertToCameraMode(m))
     * returns m. NONE becomes 1, which convertToMode maps back to NONE through its default branch.
     * A null argument throws NullPointerException at the switch.
     */
    public static int convertToCameraMode(Mode mode) {
        switch (mode) {
            case NONE:
                return 1;

            case CAPTURE_NORMAL:
                return 3;

            case RECORD_NORMAL:
                return 4;

            case SLOW_MOTION:
                return 7;

            case TIMELAPSE:
                return 8;

            case INTERVAL_CAPTURE:
                return 9;

            case INTERVAL_RECORD:
                return 10;

            case HDR_CAPTURE:
                return 11;

            case STATIC_TIMELAPSE:
                return 12;

            case GYRO_CALIBRATION:
                return 13;

            default:
                return 0;
        }
    }
}
