/*
 * Keeps the cameras the app talks to, one per connect type, in an EnumMap. USB and Wi-Fi cameras
 * are made and opened by tryOpenCamera, while a BLE camera is made by the delegate's connectBle,
 * which first closes any earlier BLE camera. destroyCamera removes and closes a camera, and
 * onCameraLost does so only for the instance still registered. getPrimaryActiveCamera chooses
 * among the cameras by readiness and map order. The BLE delegate is created lazily and drives a
 * separate OneBle for scanning and wake-up broadcasts, passing scan events on to one listener.
 */
package com.melsatra.insta360.frameworks.camera;

import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.ScanResult;
import com.melsatra.ble.OneBle;
import com.melsatra.ble.OneBleCallbacks;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Holds at most one camera per connect type. A camera is created when its link is opened (USB,
 * Wi-Fi) or connected (BLE through the BLE connect delegate) and dropped when the link closes.
 * Call on the main thread.
 */
public class CameraManager {

    private static CameraManager sInstance;

    /**
     * An EnumMap iterates in the ConnectType declaration order, and getPrimaryActiveCamera takes
     * that order as its preference among cameras that are equally ready.
     */
    private final EnumMap<BaseCamera.ConnectType, BaseCamera> mCameras = new EnumMap<>(BaseCamera.ConnectType.class);
    /**
     * Null until getBleConnectDelegate first runs, so no OneBle is built for apps that never scan.
     */
    private BleConnectDelegate mBleConnectDelegate;

    public static synchronized CameraManager getInstance() {
        if (sInstance == null) {
            sInstance = new CameraManager();
        }
        return sInstance;
    }

    /**
     * Opens a USB or Wi-Fi camera unless one of that type is already there.
     */
    public void tryOpenCamera(BaseCamera.ConnectType connectType) {
        // BLE is refused here because a BLE camera needs a scanned device and is only created
        // through connectBle; a second open of the same type is a no-op.
        if (connectType == BaseCamera.ConnectType.BLE || mCameras.containsKey(connectType)) {
            return;
        }
        BaseCamera camera = new BaseCamera(CameraType.GO, connectType);
        // The camera is registered before open() runs, so anything open triggers, such as
        // onCameraLost, already finds it in the map.
        mCameras.put(connectType, camera);
        camera.open();
    }

    public void destroyCamera(BaseCamera.ConnectType connectType) {
        // remove returns null when no camera of that type is held, so destroying twice is harmless
        // and close runs at most once per camera.
        BaseCamera camera = mCameras.remove(connectType);
        if (camera != null) {
            camera.close();
        }
    }

    void onCameraLost(BaseCamera camera) {
        // The identity check keeps a late loss report from an old camera from destroying the newer
        // camera that replaced it under the same connect type.
        if (mCameras.get(camera.getConnectType()) == camera) {
            destroyCamera(camera.getConnectType());
        }
    }

    public BaseCamera getCameraByConnectType(BaseCamera.ConnectType connectType) {
        return mCameras.get(connectType);
    }

    /**
     * The camera to work with: a ready one before one still connecting, USB before Wi-Fi before
     * BLE; BLE only when includeBle. Null when there is none.
     */
    public BaseCamera getPrimaryActiveCamera(boolean includeBle) {
        // For example, with a connecting USB camera and a ready Wi-Fi camera, USB is kept in first
        // and Wi-Fi is returned; if neither were ready, USB would be returned.
        BaseCamera first = null;
        for (BaseCamera camera : mCameras.values()) {
            if (!includeBle && camera.getConnectType() == BaseCamera.ConnectType.BLE) {
                continue;
            }
            if (camera.isReady()) {
                return camera;
            }
            if (first == null) {
                first = camera;
            }
        }
        return first;
    }

    public IBleConnectDelegate getBleConnectDelegate() {
        if (mBleConnectDelegate == null) {
            mBleConnectDelegate = new BleConnectDelegate();
        }
        return mBleConnectDelegate;
    }

    /**
     * Scans and wakes cameras with its own BLE link; connecting creates the BLE camera.
     */
    private class BleConnectDelegate implements IBleConnectDelegate, OneBleCallbacks {

