/*
 * Stand-in for the camera BLE SDK's OneBle: the Bluetooth connection to a camera. A scan finds the stand-in camera of
 * this machine (com.melsatra.onecamera.CameraDevice) and its remote control; connecting to the camera links to that
 * device, which answers the app's commands. Results go through OneBleCallbacks and request replies and notices (by
 * type number) through BleInfoUpdateListener, each on the handler the app gave.
 */
package com.melsatra.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.clj.fastble.conn.BleConnectInfo;
import com.clj.fastble.data.ScanResult;
import com.melsatra.onecamera.CameraDevice;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

import java.util.List;

public class OneBle {

    /** Signal strength reported for the devices a scan finds (they are next to the phone). */
    private static final int NEAR_RSSI = -45;

    private final CameraDevice mDevice = CameraDevice.get();
    private final OneBleCallbacks mCallbacks;
    private final Handler mHandler;
    private Handler mInfoHandler;
    private BleInfoUpdateListener mInfoListener;
    private volatile boolean mConnected;
    private boolean mScanning;

    private final CameraDevice.Link mLink = new CameraDevice.Link() {
        @Override
        public void notice(int type, int errorCode, Object obj) {
            (mInfoHandler != null ? mInfoHandler : mHandler).post(() -> {
                if (mConnected && mInfoListener != null) {
                    mInfoListener.onCameraInfoNotify(type, errorCode, obj);
                }
            });
        }

        @Override
        public void stillImage(TakePictureResponse response) {
            whileConnected(() -> mCallbacks.onStillImageWithStorageNotify(response));
        }

        @Override
        public void recordState(int state, VideoResult result) {
            whileConnected(() -> mCallbacks.onRecordVideoStateNotify(state, result));
        }

        @Override
        public void timelapseState(int state, VideoResult result) {
            whileConnected(() -> mCallbacks.onTimelapseNotify(state, result));
        }
    };

    public OneBle(Context context, OneBleCallbacks callbacks, Handler handler) {
        mCallbacks = callbacks;
        mHandler = handler;
    }

    private void whileConnected(Runnable callback) {
        mHandler.post(() -> {
            if (mConnected) {
                callback.run();
            }
        });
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

    public long getOptionsAsync(List<String> names) {
        return mDevice.getOptions(mLink, names);
    }

    public long setOptionsAsync(Options options) {
        return mDevice.setOptions(mLink, options);
    }

    public long getPhotoOptionsAsync(int funcMode, List<String> names) {
        return mDevice.getPhotoOptions(mLink, funcMode, names);
    }

    public long setPhotoOptionsAsync(int funcMode, PhotoOptions options) {
        return mDevice.setPhotoOptions(mLink, funcMode, options);
    }

    public long getTimelapseOptionsAsync(GetTimelapseOptions request) {
        return mDevice.getTimelapseOptions(mLink, request.mode);
    }

    public long setTimelapseOptionsAsync(SetTimelapseOptions request) {
        return mDevice.setTimelapseOptions(mLink, request);
    }

    public long syncCaptureStatus() {
        return mDevice.getCaptureStatus(mLink);
    }

    public long calibrateGyro(CalibrateGyro request) {
        return mDevice.calibrateGyro(mLink, request);
    }

    public long eraseSDCard() {
        return mDevice.eraseStorage(mLink);
    }

    // capture; the camera answers at once, well within any timeout

    public void captureStillImage(TakePicture request, int timeoutMs) {
        mDevice.takePicture(mLink, request);
    }

    public void startRecord() {
        mDevice.startRecord(mLink, 1);
    }

    public void stopRecord(byte[] extraData) {
        mDevice.stopRecord(mLink, 1, extraData);
    }

    public void startBulletTime() {
        mDevice.startRecord(mLink, 7);
    }

    public void stopBulletTime(byte[] extraData) {
        mDevice.stopRecord(mLink, 7, extraData);
    }

    public void startTimeplapse(StartTimelapse request, int timeoutMs) {
        mDevice.startTimelapse(mLink, request);
    }

    public void stopTimeplapse(StopTimelapse request) {
        mDevice.stopTimelapse(mLink, request);
    }

    public void resetRecord() {
        mDevice.resetRecord();
    }
}
