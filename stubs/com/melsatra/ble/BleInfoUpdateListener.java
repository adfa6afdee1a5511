/* Stand-in for the camera BLE SDK's listener of camera notices and request replies (by type number). */
package com.melsatra.ble;

public interface BleInfoUpdateListener {
    void onCameraInfoNotify(int type, int errorCode, Object obj);
}
