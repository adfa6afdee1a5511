/*
 * Reads stored details of the last camera connection from shared preferences: whether one ever
 * happened (false if unset) and its serial and firmware version (null if unset).
 */
package com.melsatra.insta360go.camera;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public class GoCameraUtils {

    public static boolean isCameraConnectedInHistory() {
        return SharedPreferenceUtils.getBoolean("camera_connected_in_history", false);
    }

    public static String getCameraLastConnectedSerial() {
        return SharedPreferenceUtils.getString("camera_last_connect_serial", null);
    }

    public static String getCameraLastConnectedFirmwareVersion() {
        return SharedPreferenceUtils.getString("camera_last_connect_firmware_version", null);
    }
}
