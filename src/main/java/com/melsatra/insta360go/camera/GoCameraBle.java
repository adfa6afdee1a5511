/*
 * Keeps one Bluetooth LE session with a camera, moves it from connect through sync and checks to
 * ready, then runs capture and recording modes and reads or writes camera options. Each async
 * OneBle call returns a request ID, which is stored with a typed callback in a shared map;
 * GoCameraBleInfoUpdateListener removes and runs that callback when the response arrives.
 * Connection-state changes post CameraBleStatusChangeEvent on EventBus, while capture state goes
 * to one registered listener that reads read-once getters. Options are cached in an OptionsSet
 * activated by serial number; setters update the cache first and restore the old value if the
 * camera rejects the change.
 */
package com.melsatra.insta360go.camera;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melsatra.ble.BleInfoUpdateListener;
import com.melsatra.ble.OneBle;
import com.melsatra.ble.OneBleCallbacks;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.camera.check.GoCameraCheck;
import com.melsatra.insta360go.camera.event.CameraBatteryChangeEvent;
import com.melsatra.insta360go.camera.event.CameraBatteryLowEvent;
import com.melsatra.insta360go.camera.event.CameraBleCheckStatusChangeEvent;
import com.melsatra.insta360go.camera.event.CameraBleStatusChangeEvent;
import com.melsatra.insta360go.camera.event.CameraNeedAuthorizationEvent;
import com.melsatra.insta360go.camera.event.CameraOperationFailEvent;
import com.melsatra.insta360go.camera.event.CameraStopCaptureWithoutListenerEvent;
import com.melsatra.insta360go.camera.event.CameraStorageSpaceChangeEvent;
import com.melsatra.insta360go.camera.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360go.camera.event.CameraTemperatureStatusNotifyEvent;
import com.melsatra.insta360go.camera.settings.TimeLapseParams;
import com.melsatra.insta360go.camera.utils.OptionsHelper;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.cameranotification.TemperatureState;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CalibrateGyroResp;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.CloseCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.EraseSdcardResp;
import com.melsatra.onecamera.cameraresponse.GetCurrentCaptureStatusResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.OpenCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.clj.fastble.conn.BleConnectInfo;
import com.clj.fastble.data.ScanResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements three roles: ICamera is the app-facing control surface, OneBleCallbacks receives link
 * and capture notifications from the transport, and IGoCameraCheckResult receives the outcome of
 * each post-sync check step. All three share the same state fields, so a notification from the
 * link can end a capture that was started through ICamera.
 */
