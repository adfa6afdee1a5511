/*
 * Singleton that connects a camera over BLE by walking the fixed steps SCAN_BLE, CONNECT_BLE and
 * FINISH. autoConnectCamera arms a 60 s total timeout, registers as scan listener and EventBus
 * subscriber, then enters the first step. A scan result that matches advances to CONNECT_BLE, and
 * a camera-status event for a ready BLE camera advances to FINISH. Each step rearms a 25 s step
 * timeout on a Handler. Success and failure both go through reset(), which clears timers, state
 * and the delegate before listeners are told; any step other than IDLE marks a run in progress.
 */
package com.melsatra.insta360go.camera.connect;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.camera.CameraType;
import com.melsatra.insta360.frameworks.camera.IBleConnectDelegate;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Auto connect device
 */
public class AutoConnectManager implements BaseCamera.IScanBleListener {

    private static final Logger sLogger = Logger.getLogger(AutoConnectManager.class);

    private static AutoConnectManager sInstance;

    public static AutoConnectManager getInstance() {
        if (sInstance == null) {
            sInstance = new AutoConnectManager();
        }

        return sInstance;
    }

    public interface IAutoConnectListener {
        void onAutoConnectStepChange(AutoStep newStep);

        void onAutoConnectSuccess();

        void onAutoConnectFailure(int errorCode);
    }

    public enum AutoStep {
        IDLE, SCAN_BLE, CONNECT_BLE, FINISH
    }

    /**
     * IDLE means no run is active; the guards in the callbacks use it to drop late results.
     */
    private AutoStep mAutoStep = AutoStep.IDLE;

    private static final AutoStep BLE_AUTO_STEPS[] = {
            AutoStep.SCAN_BLE,
            AutoStep.CONNECT_BLE,
            AutoStep.FINISH
    };

    /**
     * Index into BLE_AUTO_STEPS; -1 before a run so the first increment in autoNextStep lands on 0
     * (SCAN_BLE).
     */
    private int mAutoStepIndex = -1;

    private IBleConnectDelegate mBleConnectDelegate;

    private BleDevice mBleConnectDevice;
    private WifiInfo mAPWifiInfo;

    private List<IAutoConnectListener> mAutoConnectListenerList = new ArrayList<>();

