/*
 * Declares the BLE operations a camera uses: scanning with a listener, connecting and
 * disconnecting, and starting or stopping wake-up for a camera type and SSID.
 */
package com.melsatra.insta360.frameworks.camera;

import com.clj.fastble.data.BleDevice;

public interface IBleConnectDelegate {
    void setScanListener(BaseCamera.IScanBleListener scanBleListener);

    void startScan();

    void stopScan();

    boolean isScanIdle();

    void connectBle(final BleDevice bleDevice, boolean isAutoConnect);

    void disconnect();

    void startWakeUpBle(CameraType cameraType, String bleWifiSsid, byte wakeUpByte);

    void stopWakeUpBle();
}