public class GoCameraBle implements ICamera, OneBleCallbacks, GoCameraCheck.IGoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(GoCameraBle.class);

    /**
     * Created lazily by getInstance and never cleared here, so every caller shares one connection,
     * one options cache and one pending-request map.
     */
    private static GoCameraBle sInstance;

    /**
     * Photo function modes fetched one after another during sync, in this array order. Each
     * response is cached under the mode value at the same index, so reordering changes only the
     * request order, not the result.
     */
    private static final int[] SUPPORTED_FUNCTION_MODE = {6, 8, 3, 7, 10, 4, 2, 11, 0};

    /**
     * Timelapse modes fetched in sequence during sync. The values 1 to 4 are the same mode numbers
     * that the start and stop methods below put into StartTimelapse and StopTimelapse.
     */
    private static final int[] SUPPORTED_TIMELAPSE_MODE = {1, 2, 3, 4};

    /**
     * Transport for every command. It is built in the constructor and kept for the life of the
     * singleton, so disconnecting closes the link but never replaces this object.
     */
    private OneBle mOneBle;

    /**
     * Connection stage. It is written only through changeCameraBleStatus, so every change,
     * including one to the same value, posts an event.
     */
    private CameraBleStatus mCameraBleStatus = CameraBleStatus.DISCONNECTED;
    /**
     * Scan stage. Unlike the connection stage it is assigned directly and posts no event; callers
     * poll it through getScanBleStatus.
     */
    private ScanBleStatus mScanBleStatus = ScanBleStatus.IDLE;

    /**
     * Position of the running check in mCameraCheckList. It stays -1 until doCameraCheck, called
     * while SYNCING, resets it to 0.
     */
    private int mCameraCheckIndex = -1;
    private List<GoCameraCheck> mCameraCheckList = new ArrayList<>();
    /**
     * Result of the current check. nextCheck resets both codes to -14033 before a check starts,
     * onCheckSuccess sets them to 0, and onCheckFail stores the codes it receives, so a reader can
     * tell pending from passed from failed.
     */
    private int mCameraCheckErrorCode = -14033;
    private int mCameraCheckSubErrorCode = -14033;

    /**
     * Cached options for the connected camera, keyed by option name. It is null before sync has
     * read the serial number and again after disconnect, and most getters return a default value
     * in that case.
     */
    private GoCameraOptionsManager.OptionsSet mOptionsSet;

    /**
     * While true, the photo and timelapse setters write into the transaction buffers instead of
     * sending at once; commitOptionsTransaction sends the buffers and clears this flag.
     */
    private boolean mIsTransaction = false;
    private Options mTransactionOptions = null;
    /**
     * Buffered photo options keyed by function mode, so several edits to one mode become a single
     * request at commit.
     */
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();
    private HashMap<Integer, TimelapseOptionsInfo> mTransactionTimelapseOptionsMap = new HashMap<>();

    /**
     * Type and status together form the capture state machine: IDLE, then STARTING for video and
     * timelapse modes (capture modes go straight to WORKING), then WORKING, STOPPING and back to
     * IDLE.
     */
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;
    /**
     * Type whose state last changed, set just before the listener is notified and cleared to IDLE
     * by getChangedCameraWorkingType, so each change is read once.
     */
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;
    /**
     * Error code of the last finished operation. getCameraWorkingErrorCode returns it and resets
     * it to 0.
     */
    private int mCameraWorkingErrorCode = 0;
    private String mCapturePath = null;
    private String[] mHDRCapturePaths = null;
    /**
     * Photos taken so far in interval shooting. It is copied from the camera status in state 3 and
     * zeroed when interval shooting starts or finishes.
     */
    private int mIntervalShootingCount = 0;
    private String mRecordPath = null;
    private boolean mOnInnerRecordStopped = false;
    private int mInnerRecordStopErrorCode = 0;
    /**
     * Elapsed time shown for the running operation. mLastCountTime holds the wall-clock time of
     * the previous tick, so each tick adds the real gap since then.
     */
    private long mTimeCounterInMillis = 0;
    private long mLastCountTime = 0;
    /**
     * Gives about eight listener updates per second while the timer runs (1000 / 125 = 8).
     */
    private static final long TIME_COUNTER_INTERVAL = 125L;
    /**
     * Battery poll period: 10 * 1000 = 10000 ms between refreshes while READY.
     */
    private static final int UPDATE_BATTERY_INTERVAL = 10 * 1000;

    /**
     * Window allowed between two responses during authorization and sync. Each response restarts
     * it, so only a silent step times out.
     */
    private static final int BLE_CONNECT_STEP_TIMEOUT = 10000;
    /**
     * The first link attempt gets 10000 + 5000 = 15000 ms before the timeout handler raises an
     * error.
     */
    private static final int BLE_CONNECT_TIMEOUT = BLE_CONNECT_STEP_TIMEOUT + 5000;
    /**
     * Only scanned devices whose name starts with this prefix are passed on to the scan listener.
     */
    private static final String INSTA360_ONE_BLE_NAME_FILTER = "GO";
    /**
     * Built in the field initializer, so it binds to the looper of the thread that first calls
     * getInstance.
     */
    private ConnectTimeOutHandler mConnectTimeOutHandler = new ConnectTimeOutHandler(this);

    private static final int MAX_TRY_CONNECT_COUNT = 2;  // 含第一次
    /**
     * Number of attempts made for the current connectDevice call. connectDevice resets it to 0 and
     * each connectDeviceInner adds one.
     */
    private int mTryConnectCount = 0;

    /**
     * The scan result being connected. It is kept so onDisConnected can retry the same device, and
     * it is cleared on disconnect.
     */
    private ScanResult mConnectDevice = null;
    private String mConnectDeviceName = null;

    /**
     * Only one scan listener and one working-status listener are held at a time; setting a new one
     * replaces the old.
     */
    private IBleScanCallback mBleScanCallback = null;
    private IGoCameraBleWorkingStatusChangeCallback mGoCameraBleStatusChangeCallback = null;

    /**
     * One flag per sync chain. checkIsSyncFinish moves on only when all four are true, so the
     * chains may finish in any order.
     */
    private boolean mIsSyncOptions = false;
    private boolean mIsSyncPhotoOptions = false;
    private boolean mIsSyncTimelapseOptions = false;
    private boolean mIsSyncCameraStatus = false;

    /**
     * Pending requests keyed by the ID that the OneBle call returned. Response handling removes
     * the entry and runs it, and disconnect fails and clears whatever is left.
     */
    private HashMap<Long, IGoCameraBleBaseCallback> mGoCameraBleBaseCallbackHashMap = new HashMap<>();

    /**
     * Bound to the main looper, so the elapsed-time and battery runnables run there regardless of
     * which thread started them.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Adds the measured gap rather than a fixed 125 ms, so a late tick does not lose time: with
     * the last tick at 1000 and now 1130, the counter grows by 130. It reposts itself before
     * notifying, so the chain keeps going until stopWorkTimeCount removes it.
     */
    private Runnable mTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            mTimeCounterInMillis += currentTime - mLastCountTime;
            mLastCountTime = currentTime;
            mMainHandler.postDelayed(this, TIME_COUNTER_INTERVAL);

            if (mGoCameraBleStatusChangeCallback != null) {
                mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
            }
        }
    };
    /**
     * Stops rescheduling as soon as the session is not READY, so a disconnect ends the chain even
     * if this tick was already queued.
     */
    private Runnable mUpdateBatteryRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isReady()) {
                return;
            }

            updateCameraBattery();

            mMainHandler.postDelayed(this, UPDATE_BATTERY_INTERVAL);
        }
    };

    /**
     * Uses the calling thread's looper when it has one, otherwise the main looper; OneBle and the
     * info listener both deliver on that handler.
     */
    private GoCameraBle() {
        Handler handler = new Handler(Looper.myLooper() != null ?
                Looper.myLooper() : Looper.getMainLooper());
        mOneBle = new OneBle(FrameworksApplication.getInstance(), this, handler);
        mOneBle.setInfoUpdateListener(handler, new GoCameraBleInfoUpdateListener());
    }

    /**
     * Lazily creates the shared instance on the first call and returns that same object
     * afterwards.
     */
    public static GoCameraBle getInstance() {
        if (sInstance == null) {
            sInstance = new GoCameraBle();
        }
        return sInstance;
    }

    /**
     * Restarts the timeout window by removing any pending timeout message first. It does nothing
     * while DISCONNECTED, so the connection status must be set before it is called.
     */
    private void startCountTimeOut(long timeout) {
        sLogger.fd("startCountTimeOut");
        if (mCameraBleStatus != CameraBleStatus.DISCONNECTED) {
            mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
            mConnectTimeOutHandler.sendEmptyMessageDelayed(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT, timeout);
        }
    }

    /**
     * Cancels the pending timeout message, if any; checkIsSyncFinish calls it when sync completes
     * because the check steps are not timed.
     */
    private void stopCountTimeOut() {
        sLogger.fd("stopCountTimeOut");
        mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
    }

    /**
     * Ignored while a scan is starting or running. onStartScan later moves the state to SCANNING,
     * and onScanComplete or onScanFail moves it back to IDLE.
     */
    public void startScan() {
        if (mScanBleStatus == ScanBleStatus.STARTING || mScanBleStatus == ScanBleStatus.SCANNING) {
            return;
        }
        sLogger.fd("scan ble status is set to STARTING");
        mScanBleStatus = ScanBleStatus.STARTING;
        mOneBle.scanDevice();
    }

    /**
     * Only moves to STOPPING; the state returns to IDLE when OneBle reports onScanComplete.
     */
    public void stopScan() {
        if (mScanBleStatus == ScanBleStatus.IDLE || mScanBleStatus == ScanBleStatus.STOPPING) {
            return;
        }
        sLogger.fd("scan ble status is set to STOPPING");
        mScanBleStatus = ScanBleStatus.STOPPING;
        mOneBle.cancelScan();
    }

    /**
     * Forwards to OneBle with the arguments in the order it expects: index, advertiseFlag, then
     * deviceName.
     */
    public void startBroadcast(String deviceName, int index, byte advertiseFlag) {
        mOneBle.startBroadCast(index, advertiseFlag, deviceName);
    }

    public void stopBroadcast() {
        mOneBle.stopBroadCast();
    }

    /**
     * Closes any previous session first, which also fails that session's pending callbacks, then
     * starts a fresh attempt count.
     */
    public void connectDevice(ScanResult scanResult) {
        disconnectDevice();
        mTryConnectCount = 0;
        connectDeviceInner(scanResult);
    }

    /**
     * One link attempt. onDisConnected can call it again with the saved scan result for a retry.
     */
    private void connectDeviceInner(ScanResult scanResult) {
        mTryConnectCount += 1;
        sLogger.fd("connectDeviceInner " + scanResult.getDevice().getName()
                + ", tryCount: " + mTryConnectCount);

        // On API 23 and above, a BleConnectInfo turns autoConnect off; older versions take the
        // boolean overload with the same value.
        if (Build.VERSION.SDK_INT >= 23) {
            BleConnectInfo connectInfo = new BleConnectInfo();
            connectInfo.setAutoConnect(false);
            // Requests the LE transport unless the device reports itself as classic-only; when the
            // device is null, the transport is left unset.
            if (scanResult.getDevice() != null &&
                    scanResult.getDevice().getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                connectInfo.setTransport(BluetoothDevice.TRANSPORT_LE);
            }
            // On API 26 and above, the connection is also limited to the LE 1M PHY.
            if (Build.VERSION.SDK_INT >= 26) {
                connectInfo.setPhy(BluetoothDevice.PHY_LE_1M_MASK);
            }
            mOneBle.connectDevice(scanResult, connectInfo);
        } else {
            mOneBle.connectDevice(scanResult, false);
        }

        // Kept after the connect call so a disconnect during CONNECTING can retry with the same
        // scan result.
        mConnectDevice = scanResult;
        if (mConnectDevice.getDevice() != null) {
            mConnectDeviceName = mConnectDevice.getDevice().getName();
        }
        sLogger.fd("camera ble status is set to CONNECTING");
        // The status must become CONNECTING before startCountTimeOut, because that method ignores
        // calls while DISCONNECTED; swapping these lines would start no timeout.
        changeCameraBleStatus(CameraBleStatus.CONNECTING);
        startCountTimeOut(BLE_CONNECT_TIMEOUT);
    }

    /**
     * The public form passes false, so closing during AUTHORIZATION also cancels the authorization
     * on OneBle.
     */
    public void disconnectDevice() {
        disconnectDevice(false);
    }

    /**
     * Tears the session down in a fixed order: cancel the connect timeout, battery polling and capture timer,
     * close the link, switch to DISCONNECTED, release the options set, drop the device, then fail
     * all pending requests. Every step after the first three runs only if the status is not already
     * DISCONNECTED, so calling it twice is harmless.
     */
    private void disconnectDevice(boolean isInnerClose) {
        sLogger.fd("disconnectDevice, isInnerClose: " + isInnerClose);

        mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
        stopUpdateBatteryPolling();
        stopWorkTimeCount();

        if (mCameraBleStatus != CameraBleStatus.DISCONNECTED) {
            // Link-failure callbacks pass true and skip the cancel, so only an outside request or
            // the timeout handler cancels an authorization in progress.
            if (!isInnerClose && mCameraBleStatus == CameraBleStatus.AUTHORIZATION) {
                mOneBle.cancelAuthorization();
            }

            mOneBle.closeConnect();
            changeCameraBleStatus(CameraBleStatus.DISCONNECTED);

            if (mOptionsSet != null) {
                // Releases the options set under the serial number that sync stored in the map,
                // then drops the reference so getters return their defaults.
                GoCameraOptionsManager.getInstance().inactivateOptionsSet((String) mOptionsSet.getOptionsMap().get("serial_number"));
                mOptionsSet = null;
            }

            mConnectDevice = null;
            mConnectDeviceName = null;

            sLogger.fd("do callback for camera ble disconnect");
            // Each pending callback is tested against every request type separately, so a callback
            // implementing two interfaces receives -14014 through both.
            for (IGoCameraBleBaseCallback callback : mGoCameraBleBaseCallbackHashMap.values()) {
                if (callback instanceof IGoCameraBleGetOptionsCompleteCallback) {
                    ((IGoCameraBleGetOptionsCompleteCallback) callback).onGoCameraBleGetOptionsComplete(-14014, null);
                }
                if (callback instanceof IGoCameraBleSetOptionsCompleteCallback) {
                    ((IGoCameraBleSetOptionsCompleteCallback) callback).onGoCameraBleSetOptionsComplete(-14014);
                }
                if (callback instanceof IGoCameraBleGetPhotoOptionsCompleteCallback) {
                    ((IGoCameraBleGetPhotoOptionsCompleteCallback) callback).onGoCameraBleGetPhotoOptionsComplete(-14014, null);
                }
                if (callback instanceof IGoCameraBleSetPhotoOptionsCompleteCallback) {
                    ((IGoCameraBleSetPhotoOptionsCompleteCallback) callback).onGoCameraBleSetPhotoOptionsComplete(-14014);
                }
                if (callback instanceof IGoCameraBleGetTimelapseOptionsCompleteCallback) {
                    ((IGoCameraBleGetTimelapseOptionsCompleteCallback) callback).onGoCameraBleGetTimelapseOptionsComplete(-14014, null);
                }
                if (callback instanceof IGoCameraBleSetTimelapseOptionsCompleteCallback) {
                    ((IGoCameraBleSetTimelapseOptionsCompleteCallback) callback).onGoCameraBleSetTimelapseOptionsComplete(-14014);
                }
                if (callback instanceof IGoCameraBleOpenCameraWifiCompleteCallback) {
                    ((IGoCameraBleOpenCameraWifiCompleteCallback) callback).onGoCameraBleOpenCameraWifiComplete(-14014);
                }
                if (callback instanceof IGoCameraBleCloseCameraWifiCompleteCallback) {
                    ((IGoCameraBleCloseCameraWifiCompleteCallback) callback).onGoCameraBleCloseCameraWifiComplete(-14014);
                }
                if (callback instanceof IGoCameraBleCheckAuthorizationCompleteCallback) {
                    ((IGoCameraBleCheckAuthorizationCompleteCallback) callback).onGoCameraBleCheckAuthorizationComplete(-14014, -1);
                }
                if (callback instanceof IGoCameraBleCalibrateGyroCallback) {
                    ((IGoCameraBleCalibrateGyroCallback) callback).onCalibrateGyroResult(-14014);
                }
                if (callback instanceof IGoCameraBleFormatStorageCallback) {
                    ((IGoCameraBleFormatStorageCallback) callback).onFormatStorageResult(-14014);
                }
            }
            // After clearing, a late response removes null from the map, the instanceof tests
            // fail, and nothing runs for it.
            mGoCameraBleBaseCallbackHashMap.clear();
        }
    }

    /**
     * Authorization step: it reads the camera's stored authorization ID and compares it with this
     * phone's device ID. It runs only from CONNECTING.
     */
    private void checkAuthorization() {
        sLogger.fd("checkAuthorization");
        if (mCameraBleStatus != CameraBleStatus.CONNECTING) {
            return;
        }

        changeCameraBleStatus(CameraBleStatus.AUTHORIZATION);
        startCountTimeOut(BLE_CONNECT_STEP_TIMEOUT);

        // The read result arrives in the GET_OPTIONS branch of the info listener, which removes
        // this callback by its request ID.
        mGoCameraBleBaseCallbackHashMap.put(mOneBle.getOptionsAsync(Arrays.asList("authorization_id")), new IGoCameraBleGetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleGetOptionsComplete(int errorCode, Options options) {
                // Drops the response if the session has left AUTHORIZATION meanwhile, for example
                // after a timeout or a disconnect.
                if (mCameraBleStatus != CameraBleStatus.AUTHORIZATION) {
                    return;
                }
                startCountTimeOut(BLE_CONNECT_STEP_TIMEOUT);

                if (errorCode == 0) {
                    String authorizationId = options.getAuthorizationID();
                    String deviceId = FrameworksSystemUtils.getCustomizedDeviceID();
                    // An empty ID means no phone has claimed the camera yet, so this phone writes
                    // its own ID before continuing.
                    if (TextUtils.isEmpty(authorizationId)) {
                        Options newOptions = new Options();
                        newOptions.setAuthorizationID(FrameworksSystemUtils.getCustomizedDeviceID());
                        mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(newOptions), new IGoCameraBleSetOptionsCompleteCallback() {
                            @Override
                            public void onGoCameraBleSetOptionsComplete(int errorCode) {
                                if (mCameraBleStatus != CameraBleStatus.AUTHORIZATION) {
                                    return;
                                }
                                startCountTimeOut(BLE_CONNECT_STEP_TIMEOUT);

                                if (errorCode == 0) {
                                    syncCamera();
                                } else {
                                    // Writing the ID failed: the status goes to ERROR with -14059,
                                    // then the session closes, which posts a second event for
                                    // DISCONNECTED.
                                    changeCameraBleStatus(CameraBleStatus.ERROR, -14059);
                                    disconnectDevice();
                                }
                            }
                        });
                    } else if (authorizationId.equals(deviceId)) {
                        // The camera is already bound to this phone, so sync starts without a
                        // write.
                        syncCamera();
                    } else {
                        // The camera holds another phone's ID, so the connection ends with -14057.
                        changeCameraBleStatus(CameraBleStatus.ERROR, -14057);
                        disconnectDevice();
                    }
                } else {
                    // The ID could not be read at all; the session ends with -14058.
                    changeCameraBleStatus(CameraBleStatus.ERROR, -14058);
                    disconnectDevice();
                }
            }
        });
    }

    /**
     * Starts sync from CONNECTING. It sends two requests at once, the capture status and the
     * serial number; the serial response starts three more chains in syncAllOptions.
     */
    private void syncCamera() {
        sLogger.fd("syncCamera");
        if (mCameraBleStatus != CameraBleStatus.CONNECTING) {
            return;
        }

        changeCameraBleStatus(CameraBleStatus.SYNCING);
        // Clears the flags so values left from an earlier session cannot make checkIsSyncFinish
        // pass early.
        mIsSyncOptions = false;
        mIsSyncPhotoOptions = false;
        mIsSyncTimelapseOptions = false;
        mIsSyncCameraStatus = false;

        // sync camera capture status
        mGoCameraBleBaseCallbackHashMap.put(mOneBle.syncCaptureStatus(), new IGoCameraBleGetCameraStatusCompleteCallback() {
            @Override
            public void onGoCameraBleGetCameraStatusComplete(int errorCode, CameraCaptureStatus status) {
                // Both sync callbacks check the stage first, so a response that arrives after an
                // error or timeout is ignored.
                if (mCameraBleStatus != CameraBleStatus.SYNCING) {
                    return;
                }

                sLogger.fd("syncing, syncCaptureStatus, errorCode: " + errorCode
                        + ", status: " + status.state
                        + ", captureTime: " + status.capture_time);

                startCountTimeOut(BLE_CONNECT_STEP_TIMEOUT);

                // On success, it restores the app's working state to match what the camera is
                // doing, then checks whether the other chains are done.
                if (errorCode == 0) {
                    mIsSyncCameraStatus = true;
                    syncCameraCaptureStatus(status);
                    checkIsSyncFinish();
                } else {
                    changeCameraBleStatus(CameraBleStatus.ERROR, -14042);
                    disconnectDevice();
                }
            }
        });

        // sync options serial number
        mGoCameraBleBaseCallbackHashMap.put(mOneBle.getOptionsAsync(Arrays.asList("serial_number")), new IGoCameraBleGetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleGetOptionsComplete(int errorCode, Options options) {
                if (mCameraBleStatus != CameraBleStatus.SYNCING) {
                    return;
                }
                startCountTimeOut(BLE_CONNECT_STEP_TIMEOUT);

                if (errorCode == 0) {
                    // The options set must be activated before syncAllOptions, because every chain
                    // it starts merges into mOptionsSet.
                    mOptionsSet = GoCameraOptionsManager.getInstance().activateOptionsSet(options.getSN());
                    syncAllOptions();
                } else {
                    changeCameraBleStatus(CameraBleStatus.ERROR, -14042);
                    disconnectDevice();
                }
            }
        });
    }

    /**
     * Starts three request chains at once: general options in windows of 20 keys, photo options
     * for each function mode, and timelapse options for each timelapse mode. Each chain sends its
     * next request only after the previous one succeeds, and the first error ends the session with
     * -14042.
     */
    private void syncAllOptions() {
        // sync all options
        List<String> optionsList = OptionsHelper.getAllOptions();

        // Window bounds shared with the callback through a final array. For 45 keys the windows
        // are [0,20), [20,40) and [40,45). The first window is fixed at 0 to 20, so the key list
        // must hold at least 20 keys.
        final int[] index = {
                0,
                20,
        };
        mGoCameraBleBaseCallbackHashMap.put(mOneBle.getOptionsAsync(optionsList.subList(index[0], index[1])), new IGoCameraBleGetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleGetOptionsComplete(int errorCode, Options options) {
                if (mCameraBleStatus != CameraBleStatus.SYNCING) {
                    return;
                }
                sLogger.fd("syncing, getAllOptionsAsync, errorCode: " + errorCode
                        + ", index: " + Arrays.toString(index));

                startCountTimeOut(BLE_CONNECT_STEP_TIMEOUT);

                if (errorCode == 0) {
                    // Merges only the keys requested in this window, taking each value from the
                    // response into the cached map.
                    for (String key : optionsList.subList(index[0], index[1])) {
                        OptionsHelper.mergeOptions(mOptionsSet.getOptionsMap(), options, key);
                    }

                    if (index[1] < optionsList.size()) {
                        index[0] = index[1];
                        index[1] = Math.min(index[1] + 20, optionsList.size());
                        // Registers the same callback object under the new request ID, so the
                        // shared index array carries the position across responses.
                        mGoCameraBleBaseCallbackHashMap.put(mOneBle.getOptionsAsync(optionsList.subList(index[0], index[1])), this);
                    } else {
                        mIsSyncOptions = true;
                        checkIsSyncFinish();
                    }
                } else {
                    changeCameraBleStatus(CameraBleStatus.ERROR, -14042);
                    disconnectDevice();
                }
            }
        });

        // sync photo options
        List<String> photoOptionsList = Arrays.asList(
                "log_mode_enable",
                "raw_capture_type",
                "record_duration",
                "flicker",
                "exposure_bias");
        // A one-element array lets the anonymous callback advance the mode position between
        // responses.
        final int[] index1 = {0};
        mGoCameraBleBaseCallbackHashMap.put(mOneBle.getPhotoOptionsAsync(SUPPORTED_FUNCTION_MODE[index1[0]], photoOptionsList), new IGoCameraBleGetPhotoOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleGetPhotoOptionsComplete(int errorCode, PhotoOptions photoOptions) {
                if (mCameraBleStatus != CameraBleStatus.SYNCING) {
                    return;
                }
                sLogger.fd("syncing, getPhotoOptionsAsync, errorCode: " + errorCode
                        + ", funcMode: " + SUPPORTED_FUNCTION_MODE[index1[0]]);

                startCountTimeOut(BLE_CONNECT_STEP_TIMEOUT);

                if (errorCode == 0) {
                    // Stores the response under the mode that was requested, which is read from
                    // the same index before it is advanced.
                    mOptionsSet.setPhotoOptions(SUPPORTED_FUNCTION_MODE[index1[0]], photoOptions);

                    index1[0] += 1;
                    if (index1[0] < SUPPORTED_FUNCTION_MODE.length) {
                        // Sends the next mode; with nine modes there are nine requests in a row
                        // before mIsSyncPhotoOptions becomes true.
                        mGoCameraBleBaseCallbackHashMap.put(mOneBle.getPhotoOptionsAsync(SUPPORTED_FUNCTION_MODE[index1[0]], photoOptionsList), this);
                    } else {
                        mIsSyncPhotoOptions = true;
                        checkIsSyncFinish();
                    }
                } else {
                    changeCameraBleStatus(CameraBleStatus.ERROR, -14042);
                    disconnectDevice();
                }
            }
        });

        // sync timelapse options
        final int[] index2 = {0};
        // The timelapse chain works like the photo chain but builds a fresh GetTimelapseOptions
        // for each of the four modes.
        GetTimelapseOptions getTimelapseOptions = new GetTimelapseOptions();
        getTimelapseOptions.mode = SUPPORTED_TIMELAPSE_MODE[index2[0]];
        mGoCameraBleBaseCallbackHashMap.put(mOneBle.getTimelapseOptionsAsync(getTimelapseOptions), new IGoCameraBleGetTimelapseOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleGetTimelapseOptionsComplete(int errorCode, TimelapseOptionsInfo timelapseOptions) {
                if (mCameraBleStatus != CameraBleStatus.SYNCING) {
                    return;
                }
                sLogger.fd("syncing, getTimelapseOptionsAsync, errorCode: " + errorCode
                        + ", timelapseMode: " + SUPPORTED_TIMELAPSE_MODE[index2[0]]);

                startCountTimeOut(BLE_CONNECT_STEP_TIMEOUT);

                if (errorCode == 0) {
                    // Caches the options under the mode at the current index before it is
                    // advanced.
                    mOptionsSet.setTimelapseOptions(SUPPORTED_TIMELAPSE_MODE[index2[0]], timelapseOptions);

                    index2[0] += 1;
                    if (index2[0] < SUPPORTED_TIMELAPSE_MODE.length) {
                        GetTimelapseOptions newGetTimelapseOptions = new GetTimelapseOptions();
                        newGetTimelapseOptions.mode = SUPPORTED_TIMELAPSE_MODE[index2[0]];
                        // Re-registers this callback under the new request ID, as the other chains
                        // do.
                        mGoCameraBleBaseCallbackHashMap.put(mOneBle.getTimelapseOptionsAsync(newGetTimelapseOptions), this);
                    } else {
                        mIsSyncTimelapseOptions = true;
                        checkIsSyncFinish();
                    }
                } else {
                    changeCameraBleStatus(CameraBleStatus.ERROR, -14042);
                    disconnectDevice();
                }
            }
        });
    }

    /**
     * Maps a camera capture state onto the app's working type and status. It is used once during
     * sync and again for every camera status notification (type 77), so an operation started on
     * the camera itself also appears in the app.
     */
    private void syncCameraCaptureStatus(CameraCaptureStatus status) {
        sLogger.fd("syncCameraCaptureStatus"
                + ", state: " + status.state
                + ", captureTime: " + status.capture_time
                + ", captureNums: " + status.capture_nums);

        switch (status.state) {
            case 0:
                // State 0 acts only if the app still thinks something is running; a repeated idle
                // report does nothing.
                if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                    CameraWorkingType lastType = mCameraWorkingType;
                    mCameraWorkingType = CameraWorkingType.IDLE;
                    mCameraWorkingStatus = CameraWorkingStatus.IDLE;

                    if (mGoCameraBleStatusChangeCallback != null) {
                        // Records the type that ended so the listener can tell which operation
                        // finished. Without a listener, an event is posted instead.
                        mChangedCameraWorkingType = lastType;
                        mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
                    } else {
                        sendCameraStopCaptureWithoutListenerEvent();
                    }

                    // Clears counters and stops the timer; the storage refresh sends a request
                    // only when the session is READY, so during sync it is skipped.
                    mIntervalShootingCount = 0;
                    mTimeCounterInMillis = 0;
                    mLastCountTime = 0;
                    stopWorkTimeCount();
                    updateCameraStorage();
                }
                break;
            case 1:
                mCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                // capture_time arrives in seconds and the timer resumes from it: 12 becomes 12000
                // ms, and ticks then add real elapsed time.
                startWorkTimeCount(status.capture_time * 1000);

                if (mGoCameraBleStatusChangeCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
                    mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
                }
                break;
            case 2:
                mCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                startWorkTimeCount(status.capture_time * 1000);

                if (mGoCameraBleStatusChangeCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
                    mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
                }
                break;
            case 3:
                mCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                // Interval shooting also resumes its photo count from the camera.
                mIntervalShootingCount = status.capture_nums;
                startWorkTimeCount(status.capture_time * 1000);

                if (mGoCameraBleStatusChangeCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
                    mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
                }
                break;
            case 4:
                // The two still-capture states start no timer, because a still capture has no
                // running time to show.
                mCameraWorkingType = CameraWorkingType.CAPTURE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;

                if (mGoCameraBleStatusChangeCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
                    mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
                }
                break;
            case 5:
                mCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                if (mGoCameraBleStatusChangeCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
                    mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
                }
                break;
            case 7:
                mCameraWorkingType = CameraWorkingType.BULLET_TIME;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                startWorkTimeCount(status.capture_time * 1000);

                if (mGoCameraBleStatusChangeCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
                    mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
                }
                break;
            case 11:
                mCameraWorkingType = CameraWorkingType.STATIC_TIMELAPSE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                startWorkTimeCount(status.capture_time * 1000);

                if (mGoCameraBleStatusChangeCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.STATIC_TIMELAPSE;
                    mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
                }
                break;
            case 12:
                mCameraWorkingType = CameraWorkingType.INTERVAL_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                startWorkTimeCount(status.capture_time * 1000);

                if (mGoCameraBleStatusChangeCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.INTERVAL_RECORD;
                    mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
                }
                break;
            // Any other state leaves the current working state untouched.
            default:
                break;
        }
    }

    /**
     * Each chain calls this when it finishes; only the last of the four to complete passes the
     * test. Later calls find the stage no longer SYNCING and return.
     */
    private void checkIsSyncFinish() {
        if (mCameraBleStatus != CameraBleStatus.SYNCING) {
            return;
        }

        if (mIsSyncOptions && mIsSyncPhotoOptions && mIsSyncTimelapseOptions && mIsSyncCameraStatus) {
            // The timeout stops here because the check steps that follow are not timed. The camera
            // clock is then set in whole seconds: 125999 ms becomes 125 s.
            stopCountTimeOut();

            // set local time to camera
            setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());

            doCameraCheck(false);
        }
    }

    /**
     * The first call, from SYNCING, switches to CHECKING and starts a fresh list at index 0. Later
     * calls while CHECKING, such as a retry after onCheckFail, rerun the current step with
     * isRetry.
     */
    public void doCameraCheck(boolean isRetry) {
        if (mCameraBleStatus == CameraBleStatus.SYNCING) {
            changeCameraBleStatus(CameraBleStatus.CHECKING);
            mCameraCheckIndex = 0;
            mCameraCheckList = new ArrayList<>();
        }

        if (mCameraBleStatus != CameraBleStatus.CHECKING) {
            return;
        }
        nextCheck(isRetry);
    }

    /**
     * When the index reaches the list size, the session becomes READY; an empty list reaches that
     * point on the first call. Otherwise it resets the result codes and starts the current step.
     */
    private void nextCheck(boolean isRetry) {
        if (mCameraBleStatus != CameraBleStatus.CHECKING) {
            return;
        }
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            sLogger.fd("all check done");
            setCameraReady();
        } else {
            sLogger.fd("camera check start " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
            mCameraCheckErrorCode = -14033;
            mCameraCheckSubErrorCode = -14033;
            mCameraCheckList.get(mCameraCheckIndex).startCheck(isRetry);
        }
    }

    @Override
    public void onCheckSuccess() {
        // Guards against a result arriving after the last step, when the index already equals the
        // size.
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            return;
        }
        sLogger.fd("camera check success " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        // Success posts the step's event, then moves to the next step, so the checks run strictly
        // one after another.
        mCameraCheckErrorCode = 0;
        mCameraCheckSubErrorCode = 0;
        sendCameraBleCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
        mCameraCheckIndex += 1;
        nextCheck(false);
    }

    @Override
    public void onCheckFail(int errorCode, int subErrorCode) {
        // A failure posts the event but does not advance, so the session stays in CHECKING until
        // doCameraCheck(true) retries the same step.
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            return;
        }
        sLogger.fd("camera check fail " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        mCameraCheckErrorCode = errorCode;
        mCameraCheckSubErrorCode = subErrorCode;
        sendCameraBleCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
    }

    /**
     * Returns the running step, or null when no step is running or all steps are done.
     */
    public GoCameraCheck getCameraCheckStep() {
        if (mCameraCheckList == null || mCameraCheckList.isEmpty() || mCameraCheckIndex >= mCameraCheckList.size()) {
            return null;
        }
        return mCameraCheckList.get(mCameraCheckIndex);
    }

    public int getCameraCheckErrorCode() {
        return mCameraCheckErrorCode;
    }

    public int getCameraCheckSubErrorCode() {
        return mCameraCheckSubErrorCode;
    }

    /**
     * Saves the serial number and device name to preferences before READY is posted. Battery
     * polling starts last because startUpdateBatteryPolling does nothing unless the status is
     * READY.
     */
    private void setCameraReady() {
        SharedPreferenceUtils.setString("camera_last_connect_serial", getSerial());
        SharedPreferenceUtils.setString("camera_last_connect_device_name", mConnectDevice.getDevice().getName());
        changeCameraBleStatus(CameraBleStatus.READY);
        startUpdateBatteryPolling();
    }

    /**
     * Confirms the scan set in motion by startScan; STARTING becomes SCANNING.
     */
    @Override
    public void onStartScan() {
        sLogger.fd("onStartScan");
        sLogger.fd("scan ble status is set to SCANNING");
        mScanBleStatus = ScanBleStatus.SCANNING;
    }

    /**
     * Completion of a still capture. The result goes to the handler for the type the app started;
     * for any other type the notification is ignored.
     */
    @Override
    public void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse) {
        sLogger.fd("onStillImageWithStorageNotify"
                + ", errorCode: " + takePictureResponse.error_code
                + ", path: " + takePictureResponse.image.uri);
        switch (mCameraWorkingType) {
            case CAPTURE:
                handleCaptureComplete(takePictureResponse.error_code, takePictureResponse.image.uri);
                break;
            case HDR_CAPTURE:
                String[] uris = null;
                // The HDR bracket paths come from aeb_images; when that array is absent, the
                // listener later receives null paths.
                if (takePictureResponse.aeb_images != null) {
                    uris = new String[takePictureResponse.aeb_images.length];
                    for (int i = 0; i < takePictureResponse.aeb_images.length; i++) {
                        uris[i] = takePictureResponse.aeb_images[i].uri;
                    }
                }
                handleHDRCaptureComplete(takePictureResponse.error_code, uris);
                break;
        }
    }

    /**
     * State 0 means recording has begun; states 1 to 3 end it and go to the handler for the
     * current type. Only normal record and bullet time are handled here.
     */
    @Override
    public void onRecordVideoStateNotify(int state, VideoResult videoResult) {
        sLogger.fd("onRecordVideoStateNotify"
                + ", errorCode: " + videoResult.error_code
                + ", path: " + videoResult.video.uri);
        switch (state) {
            case 0:
                // Promotes only from STARTING, so a repeated state 0 does not restart the timer.
                if (mCameraWorkingStatus == CameraWorkingStatus.STARTING) {
                    mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                    startWorkTimeCount(0);

                    if (mGoCameraBleStatusChangeCallback != null) {
                        mChangedCameraWorkingType = mCameraWorkingType;
                        mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
                switch (mCameraWorkingType) {
                    case NORMAL_RECORD:
                        handleRecordComplete(videoResult.error_code, videoResult.video.uri);
                        break;
                    case BULLET_TIME:
                        handleBulletTimeComplete(videoResult.error_code, videoResult.video.uri);
                        break;
                }
                break;
        }
    }

    /**
     * Same pattern for timelapse-family modes: state 0 confirms the start, and states 1 and 2
     * finish the current mode.
     */
    @Override
    public void onTimelapseNotify(int state, VideoResult videoResult) {
        sLogger.fd("onTimelapseNotify"
                + ", state: " + state
                + ", errorCode: " + videoResult.error_code
                + ", uri: " + videoResult.video.uri
                + ", fileSize: " + videoResult.video.file_size
                + ", totalTime: " + videoResult.video.total_time);
        switch (state) {
            case 0:
                if (mCameraWorkingStatus == CameraWorkingStatus.STARTING) {
                    switch (mCameraWorkingType) {
                        case TIMELAPSE_RECORD:
                        case STATIC_TIMELAPSE:
                        case INTERVAL_SHOOTING:
                        case INTERVAL_RECORD:
                            // For the listed types, the timer starts from 0 once the camera
                            // confirms the start.
                            startWorkTimeCount(0);
                            break;
                    }
                    mCameraWorkingStatus = CameraWorkingStatus.WORKING;

                    if (mGoCameraBleStatusChangeCallback != null) {
                        mChangedCameraWorkingType = mCameraWorkingType;
                        mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
                    }
                }
                break;
            case 1:
            case 2:
                switch (mCameraWorkingType) {
                    case TIMELAPSE_RECORD:
                        handleTimelapseRecordComplete(videoResult.error_code, videoResult.video.uri);
                        break;
                    case STATIC_TIMELAPSE:
                        handleStaticTimelapseComplete(videoResult.error_code, videoResult.video.uri);
                        break;
                    case INTERVAL_SHOOTING:
                        handleIntervalShootingComplete(videoResult.error_code);
                        break;
                    case INTERVAL_RECORD:
                        handleIntervalRecordComplete(videoResult.error_code);
                        break;
                }
                break;
        }
    }

    /**
     * The wake-up callbacks only log; they change no state.
     */
    @Override
    public void onStartWakeUpSuccess() {
        sLogger.fd("onStartWakeUpSuccess");
    }

    @Override
    public void onStartWakeUpFail(int errCode) {
        sLogger.fd("onStartWakeUpFail, reason: " + errCode);
    }

    @Override
    public void onStopWakeUpSuccess() {
        sLogger.fd("onStopWakeUpSuccess");
    }

    @Override
    public void onStopWakeUpFail(int errorCode) {
        sLogger.fd("onStopWakeUpFail, reason: " + errorCode);
    }

    /**
     * Skips results with no device or no name before applying the name filter.
     */
    @Override
    public void onScanning(ScanResult scanResult) {
        if (scanResult == null
                || scanResult.getDevice() == null
                || scanResult.getDevice().getName() == null) {
            return;
        }
        sLogger.fd("onScanning"
                + ", name: " + scanResult.getDevice().getName()
                + ", address: " + scanResult.getDevice().getAddress()
                + ", type: " + scanResult.getDevice().getType());

        // The prefix test is case-sensitive, so a name starting with lowercase letters is dropped.
        if (!scanResult.getDevice().getName().startsWith(INSTA360_ONE_BLE_NAME_FILTER)) {
            return;
        }

        if (mBleScanCallback != null) {
            mBleScanCallback.onScanning(scanResult);
        }
    }

    /**
     * Reports to the listener unconditionally, including after a stop that stopScan requested.
     */
    @Override
    public void onScanComplete() {
        sLogger.fd("onScanComplete");
        sLogger.fd("scan ble status is set to IDLE");
        mScanBleStatus = ScanBleStatus.IDLE;
        if (mBleScanCallback != null) {
            mBleScanCallback.onScanComplete();
        }
    }

    /**
     * Reports -14015 only if a scan was starting or running; a failure reported while IDLE or
     * STOPPING is only logged.
     */
    @Override
    public void onScanFail() {
        sLogger.fd("onScanFail");
        if (mScanBleStatus == ScanBleStatus.SCANNING || mScanBleStatus == ScanBleStatus.STARTING) {
            sLogger.fd("scan ble status is set to IDLE");
            mScanBleStatus = ScanBleStatus.IDLE;
            if (mBleScanCallback != null) {
                mBleScanCallback.onScanFail(-14015);
            }
        }
    }

    @Override
    public void onConnecting() {
        sLogger.fd("onConnecting");
    }

    /**
     * Only an attempt still in CONNECTING becomes an error; the true argument skips the
     * authorization cancel.
     */
    @Override
    public void onConnectFail() {
        sLogger.fd("onConnectFail");
        if (mCameraBleStatus == CameraBleStatus.CONNECTING) {
            changeCameraBleStatus(CameraBleStatus.ERROR, -14016);
            disconnectDevice(true);
        }
    }

    /**
     * Service discovery ends the connect step and starts sync.
     */
    @Override
    public void onServicesDiscovered() {
        sLogger.fd("onServicesDiscovered");
        if (mCameraBleStatus == CameraBleStatus.CONNECTING) {
            syncCamera();
        }
    }

    /**
     * Discovery failure ends the attempt with the same code as a failed connect, -14016.
     */
    @Override
    public void onServicesDiscoveredFail() {
        sLogger.fd("onServicesDiscoveredFail");
        if (mCameraBleStatus == CameraBleStatus.CONNECTING) {
            changeCameraBleStatus(CameraBleStatus.ERROR, -14016);
            disconnectDevice();
        }
    }

    /**
     * Retries while connecting, closes quietly when READY or already DISCONNECTED, and otherwise
     * treats the drop as an error during authorization, sync or checks.
     */
    @Override
    public void onDisConnected() {
        sLogger.fd("onDisConnected");
        if (mCameraBleStatus == CameraBleStatus.CONNECTING) {
            // Saved locally because the disconnect below clears mConnectDevice.
            ScanResult scanResult = mConnectDevice;
            // With MAX_TRY_CONNECT_COUNT at 2: after the first attempt the count is 1, so one
            // retry runs; after the retry the count is 2 and the attempt fails with -14016.
            if (mTryConnectCount < MAX_TRY_CONNECT_COUNT && scanResult != null) {
                // Closes the failed attempt first so the status is DISCONNECTED again;
                // connectDeviceInner then sets it back to CONNECTING and restarts the 15 s
                // timeout.
                disconnectDevice(true);
                connectDeviceInner(scanResult);
            } else {
                changeCameraBleStatus(CameraBleStatus.ERROR, -14016);
                disconnectDevice(true);
            }
        } else if (isReady() || isIdle()) {
            disconnectDevice(true);
        } else {
            // A drop during authorization, sync, checks or a previous error reports -14060 before
            // closing.
            changeCameraBleStatus(CameraBleStatus.ERROR, -14060);
            disconnectDevice(true);
        }
    }

    @Override
    public void onMtuChanged(int mtu, int status) {
    }

    @Override
    public void onReadRssi(int rssi) {
    }

    /**
     * The transport's error state is passed through unchanged as the error code of the status
     * event.
     */
    @Override
    public void onBleErrorState(int errorState) {
        sLogger.fd("onBleErrorState");
        changeCameraBleStatus(CameraBleStatus.ERROR, errorState);
        disconnectDevice(true);
    }

    @Override
    public CameraWorkingType getCameraWorkingType() {
        return mCameraWorkingType;
    }

    @Override
    public CameraWorkingStatus getCameraWorkingStatus() {
        return mCameraWorkingStatus;
    }

    /**
     * Returns the type that changed and clears it, so a second read before the next change gives
     * IDLE.
     */
    @Override
    public CameraWorkingType getChangedCameraWorkingType() {
        CameraWorkingType type = mChangedCameraWorkingType;
        mChangedCameraWorkingType = CameraWorkingType.IDLE;
        return type;
    }

    /**
     * Read-once: the value is reset to 0 after it is returned.
     */
    @Override
    public int getCameraWorkingErrorCode() {
        int errorCode = mCameraWorkingErrorCode;
        mCameraWorkingErrorCode = 0;
        return errorCode;
    }

    /**
     * A still capture skips STARTING and is WORKING at once; it ends when
     * onStillImageWithStorageNotify arrives. The call is ignored if any operation is running.
     */
    @Override
    public void startCapture(int imageMode, byte[] extraData) {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startCapture, imageMode: " + imageMode
                + ", extraData: " + new String(extraData));

        TakePicture takePicture = new TakePicture();
        takePicture.mode = imageMode;
        takePicture.extra_metadata = extraData;

        mOneBle.captureStillImage(takePicture, 5000);

        sLogger.fd("isCapturing is set to true");
        mCameraWorkingType = CameraWorkingType.CAPTURE;
        mCameraWorkingStatus = CameraWorkingStatus.WORKING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }
    }

    /**
     * Ignores a result when the app is not in a still capture, for example after another
     * notification has already ended it.
     */
    private void handleCaptureComplete(int errorCode, String path) {
        if (!isCapturing()) {
            return;
        }
        handleCaptureComplete2(errorCode, path);
    }

    /**
     * Returns to IDLE before notifying, so the listener sees the finished state. The path and
     * error code are stored only when a listener exists; otherwise an event is posted instead.
     */
    private void handleCaptureComplete2(int errorCode, String path) {
        sLogger.fd("isCapturing is set to false");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
            mCapturePath = path;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        // Refreshes storage because a finished capture changes free space and remaining counts.
        updateCameraStorage();
    }

    @Override
    public boolean isCapturing() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.CAPTURE;
    }

    /**
     * Read-once: the path is cleared after it is returned.
     */
    @Override
    public String getCapturePath() {
        String path = mCapturePath;
        mCapturePath = null;
        return path;
    }

    /**
     * Same flow as startCapture but with mode 1 and bias values, and results come back as several
     * paths.
     */
    @Override
    public void startHDRCapture(int[] aebEvBias, byte[] metaData) {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startHDRCapture, extraData: " + new String(metaData));

        TakePicture takePicture = new TakePicture();
        takePicture.mode = 1;
        takePicture.aeb_ev_bias = aebEvBias;
        takePicture.extra_metadata = metaData;

        mOneBle.captureStillImage(takePicture, 5000);

        sLogger.fd("isHDRCapturing is set to true");
        mCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
        mCameraWorkingStatus = CameraWorkingStatus.WORKING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }
    }

    private void handleHDRCaptureComplete(int errorCode, String[] paths) {
        if (!isHDRCapturing()) {
            return;
        }
        handleHDRCaptureComplete2(errorCode, paths);
    }

    /**
     * Mirrors handleCaptureComplete2 for the HDR type, storing the array of paths instead of one
     * path.
     */
    private void handleHDRCaptureComplete2(int errorCode, String[] paths) {
        sLogger.fd("isHDRCapturing is set to false");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
            mHDRCapturePaths = paths;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        updateCameraStorage();
    }

    @Override
    public boolean isHDRCapturing() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.HDR_CAPTURE;
    }

    /**
     * Read-once: the array is cleared after it is returned.
     */
    @Override
    public String[] getHDRCapturePaths() {
        String[] paths = mHDRCapturePaths;
        mHDRCapturePaths = null;
        return paths;
    }

    /**
     * The state becomes STARTING before the command is sent; WORKING follows only when
     * onTimelapseNotify reports state 0.
     */
    @Override
    public void startIntervalShooting(byte[] extraData) {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startIntervalShooting");

        mCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        mIntervalShootingCount = 0;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }

        StartTimelapse startTimelapse = new StartTimelapse();
        startTimelapse.mode = 2;
        startTimelapse.extraData = extraData;
        mOneBle.startTimeplapse(startTimelapse, 5000);
    }

    @Override
    public void stopIntervalShooting() {
        if (mCameraWorkingType != CameraWorkingType.INTERVAL_SHOOTING || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopIntervalShooting");

        // Stops the timer first so the displayed time freezes at the moment of the stop request.
        stopWorkTimeCount();

        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }

        StopTimelapse stopTimelapse = new StopTimelapse();
        stopTimelapse.mode = 2;
        mOneBle.stopTimeplapse(stopTimelapse);
    }

    /**
     * Accepts the result in any non-IDLE status, unlike the video handlers, which on success
     * require STOPPING.
     */
    private void handleIntervalShootingComplete(int errorCode) {
        if (mCameraWorkingType != CameraWorkingType.INTERVAL_SHOOTING
                || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            return;
        }
        handleIntervalShootingComplete2(errorCode);
    }

    /**
     * Returns to IDLE, clears the photo count and stores the error code for the listener.
     */
    private void handleIntervalShootingComplete2(int errorCode) {
        sLogger.fd("interval shooting status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;

        stopWorkTimeCount();

        mIntervalShootingCount = 0;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        updateCameraStorage();
    }

    @Override
    public boolean isIntervalShooting() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING;
    }

    @Override
    public int getIntervalShootingCount() {
        return mIntervalShootingCount;
    }

    /**
     * Sends the command before changing state; the timer is zeroed so getRecordTimeMillis reads 0
     * until the camera confirms the start.
     */
    @Override
    public void startRecord() {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startRecord");
        mOneBle.startRecord();
        mTimeCounterInMillis = 0;

        sLogger.fd("record status is set to RECORDING");
        mCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }
    }

    /**
     * Only a normal recording in progress can be stopped; the extra data is passed with the stop
     * command.
     */
    @Override
    public void stopRecord(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.NORMAL_RECORD || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopRecord, extraData: " + new String(extraData));

        sLogger.fd("record status is set to STOPPING");
        stopWorkTimeCount();
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }
        mOneBle.stopRecord(extraData);
    }

    /**
     * A success counts only after stopRecord set STOPPING, so a success report while still WORKING
     * is ignored. An error is accepted in any non-IDLE status, and resetRecord is sent before the
     * state is cleared.
     */
    private void handleRecordComplete(int errorCode, String path) {
        sLogger.fd("handleRecordComplete, errorCode: " + errorCode);
        if (errorCode == 0) {
            if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD
                    && mCameraWorkingStatus == CameraWorkingStatus.STOPPING) {
                handleRecordComplete2(0, path);
            }
        } else {
            if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD
                    && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.fd("reset record");
                mOneBle.resetRecord();
                handleRecordComplete2(errorCode, path);
            }
        }
    }

    /**
     * Shared end point for success and failure: IDLE, timer stopped, path and code stored for the
     * listener, then a storage refresh.
     */
    private void handleRecordComplete2(int errorCode, String path) {
        sLogger.fd("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        stopWorkTimeCount();

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mRecordPath = path;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        updateCameraStorage();
    }

    @Override
    public boolean isNormalRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.NORMAL_RECORD;
    }

    /**
     * Uses timelapse mode 1; the state becomes STARTING before the command is sent, and the timer
     * is zeroed after it.
     */
    @Override
    public void startTimelapseRecord() {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startTimelapseRecord");

        mCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }

        StartTimelapse startTimelapse = new StartTimelapse();
        startTimelapse.mode = 1;
        mOneBle.startTimeplapse(startTimelapse, 5000);
        mTimeCounterInMillis = 0;
    }

    /**
     * Sends the stop with the same mode, 1, together with the extra data.
     */
    @Override
    public void stopTimelapseRecord(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.TIMELAPSE_RECORD || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopTimelapseRecord");
        stopWorkTimeCount();

        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }

        StopTimelapse stopTimelapse = new StopTimelapse();
        stopTimelapse.mode = 1;
        stopTimelapse.extraData = extraData;
        mOneBle.stopTimeplapse(stopTimelapse);
    }

    /**
     * Same rule as handleRecordComplete: success needs STOPPING, while an error in any non-IDLE
     * status resets the recording and ends it.
     */
    private void handleTimelapseRecordComplete(int errorCode, String path) {
        sLogger.fd("handleTimelapseRecordComplete, errorCode: " + errorCode);
        if (errorCode == 0) {
            if (mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD
                    && mCameraWorkingStatus == CameraWorkingStatus.STOPPING) {
                handleTimelapseRecordComplete2(0, path);
            }
        } else {
            if (mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD
                    && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.fd("reset record");
                mOneBle.resetRecord();
                handleTimelapseRecordComplete2(errorCode, path);
            }
        }
    }

    /**
     * Stores the result in mRecordPath, the same field that normal recording uses.
     */
    private void handleTimelapseRecordComplete2(int errorCode, String path) {
        sLogger.fd("timelapse record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        stopWorkTimeCount();

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mRecordPath = path;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        updateCameraStorage();
    }

    @Override
    public boolean isTimelapseRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD;
    }

    /**
     * Bullet time uses its own start command rather than StartTimelapse; its completion arrives
     * through onRecordVideoStateNotify.
     */
    @Override
    public void startBulletTime() {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startBulletTime");

        mCameraWorkingType = CameraWorkingType.BULLET_TIME;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }
        mOneBle.startBulletTime();
        mTimeCounterInMillis = 0;
    }

    @Override
    public void stopBulletTime(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.BULLET_TIME || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopBulletTime, extraData: " + new String(extraData));

        stopWorkTimeCount();

        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }
        mOneBle.stopBulletTime(extraData);
    }

    /**
     * Same success and error rules as the other video handlers; only the working type it checks
     * differs.
     */
    private void handleBulletTimeComplete(int errorCode, String path) {
        sLogger.fd("handleRecordComplete, errorCode: " + errorCode);
        if (errorCode == 0) {
            if (mCameraWorkingType == CameraWorkingType.BULLET_TIME
                    && mCameraWorkingStatus == CameraWorkingStatus.STOPPING) {
                handleBulletTimeComplete2(0, path);
            }
        } else {
            if (mCameraWorkingType == CameraWorkingType.BULLET_TIME
                    && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.fd("reset record");
                mOneBle.resetRecord();
                handleBulletTimeComplete2(errorCode, path);
            }
        }
    }

    /**
     * Reports BULLET_TIME as the changed type so the listener can tell it apart from a normal
     * recording.
     */
    private void handleBulletTimeComplete2(int errorCode, String path) {
        sLogger.fd("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        stopWorkTimeCount();

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mRecordPath = path;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        updateCameraStorage();
    }

    @Override
    public boolean isBulletTimeRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.BULLET_TIME;
    }

    /**
     * Static timelapse uses timelapse mode 3 for both start and stop.
     */
    @Override
    public void startStaticTimelapse() {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startStaticTimelapse");

        mCameraWorkingType = CameraWorkingType.STATIC_TIMELAPSE;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.STATIC_TIMELAPSE;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }

        StartTimelapse startTimelapse = new StartTimelapse();
        startTimelapse.mode = 3;
        mOneBle.startTimeplapse(startTimelapse, 5000);
        mTimeCounterInMillis = 0;
    }

    @Override
    public void stopStaticTimelapse(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.STATIC_TIMELAPSE || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopStaticTimelapse, extraData: " + new String(extraData));
        stopWorkTimeCount();

        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.STATIC_TIMELAPSE;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }

        StopTimelapse stopTimelapse = new StopTimelapse();
        stopTimelapse.mode = 3;
        stopTimelapse.extraData = extraData;
        mOneBle.stopTimeplapse(stopTimelapse);
    }

    /**
     * Success requires STOPPING; an error in any non-IDLE status resets the recording and ends it.
     */
    private void handleStaticTimelapseComplete(int errorCode, String path) {
        sLogger.fd("handleStaticTimelapseComplete, errorCode: " + errorCode);
        if (errorCode == 0) {
            if (mCameraWorkingType == CameraWorkingType.STATIC_TIMELAPSE
                    && mCameraWorkingStatus == CameraWorkingStatus.STOPPING) {
                handleStaticTimelapseComplete2(0, path);
            }
        } else {
            if (mCameraWorkingType == CameraWorkingType.STATIC_TIMELAPSE
                    && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.fd("reset record");
                mOneBle.resetRecord();
                handleStaticTimelapseComplete2(errorCode, path);
            }
        }
    }

    private void handleStaticTimelapseComplete2(int errorCode, String path) {
        sLogger.fd("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        stopWorkTimeCount();

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.STATIC_TIMELAPSE;
            mRecordPath = path;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        updateCameraStorage();
    }

    @Override
    public boolean isStaticTimelapseRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.STATIC_TIMELAPSE;
    }

    /**
     * Interval record uses timelapse mode 4 and, like interval shooting, sends the extra data at
     * start rather than at stop.
     */
    @Override
    public void startIntervalRecord(byte[] extraData) {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startIntervalRecord");

        mCameraWorkingType = CameraWorkingType.INTERVAL_RECORD;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_RECORD;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }

        StartTimelapse startTimelapse = new StartTimelapse();
        startTimelapse.mode = 4;
        startTimelapse.extraData = extraData;
        mOneBle.startTimeplapse(startTimelapse, 5000);
        mTimeCounterInMillis = 0;
    }

    @Override
    public void stopIntervalRecord() {
        if (mCameraWorkingType != CameraWorkingType.INTERVAL_RECORD || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopIntervalRecord");
        stopWorkTimeCount();

        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_RECORD;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        }

        StopTimelapse stopTimelapse = new StopTimelapse();
        stopTimelapse.mode = 4;
        mOneBle.stopTimeplapse(stopTimelapse);
    }

    /**
     * Same success and error rules as the video handlers, but no file path is stored.
     */
    private void handleIntervalRecordComplete(int errorCode) {
        sLogger.fd("handleIntervalRecordComplete, errorCode: " + errorCode);
        if (errorCode == 0) {
            if (mCameraWorkingType == CameraWorkingType.INTERVAL_RECORD
                    && mCameraWorkingStatus == CameraWorkingStatus.STOPPING) {
                handleIntervalRecordComplete2(0);
            }
        } else {
            if (mCameraWorkingType == CameraWorkingType.INTERVAL_RECORD
                    && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.fd("reset record");
                mOneBle.resetRecord();
                handleIntervalRecordComplete2(errorCode);
            }
        }
    }

    private void handleIntervalRecordComplete2(int errorCode) {
        sLogger.fd("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        stopWorkTimeCount();

        if (mGoCameraBleStatusChangeCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_RECORD;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraBleStatusChangeCallback.onGoCameraBleWorkingStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        updateCameraStorage();
    }

    @Override
    public boolean isIntervalRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.INTERVAL_RECORD;
    }

    /**
     * Read-once, shared by normal, timelapse, static timelapse and bullet time recordings.
     */
    public String getRecordPath() {
        String path = mRecordPath;
        mRecordPath = null;
        return path;
    }

    /**
     * Updated by the timer runnable while it runs, and kept frozen after a stop until the next
     * reset.
     */
    @Override
    public long getRecordTimeMillis() {
        return mTimeCounterInMillis;
    }

    /**
     * Read-once flag: returns the current value and clears it.
     */
    @Override
    public boolean onInnerRecordStopped() {
        boolean temp = mOnInnerRecordStopped;
        mOnInnerRecordStopped = false;
        return temp;
    }

    /**
     * Returns the stored code and resets it to -1, not 0.
     */
    @Override
    public int getInnerRecordStopErrorCode() {
        int errorCode = mInnerRecordStopErrorCode;
        mInnerRecordStopErrorCode = -1;
        return errorCode;
    }

    /**
     * Removing the runnable before posting keeps a single tick chain. For example, starting at
     * 7000 sets the base and the first tick, run at once, adds only the few milliseconds since
     * then.
     */
    private void startWorkTimeCount(long timeInMillis) {
        mTimeCounterInMillis = timeInMillis;
        mLastCountTime = System.currentTimeMillis();
        mMainHandler.removeCallbacks(mTimeCounterRunnable);
        mMainHandler.post(mTimeCounterRunnable);
    }

    /**
     * Removes the pending tick; the counter keeps its last value.
     */
    private void stopWorkTimeCount() {
        mMainHandler.removeCallbacks(mTimeCounterRunnable);
    }

    /**
     * Ignored unless READY, and the callback then never runs. The result comes through the
     * CALIBRATE_GYRO branch, or as -14014 if the session closes first.
     */
    public void calibrateGyro(IGoCameraBleCalibrateGyroCallback callback) {
        if (!isReady()) {
            return;
        }
        CalibrateGyro calibrateGyro = new CalibrateGyro();
        calibrateGyro.gyro_count = 100;

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.calibrateGyro(calibrateGyro), callback);
    }

    @Override
    public int getStorageCardState() {
        // Returns -1 when no options are cached or the key is absent; the map value is cast to
        // int.
        if (mOptionsSet == null) {
            return -1;
        }

        if (mOptionsSet.getOptionsMap().get("storage_state-card_state") != null) {
            return (int) mOptionsSet.getOptionsMap().get("storage_state-card_state");
        }

        return -1;
    }

    @Override
    public long getStorageTotalSpace() {
        // Returns -1 when the value is unknown; the map stores it as a long.
        if (mOptionsSet == null) {
            return -1;
        }

        if (mOptionsSet.getOptionsMap().get("storage_state-total_space") != null) {
            return (long) mOptionsSet.getOptionsMap().get("storage_state-total_space");
        }

        return -1;
    }

    @Override
    public long getStorageFreeSpace() {
        if (mOptionsSet == null) {
            return -1;
        }

        if (mOptionsSet.getOptionsMap().get("storage_state-free_space") != null) {
            return (long) mOptionsSet.getOptionsMap().get("storage_state-free_space");
        }

        return -1;
    }

    /**
     * Refreshes the storage keys only when READY. The response compares the card state before and
     * after the merge and posts a state event only when it changed; the space event is posted on
     * every success.
     */
    private void updateCameraStorage() {
        if (mCameraBleStatus != CameraBleStatus.READY) {
            return;
        }
        List<String> updateOptionsList = Arrays.asList(
                "storage_state-total_space",
                "storage_state-free_space",
                "storage_state-card_state",
                "remaining_pictures",
                "remaining_capture_time",
                "storage_state-card_state"
        );
        mGoCameraBleBaseCallbackHashMap.put(mOneBle.getOptionsAsync(updateOptionsList), new IGoCameraBleGetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleGetOptionsComplete(int errorCode, Options options) {
                if (errorCode == 0) {
                    // Read before the merge; reading after it would always match the new value and
                    // hide a change.
                    int oldCardState = (int) mOptionsSet.getOptionsMap().get("storage_state-card_state");
                    int newCardState = options.getStorageCardState();
                    for (String key : updateOptionsList) {
                        OptionsHelper.mergeOptions(mOptionsSet.getOptionsMap(), options, key);
                    }

                    if (oldCardState != newCardState) {
                        EventBus.getDefault().post(new CameraStorageStateChangeEvent(-113));
                    }

                    EventBus.getDefault().post(new CameraStorageSpaceChangeEvent(-119));
                }
            }
        });
    }

    /**
     * Ignored unless READY. The ICamera callback is wrapped so the response dispatcher can find it
     * by its marker type; the ERASE_SD_CARD branch also refreshes storage afterwards.
     */
    @Override
    public void formatStorage(ICamera.ICameraFormatStorageCallback callback) {
        if (!isReady()) {
            return;
        }

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.eraseSDCard(), new IGoCameraBleFormatStorageCallback() {
            @Override
            public void onFormatStorageResult(int errorCode) {
                if (callback != null) {
                    callback.onFormatStorageResult(errorCode);
                }
            }
        });
    }

    @Override
    public int getBatteryLevel() {
        // Returns 0 when no level is known, so an unknown level cannot be told apart from an empty
        // battery.
        if (mOptionsSet == null) {
            return 0;
        }

        if (mOptionsSet.getOptionsMap().get("battery_status-battery_level") != null) {
            return (int) mOptionsSet.getOptionsMap().get("battery_status-battery_level");
        }

        return 0;
    }

    @Override
    public boolean isCharging() {
        if (mOptionsSet == null) {
            return false;
        }

        if (mOptionsSet.getOptionsMap().get("battery_status-power_type") != null) {
            // Charging means a power type of exactly 1; any other value, or a missing one, counts
            // as not charging.
            return (int) mOptionsSet.getOptionsMap().get("battery_status-power_type") == 1;
        }

        return false;
    }

    /**
     * The first refresh runs 10 s after READY, not at once; removing first avoids running two
     * chains.
     */
    private void startUpdateBatteryPolling() {
        if (!isReady()) {
            return;
        }
        mMainHandler.removeCallbacks(mUpdateBatteryRunnable);
        mMainHandler.postDelayed(mUpdateBatteryRunnable, UPDATE_BATTERY_INTERVAL);
    }

    private void stopUpdateBatteryPolling() {
        mMainHandler.removeCallbacks(mUpdateBatteryRunnable);
    }

    /**
     * Merges the three battery keys and posts a change event on success; a failed response is
     * ignored.
     */
    private void updateCameraBattery() {
        if (mCameraBleStatus != CameraBleStatus.READY) {
            return;
        }
        List<String> updateOptionsList = Arrays.asList(
                "battery_status-battery_level",
                "battery_status-power_type",
                "battery_status-battery_scale");
        mGoCameraBleBaseCallbackHashMap.put(mOneBle.getOptionsAsync(updateOptionsList), new GoCameraBle.IGoCameraBleGetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleGetOptionsComplete(int errorCode, Options options) {
                if (errorCode == 0) {
                    for (String key : updateOptionsList) {
                        OptionsHelper.mergeOptions(mOptionsSet.getOptionsMap(), options, key);
                    }
                    EventBus.getDefault().post(new CameraBatteryChangeEvent(-124));
                }
            }
        });
    }

    /**
     * A low-battery notice refreshes the level and posts its own event, and does so only while
     * READY.
     */
    private void onBatteryLow() {
        if (!isReady()) {
            return;
        }
        updateCameraBattery();
        EventBus.getDefault().post(new CameraBatteryLowEvent(-126));
    }

    @Override
    public boolean isReady() {
        return mCameraBleStatus == CameraBleStatus.READY;
    }

    public boolean isIdle() {
        return mCameraBleStatus == CameraBleStatus.DISCONNECTED;
    }

    /**
     * True for every stage past CONNECTING, including AUTHORIZATION, SYNCING, CHECKING, READY and
     * ERROR.
     */
    private boolean isConnected() {
        return mCameraBleStatus != CameraBleStatus.DISCONNECTED
                && mCameraBleStatus != CameraBleStatus.CONNECTING;
    }

    /**
     * STARTING and STOPPING also count as working, so the start methods refuse to begin while a
     * stop is still pending.
     */
    @Override
    public boolean isCameraWorking() {
        return mCameraWorkingStatus != CameraWorkingStatus.IDLE;
    }

    public CameraBleStatus getCameraBleStatus() {
        return mCameraBleStatus;
    }

    public ScanBleStatus getScanBleStatus() {
        return mScanBleStatus;
    }

    /**
     * Returns an empty string instead of null when no device is connected.
     */
    public String getCurDeviceName() {
        return mConnectDeviceName != null ? mConnectDeviceName : "";
    }

    public void setBleScanCallback(IBleScanCallback bleScanCallback) {
        mBleScanCallback = bleScanCallback;
    }

    /**
     * Passing null removes the listener; the finish handlers then post
     * CameraStopCaptureWithoutListenerEvent instead.
     */
    public void setGoCameraBleStatusChangeCallback(IGoCameraBleWorkingStatusChangeCallback statusChangeCallback) {
        mGoCameraBleStatusChangeCallback = statusChangeCallback;
    }

    /**
     * Returns null until sync has activated an options set and cached the serial number.
     */
    @Override
    public String getSerial() {
        if (mOptionsSet == null) {
            return null;
        }

        if (mOptionsSet.getOptionsMap().get("serial_number") != null) {
            return (String) mOptionsSet.getOptionsMap().get("serial_number");
        }

        return null;
    }

    /**
     * Returns -1 when unknown; the map value is cast to long.
     */
    @Override
    public long getActiveTime() {
        if (mOptionsSet == null) {
            return -1;
        }

        if (mOptionsSet.getOptionsMap().get("activate_time") != null) {
            return (long) mOptionsSet.getOptionsMap().get("activate_time");
        }

        return -1;
    }

    /**
     * Allowed in any connected stage. The cache changes first, so getActiveTime returns the new
     * value at once; a rejected write restores the old value and posts an operation-fail event.
     */
    @Override
    public void setActiveTime(long activeTime) {
        if (!isConnected()) {
            return;
        }

        // Read before the cache is overwritten so the failure branch can restore it.
        long oldActiveTime = getActiveTime();
        mOptionsSet.getOptionsMap().put("activate_time", activeTime);

        Options options = new Options();
        options.setActiveTime(activeTime);

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(options), new IGoCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleSetOptionsComplete(int errorCode) {
                sLogger.fd("setActiveTime errorCode " + errorCode);
                if (errorCode != 0) {
                    sLogger.e("setActiveTime fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("activate_time", oldActiveTime);
                    }

                    sendCameraOperationFailEvent(errorCode, "setActiveTime fail");
                }
            }
        });
    }

    /**
     * Firmware revision from the cached options, or null when unknown.
     */
    @Override
    public String getFWVersion() {
        if (mOptionsSet == null) {
            return null;
        }

        if (mOptionsSet.getOptionsMap().get("firmwarerevision") != null) {
            return (String) mOptionsSet.getOptionsMap().get("firmwarerevision");
        }

        return null;
    }

    @Override
    public String getOriginalOffset() {
        if (mOptionsSet == null) {
            return null;
        }

        if (mOptionsSet.getOptionsMap().get("origin_offset") != null) {
            return (String) mOptionsSet.getOptionsMap().get("origin_offset");
        }

        return null;
    }

    /**
     * Same optimistic pattern as setActiveTime: write the cache, send, and on failure restore and
     * report.
     */
    @Override
    public void setOriginalOffset(String offset) {
        if (!isConnected()) {
            return;
        }

        String oldOffset = getOriginalOffset();
        mOptionsSet.getOptionsMap().put("origin_offset", offset);

        Options options = new Options();
        options.setOriginOffset(offset);

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(options), new IGoCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleSetOptionsComplete(int errorCode) {
                sLogger.fd("setOriginalOffset errorCode " + errorCode);
                if (errorCode != 0) {
                    sLogger.e("setOriginalOffset fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("origin_offset", oldOffset);
                    }

                    sendCameraOperationFailEvent(errorCode, "setOriginalOffset fail");
                }
            }
        });
    }

    @Override
    public String getMediaOffset() {
        if (mOptionsSet == null) {
            return null;
        }

        if (mOptionsSet.getOptionsMap().get("media_offset") != null) {
            return (String) mOptionsSet.getOptionsMap().get("media_offset");
        }

        return null;
    }

    /**
     * Same optimistic write with rollback, for the media offset key.
     */
    @Override
    public void setMediaOffset(String offset) {
        if (!isConnected()) {
            return;
        }

        String oldOffset = getMediaOffset();
        mOptionsSet.getOptionsMap().put("media_offset", offset);

        Options options = new Options();
        options.setMediaOffset(offset);

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(options), new IGoCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleSetOptionsComplete(int errorCode) {
                sLogger.fd("setMediaOffset errorCode " + errorCode);
                if (errorCode != 0) {
                    sLogger.e("setMediaOffset fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("media_offset", oldOffset);
                    }

                    sendCameraOperationFailEvent(errorCode, "setMediaOffset fail");
                }
            }
        });
    }

    /**
     * Writes the camera clock and time zone, keeping the old cached values so a rejected write can
     * restore them. checkIsSyncFinish passes whole seconds.
     */
    private void setLocalTime(long timeMillis, TimeZone timeZone) {
        if (!isConnected()) {
            return;
        }

        Long oldLocalTime = (Long) mOptionsSet.getOptionsMap().get("local_time");
        // Assumes the zone offset is already cached from sync; the value is cast straight to int.
        int oldZoneSecondsFromGmt = (int) mOptionsSet.getOptionsMap().get("time_zone_seconds_from_gmt");

        mOptionsSet.getOptionsMap().put("local_time", timeMillis);
        // The offset is taken at the current instant, so daylight saving applies: 3600000 ms
        // becomes 3600 seconds.
        int zoneSecondsFromGmt = timeZone.getOffset(System.currentTimeMillis()) / 1000;
        mOptionsSet.getOptionsMap().put("time_zone_seconds_from_gmt", zoneSecondsFromGmt);

        Options options = new Options();
        options.setLocalTime(timeMillis);
        options.setTimezoneSecodeFromGMT(zoneSecondsFromGmt);

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(options), new IGoCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleSetOptionsComplete(int errorCode) {
                sLogger.fd("setLocalTime errorCode " + errorCode);
                if (errorCode != 0) {
                    sLogger.e("setLocalTime fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("local_time", oldLocalTime);
                        mOptionsSet.getOptionsMap().put("time_zone_seconds_from_gmt", oldZoneSecondsFromGmt);
                    }

                    sendCameraOperationFailEvent(errorCode, "setLocalTime fail");
                }
            }
        });
    }

    @Override
    public boolean isMute() {
        if (mOptionsSet == null) {
            return false;
        }

        // Missing or unknown values count as not muted.
        if (mOptionsSet.getOptionsMap().get("mute") != null) {
            return (boolean) mOptionsSet.getOptionsMap().get("mute");
        }

        return false;
    }

    /**
     * These general setters ignore the transaction flag and always send at once.
     */
    @Override
    public void setMute(boolean isMute) {
        if (!isConnected()) {
            return;
        }

        boolean oldIsMute = isMute();
        mOptionsSet.getOptionsMap().put("mute", isMute);

        Options options = new Options();
        options.setMute(isMute);

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(options), new IGoCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleSetOptionsComplete(int errorCode) {
                sLogger.fd("setMute errorCode " + errorCode);
                if (errorCode != 0) {
                    sLogger.e("setMute fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("mute", oldIsMute);
                    }

                    sendCameraOperationFailEvent(errorCode, "setMute fail");
                }
            }
        });
    }

    @Override
    public int getBtnClickMode() {
        // Returns -1 when unknown; the same default applies to the other button getters below.
        if (mOptionsSet == null) {
            return -1;
        }

        if (mOptionsSet.getOptionsMap().get("pressoptions-click") != null) {
            return (int) mOptionsSet.getOptionsMap().get("pressoptions-click");
        }

        return -1;
    }

    @Override
    public void setBtnClickMode(int clickMode) {
        if (!isConnected()) {
            return;
        }

        // The old value is kept for rollback, as in the other setters; -1 is restored if nothing
        // was cached.
        int oldClickMode = getBtnClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-click", clickMode);

        Options options = new Options();
        options.setClickint(clickMode);

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(options), new IGoCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleSetOptionsComplete(int errorCode) {
                sLogger.fd("setBtnClickMode errorCode " + errorCode);
                if (errorCode != 0) {
                    sLogger.e("setBtnClickMode fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("pressoptions-click", oldClickMode);
                    }

                    sendCameraOperationFailEvent(errorCode, "setBtnClickMode fail");
                }
            }
        });
    }

    @Override
    public int getBtnDoubleClickMode() {
        if (mOptionsSet == null) {
            return -1;
        }

        if (mOptionsSet.getOptionsMap().get("pressoptions-doubleclick") != null) {
            return (int) mOptionsSet.getOptionsMap().get("pressoptions-doubleclick");
        }

        return -1;
    }

    @Override
    public void setBtnDoubleClickMode(int doubleClickMode) {
        if (!isConnected()) {
            return;
        }

        // Same optimistic write with rollback, for the double-click key.
        int oldDoubleClickMode = getBtnDoubleClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-doubleclick", doubleClickMode);

        Options options = new Options();
        options.setDoubleint(doubleClickMode);

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(options), new IGoCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleSetOptionsComplete(int errorCode) {
                sLogger.fd("setBtnDoubleClickMode errorCode " + errorCode);
                if (errorCode != 0) {
                    sLogger.e("setBtnDoubleClickMode fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("pressoptions-doubleclick", oldDoubleClickMode);
                    }

                    sendCameraOperationFailEvent(errorCode, "setBtnDoubleClickMode fail");
                }
            }
        });
    }

    @Override
    public int getBtnTripleClickMode() {
        if (mOptionsSet == null) {
            return -1;
        }

        if (mOptionsSet.getOptionsMap().get("pressoptions-tripleclick") != null) {
            return (int) mOptionsSet.getOptionsMap().get("pressoptions-tripleclick");
        }

        return -1;
    }

    @Override
    public void setBtnTripleClickMode(int tripleClickMode) {
        if (!isConnected()) {
            return;
        }

        // Same optimistic write with rollback, for the triple-click key.
        int oldTripleClickMode = getBtnTripleClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-tripleclick", tripleClickMode);

        Options options = new Options();
        options.setTripleint(tripleClickMode);

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(options), new IGoCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleSetOptionsComplete(int errorCode) {
                sLogger.fd("setBtnTripleClickMode errorCode " + errorCode);
                if (errorCode != 0) {
                    sLogger.e("setBtnTripleClickMode fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("pressoptions-tripleclick", oldTripleClickMode);
                    }

                    sendCameraOperationFailEvent(errorCode, "setBtnTripleClickMode fail");
                }
            }
        });
    }

    @Override
    public int getBtnPressMode() {
        if (mOptionsSet == null) {
            return -1;
        }

        if (mOptionsSet.getOptionsMap().get("pressoptions-shutdown_short_press") != null) {
            return (int) mOptionsSet.getOptionsMap().get("pressoptions-shutdown_short_press");
        }

        return -1;
    }

    @Override
    public void setBtnPressMode(int pressMode) {
        if (!isConnected()) {
            return;
        }

        // Same optimistic write with rollback, for the short-press key.
        int oldPressMode = getBtnPressMode();
        mOptionsSet.getOptionsMap().put("pressoptions-shutdown_short_press", pressMode);

        Options options = new Options();
        options.setShutdownShortPressint(pressMode);

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(options), new IGoCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleSetOptionsComplete(int errorCode) {
                sLogger.fd("setBtnPressMode errorCode " + errorCode);
                if (errorCode != 0) {
                    sLogger.e("setBtnPressMode fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("pressoptions-shutdown_short_press", oldPressMode);
                    }

                    sendCameraOperationFailEvent(errorCode, "setBtnPressMode fail");
                }
            }
        });
    }

    @Override
    public int getBtnShutdownClickMode() {
        if (mOptionsSet == null) {
            return -1;
        }

        if (mOptionsSet.getOptionsMap().get("pressoptions-shutdown_click") != null) {
            return (int) mOptionsSet.getOptionsMap().get("pressoptions-shutdown_click");
        }

        return -1;
    }

    /**
     * Unlike the other button setters, this one requires READY rather than any connected stage.
     */
    @Override
    public void setBtnShutdownClickMode(int clickMode) {
        if (!isReady()) {
            return;
        }

        int oldClickMode = getBtnShutdownClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-shutdown_click", clickMode);

        Options options = new Options();
        options.setShutdownClickint(clickMode);

        mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(options), new IGoCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraBleSetOptionsComplete(int errorCode) {
                sLogger.fd("setBtnShutdownClickMode errorCode " + errorCode);
                if (errorCode != 0) {
                    sLogger.e("setBtnShutdownClickMode fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("pressoptions-shutdown_click", oldClickMode);
                    }

                    sendCameraOperationFailEvent(errorCode, "setBtnShutdownClickMode fail");
                }
            }
        });
    }

    /**
     * Starts buffering photo and timelapse changes. Any earlier uncommitted buffers are discarded,
     * and nothing happens unless READY.
     */
    @Override
    public void beginOptionsTransaction() {
        if (!isReady()) {
            return;
        }

        mIsTransaction = true;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
        mTransactionTimelapseOptionsMap.clear();
    }

    /**
     * Sends the buffered changes as at most one general request, one photo request per function
     * mode and one timelapse request per mode. Results are only logged: a rejected item is not
     * rolled back in the cache.
     */
    @Override
    public void commitOptionsTransaction() {
        if (!isReady()) {
            return;
        }
        if (!mIsTransaction) {
            return;
        }

        if (mTransactionOptions != null) {
            mGoCameraBleBaseCallbackHashMap.put(mOneBle.setOptionsAsync(mTransactionOptions), new IGoCameraBleSetOptionsCompleteCallback() {
                @Override
                public void onGoCameraBleSetOptionsComplete(int errorCode) {
                    sLogger.fd("set transaction options result, errorCode: " + errorCode);
                }
            });
        }
        // Each function mode touched during the transaction becomes one request carrying all its
        // buffered fields.
        for (Integer mode : mTransactionPhotoOptionsMap.keySet()) {
            final PhotoOptions photoOptions = mTransactionPhotoOptionsMap.get(mode);
            mGoCameraBleBaseCallbackHashMap.put(mOneBle.setPhotoOptionsAsync(mode, photoOptions), new IGoCameraBleSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraBleSetPhotoOptionsComplete(int errorCode) {
                    sLogger.fd("set transaction photo options result, errorCode: " + errorCode
                            + ", funcMode: " + mode);
                }
            });
        }
        for (Integer timelapseMode : mTransactionTimelapseOptionsMap.keySet()) {
            TimelapseOptionsInfo timelapseOptionsInfo = mTransactionTimelapseOptionsMap.get(timelapseMode);
            SetTimelapseOptions setTimelapseOptions = new SetTimelapseOptions();
            setTimelapseOptions.mode = timelapseMode;
            setTimelapseOptions.timelapse_options = timelapseOptionsInfo;
            mGoCameraBleBaseCallbackHashMap.put(mOneBle.setTimelapseOptionsAsync(setTimelapseOptions), new IGoCameraBleSetTimelapseOptionsCompleteCallback() {
                @Override
                public void onGoCameraBleSetTimelapseOptionsComplete(int errorCode) {
                    sLogger.fd("set transaction timelapse options result, errorCode: " + errorCode
                            + ", timelapseMode: " + timelapseMode);
                }
            });
        }

        // Always ends the transaction, whatever the outcome of the requests that were just sent.
        mIsTransaction = false;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
        mTransactionTimelapseOptionsMap.clear();
    }

    /**
     * Creates the buffered general options on first use and reuses them afterwards.
     */
    private Options getTransactionOptions() {
        if (mTransactionOptions == null) {
            mTransactionOptions = new Options();
        }
        return mTransactionOptions;
    }

    /**
     * Returns the buffer for a mode, creating and registering it on first use so later edits merge
     * into it.
     */
    private PhotoOptions getTransactionPhotoOptions(int funcMode) {
        PhotoOptions photoOptions = mTransactionPhotoOptionsMap.get(funcMode);
        if (photoOptions == null) {
            photoOptions = new PhotoOptions();
            mTransactionPhotoOptionsMap.put(funcMode, photoOptions);
        }
        return photoOptions;
    }

    /**
     * Same lazy creation for timelapse buffers, keyed by timelapse mode.
     */
    private TimelapseOptionsInfo getTransactionTimelapseOptions(int timelapseMode) {
        TimelapseOptionsInfo timelapseOptionsInfo = mTransactionTimelapseOptionsMap.get(timelapseMode);
        if (timelapseOptionsInfo == null) {
            timelapseOptionsInfo = new TimelapseOptionsInfo();
            mTransactionTimelapseOptionsMap.put(timelapseMode, timelapseOptionsInfo);
        }
        return timelapseOptionsInfo;
    }

    /**
     * Returns zeros when nothing is cached for the mode or no options set exists.
     */
    @Override
    public TimeLapseParams getTimelapseParams(int mode) {
        if (mOptionsSet == null) {
            return new TimeLapseParams(0, 0, 0);
        }

        TimelapseOptionsInfo timelapseOptions = mOptionsSet.getTimeLaspeOptions(mode);
        if (timelapseOptions != null) {
            return new TimeLapseParams(timelapseOptions.durationS, timelapseOptions.lapseTimeMs, timelapseOptions.accelerateFequency);
        }

        return new TimeLapseParams(0, 0, 0);
    }

    /**
     * In a transaction, the buffer object itself is stored in the cache, so later edits in the
     * same transaction show up in both. Outside a transaction, a mode with no cached entry is
     * skipped, and a rejected write restores the old entry.
     */
    @Override
    public void setTimelapseParams(int mode, TimeLapseParams params) {
        if (!isConnected()) {
            return;
        }

        if (mIsTransaction) {
            TimelapseOptionsInfo transactionTimelapseOptions = getTransactionTimelapseOptions(mode);
            transactionTimelapseOptions.accelerateFequency = params.mAccelerateFequency;
            transactionTimelapseOptions.durationS = params.mDurationInS;
            transactionTimelapseOptions.lapseTimeMs = params.mIntervalInMs;
            mOptionsSet.setTimelapseOptions(mode, transactionTimelapseOptions);
        } else {
            if (mOptionsSet == null) {
                return;
            }

            // The old entry is kept for rollback and also acts as the guard for unknown modes.
            TimelapseOptionsInfo oldTimelapseOptionsInfo = mOptionsSet.getTimeLaspeOptions(mode);
            if (oldTimelapseOptionsInfo == null) {
                return;
            }

            TimelapseOptionsInfo timelapseOptionsInfo = new TimelapseOptionsInfo();
            timelapseOptionsInfo.accelerateFequency = params.mAccelerateFequency;
            timelapseOptionsInfo.durationS = params.mDurationInS;
            timelapseOptionsInfo.lapseTimeMs = params.mIntervalInMs;
            mOptionsSet.setTimelapseOptions(mode, timelapseOptionsInfo);

            SetTimelapseOptions setTimelapseOptions = new SetTimelapseOptions();
            setTimelapseOptions.mode = mode;
            setTimelapseOptions.timelapse_options = timelapseOptionsInfo;

            mGoCameraBleBaseCallbackHashMap.put(mOneBle.setTimelapseOptionsAsync(setTimelapseOptions), new IGoCameraBleSetTimelapseOptionsCompleteCallback() {
                @Override
                public void onGoCameraBleSetTimelapseOptionsComplete(int errorCode) {
                    sLogger.fd("setTimelapseParams errorCode " + errorCode);
                    if (errorCode != 0) {
                        sLogger.e("setTimelapseParams fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.setTimelapseOptions(mode, oldTimelapseOptionsInfo);
                        }

                        sendCameraOperationFailEvent(errorCode, "setTimelapseParams fail");
                    }
                }
            });
        }
    }

    /**
     * Returns 0 when nothing is cached for the mode.
     */
    @Override
    public int getExposureEV(int funcMode) {
        if (mOptionsSet == null) {
            return 0;
        }

        PhotoOptions photoOptions = mOptionsSet.getPhotoOptions(funcMode);
        if (photoOptions != null) {
            return photoOptions.getExposureBias();
        }

        return 0;
    }

    /**
     * The cache is updated first. In a transaction the value only joins the mode's buffer;
     * otherwise it is sent alone and restored on failure.
     */
    @Override
    public void setExposureEV(int funcMode, int ev) {
        if (!isConnected()) {
            return;
        }

        int oldEV = getExposureEV(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setExposureBias(ev);

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setExposureBias(ev);
            mOptionsSet.getPhotoOptions(funcMode).setExposureBias(ev);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setExposureBias(ev);
            mGoCameraBleBaseCallbackHashMap.put(mOneBle.setPhotoOptionsAsync(funcMode, photoOptions), new IGoCameraBleSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraBleSetPhotoOptionsComplete(int errorCode) {
                    sLogger.fd("setExposureEV errorCode " + errorCode);
                    if (errorCode != 0) {
                        sLogger.e("setExposureEV fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setExposureBias(oldEV);
                        }

                        sendCameraOperationFailEvent(errorCode, "setExposureEV fail");
                    }
                }
            });
        }
    }

    /**
     * The video flag selects which program is read, the video one or the still one; 0 is returned
     * when unknown.
     */
    public int getExposureMode(int funcMode, boolean isVideoMode) {
        if (mOptionsSet == null) {
            return 0;
        }

        PhotoOptions photoOptions = mOptionsSet.getPhotoOptions(funcMode);
        if (photoOptions != null) {
            if (isVideoMode) {
                return photoOptions.getVideoExposureOptionProgram();
            } else {
                return photoOptions.getStillExposureOptionProgram();
            }
        }

        return 0;
    }

    public int getISO(int funcMode, boolean isVideoMode) {
        if (mOptionsSet == null) {
            return 0;
        }

        PhotoOptions photoOptions = mOptionsSet.getPhotoOptions(funcMode);
        if (photoOptions != null) {
            if (isVideoMode) {
                return photoOptions.getVideoExposureOptionISO();
            } else {
                return photoOptions.getStillExposureOptionISO();
            }
        }

        return 0;
    }

    public double getShutter(int funcMode, boolean isVideoMode) {
        if (mOptionsSet == null) {
            return 0;
        }

        PhotoOptions photoOptions = mOptionsSet.getPhotoOptions(funcMode);
        if (photoOptions != null) {
            if (isVideoMode) {
                return photoOptions.getVideoExposureOptionShutter();
            } else {
                return photoOptions.getStillExposureOptionShutter();
            }
        }

        return 0;
    }

    /**
     * A still-mode change writes the same program, ISO and shutter to both the still and the video
     * settings, while a video-mode change writes only the video settings. The transaction and
     * direct paths follow the same rule.
     */
    public void setExposureOptions(int funcMode, int program, int iso, double shutter, boolean isVideoMode) {
        if (!isConnected()) {
            return;
        }

        // Boxed old values, read for the selected mode, are what the failure branch writes back.
        Integer oldProgram = getExposureMode(funcMode, isVideoMode);
        Integer oldISO = getISO(funcMode, isVideoMode);
        Double oldShutter = getShutter(funcMode, isVideoMode);

        if (isVideoMode) {
            mOptionsSet.getPhotoOptions(funcMode).setVideoExposureOption(program, iso, shutter);
        } else {
            mOptionsSet.getPhotoOptions(funcMode).setStillExposureOption(program, iso, shutter);
            mOptionsSet.getPhotoOptions(funcMode).setVideoExposureOption(program, iso, shutter);
        }

        if (mIsTransaction) {
            PhotoOptions transactionPhotoOptions = getTransactionPhotoOptions(funcMode);
            if (isVideoMode) {
                transactionPhotoOptions.setVideoExposureOption(program, iso, shutter);
            } else {
                transactionPhotoOptions.setStillExposureOption(program, iso, shutter);
                transactionPhotoOptions.setVideoExposureOption(program, iso, shutter);
            }
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            if (isVideoMode) {
                photoOptions.setVideoExposureOption(program, iso, shutter);
            } else {
                photoOptions.setStillExposureOption(program, iso, shutter);
                photoOptions.setVideoExposureOption(program, iso, shutter);
            }

            mGoCameraBleBaseCallbackHashMap.put(mOneBle.setPhotoOptionsAsync(funcMode, photoOptions), new IGoCameraBleSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraBleSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setExposureModeAndISOAndShutter fail");
                        if (mOptionsSet != null) {
                            if (isVideoMode) {
                                // On failure the old values go back to the same settings that were
                                // changed: video only, or both.
                                mOptionsSet.getPhotoOptions(funcMode).setVideoExposureOption(oldProgram, oldISO, oldShutter);
                            } else {
                                mOptionsSet.getPhotoOptions(funcMode).setStillExposureOption(oldProgram, oldISO, oldShutter);
                                mOptionsSet.getPhotoOptions(funcMode).setVideoExposureOption(oldProgram, oldISO, oldShutter);
                            }
                        }

                        sendCameraOperationFailEvent(errorCode, "setExposureModeAndISOAndShutter fail");
                    }
                }
            });
        }
    }

    @Override
    public boolean getIsLog(int funcMode) {
        if (mOptionsSet == null) {
            return false;
        }

        PhotoOptions photoOptions = mOptionsSet.getPhotoOptions(funcMode);
        if (photoOptions != null) {
            // Returns false when nothing is cached for the mode.
            return photoOptions.getLogModeEnable();
        }

        return false;
    }

    /**
     * Cache first, then buffer or send; a rejected direct write restores the old flag and posts an
     * operation-fail event.
     */
    @Override
    public void setLog(int funcMode, boolean isLogMode) {
        if (!isConnected()) {
            return;
        }

        boolean oldIsLogMode = getIsLog(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setLogModeEnable(isLogMode);

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setLogModeEnable(isLogMode);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setLogModeEnable(isLogMode);
            mGoCameraBleBaseCallbackHashMap.put(mOneBle.setPhotoOptionsAsync(funcMode, photoOptions), new IGoCameraBleSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraBleSetPhotoOptionsComplete(int errorCode) {
                    sLogger.fd("setLog errorCode " + errorCode);
                    if (errorCode != 0) {
                        sLogger.e("setLog fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setLogModeEnable(oldIsLogMode);
                        }

                        sendCameraOperationFailEvent(errorCode, "setLog fail");
                    }
                }
            });
        }
    }

    @Override
    public boolean getIsRaw(int funcMode) {
        if (mOptionsSet == null) {
            return false;
        }

        PhotoOptions photoOptions = mOptionsSet.getPhotoOptions(funcMode);
        if (photoOptions != null) {
            // Raw means a capture type of exactly 1; setRaw writes 1 or 0.
            return photoOptions.getRawCaptureType() == 1;
        }

        return false;
    }

    /**
     * The flag becomes capture type 1 or 0 in the cache, in the buffer or in the request.
     */
    @Override
    public void setRaw(int funcMode, boolean isRaw) {
        if (!isConnected()) {
            return;
        }

        boolean oldIsRaw = getIsRaw(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setRawCaptureType(isRaw ? 1 : 0);

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setRawCaptureType(isRaw ? 1 : 0);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setRawCaptureType(isRaw ? 1 : 0);
            mGoCameraBleBaseCallbackHashMap.put(mOneBle.setPhotoOptionsAsync(funcMode, photoOptions), new IGoCameraBleSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraBleSetPhotoOptionsComplete(int errorCode) {
                    sLogger.fd("setRaw errorCode " + errorCode);
                    if (errorCode != 0) {
                        sLogger.e("setRaw fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setRawCaptureType(oldIsRaw ? 1 : 0);
                        }

                        sendCameraOperationFailEvent(errorCode, "setRaw fail");
                    }
                }
            });
        }
    }

    @Override
    public int getPhotoSelfTimer(int funcMode) {
        if (mOptionsSet == null) {
            return 0;
        }

        PhotoOptions photoOptions = mOptionsSet.getPhotoOptions(funcMode);
        if (photoOptions != null) {
            return photoOptions.getPhotoSelfTimer();
        }

        return 0;
    }

    /**
     * Same cache-first pattern for the self-timer: a transaction buffers it, otherwise it is sent
     * and rolled back on failure.
     */
    @Override
    public void setPhotoSelfTimer(int funcMode, int selfTimer) {
        if (!isConnected()) {
            return;
        }

        int oldSelfTimer = getPhotoSelfTimer(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setPhotoSelfTimer(selfTimer);

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setPhotoSelfTimer(selfTimer);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setPhotoSelfTimer(selfTimer);
            mGoCameraBleBaseCallbackHashMap.put(mOneBle.setPhotoOptionsAsync(funcMode, photoOptions), new IGoCameraBleSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraBleSetPhotoOptionsComplete(int errorCode) {
                    sLogger.fd("setPhotoSelfTimer errorCode " + errorCode);
                    if (errorCode != 0) {
                        sLogger.e("setPhotoSelfTimer fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setPhotoSelfTimer(oldSelfTimer);
                        }

                        sendCameraOperationFailEvent(errorCode, "setPhotoSelfTimer fail");
                    }
                }
            });
        }
    }

    @Override
    public int getRecordDurationS(int funcMode) {
        if (mOptionsSet == null) {
            return 0;
        }

        PhotoOptions photoOptions = mOptionsSet.getPhotoOptions(funcMode);
        if (photoOptions != null) {
            return photoOptions.getRecordDuration();
        }

        return 0;
    }

    /**
     * Same cache-first pattern; this setter checks for a missing options set before writing the
     * cache.
     */
    @Override
    public void setRecordDurationS(int funcMode, int recordDurationS) {
        if (!isConnected()) {
            return;
        }

        int oldValue = getRecordDurationS(funcMode);
        if (mOptionsSet != null) {
            mOptionsSet.getPhotoOptions(funcMode).setRecordDuration(recordDurationS);
        }

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setRecordDuration(recordDurationS);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setRecordDuration(recordDurationS);
            mGoCameraBleBaseCallbackHashMap.put(mOneBle.setPhotoOptionsAsync(funcMode, photoOptions), new IGoCameraBleSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraBleSetPhotoOptionsComplete(int errorCode) {
                    sLogger.fd("setRecordDuration errorCode " + errorCode);
                    if (errorCode != 0) {
                        sLogger.e("setRecordDuration fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setRecordDuration(oldValue);
                        }

                        sendCameraOperationFailEvent(errorCode, "setRecordDuration fail");
                    }
                }
            });
        }
    }

    /**
     * Returns -1 when no options set or no entry for the mode exists.
     */
    @Override
    public int getFlicker(int funcMode) {
        if (mOptionsSet == null) {
            return -1;
        }

        if (mOptionsSet.getPhotoOptions(funcMode) != null) {
            return mOptionsSet.getPhotoOptions(funcMode).getFlicker();
        }

        return -1;
    }

    /**
     * Requires READY, unlike the other photo setters, which accept any connected stage.
     */
    @Override
    public void setFlicker(int funcMode, int flicker) {
        if (!isReady()) {
            return;
        }

        int oldFlicker = getFlicker(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setFlicker(flicker);

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setFlicker(flicker);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setFlicker(flicker);
            mGoCameraBleBaseCallbackHashMap.put(mOneBle.setPhotoOptionsAsync(funcMode, photoOptions), new IGoCameraBleSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraBleSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setFlicker fail, funcMode: " + funcMode);
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setFlicker(oldFlicker);
                        }

                        sendCameraOperationFailEvent(errorCode, "setFlicker fail");
                    }
                }
            });
        }
    }

    /**
     * Used for normal progress, so the event carries error code 0.
     */
    private void changeCameraBleStatus(CameraBleStatus cameraBleStatus) {
        changeCameraBleStatus(cameraBleStatus, 0);
    }

    /**
     * Posts an event on every call, even when the status does not change. A failure posts twice:
     * first ERROR with the code, then DISCONNECTED with 0 when disconnectDevice runs.
     */
    private void changeCameraBleStatus(CameraBleStatus cameraBleStatus, int errorCode) {
        sLogger.fd("changeCameraBleStatus, change to [" + cameraBleStatus + "] from [" + mCameraBleStatus + "]");
        CameraBleStatus oldStatus = mCameraBleStatus;
        mCameraBleStatus = cameraBleStatus;

        CameraBleStatusChangeEvent event = new CameraBleStatusChangeEvent(-123);
        event.setErrorCode(errorCode);
        event.setOldCameraStatus(oldStatus);
        EventBus.getDefault().post(event);
    }

    /**
     * The event always carries 0; subscribers read getCameraCheckErrorCode and
     * getCameraCheckSubErrorCode for the step's actual result.
     */
    private void sendCameraBleCheckStatusChangeEvent(GoCameraCheck goCameraCheck) {
        CameraBleCheckStatusChangeEvent event = new CameraBleCheckStatusChangeEvent(-101);
        event.mGoCameraCheck = goCameraCheck;
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts a CameraNeedAuthorizationEvent with error code 0.
     */
    private void sendCameraNeedAuthorizationEvent() {
        CameraNeedAuthorizationEvent event = new CameraNeedAuthorizationEvent(-125);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Used by every rejected setter, with the camera's error code and a short text naming the
     * setter.
     */
    private void sendCameraOperationFailEvent(int errorCode, String errorText) {
        CameraOperationFailEvent cameraOperationFailEvent = new CameraOperationFailEvent(-115);
        cameraOperationFailEvent.setErrorText(errorText);
        cameraOperationFailEvent.setErrorCode(errorCode);
        EventBus.getDefault().post(cameraOperationFailEvent);
    }

    /**
     * Posted when an operation ends and no working-status listener is registered, so a subscriber
     * elsewhere can still learn of it.
     */
    private void sendCameraStopCaptureWithoutListenerEvent() {
        CameraStopCaptureWithoutListenerEvent event = new CameraStopCaptureWithoutListenerEvent(-121);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Normal progress is DISCONNECTED, CONNECTING, SYNCING, CHECKING, READY; AUTHORIZATION sits
     * between connect and sync in checkAuthorization. ERROR is set just before a disconnect, which
     * then moves the status to DISCONNECTED.
     */
    public enum CameraBleStatus {
        DISCONNECTED,
        CONNECTING,
        AUTHORIZATION,
        SYNCING,
        CHECKING,
        READY,
        ERROR,
    }

    /**
     * IDLE leads to STARTING, then SCANNING once OneBle reports the start; STOPPING waits for
     * onScanComplete to return to IDLE.
     */
    public enum ScanBleStatus {
        IDLE,
        STARTING,
        SCANNING,
        STOPPING,
    }

    /**
     * Fires the connect or step timeout. It holds the instance weakly, so if the instance were
     * collected the message would do nothing.
     */
    private static class ConnectTimeOutHandler extends Handler {

        private static final int MSG_CONNECT_TIME_OUT = 1;

        private WeakReference<GoCameraBle> mWeakAirCameraBle;

        private ConnectTimeOutHandler(GoCameraBle airCameraBle) {
            mWeakAirCameraBle = new WeakReference<>(airCameraBle);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A timeout raises ERROR with -14013 and then closes through the public disconnect,
            // which also cancels a pending authorization.
            if (msg.what == ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT) {
                sLogger.fd("ConnectTimeoutFail");
                GoCameraBle cameraBle = mWeakAirCameraBle.get();
                if (cameraBle != null) {
                    cameraBle.changeCameraBleStatus(CameraBleStatus.ERROR, -14013);
                    cameraBle.disconnectDevice();
                }
            }
        }
    }

    /**
     * Routes transport responses by type: request responses remove their callback by request ID
     * and run it, while notifications such as battery, temperature and camera status act directly.
     * A response whose callback is missing or of another kind is dropped.
     */
    private class GoCameraBleInfoUpdateListener implements BleInfoUpdateListener {

        @Override
        public void onCameraInfoNotify(int type, int errorCode, Object obj) {
            sLogger.fd("onCameraInfoNotify() called with: type = [" + type + "], error = [" + errorCode + "], obj = [" + obj + "]");
            IGoCameraBleBaseCallback callback;
            switch (type) {
                case 2:
                    sLogger.fd("Response: BATTERY_UPDATE, type: " + type + ", error: " + errorCode);
                    // A battery update triggers a fresh read of the battery keys rather than using
                    // the notification's payload.
                    updateCameraBattery();
                    break;
                case 3:
                    sLogger.fd("Response: BATTERY_LOW, type: " + type + ", error: " + errorCode);
                    onBatteryLow();
                    break;
                case 53:
                    sLogger.fd("Response: SET_OPTIONS, type: " + type + ", error: " + errorCode);
                    SetOptionsResp setOptionsResp = (SetOptionsResp) obj;
                    // Removing, not just reading, the entry means a response with a repeated
                    // request ID finds nothing the second time.
                    callback = mGoCameraBleBaseCallbackHashMap.remove(setOptionsResp.requestID);
                    if (callback instanceof IGoCameraBleSetOptionsCompleteCallback) {
                        ((IGoCameraBleSetOptionsCompleteCallback) callback).onGoCameraBleSetOptionsComplete(errorCode);
                    }
                    break;
                case 54:
                    sLogger.fd("Response: GET_OPTIONS, type: " + type + ", error: " + errorCode);
                    GetOptionsResp getOptionsResp = (GetOptionsResp) obj;
                    // This branch passes the response's own error code, while the set-options
                    // branch above passes the listener's errorCode argument.
                    callback = mGoCameraBleBaseCallbackHashMap.remove(getOptionsResp.requestID);
                    if (callback instanceof IGoCameraBleGetOptionsCompleteCallback) {
                        ((IGoCameraBleGetOptionsCompleteCallback) callback).onGoCameraBleGetOptionsComplete(getOptionsResp.errorCode, getOptionsResp.result);
                    }
                    break;
                case 56:
                    sLogger.fd("Response: GET_PHOTOGRAPHY_OPTIONS, type: " + type + ", error: " + errorCode);
                    GetPhotographyOptionsResp getPhotographyOptionsResp = (GetPhotographyOptionsResp) obj;
                    callback = mGoCameraBleBaseCallbackHashMap.remove(getPhotographyOptionsResp.requestID);
                    if (callback instanceof IGoCameraBleGetPhotoOptionsCompleteCallback) {
                        ((IGoCameraBleGetPhotoOptionsCompleteCallback) callback).onGoCameraBleGetPhotoOptionsComplete(errorCode, getPhotographyOptionsResp.result);
                    }
                    break;
                case 55:
                    sLogger.fd("Response: SET_PHOTOGRAPHY_OPTIONS, type: " + type + ", error: " + errorCode);
                    SetPhotographyOptionsResp setPhotographyOptionsResp = (SetPhotographyOptionsResp) obj;
                    callback = mGoCameraBleBaseCallbackHashMap.remove(setPhotographyOptionsResp.requestID);
                    // The set-photo result field is passed as the error code, so the callbacks
                    // treat 0 as success.
                    if (callback instanceof IGoCameraBleSetPhotoOptionsCompleteCallback) {
                        ((IGoCameraBleSetPhotoOptionsCompleteCallback) callback).onGoCameraBleSetPhotoOptionsComplete(setPhotographyOptionsResp.result);
                    }
                    break;
                case 61:
                    sLogger.fd("Response: GET_TIMELAPSE_OPTIONS, type: " + type + ", error: " + errorCode);
                    GetTimelapseOptionsResp getTimelapseOptionsResp = (GetTimelapseOptionsResp) obj;
                    callback = mGoCameraBleBaseCallbackHashMap.remove(getTimelapseOptionsResp.requestID);
                    // Passes the response's own error code and options, as the get-options branch
                    // does.
                    if (callback instanceof IGoCameraBleGetTimelapseOptionsCompleteCallback) {
                        ((IGoCameraBleGetTimelapseOptionsCompleteCallback) callback).onGoCameraBleGetTimelapseOptionsComplete(getTimelapseOptionsResp.errorCode, getTimelapseOptionsResp.timelapse_options);
                    }
                    break;
                case 62:
                    sLogger.fd("Response: SET_TIMELAPSE_OPTIONS, type: " + type + ", error: " + errorCode);
                    SetTimelapseOptionsResp setTimelapseOptionsResp = (SetTimelapseOptionsResp) obj;
                    callback = mGoCameraBleBaseCallbackHashMap.remove(setTimelapseOptionsResp.requestID);
                    if (callback instanceof IGoCameraBleSetTimelapseOptionsCompleteCallback) {
                        ((IGoCameraBleSetTimelapseOptionsCompleteCallback) callback).onGoCameraBleSetTimelapseOptionsComplete(setTimelapseOptionsResp.result);
                    }
                    break;
                case 65:
                    sLogger.fd("Response: CALIBRATE_GYRO, type: " + type + ", error: " + errorCode);
                    CalibrateGyroResp calibrateGyroResp = (CalibrateGyroResp) obj;
                    callback = mGoCameraBleBaseCallbackHashMap.remove(calibrateGyroResp.requestID);
                    if (callback instanceof IGoCameraBleCalibrateGyroCallback) {
                        ((IGoCameraBleCalibrateGyroCallback) callback).onCalibrateGyroResult(errorCode);
                    }
                    break;
                case 64:
                    sLogger.fd("Response: ERASE_SD_CARD, type: " + type + ", error: " + errorCode);
                    EraseSdcardResp eraseSdcardResp = (EraseSdcardResp) obj;
                    callback = mGoCameraBleBaseCallbackHashMap.remove(eraseSdcardResp.requestID);
                    if (callback instanceof IGoCameraBleFormatStorageCallback) {
                        ((IGoCameraBleFormatStorageCallback) callback).onFormatStorageResult(errorCode);
                    }
                    // The storage refresh runs after every erase response, success or failure.
                    updateCameraStorage();
                    break;
                case 96:
                    sLogger.fd("Response: CAM_TEMPERATURE_VALUE, type: " + type + ", error: " + errorCode);
                    TemperatureState temperatureState = (TemperatureState) obj;
                    // The temperature state is forwarded in an event; nothing is cached here.
                    CameraTemperatureStatusNotifyEvent tempEvent = new CameraTemperatureStatusNotifyEvent(-127, temperatureState.tempState);
                    EventBus.getDefault().post(tempEvent);
                    break;
                case 72:
                    sLogger.fd("Response: GET_CURRENT_CAPTURE_STATUS, type: " + type + ", error: " + errorCode);
                    GetCurrentCaptureStatusResp getCurrentCaptureStatusResp = (GetCurrentCaptureStatusResp) obj;
                    callback = mGoCameraBleBaseCallbackHashMap.remove(getCurrentCaptureStatusResp.requestID);
                    if (callback instanceof IGoCameraBleGetCameraStatusCompleteCallback) {
                        ((IGoCameraBleGetCameraStatusCompleteCallback) callback).onGoCameraBleGetCameraStatusComplete(getCurrentCaptureStatusResp.errorCode, getCurrentCaptureStatusResp.status);
                    }
                    break;
                case 77:
                    sLogger.fd("Response: CAMERA_STATUS_NOTIFY, type: " + type + ", error: " + errorCode);
                    // A camera status notification is applied only when it has no error; it
                    // updates the working state through the same mapping that sync uses.
                    if (errorCode == 0) {
                        CameraCaptureStatus captureStatus = (CameraCaptureStatus) obj;
                        sLogger.fd("state: " + captureStatus.state + ", capture_time: " + captureStatus.capture_time);
                        syncCameraCaptureStatus(captureStatus);
                    }
                    break;
                case 69:
                    sLogger.fd("Response: OPEN_CAMERA_WIFI, type: " + type + ", error: " + errorCode);
                    OpenCameraWifiResp openCameraWifiResp = (OpenCameraWifiResp) obj;
                    // The Wi-Fi responses use getter methods for the request ID and error code,
                    // unlike the field access in the other branches.
                    callback = mGoCameraBleBaseCallbackHashMap.remove(openCameraWifiResp.getRequestID());
                    if (callback instanceof IGoCameraBleOpenCameraWifiCompleteCallback) {
                        ((IGoCameraBleOpenCameraWifiCompleteCallback) callback).onGoCameraBleOpenCameraWifiComplete(openCameraWifiResp.getErrorCode());
                    }
                    break;
                case 70:
                    sLogger.fd("Response: CLOSE_CAMERA_WIFI, type: " + type + ", error: " + errorCode);
                    CloseCameraWifiResp closeCameraWifiResp = (CloseCameraWifiResp) obj;
                    callback = mGoCameraBleBaseCallbackHashMap.remove(closeCameraWifiResp.getRequestID());
                    if (callback instanceof IGoCameraBleCloseCameraWifiCompleteCallback) {
                        ((IGoCameraBleCloseCameraWifiCompleteCallback) callback).onGoCameraBleCloseCameraWifiComplete(closeCameraWifiResp.getErrorCode());
                    }
                default:
                    break;
            }
        }

    }

    /**
     * Receives filtered scan results on the thread that OneBle delivers them on.
     */
    public interface IBleScanCallback {

        void onScanning(ScanResult scanResult);

        void onScanComplete();

        void onScanFail(int errorCode);

    }

    /**
     * Called on every working-state change and on every timer tick; the getters for changed type,
     * paths and error codes are read-once, so read them here.
     */
    public interface IGoCameraBleWorkingStatusChangeCallback {

        void onGoCameraBleWorkingStatusChange();

    }

    /**
     * Marker type that lets the single pending-request map hold every kind of callback; dispatch
     * then selects the kind with instanceof.
     */
    private interface IGoCameraBleBaseCallback {

    }

    private interface IGoCameraBleGetOptionsCompleteCallback extends IGoCameraBleBaseCallback {

        void onGoCameraBleGetOptionsComplete(int errorCode, Options options);

    }

    private interface IGoCameraBleSetOptionsCompleteCallback extends IGoCameraBleBaseCallback {

        void onGoCameraBleSetOptionsComplete(int errorCode);

    }

    private interface IGoCameraBleGetPhotoOptionsCompleteCallback extends IGoCameraBleBaseCallback {

        void onGoCameraBleGetPhotoOptionsComplete(int errorCode, PhotoOptions photoOptions);

    }

    private interface IGoCameraBleSetPhotoOptionsCompleteCallback extends IGoCameraBleBaseCallback {

        void onGoCameraBleSetPhotoOptionsComplete(int errorCode);

    }

    private interface IGoCameraBleGetTimelapseOptionsCompleteCallback extends IGoCameraBleBaseCallback {

        void onGoCameraBleGetTimelapseOptionsComplete(int errorCode, TimelapseOptionsInfo info);

    }

    private interface IGoCameraBleSetTimelapseOptionsCompleteCallback extends IGoCameraBleBaseCallback {

        void onGoCameraBleSetTimelapseOptionsComplete(int errorCode);

    }

    private interface IGoCameraBleOpenCameraWifiCompleteCallback extends IGoCameraBleBaseCallback {

        void onGoCameraBleOpenCameraWifiComplete(int errorCode);

    }

    private interface IGoCameraBleCloseCameraWifiCompleteCallback extends IGoCameraBleBaseCallback {

        void onGoCameraBleCloseCameraWifiComplete(int errorCode);

    }

    /**
     * In the shown code this callback receives only the disconnect failure, -14014 with state -1.
     */
    private interface IGoCameraBleCheckAuthorizationCompleteCallback extends IGoCameraBleBaseCallback {

        void onGoCameraBleCheckAuthorizationComplete(int errorCode, int authorizationState);
    }

    /**
     * Public so outside code can pass a callback to calibrateGyro; it still goes through the
     * shared pending-request map.
     */
    public interface IGoCameraBleCalibrateGyroCallback extends IGoCameraBleBaseCallback {

        void onCalibrateGyroResult(int errorCode);

    }

    /**
     * Public for the same reason; formatStorage wraps the ICamera callback in this type.
     */
    public interface IGoCameraBleFormatStorageCallback extends IGoCameraBleBaseCallback {

        void onFormatStorageResult(int errorCode);

    }

    /**
     * Receives the capture-status reply that sync requests; its error code decides whether sync
     * continues or ends with -14042.
     */
    private interface IGoCameraBleGetCameraStatusCompleteCallback extends IGoCameraBleBaseCallback {

        void onGoCameraBleGetCameraStatusComplete(int errorCode, CameraCaptureStatus status);

    }

}
