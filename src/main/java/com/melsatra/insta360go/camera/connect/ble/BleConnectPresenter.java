/*
 * Drives BLE discovery and connection of GO cameras through a small state machine: IDLE, then
 * SCAN_BLE while the delegate scans, then CONNECT_BLE once the user picks a device. Scan callbacks
 * filter devices and collect them into a list that is pushed to the view, and each finished scan
 * round starts another while scanning continues. Connection outcomes arrive as camera status
 * events on the main thread and end the screen through the result listener. start must run before
 * any other call because it fetches the delegate, and destroy undoes its registrations.
 */
package com.melsatra.insta360go.camera.connect.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.camera.IBleConnectDelegate;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.GoApplication;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleConnectPresenter implements BleConnectContract.IPresenter, BaseCamera.IScanBleListener {

    private static final Logger sLogger = Logger.getLogger(BleConnectPresenter.class);
    /**
     * Matched against the upper-cased device name, trailing space included: "go 12" passes,
     * "GOPRO" does not.
     */
    private static final String GO_BLE_DEVICE_PREFIX = "GO ";

    private BleConnectContract.IView mView;
    private BleDevice mBleDevice;
    private ArrayList<BleConnectAdapter.ConnectCameraData> mScanResultList;
    /**
     * When true, a camera of another connect type becoming ready ends this screen with a result
     * code.
     */
    private boolean mFinishWhenConnectedOtherwise;
    private IBleConnectDelegate mBleConnectDelegate;
    private Status mStatus;
    /**
     * Set when a rescan is requested while the scanner is busy; onScanFinish consumes it and
     * starts the new scan.
     */
    private boolean mNeedRestartScan;

    private BleConnectActivity.IBleConnectListener mBleConnectListener;

    // 代表 Presenter 当前所处状态
    private enum Status {
        IDLE,
        SCAN_BLE,
        CONNECT_BLE
    }

    public BleConnectPresenter(BleConnectContract.IView view, boolean finishWhenConnectedOtherwise,
                               BleConnectActivity.IBleConnectListener listener) {
        mView = view;
        mView.setPresenter(this);
        mScanResultList = new ArrayList<>();
        mStatus = Status.IDLE;
        mNeedRestartScan = false;
        mFinishWhenConnectedOtherwise = finishWhenConnectedOtherwise;
        mBleConnectListener = listener;
    }

    @Override
    public void start() {
        mBleConnectDelegate = CameraManager.getInstance().getBleConnectDelegate();
        mBleConnectDelegate.setScanListener(this);
        EventBus.getDefault().register(this);
        mStatus = Status.IDLE;
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        // Detaching first means callbacks produced by stopping the scan no longer reach this
        // presenter.
        mBleConnectDelegate.setScanListener(null);
        mBleConnectDelegate.stopScan();
        // Only a BLE camera that exists but is not yet ready is dropped, so leaving mid-connection
        // aborts it while an established connection stays up.
        if (CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE) != null
                && !CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE).isReady()) {
            mBleConnectDelegate.disconnect();
        }
        mStatus = Status.IDLE;
    }

    @Override
    public void checkBleAndGps() {
        // With Bluetooth off, only the toast is shown and the location tip is left as it was.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            InstaToast toast = new InstaToast();
            toast.setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_open_ble);
            mView.showToast(toast);
            return;
        }
        LocationManager locationManager = (LocationManager) GoApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isOpened = false;
            List<String> providers = locationManager.getAllProviders();
            // Any enabled provider except passive counts as location being on; passive only relays
            // fixes requested by others, so on its own it is not enough.
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider)) {
                    String providerStr = "passive";
                    if (!provider.equals(providerStr)) {
                        isOpened = true;
                        break;
                    }
                }
            }
            mView.setGpsTipVisible(!isOpened);
        }
    }

    @Override
    public void onNoSystemPermission() {
        InstaToast toast = new InstaToast();
        toast.setType(InstaToast.Type.Info).setInfoText(R.string.connect_camera_no_permission);
        mView.showToast(toast);
    }

    @Override
    public void startScan() {
        // Ignored while scanning or connecting, so repeated calls cannot start overlapping scans.
        if (mStatus != Status.IDLE) {
            return;
        }

        startScan(true);
    }

    @Override
    public void stopScan() {
        mBleConnectDelegate.stopScan();
        // The delegate is always told to stop, but the state returns to IDLE only from SCAN_BLE,
        // so a pending connection keeps CONNECT_BLE.
        if (mStatus == Status.SCAN_BLE) {
            mStatus = Status.IDLE;
        }
    }

    @Override
    public void connectCamera(BleDevice bleDevice) {
        // Accepted only during a scan, so a second tap while a connection is pending is dropped;
        // tapping the camera that is already connected is ignored too.
        if (mStatus != Status.SCAN_BLE) {
            return;
        }

        if (isConnectCurrentDevice(bleDevice)) {
            return;
        }

        // The wake-up started with the scan is stopped first, and CONNECT_BLE makes the status
        // event handler treat the next BLE change as this connection's result.
        mBleConnectDelegate.stopWakeUpBle();
        mStatus = Status.CONNECT_BLE;
        mView.showLoading();
        mBleDevice = bleDevice;
        mBleConnectDelegate.connectBle(mBleDevice, true);
    }

    @Override
    public void disconnectCamera(boolean needRestartScan) {
        // IDLE is set first so the public startScan below passes its guard; if the scanner is
        // still busy, the restart waits for onScanFinish through mNeedRestartScan.
        mStatus = Status.IDLE;
        mBleConnectDelegate.disconnect();
        mBleDevice = null;
        if (needRestartScan) {
            if (!mBleConnectDelegate.isScanIdle()) {
                stopScan();
                mNeedRestartScan = true;
            } else {
                startScan();
            }
        }
    }

    @Override
    public void onScanning(BleDevice bleDevice) {
        // 返回搜索到的相机
        sLogger.d("scanning, device name: " + bleDevice.getDevice().getName() + ", address: " + bleDevice.getDevice().getAddress());
        // Unnamed devices and names without the GO prefix are dropped before any list work.
        if (TextUtils.isEmpty(bleDevice.getName()) || !bleDevice.getName().toUpperCase().startsWith(GO_BLE_DEVICE_PREFIX)) {
            return;
        }

        // A device already listed with the same name and address is skipped, so repeated
        // advertisements and later scan rounds add no duplicates.
        for (BleConnectAdapter.ConnectCameraData cameraData : mScanResultList) {
            if (TextUtils.equals(cameraData.mBleDevice.getDevice().getName(), bleDevice.getDevice().getName())
                    && TextUtils.equals(cameraData.mBleDevice.getDevice().getAddress(), bleDevice.getDevice().getAddress())) {
                return;
            }
        }
        BleConnectAdapter.ConnectCameraData data = new BleConnectAdapter.ConnectCameraData();
        data.mBleDevice = bleDevice;
        // The connected camera goes first so it heads the list with its icon; others append in
        // discovery order.
        if (isConnectCurrentDevice(bleDevice)) {
            data.mIsConnect = true;
            mScanResultList.add(0, data);
        } else {
            data.mIsConnect = false;
            mScanResultList.add(data);
        }
        mView.updateDataList(mScanResultList);
    }

    @Override
    public void onScanStartSuccess() {
        sLogger.d("onStartSuccess");
    }

    @Override
    public void onScanStartFail() {
        sLogger.d("onStartFail");

        // Only a failure during an active scan resets the state and warns; after a stop or once
        // connecting, it is only logged.
        if (mStatus != Status.SCAN_BLE) {
            return;
        }

        mStatus = Status.IDLE;
        InstaToast toast = new InstaToast();
        toast.setType(InstaToast.Type.Error).setInfoText(R.string.connect_camera_scan_ble_fail);
        mView.showToast(toast);
    }

    @Override
    public void onScanFinish(List<BleDevice> scanResultList) {
        sLogger.d("onScanFinish");

        // A deferred restart takes priority and runs through the public startScan, which clears
        // the list; otherwise a new round starts while still scanning without clearing, so results
        // build up across rounds.
        if (mNeedRestartScan) {
            mNeedRestartScan = false;
            startScan();
        } else if (mStatus == Status.SCAN_BLE) {
            startScan(false);
        }
    }

    private void startScan(boolean callUpdate) {
        // The state becomes SCAN_BLE even when the delegate is still busy; then nothing starts now
        // and the pending onScanFinish launches the next round.
        mStatus = Status.SCAN_BLE;
        if (mBleConnectDelegate.isScanIdle()) {
            if (callUpdate) {
                mScanResultList.clear();
                mView.updateDataList(mScanResultList);
            }
            mBleConnectDelegate.startScan();
            // Wake-up uses the last six characters of the last connected serial: "ABCD123456"
            // gives "123456". Null, empty and serials of six characters or fewer skip it.
            String lastSerial = SharedPreferenceUtils.getString("camera_last_connect_serial", null);
            if (!TextUtils.isEmpty(lastSerial) && lastSerial.length() > 6) {
                String shortSerial = lastSerial.substring(lastSerial.length() - 6);
                mBleConnectDelegate.startWakeUpBle(CameraType.GO, shortSerial, (byte) 0);
            }
        }
    }

    /**
     * Matches by the name of the ready BLE camera's device only, not by address; with no ready
     * camera or an empty name it returns false.
     */
    private boolean isConnectCurrentDevice(BleDevice bleDevice) {
        BaseCamera camera = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE);
        if (camera != null && camera.isReady()) {
            String businessName = camera.getConnectDevice().getName();
            if (!TextUtils.isEmpty(businessName)) {
                return businessName.equals(bleDevice.getDevice().getName());
            }
        }
        return false;
    }

    /**
     * With a null errorCode the toast carries only the message. Callers set IDLE beforehand
     * because the closing startScan is the guarded public one.
     */
    private void onConnectError(Integer errorCode, int errorResId) {
        sLogger.d("onConnectError, errorCode: " + errorCode);
        mView.hideLoading();
        if (errorCode != null) {
            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setErrorCode(errorCode).setInfoText(errorResId));
        } else {
            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(errorResId));
        }
        mBleConnectDelegate.disconnect();
        mBleDevice = null;
        startScan();
    }

    private void onConnectResult(int result) {
        // The listener hears the result before the view finishes; 0 marks a successful BLE
        // connection.
        if (mBleConnectListener != null) {
            mBleConnectListener.onResult(result);
        }
        mView.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        // Only events with this id are handled.
        if (event.getEventId() != -1000) {
            return;
        }
        BaseCamera camera = event.getBaseCamera();
        if (camera.getConnectType() == BaseCamera.ConnectType.BLE) {
            // BLE changes matter only while a connection started here is pending.
            if (mStatus == Status.CONNECT_BLE) {
                if (camera.isReady()) {
                    mView.hideLoading();
                    onConnectResult(0);
                } else if (camera.getCameraStatus() == BaseCamera.CameraStatus.ERROR
                        && event.getOldCameraStatus() != BaseCamera.CameraStatus.READY) {
                    // Reached only when the camera was not ready before the error, so a ready
                    // camera dropping to ERROR is not reported as a failed connect; IDLE is set
                    // first so the rescan in onConnectError passes the startScan guard.
                    mStatus = Status.IDLE;
                    mView.hideLoading();
                    onConnectError(event.getErrorCode(), R.string.connect_camera_connect_ble_fail);
                }
            }
        } else {
            // Another connection type becoming ready, with the flag set, drops any BLE link
            // without rescanning and closes the screen with that code.
            switch (camera.getCameraStatus()) {
                case READY:
                    if (mFinishWhenConnectedOtherwise) {
                        mView.hideLoading();
                        disconnectCamera(false);
                        onConnectResult(-14053);
                    }
                    break;
            }
        }
    }
}