    /**
     * Reaches the singleton's state directly. A step timeout fails with -14036 during SCAN_BLE or
     * -14037 during CONNECT_BLE and does nothing in other steps; the total timeout fails with
     * -14026 only while a run is active.
     */
    public static class AutoConnectHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STEP_TIME_OUT:
                    switch (AutoConnectManager.getInstance().mAutoStep) {
                        case SCAN_BLE:
                            getInstance().onAutoConnectFailure(-14036);
                            break;
                        case CONNECT_BLE:
                            getInstance().onAutoConnectFailure(-14037);
                            break;
                    }
                    break;
                case MSG_TOTAL_TIME_OUT:
                    if (getInstance().mAutoStep != AutoStep.IDLE) {
                        getInstance().onAutoConnectFailure(-14026);
                    }
                    break;
            }
        }
    }

    private static final int MSG_STEP_TIME_OUT = 1;
    private static final int MSG_TOTAL_TIME_OUT = 2;
    private static final int STEP_TIME_OUT_TIME = 25 * 1000; // ms
    private static final int TOTAL_TIME_OUT_TIME = 60 * 1000; // ms

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that first calls getInstance.
     */
    private AutoConnectHandler mAutoConnectHandler = new AutoConnectHandler();

    /**
     * Null or empty accepts the first scanned device; otherwise a device whose name equals this is
     * needed.
     */
    private String mAutoConnectDeviceName;
    /**
     * When true, another connection type becoming ready ends the run with -14024.
     */
    private boolean mCancelWhenConnectOtherwise;

    private AutoConnectManager() {

    }

    public void registerAutoConnectListener(IAutoConnectListener listener) {
        mAutoConnectListenerList.add(listener);
    }

    public void unregisterAutoConnectListener(IAutoConnectListener listener) {
        mAutoConnectListenerList.remove(listener);
    }

    public boolean isConnecting() {
        return mAutoStep != AutoStep.IDLE;
    }

    /**
     * Returns without notifying listeners if a run is already active or a USB camera is the
     * primary active camera. The IDLE guard also keeps EventBus registration below from happening
     * twice without a reset in between.
     */
    public void autoConnectCamera(String deviceName,
                                  boolean cancelWhenConnectOtherwise) {
        // 条件判断
        BaseCamera activeCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);

        // 有一个USB相机已经连上，不能再按蓝牙
        if (mAutoStep != AutoStep.IDLE
                || (activeCamera != null && activeCamera.getConnectType() == BaseCamera.ConnectType.USB)) {
            return;
        }

        // 设置总连接超时时间
        mAutoConnectHandler.sendEmptyMessageDelayed(MSG_TOTAL_TIME_OUT, TOTAL_TIME_OUT_TIME);

        mAutoConnectDeviceName = deviceName;
        mCancelWhenConnectOtherwise = cancelWhenConnectOtherwise;
        sLogger.d("start auto connect, device name: " + mAutoConnectDeviceName);

        mBleConnectDelegate = CameraManager.getInstance().getBleConnectDelegate();
        mBleConnectDelegate.setScanListener(this);
        // Needed for onCameraStatusChangedEvent to drive the CONNECT_BLE step; reset()
        // unregisters.
        EventBus.getDefault().register(this);

        // Starting from IDLE and -1 makes the following autoNextStep enter SCAN_BLE.
        mAutoStep = AutoStep.IDLE;
        mAutoStepIndex = -1;
        autoNextStep();
    }

    public void cancelAutoConnect() {
        sLogger.d("cancelAutoConnect");
        reset();
    }

    public AutoStep getCurAutoStep() {
        return mAutoStep;
    }

    /**
     * Rearms the step timeout before advancing, so each step gets its own 25 s. Trace: index -1→0
     * SCAN_BLE, 0→1 CONNECT_BLE, 1→2 FINISH; at FINISH the success path resets, which removes the
     * timeout just armed.
     */
    private void autoNextStep() {
        sLogger.d("autoNextStep");
        AutoStep[] steps = BLE_AUTO_STEPS;

        sLogger.d("steps: " + Arrays.toString(steps)
                + ", curStep [" + mAutoStep + "]");
        // 设置每一步的超时时间
        mAutoConnectHandler.removeMessages(MSG_STEP_TIME_OUT);
        mAutoConnectHandler.sendEmptyMessageDelayed(MSG_STEP_TIME_OUT, STEP_TIME_OUT_TIME);

        // 下一个步骤
        mAutoStepIndex++;
        if (mAutoStepIndex >= steps.length) {
            return;
        }

        mAutoStep = steps[mAutoStepIndex];
        sLogger.d("AutoStep change to [" + mAutoStep + "]");
        // Listeners learn the new step before that step's action starts.
        if (!mAutoConnectListenerList.isEmpty()) {
            for (IAutoConnectListener listener : mAutoConnectListenerList) {
                listener.onAutoConnectStepChange(mAutoStep);
            }
        }

        switch (mAutoStep) {
            case SCAN_BLE:
                // 唤醒蓝牙广播
                startWakeUpBroadcast();
                // 扫描蓝牙
                scanBle();
                break;
            case CONNECT_BLE:
                // 连接相机
                connectBle();
                break;
            case FINISH:
                // 连接成功
                onAutoConnectSuccess();
                break;
        }
    }

    /**
     * Uses the last six characters of the saved serial; a missing serial or one shorter than six
     * skips the wake-up. Example: "ABCDEFGH12" (length 10) gives substring(4) = "EFGH12".
     */
    private void startWakeUpBroadcast() {
        String lastCameraSerial = SharedPreferenceUtils.getString("camera_last_connect_serial", null);
        if (lastCameraSerial != null && lastCameraSerial.length() >= 6) {
            mBleConnectDelegate.startWakeUpBle(CameraType.GO, lastCameraSerial.substring(lastCameraSerial.length() - 6), (byte) 0);
        }
    }

    private void scanBle() {
        sLogger.d("scanBle");
        if (mAutoStep != AutoStep.SCAN_BLE) {
            return;
        }

        // A failed configuration check already ended the run through onAutoConnectFailure, so
        // nothing more happens here.
        if (checkConfiguration()) {
            mBleConnectDelegate.startScan();
        }
    }

    /**
     * Checks the location permissions first (failure -14055), then whether Bluetooth is enabled
     * (-14054); the first failure ends the run.
     */
    private boolean checkConfiguration() {
        // check location permission needed for ble scan
        if (!FrameworksSystemUtils.checkPermissions(
                new String[]{
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                })) {
            onAutoConnectFailure(-14055);
            return false;
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {

            onAutoConnectFailure(-14054);
            return false;
        }
        return true;
    }

    /**
     * The device was stored by onScanning just before the step advanced; if it is null no
     * connection is started and only a timeout ends the step.
     */
    private void connectBle() {
        sLogger.d("connectBle");
        if (mAutoStep != AutoStep.CONNECT_BLE) {
            return;
        }

        if (mBleConnectDevice != null) {
            mBleConnectDelegate.connectBle(mBleConnectDevice, true);
        }
    }

    private void onAutoConnectSuccess() {
        sLogger.d("onAutoConnectSuccess");

        // Resetting before notifying means listeners already see isConnecting() false and can
        // start a new run.
        reset();

        for (IAutoConnectListener listener : mAutoConnectListenerList) {
            listener.onAutoConnectSuccess();
        }
    }

    /**
     * The IDLE guard reports at most one failure per run; a timeout or event arriving after a
     * reset is ignored.
     */
    private void onAutoConnectFailure(int errorCode) {
        if (mAutoStep == AutoStep.IDLE) {
            return;
        }

        sLogger.d("onAutoConnectFailure, errorCode: " + errorCode);

        reset();

        for (IAutoConnectListener listener : mAutoConnectListenerList) {
            listener.onAutoConnectFailure(errorCode);
        }
    }

    /**
     * Safe to call repeatedly, since the delegate is cleared and each removal checks first. The
     * BLE link is dropped only when no BLE camera is ready, so a successful run keeps its
     * connection.
     */
    private void reset() {
        mAutoConnectHandler.removeMessages(MSG_STEP_TIME_OUT);
        mAutoConnectHandler.removeMessages(MSG_TOTAL_TIME_OUT);
        mAutoStepIndex = -1;
        mAutoStep = AutoStep.IDLE;
        mBleConnectDevice = null;
        mAPWifiInfo = null;
        if (mBleConnectDelegate != null) {
            mBleConnectDelegate.setScanListener(null);
            BaseCamera bleCamera = CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.BLE);
            if (bleCamera == null || !bleCamera.isReady()) {
                mBleConnectDelegate.disconnect();
            }
            mBleConnectDelegate.stopScan();
            mBleConnectDelegate.stopWakeUpBle();
            mBleConnectDelegate = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onScanStartSuccess() {

    }

    /**
     * Only counts during the scan step; a failure at any other time is ignored.
     */
    @Override
    public void onScanStartFail() {
        if (mAutoStep != AutoStep.SCAN_BLE) {
            return;
        }
        sLogger.d("onScanFail");
        onAutoConnectFailure(-14062);
    }

    @Override
    public void onScanning(BleDevice bleDevice) {
        if (mAutoStep != AutoStep.SCAN_BLE) {
            return;
        }
        if (bleDevice == null) {
            return;
        }
        sLogger.d("onScanning, deviceName: " + bleDevice.getName()
                + ", deviceMac: " + bleDevice.getMac());
        if (mAutoStep == AutoStep.SCAN_BLE) {
            if (TextUtils.isEmpty(mAutoConnectDeviceName)) {
                sLogger.d("find device and mAutoConnectDeviceName is empty, connect");
                mBleConnectDevice = bleDevice;
                autoNextStep();
            } else if (mAutoConnectDeviceName.equals(bleDevice.getName())) {
                sLogger.d("find device, connect");
                mBleConnectDevice = bleDevice;
                autoNextStep();
            }
        }
    }

    /**
     * Scanning restarts each time a scan ends, so it continues until a device matches or a timeout
     * fires.
     */
    @Override
    public void onScanFinish(List<BleDevice> bleDeviceList) {
        if (mAutoStep != AutoStep.SCAN_BLE) {
            return;
        }
        sLogger.d("onScanComplete");
        // 自动连接需要一直扫描
        mBleConnectDelegate.startScan();
    }

    /**
     * Only events with id -1000 are used. A BLE camera that becomes ready during CONNECT_BLE
     * finishes the run, and an ERROR status fails it with the event's code only if the camera was
     * not READY before. Any other connection type becoming ready cancels the run when
     * mCancelWhenConnectOtherwise is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        if (event.getEventId() != -1000) {
            return;
        }

        BaseCamera baseCamera = event.getBaseCamera();

        // ble相机最后一步是BLE CONNECT
        if (baseCamera.getConnectType() == BaseCamera.ConnectType.BLE) {
            if (mAutoStep == AutoStep.CONNECT_BLE) {
                if (baseCamera.isReady()) {
                    // ble连接成功
                    autoNextStep();
                } else if (baseCamera.getCameraStatus() == BaseCamera.CameraStatus.ERROR
                        && event.getOldCameraStatus() != BaseCamera.CameraStatus.READY) {
                    // ble连接失败（之前未就绪）
                    onAutoConnectFailure(event.getErrorCode());
                }
            }
        } else if (baseCamera.isReady()) {
            if (mAutoStep != AutoStep.IDLE
                    && mCancelWhenConnectOtherwise) {
                // 其他方式连接成功
                onAutoConnectFailure(-14024);
            }
        }
    }
}
