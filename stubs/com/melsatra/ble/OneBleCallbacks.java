/* Stand-in for the camera BLE SDK's callbacks: scan, wake-up broadcast, link state and capture results. */
package com.melsatra.ble;

import com.clj.fastble.data.ScanResult;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

public interface OneBleCallbacks {
    void onStartScan();

    void onScanning(ScanResult scanResult);

    void onScanComplete();

    void onScanFail();

    void onStartWakeUpSuccess();

    void onStartWakeUpFail(int errorCode);

    void onStopWakeUpSuccess();

    void onStopWakeUpFail(int errorCode);

    void onConnecting();

    void onConnectFail();

    void onServicesDiscovered();

    void onServicesDiscoveredFail();

    void onDisConnected();

    void onMtuChanged(int mtu, int status);

    void onReadRssi(int rssi);

    void onBleErrorState(int errorState);

    void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse);

    void onRecordVideoStateNotify(int state, VideoResult videoResult);

    void onTimelapseNotify(int state, VideoResult videoResult);
}