        /**
         * This link is used only for scanning and broadcasting. It reports to this delegate and is
         * handed a Handler on the main looper.
         */
        private final OneBle mScanBle = new OneBle(FrameworksApplication.getInstance(), this, new Handler(Looper.getMainLooper()));
        private BaseCamera.IScanBleListener mScanBleListener;
        /**
         * Collects every result from startScan until the scan ends. A device reported twice is
         * added twice, because there is no duplicate check.
         */
        private final List<BleDevice> mScannedDevices = new ArrayList<>();
        private boolean mIsScanning;

        @Override
        public void setScanListener(BaseCamera.IScanBleListener scanBleListener) {
            mScanBleListener = scanBleListener;
        }

        @Override
        public void startScan() {
            // Cleared at the start of each scan so results from an earlier scan are not reported
            // again.
            mScannedDevices.clear();
            mIsScanning = true;
            mScanBle.scanDevice();
        }

        @Override
        public void stopScan() {
            // mIsScanning stays true after this call until OneBle reports onScanComplete or
            // onScanFail.
            mScanBle.cancelScan();
        }

        @Override
        public boolean isScanIdle() {
            return !mIsScanning;
        }

        @Override
        public void connectBle(BleDevice bleDevice, boolean isAutoConnect) {
            // Closing the old BLE camera first keeps at most one BLE camera in the map; the new
            // one is registered before its connect starts.
            destroyCamera(BaseCamera.ConnectType.BLE);
            BaseCamera camera = new BaseCamera(CameraType.GO, BaseCamera.ConnectType.BLE);
            mCameras.put(BaseCamera.ConnectType.BLE, camera);
            camera.connectBle(bleDevice, isAutoConnect);
        }

        @Override
        public void disconnect() {
            destroyCamera(BaseCamera.ConnectType.BLE);
        }

        /**
         * The wake-up broadcast carries the camera's short name (end of its serial).
         */
        @Override
        public void startWakeUpBle(CameraType cameraType, String bleWifiSsid, byte wakeUpByte) {
            mScanBle.startBroadCast(0, wakeUpByte, bleWifiSsid);
        }

        @Override
        public void stopWakeUpBle() {
            mScanBle.stopBroadCast();
        }

        @Override
        public void onStartScan() {
            if (mScanBleListener != null) {
                mScanBleListener.onScanStartSuccess();
            }
        }

        @Override
        public void onScanning(ScanResult scanResult) {
            BleDevice bleDevice = new BleDevice(scanResult.getDevice(), 0);
            mScannedDevices.add(bleDevice);
            if (mScanBleListener != null) {
                mScanBleListener.onScanning(bleDevice);
            }
        }

        @Override
        public void onScanComplete() {
            mIsScanning = false;
            if (mScanBleListener != null) {
                // The listener gets a copy, so the next startScan clearing mScannedDevices does
                // not empty a list it still holds.
                mScanBleListener.onScanFinish(new ArrayList<>(mScannedDevices));
            }
        }

        @Override
        public void onScanFail() {
            mIsScanning = false;
            if (mScanBleListener != null) {
                mScanBleListener.onScanStartFail();
            }
        }

        /**
         * The remaining callbacks do nothing, because this OneBle never connects; connecting goes
         * through the BLE BaseCamera made in connectBle.
         */
        @Override
        public void onStartWakeUpSuccess() {
        }

        @Override
        public void onStartWakeUpFail(int errorCode) {
        }

        @Override
        public void onStopWakeUpSuccess() {
        }

        @Override
        public void onStopWakeUpFail(int errorCode) {
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onConnectFail() {
        }

        @Override
        public void onServicesDiscovered() {
        }

        @Override
        public void onServicesDiscoveredFail() {
        }

        @Override
        public void onDisConnected() {
        }

        @Override
        public void onMtuChanged(int mtu, int status) {
        }

        @Override
        public void onReadRssi(int rssi) {
        }

        @Override
        public void onBleErrorState(int errorState) {
        }

        @Override
        public void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse) {
        }

        @Override
        public void onRecordVideoStateNotify(int state, VideoResult videoResult) {
        }

        @Override
        public void onTimelapseNotify(int state, VideoResult videoResult) {
        }
    }
}
