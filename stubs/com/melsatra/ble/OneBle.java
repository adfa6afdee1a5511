/*
 * Stand-in for the camera BLE SDK's OneBle: the Bluetooth connection to a camera. A scan finds the stand-in camera of
 * this machine (com.melsatra.onecamera.CameraDevice) and its remote control; connecting to the camera links to that
 * device, which answers the app's commands. Results go through OneBleCallbacks and request replies and notices (by
 * type number) through BleInfoUpdateListener, each on the handler the app gave (CameraConnection does the delivery
 * and the requests shared with OneCamera).
 */
package com.melsatra.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.clj.fastble.conn.BleConnectInfo;
import com.clj.fastble.data.ScanResult;
import com.melsatra.onecamera.CameraConnection;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

import java.util.List;

public class OneBle extends CameraConnection {

    /** Signal strength reported for the devices a scan finds (they are next to the phone). */
    private static final int NEAR_RSSI = -45;

    private final OneBleCallbacks mCallbacks;
    private BleInfoUpdateListener mInfoListener;
    private boolean mScanning;

    public OneBle(Context context, OneBleCallbacks callbacks, Handler handler) {
        super(handler);
        mCallbacks = callbacks;
    }

    @Override
    protected void onNotice(int type, int errorCode, Object obj) {
        if (mInfoListener != null) {
            mInfoListener.onCameraInfoNotify(type, errorCode, obj);
        }
    }

    @Override
    protected void onStillImage(TakePictureResponse response) {
        mCallbacks.onStillImageWithStorageNotify(response);
    }

    @Override
    protected void onRecordState(int state, VideoResult result) {
        mCallbacks.onRecordVideoStateNotify(state, result);
    }

    @Override
    protected void onTimelapseState(int state, VideoResult result) {
        mCallbacks.onTimelapseNotify(state, result);
    }

    @Override
    protected void onLost() {
        mCallbacks.onDisConnected();
    }

    public void setInfoUpdateListener(Handler handler, BleInfoUpdateListener listener) {
        mInfoHandler = handler;
        mInfoListener = listener;
    }

    // scan and wake-up

    public void scanDevice() {
        mScanning = true;
        mHandler.post(mCallbacks::onStartScan);
        for (BluetoothDevice device : mDevice.bleDevices()) {
            ScanResult result = new ScanResult(device, NEAR_RSSI, new byte[0]);
            mHandler.post(() -> mCallbacks.onScanning(result));
        }
        mHandler.post(this::finishScan);
    }

    public void cancelScan() {
        mHandler.post(this::finishScan);
    }

    private void finishScan() {
        if (mScanning) {
            mScanning = false;
            mCallbacks.onScanComplete();
        }
    }

    /** The stand-in camera never sleeps, so a wake-up broadcast always succeeds. */
    public void startBroadCast(int index, byte advertiseFlag, String deviceName) {
        mHandler.post(mCallbacks::onStartWakeUpSuccess);
    }

    public void stopBroadCast() {
        mHandler.post(mCallbacks::onStopWakeUpSuccess);
    }

    // link

    public void connectDevice(ScanResult scanResult, BleConnectInfo connectInfo) {
        connect(scanResult);
    }

    public void connectDevice(ScanResult scanResult, boolean autoConnect) {
        connect(scanResult);
    }

    /** Only the camera offers the camera service; any other device fails to connect. */
    private void connect(ScanResult scanResult) {
        mHandler.post(mCallbacks::onConnecting);
        BluetoothDevice device = scanResult == null ? null : scanResult.getDevice();
        if (device != null && mDevice.bleAddress().equals(device.getAddress())) {
            mConnected = true;
            mDevice.attach(mLink);
            mHandler.post(mCallbacks::onServicesDiscovered);
        } else {
            mHandler.post(mCallbacks::onConnectFail);
        }
    }

    public void closeConnect() {
        if (mConnected) {
            mConnected = false;
            mDevice.detach(mLink);
            mHandler.post(mCallbacks::onDisConnected);
        }
    }

    /** The camera grants authorization at once, so there is never one to cancel. */
    public void cancelAuthorization() {
    }

    // options

    public long getPhotoOptionsAsync(int funcMode, List<String> names) {
        return mDevice.getPhotoOptions(mLink, funcMode, names);
    }

    // capture; the camera answers at once, well within any timeout

    public void captureStillImage(TakePicture request, int timeoutMs) {
        mDevice.takePicture(mLink, request);
    }

    public void startTimeplapse(StartTimelapse request, int timeoutMs) {
        mDevice.startTimelapse(mLink, request);
    }

    public void resetRecord() {
        mDevice.resetRecord();
    }
}
