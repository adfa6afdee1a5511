/*
 * Drives one camera link from opening to closing and keeps a local copy of the camera's settings.
 * The constructor picks a controller by camera type and one SDK object by link. open or connectBle
 * moves the camera to OPENING; the SDK's open or services callback moves it to SYNCING and starts
 * the controller's sync. The controller ends the sync with onSyncStatusChanged (READY, then a
 * capture-status read) or onSyncFail (ERROR). Each request queues its reply callback by reply
 * type, and onCameraInfoNotify hands each answer to the oldest callback waiting on that type.
 * Option setters change the cached copy and a pending copy that flushOptions sends.
 */
package com.melsatra.insta360.frameworks.camera;

import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.ScanResult;
import com.melsatra.ble.BleInfoUpdateListener;
import com.melsatra.ble.OneBle;
import com.melsatra.ble.OneBleCallbacks;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.camera.controller.AkikoCameraController;
import com.melsatra.insta360.frameworks.camera.controller.GoCameraController;
import com.melsatra.insta360.frameworks.camera.controller.IGetOptionsCallback;
import com.melsatra.insta360.frameworks.camera.controller.IGetPhotoOptionsCallback;
import com.melsatra.insta360.frameworks.camera.controller.IGetTimelapseOptionsCallback;
import com.melsatra.insta360.frameworks.camera.setting.TimelapseParams;
import com.melsatra.insta360.frameworks.camera.utils.OptionsHelper;
import com.melsatra.insta360.frameworks.event.CameraBatteryUpdateEvent;
import com.melsatra.insta360.frameworks.event.CameraCaptureFinishEvent;
import com.melsatra.insta360.frameworks.event.CameraSDCardStateChangedEvent;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.event.CameraStorageChangedEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.GetCurrentCaptureStatusResp;
import com.melsatra.onecamera.cameraresponse.GetFileInfoListResp;
import com.melsatra.onecamera.cameraresponse.GetFileListResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * One camera connection through the camera SDK: OneCamera for the USB adapter and Wi-Fi, OneBle for
 * Bluetooth. It keeps the camera's options as last synced or set, runs the capture commands and
 * posts the camera events (status -1000, SD card -1001, storage -1002, capture finish -1003,
 * battery -1005). Every callback and event arrives on the main thread.
 */
public class BaseCamera {

    /**
     * USB and WIFI share the OneCamera object, while BLE gets OneBle. Several requests are refused
     * on BLE because OneBle offers no call for them.
     */
    public enum ConnectType {
        USB, WIFI, BLE
    }

    /**
     * The usual path is IDLE, OPENING, SYNCING, READY. ERROR comes from a failed sync or from a
     * lost link while OPENING or SYNCING, and close always ends in IDLE.
     */
    public enum CameraStatus {
        IDLE, OPENING, SYNCING, READY, ERROR
    }

    /**
     * What a controller reports at the end of its sync; FAKE_READY skipped the camera check.
     */
    public enum CameraSyncStatus {
        READY, FAKE_READY
    }

    /**
     * STARTING and STOPPING are set when a command is sent. WORKING is set by the camera's start
     * report or by syncCaptureStatus, and IDLE by onCaptureFinished.
     */
    public enum CaptureStatus {
        IDLE, STARTING, WORKING, STOPPING
    }

    /**
     * The four timelapse-style types are sent to the camera as timelapse modes: TIMELAPSE as 1,
     * INTERVAL_SHOOTING as 2, STATIC_TIMELAPSE as 3 and INTERVAL_RECORD as 4. The two photo types
     * go through takePicture.
     */
    public enum CaptureType {
        NORMAL_CAPTURE, HDR_CAPTURE, INTERVAL_SHOOTING, NORMAL_RECORD, BULLET_TIME, INTERVAL_RECORD,
        TIMELAPSE, STATIC_TIMELAPSE
    }

    public interface IScanBleListener {
        void onScanStartSuccess();

        void onScanStartFail();

        void onScanning(BleDevice bleDevice);

        void onScanFinish(List<BleDevice> bleDeviceList);
    }

    private static final Logger sLogger = Logger.getLogger(BaseCamera.class);

    /**
     * These ids are negative, so they cannot meet the ids FrameworksApplication.getEventId hands
     * out, which start at 1 and count up.
     */
    private static final int EVENT_STATUS_CHANGED = -1000;
    private static final int EVENT_SD_CARD_CHANGED = -1001;
    private static final int EVENT_STORAGE_CHANGED = -1002;
    private static final int EVENT_CAPTURE_FINISH = -1003;
    private static final int EVENT_BATTERY_UPDATE = -1005;

    /** A request the link of this camera cannot carry (the BLE SDK has no file or remote requests). */
    private static final int ERROR_NOT_SUPPORTED = -1;
    /**
     * These codes become the error code of the ERROR status event. ERROR_OPEN_FAIL comes from any
     * SDK onError, and ERROR_BLE_CONNECT_FAIL from a failed BLE connect or service discovery.
     */
    private static final int ERROR_OPEN_FAIL = -14043;
    private static final int ERROR_BLE_CONNECT_FAIL = -14016;
    /** A request whose camera closed before it answered (the album reads -500 as no file list). */
    private static final int ERROR_CLOSED = -500;

    /** Reply type numbers of the camera SDK's request replies and notices. */
    private static final int FIRMWARE_UPGRADE_COMPLETE = 0;
    private static final int REMOTE_SCANNED = 12;
    private static final int REMOTE_CONNECTED = 13;
    private static final int REMOTE_DISCONNECTED = 14;
    private static final int REMOTE_VERSION_CHANGED = 17;
    /**
     * Each request names one of these reply types in request(). When a notice of that type
     * arrives, it goes to the oldest callback waiting on that type instead of the notice switch.
     */
    private static final int REPLY_SET_OPTIONS = 53;
    private static final int REPLY_GET_OPTIONS = 54;
    private static final int REPLY_SET_PHOTO_OPTIONS = 55;
    private static final int REPLY_GET_PHOTO_OPTIONS = 56;
    private static final int REPLY_DELETE_FILES = 58;
    private static final int REPLY_GET_FILE_LIST = 59;
    private static final int REPLY_GET_TIMELAPSE_OPTIONS = 61;
    private static final int REPLY_SET_TIMELAPSE_OPTIONS = 62;
    private static final int REPLY_ERASE_STORAGE = 64;
    private static final int REPLY_CALIBRATE_GYRO = 65;
    private static final int REPLY_CAPTURE_STATUS = 72;
    private static final int REPLY_GET_FILE_INFO_LIST = 76;
    private static final int REPLY_STANDBY = 95;

    private static final String FIRMWARE_UPLOAD_PATH = "/upload_fw";
    /**
     * The capture timer runs once per interval, so the listener sees the elapsed capture time
     * about once a second.
     */
    private static final long CAPTURE_TIME_INTERVAL = 1000L;

    /**
     * errorCode 0 means success, and obj is then the SDK response object, cast by each caller to
     * the response class of its request. For ERROR_CLOSED and ERROR_NOT_SUPPORTED obj is null.
     */
    private interface IReply {
        void onReply(int errorCode, Object obj);
    }

    private final ConnectType mConnectType;
    /**
     * CameraType.AKIKO gets the Akiko controller; every other camera type gets the Go controller.
     */
    private final BaseCameraController mController;
    /**
     * This main-looper handler is handed to both SDK objects as their callback handler. It also
     * drives the capture timer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SdkCallbacks mSdkCallbacks = new SdkCallbacks();
    /**
     * Exactly one of mOneCamera and mOneBle is non-null, depending on the link. Most calls branch
     * on mOneBle != null to pick the SDK call.
     */
    private OneCamera mOneCamera;
    private OneBle mOneBle;
    /**
     * Set only by connectBle, so it stays null on USB and Wi-Fi. onSyncStatusChanged stores its
     * name only when it is set.
     */
    private BleDevice mConnectDevice;

    /** Reply callbacks waiting, per reply type, in request order (the camera answers in order). */
    private final HashMap<Integer, ArrayDeque<IReply>> mPendingReplies = new HashMap<>();

    private CameraStatus mCameraStatus = CameraStatus.IDLE;
    /**
     * This is the local copy that getters read. Setters write it right away, before the camera
     * confirms, so a failed set leaves it out of step until the next sync.
     */
    private Options mOptions = new Options();
    /**
     * Keyed by function mode. Entries come from syncPhotoOptions or are created empty by
     * photoOptions() on first access.
     */
    private final HashMap<Integer, PhotoOptions> mPhotoOptions = new HashMap<>();
    /**
     * Keyed by timelapse mode 1 to 4. Entries come from syncTimelapseOptions or
     * setTimelapseParams.
     */
    private final HashMap<Integer, TimelapseOptionsInfo> mTimelapseOptions = new HashMap<>();

    /** Changes made inside beginOptionsTransaction/commitOptionsTransaction, sent on commit. */
    private boolean mInOptionsTransaction;
    /**
     * Stays null while no general option change is waiting. pendingOptions() creates it and
     * flushOptions hands it off and resets it.
     */
    private Options mPendingOptions;
    private final HashMap<Integer, PhotoOptions> mPendingPhotoOptions = new HashMap<>();
    private final HashMap<Integer, TimelapseOptionsInfo> mPendingTimelapseOptions = new HashMap<>();

    /**
     * Keeps the type of the last capture after it goes IDLE. onCaptureFinished and
     * onCaptureStateNotify rely on this to report or resume the right type.
     */
    private CaptureType mCaptureType = CaptureType.NORMAL_CAPTURE;
    private CaptureStatus mCaptureStatus = CaptureStatus.IDLE;
    /**
     * Wall-clock start of the running capture, which the timer subtracts from the current time. It
     * is back-dated when a capture already running on the camera is taken over.
     */
    private long mCaptureStartMs;
    private BaseCameraController.ICaptureStatusChangedListener mCaptureStatusChangedListener;
    private BaseCameraController.IBleRemoteControllerListener mBleRemoteControllerListener;
    /**
     * The REMOTE_CONNECTED notice is reported with this remembered peripheral rather than anything
     * from the notice itself.
     */
    private BTPeripheral mConnectingRemote;

    /**
     * Reschedules itself each interval only while the status is WORKING, so the first tick after
     * the capture leaves WORKING ends the loop; close also removes it.
     */
    private final Runnable mCaptureTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCaptureStatus == CaptureStatus.WORKING) {
                if (mCaptureStatusChangedListener != null) {
                    mCaptureStatusChangedListener.onCaptureTimeChanged(System.currentTimeMillis() - mCaptureStartMs);
                }
                mHandler.postDelayed(this, CAPTURE_TIME_INTERVAL);
            }
        }
    };

    BaseCamera(CameraType cameraType, ConnectType connectType) {
        mConnectType = connectType;
        mController = cameraType == CameraType.AKIKO ? new AkikoCameraController() : new GoCameraController();
        // Both SDK objects get the same SdkCallbacks instance as their callbacks and info
        // listener, so one dispatcher serves either link.
        if (connectType == ConnectType.BLE) {
            mOneBle = new OneBle(FrameworksApplication.getInstance(), mSdkCallbacks, mHandler);
            mOneBle.setInfoUpdateListener(mHandler, mSdkCallbacks);
        } else {
            mOneCamera = new OneCamera(FrameworksApplication.getInstance(), mSdkCallbacks, mHandler);
            mOneCamera.setInfoUpdateListener(mHandler, mSdkCallbacks);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Connection
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * Opens the USB or Wi-Fi link. The Wi-Fi camera is looked for at the camera.host setting
     * (default: the camera's access point address).
     */
    void open() {
        // OPENING is posted before the SDK call so listeners see it ahead of any open result.
        changeCameraStatus(CameraStatus.OPENING, 0);
        if (mConnectType == ConnectType.USB) {
            mOneCamera.open(null);
        } else {
            // Wi-Fi opens with a 10000 timeout value on port 80 of the host from getHostAddress.
            // USB opens without a host.
            mOneCamera.openWifi(null, 10000, getHostAddress(), 80);
        }
    }

    void connectBle(BleDevice bleDevice, boolean isAutoConnect) {
        mConnectDevice = bleDevice;
        changeCameraStatus(CameraStatus.OPENING, 0);
        // The device is wrapped in a ScanResult with a zero signal value and an empty scan record,
        // the form in which OneBle.connectDevice takes it.
        mOneBle.connectDevice(new ScanResult(bleDevice.getDevice(), 0, new byte[0]), isAutoConnect);
    }

    /**
     * Closes the link; the camera goes IDLE and is of no further use. Requests still waiting for a
     * reply are answered with ERROR_CLOSED, so that no caller waits for good.
     */
    void close() {
        // Stops the capture timer first, so no tick reaches the listener after the link is gone.
        mHandler.removeCallbacks(mCaptureTimeRunnable);
        if (mOneCamera != null) {
            mOneCamera.close(null);
            mOneCamera.release();
        }
        if (mOneBle != null) {
            mOneBle.closeConnect();
        }
        // Callbacks are copied and the map cleared under the lock, then called after it is
        // released. A request made inside one of these callbacks is therefore queued afresh rather
        // than answered by this loop.
        ArrayList<IReply> waiting = new ArrayList<>();
        synchronized (mPendingReplies) {
            for (ArrayDeque<IReply> queue : mPendingReplies.values()) {
                waiting.addAll(queue);
            }
            mPendingReplies.clear();
        }
        for (IReply reply : waiting) {
            reply.onReply(ERROR_CLOSED, null);
        }
        // IDLE is posted last, after every waiting caller has had its ERROR_CLOSED answer.
        changeCameraStatus(CameraStatus.IDLE, 0);
    }

    /**
     * Both link types arrive here: OneCamera through onOpenComplete and OneBle through
     * onServicesDiscovered.
     */
    private void onLinkOpened() {
        changeCameraStatus(CameraStatus.SYNCING, 0);
        mController.startSync(this);
    }

    private void onLinkLost(int errorCode) {
        // Only a link lost during OPENING or SYNCING is reported as ERROR. A READY camera that
        // drops keeps its status, and CameraManager is told in every case.
        if (mCameraStatus == CameraStatus.OPENING || mCameraStatus == CameraStatus.SYNCING) {
            changeCameraStatus(CameraStatus.ERROR, errorCode);
        }
        CameraManager.getInstance().onCameraLost(this);
    }

    void onSyncFail(int errorCode) {
        sLogger.e("sync fail, errorCode: " + errorCode);
        changeCameraStatus(CameraStatus.ERROR, errorCode);
    }

    void onSyncStatusChanged(CameraSyncStatus syncStatus) {
        // The serial, firmware version and BLE device name are stored before READY is posted. They
        // come from mOptions as last synced by the controller.
        SharedPreferenceUtils.setString("camera_last_connect_serial", getSerial());
        SharedPreferenceUtils.setString("camera_last_connect_firmware_version", getFWVersion());
        if (mConnectDevice != null) {
            SharedPreferenceUtils.setString("camera_last_connect_device_name", mConnectDevice.getName());
        }
        changeCameraStatus(CameraStatus.READY, 0);
        // Runs after READY so that a capture already going on the camera is taken over as soon as
        // the camera is usable.
        syncCaptureStatus();
    }

    private void changeCameraStatus(CameraStatus status, int errorCode) {
        CameraStatus oldStatus = mCameraStatus;
        mCameraStatus = status;
        sLogger.d(mConnectType + " camera status " + oldStatus + " -> " + status + ", errorCode: " + errorCode);
        // The event carries the old status; the new one is read from this camera. It is posted
        // even when the status does not change, for example closing an IDLE camera.
        CameraStatusChangedEvent event = new CameraStatusChangedEvent(EVENT_STATUS_CHANGED, this, oldStatus);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }

    public ConnectType getConnectType() {
        return mConnectType;
    }

    public CameraStatus getCameraStatus() {
        return mCameraStatus;
    }

    public boolean isReady() {
        return mCameraStatus == CameraStatus.READY;
    }

    public boolean isIdle() {
        return mCameraStatus == CameraStatus.IDLE;
    }

    /**
     * The Bluetooth device of a BLE camera; null for the other links.
     */
    public BleDevice getConnectDevice() {
        return mConnectDevice;
    }

    private String getHostAddress() {
        // The camera.host system property overrides the default. Without it, Wi-Fi uses the
        // camera's own address and USB uses loopback, reached through the SDK's tunnel port.
        return System.getProperty("camera.host", mConnectType == ConnectType.WIFI ? "192.168.42.1" : "127.0.0.1");
    }

    /**
     * Scheme and host of the camera's HTTP server, ending with ':' so the port can follow.
     */
    public String getCameraHost() {
        return "http://" + getHostAddress() + ":";
    }

    public int getPort() {
        // This is the OneCamera tunnel port; a BLE camera has none and gets 0.
        return mOneCamera != null ? mOneCamera.getTunelPort() : 0;
    }

    public String getFirmwareUploadPath() {
        return FIRMWARE_UPLOAD_PATH;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Requests
    /////////////////////////////////////////////////////////////////////////////////

    private interface ISend {
        void send();
    }

    /**
     * Queues the reply callback before sending, so a reply cannot overtake it.
     */
    private void request(int replyType, IReply reply, ISend send) {
        // The lock covers only the queue. send() runs outside it, and it must come after the add
        // so that a fast reply finds its callback already queued.
        synchronized (mPendingReplies) {
            ArrayDeque<IReply> queue = mPendingReplies.get(replyType);
            if (queue == null) {
                queue = new ArrayDeque<>();
                mPendingReplies.put(replyType, queue);
            }
            queue.add(reply);
        }
        send.send();
    }

    private void notSupported(IReply reply) {
        // Posted instead of called directly, so the callback runs later on the main thread after
        // the caller has returned, as real replies do.
        mHandler.post(() -> reply.onReply(ERROR_NOT_SUPPORTED, null));
    }

    private void onCameraInfoNotify(int type, int errorCode, Object obj) {
        IReply reply = null;
        synchronized (mPendingReplies) {
            ArrayDeque<IReply> queue = mPendingReplies.get(type);
            if (queue != null) {
                // poll takes the oldest waiting callback. This relies on the camera answering
                // requests of one type in the order they were sent.
                reply = queue.poll();
            }
        }
        // A waiting request callback takes precedence. Only notices with no matching callback
        // reach the switch, and types without a case are ignored.
        if (reply != null) {
            reply.onReply(errorCode, obj);
            return;
        }
        // The listener is read once into a local, so a setter call during dispatch cannot switch
        // listeners halfway through a case.
        BaseCameraController.IBleRemoteControllerListener listener = mBleRemoteControllerListener;
        switch (type) {
            case FIRMWARE_UPGRADE_COMPLETE:
                sLogger.d("firmware upgrade complete");
                break;
            case REMOTE_SCANNED:
                if (listener != null) {
                    listener.onScanResult(errorCode, ((NotificatoinDiscoverBTPeripheral) obj).peripherals);
                }
                break;
            case REMOTE_CONNECTED:
                if (listener != null) {
                    listener.onConnect(errorCode, mConnectingRemote);
                }
                break;
            case REMOTE_DISCONNECTED:
                if (listener != null) {
                    listener.onDisconnect(errorCode, obj == null ? null : ((NotificatoinDisconnectedPeripheral) obj).peripheral);
                }
                break;
            case REMOTE_VERSION_CHANGED:
                // This is a one-name read, so syncOptions leaves mOptions as it was and only
                // passes the new remote version on.
                syncOptions(Collections.singletonList("bt_remote_version"), (resultCode, options) -> {
                    if (resultCode == 0 && mBleRemoteControllerListener != null) {
                        mBleRemoteControllerListener.onRemoteVersionUpdate(options.getRemoteVersion());
                    }
                });
                break;
        }
    }

    void syncOptions(List<String> names, IGetOptionsCallback callback) {
        request(REPLY_GET_OPTIONS, (errorCode, obj) -> {
            Options options = errorCode == 0 ? ((GetOptionsResp) obj).result : null;
            // Only reads of more than one name replace the cached options. A single-name read,
            // such as the remote-version read, is given to the callback alone.
            if (options != null && names.size() > 1) {
                mOptions = options;
            }
            callback.onGetOptionsResult(errorCode, options);
        }, () -> {
            if (mOneBle != null) {
                mOneBle.getOptionsAsync(names);
            } else {
                // Both SDKs take the name list. For photo options below, only OneBle gets the
                // names, while OneCamera's call takes the function mode alone.
                mOneCamera.getOptionsAsync(names);
            }
        });
    }

    void syncPhotoOptions(int funcMode, List<String> names, IGetPhotoOptionsCallback callback) {
        request(REPLY_GET_PHOTO_OPTIONS, (errorCode, obj) -> {
            PhotoOptions photoOptions = errorCode == 0 ? ((GetPhotographyOptionsResp) obj).result : null;
            if (photoOptions != null) {
                // A successful read replaces that mode's cached entry whole. Its pending changes
                // are kept separately and are still sent by the next flush.
                mPhotoOptions.put(funcMode, photoOptions);
            }
            callback.onGetPhotoOptionsResult(errorCode, photoOptions);
        }, () -> {
            if (mOneBle != null) {
                mOneBle.getPhotoOptionsAsync(funcMode, names);
            } else {
                mOneCamera.getPhotoOptionsAsync(funcMode);
            }
        });
    }

    void syncTimelapseOptions(int mode, IGetTimelapseOptionsCallback callback) {
        // The request object is built before request() so the send lambda, which runs right after
        // queuing, can use it.
        GetTimelapseOptions getTimelapseOptions = new GetTimelapseOptions();
        getTimelapseOptions.mode = mode;
        request(REPLY_GET_TIMELAPSE_OPTIONS, (errorCode, obj) -> {
            TimelapseOptionsInfo info = errorCode == 0 ? ((GetTimelapseOptionsResp) obj).timelapse_options : null;
            if (info != null) {
                mTimelapseOptions.put(mode, info);
            }
            callback.onGetTimelapseOptionsResult(errorCode, info);
        }, () -> {
            if (mOneBle != null) {
                mOneBle.getTimelapseOptionsAsync(getTimelapseOptions);
            } else {
                mOneCamera.getTimelapseOptionsAsync(getTimelapseOptions);
            }
        });
    }

    /**
     * Over BLE the link is authorized once connected (the BLE SDK has no authorization request).
     */
    void checkAuthorization(Runnable onAuthorized) {
        // Runs the callback at once, on the caller's thread, for every link type.
        onAuthorized.run();
    }

    private void logResult(String name, int errorCode) {
        if (errorCode != 0) {
            sLogger.e(name + " fail, errorCode: " + errorCode);
        }
    }

    /**
     * Reads the options again (storage, battery) and posts what changed.
     */
    private void refreshOptions() {
        // The card state is read before the refresh and compared after it. The SD card event is
        // posted only on a change, while the storage and battery events are posted after every
        // successful read.
        int oldCardState = getStorageCardState();
        syncOptions(OptionsHelper.getAllOptions(), (resultCode, options) -> {
            if (resultCode != 0) {
                return;
            }
            if (oldCardState != getStorageCardState()) {
                EventBus.getDefault().post(new CameraSDCardStateChangedEvent(EVENT_SD_CARD_CHANGED, this, oldCardState));
            }
            EventBus.getDefault().post(new CameraStorageChangedEvent(EVENT_STORAGE_CHANGED, this));
            EventBus.getDefault().post(new CameraBatteryUpdateEvent(EVENT_BATTERY_UPDATE, this));
        });
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Options
    /////////////////////////////////////////////////////////////////////////////////

    public void beginOptionsTransaction() {
        // A single flag, not a count: one commit ends the transaction however many begins came
        // before it.
        mInOptionsTransaction = true;
    }

    public void commitOptionsTransaction() {
        mInOptionsTransaction = false;
        // Clearing the flag before flushing lets every change made during the transaction go out
        // in one flush.
        flushOptions();
    }

    private Options pendingOptions() {
        if (mPendingOptions == null) {
            mPendingOptions = new Options();
        }
        return mPendingOptions;
    }

    /**
     * The photo options of a function mode as last synced, and the set of changes still to send.
     */
    private PhotoOptions photoOptions(int funcMode) {
        // Creates an empty PhotoOptions on first access, so getters called before a sync return
        // that object's defaults instead of failing.
        PhotoOptions photoOptions = mPhotoOptions.get(funcMode);
        if (photoOptions == null) {
            photoOptions = new PhotoOptions();
            mPhotoOptions.put(funcMode, photoOptions);
        }
        return photoOptions;
    }

    private PhotoOptions pendingPhotoOptions(int funcMode) {
        PhotoOptions photoOptions = mPendingPhotoOptions.get(funcMode);
        if (photoOptions == null) {
            photoOptions = new PhotoOptions();
            mPendingPhotoOptions.put(funcMode, photoOptions);
        }
        return photoOptions;
    }

    /**
     * Sends the changes made since the last send, unless a transaction is open.
     */
    private void flushOptions() {
        // While a transaction is open, changes only pile up in the pending copies. For example,
        // three button-mode setters inside one transaction become a single setOptions request on
        // commit.
        if (mInOptionsTransaction) {
            return;
        }
        if (mPendingOptions != null) {
            // The field is cleared before sending so that changes made after this point start a
            // fresh pending set instead of joining one already sent.
            Options options = mPendingOptions;
            mPendingOptions = null;
            request(REPLY_SET_OPTIONS, (errorCode, obj) -> logResult("setOptions", errorCode), () -> {
                if (mOneBle != null) {
                    mOneBle.setOptionsAsync(options);
                } else {
                    mOneCamera.setOptionsAsync(options);
                }
            });
        }
        // One setPhotoOptions request goes out per changed function mode. Two changes to mode 6,
        // such as flicker and log, travel together in one request.
        for (Integer funcMode : mPendingPhotoOptions.keySet()) {
            PhotoOptions photoOptions = mPendingPhotoOptions.get(funcMode);
            request(REPLY_SET_PHOTO_OPTIONS, (errorCode, obj) -> logResult("setPhotoOptions", errorCode), () -> {
                if (mOneBle != null) {
                    mOneBle.setPhotoOptionsAsync(funcMode, photoOptions);
                } else {
                    mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
                }
            });
        }
        // The pending maps are cleared only after every request has been sent, and each request
        // captured its own object. The cached copies keep the new values.
        mPendingPhotoOptions.clear();
        for (Integer mode : mPendingTimelapseOptions.keySet()) {
            SetTimelapseOptions setTimelapseOptions = new SetTimelapseOptions();
            setTimelapseOptions.mode = mode;
            setTimelapseOptions.timelapse_options = mPendingTimelapseOptions.get(mode);
            request(REPLY_SET_TIMELAPSE_OPTIONS, (errorCode, obj) -> logResult("setTimelapseOptions", errorCode), () -> {
                if (mOneBle != null) {
                    mOneBle.setTimelapseOptionsAsync(setTimelapseOptions);
                } else {
                    mOneCamera.setTimelapseOptionsAsync(setTimelapseOptions);
                }
            });
        }
        mPendingTimelapseOptions.clear();
    }

    /**
     * Sets the camera clock: whole seconds since the epoch, and the zone's current offset.
     */
    void setLocalTime(long localTimeS, TimeZone timeZone) {
        // getOffset uses the offset in force at that instant, including daylight saving. For
        // example, a zone 8 hours ahead of GMT gives 28800000 ms, which becomes 28800 seconds.
        int offsetS = timeZone.getOffset(localTimeS * 1000) / 1000;
        mOptions.setLocalTime(localTimeS);
        mOptions.setTimezoneSecodeFromGMT(offsetS);
        pendingOptions().setLocalTime(localTimeS);
        pendingOptions().setTimezoneSecodeFromGMT(offsetS);
        flushOptions();
    }

    public String getSerial() {
        return mOptions.getSN();
    }

    public String getFWVersion() {
        return mOptions.getFWVersion();
    }

    public long getActiveTime() {
        return mOptions.getActiveTime();
    }

    public void setActiveTime(long activeTime) {
        mOptions.setActiveTime(activeTime);
        pendingOptions().setActiveTime(activeTime);
        flushOptions();
    }

    public int getBatteryLevel() {
        int scale = mOptions.getBatteryStatusBatteryScale();
        // The level is scaled to a percentage when a scale is reported; for example, level 3 with
        // scale 4 gives 75. A scale of 0 returns the raw level.
        return scale > 0 ? mOptions.getBatteryStatusBatteryLevel() * 100 / scale : mOptions.getBatteryStatusBatteryLevel();
    }

    /**
     * Power type 0 is the battery; any other source charges it.
     */
    public boolean isCharging() {
        return mOptions.getBatteryStatusPowerType() != 0;
    }

    /**
     * 0 means a usable card, 1 no card.
     */
    public int getStorageCardState() {
        return mOptions.getStorageCardState();
    }

    public long getStorageFreeSpace() {
        return mOptions.getStorageFreeSpace();
    }

    public int getBtnClickMode() {
        return mOptions.getClickint();
    }

    public void setBtnClickMode(int mode) {
        mOptions.setClickint(mode);
        pendingOptions().setClickint(mode);
        flushOptions();
    }

    public int getBtnDoubleClickMode() {
        return mOptions.getDoubelClickint();
    }

    public void setBtnDoubleClickMode(int mode) {
        mOptions.setDoubleint(mode);
        pendingOptions().setDoubleint(mode);
        flushOptions();
    }

    public int getBtnTripleClickMode() {
        return mOptions.getTripleClickint();
    }

    public void setBtnTripleClickMode(int mode) {
        mOptions.setTripleint(mode);
        pendingOptions().setTripleint(mode);
        flushOptions();
    }

    public int getBtnShutdownClickMode() {
        return mOptions.getShutdownClickint();
    }

    public void setBtnShutdownClickMode(int mode) {
        mOptions.setShutdownClickint(mode);
        pendingOptions().setShutdownClickint(mode);
        flushOptions();
    }

    public int getRecordDurationS(int funcMode) {
        return photoOptions(funcMode).getRecordDuration();
    }

    public void setRecordDurationS(int funcMode, int durationS) {
        photoOptions(funcMode).setRecordDuration(durationS);
        pendingPhotoOptions(funcMode).setRecordDuration(durationS);
        flushOptions();
    }

    public int getPhotoSelfTimer(int funcMode) {
        return photoOptions(funcMode).getPhotoSelfTimer();
    }

    public void setPhotoSelfTimer(int funcMode, int selfTimerS) {
        photoOptions(funcMode).setPhotoSelfTimer(selfTimerS);
        pendingPhotoOptions(funcMode).setPhotoSelfTimer(selfTimerS);
        flushOptions();
    }

    public int getFlicker(int funcMode) {
        return photoOptions(funcMode).getFlicker();
    }

    public void setFlicker(int funcMode, int flicker) {
        photoOptions(funcMode).setFlicker(flicker);
        pendingPhotoOptions(funcMode).setFlicker(flicker);
        flushOptions();
    }

    public boolean getIsRaw(int funcMode) {
        // Any nonzero raw capture type counts as raw, although setRaw writes only 1 or 0.
        return photoOptions(funcMode).getRawCaptureType() != 0;
    }

    public void setRaw(int funcMode, boolean isRaw) {
        photoOptions(funcMode).setRawCaptureType(isRaw ? 1 : 0);
        pendingPhotoOptions(funcMode).setRawCaptureType(isRaw ? 1 : 0);
        flushOptions();
    }

    public boolean getIsLog(int funcMode) {
        return photoOptions(funcMode).getLogModeEnable();
    }

    public void setLog(int funcMode, boolean isLog) {
        photoOptions(funcMode).setLogModeEnable(isLog);
        pendingPhotoOptions(funcMode).setLogModeEnable(isLog);
        flushOptions();
    }

    public int getExposureEV(int funcMode) {
        return photoOptions(funcMode).getExposureBias();
    }

    public void setExposureEV(int funcMode, int exposureEV) {
        photoOptions(funcMode).setExposureBias(exposureEV);
        pendingPhotoOptions(funcMode).setExposureBias(exposureEV);
        flushOptions();
    }

    /**
     * The exposure program of the video or the still exposure of a function mode.
     */
    public int getExposureMode(int funcMode, boolean isVideo) {
        PhotoOptions photoOptions = photoOptions(funcMode);
        return isVideo ? photoOptions.getVideoExposureOptionProgram() : photoOptions.getStillExposureOptionProgram();
    }

    public void setExposureOptions(int funcMode, int program, int iso, double shutter, boolean isVideo) {
        // The same exposure values go into both the cached and the pending options, so later reads
        // match what is about to be sent.
        for (PhotoOptions photoOptions : Arrays.asList(photoOptions(funcMode), pendingPhotoOptions(funcMode))) {
            if (isVideo) {
                photoOptions.setVideoExposureOption(program, iso, shutter);
            } else {
                photoOptions.setStillExposureOption(program, iso, shutter);
            }
        }
        flushOptions();
    }

    /**
     * A copy of the timelapse mode's parameters (1 timelapse, 2 interval shots, 3 static
     * timelapse, 4 interval record); change it and pass it to setTimelapseParams.
     */
    public TimelapseParams getTimelapseParams(int mode) {
        TimelapseOptionsInfo info = mTimelapseOptions.get(mode);
        if (info == null) {
            // With no synced or set info for the mode, all three parameters read as 0.
            return new TimelapseParams(0, 0, 0);
        }
        return new TimelapseParams(info.durationS, info.lapseTimeMs, info.accelerateFequency);
    }

    public void setTimelapseParams(int mode, TimelapseParams params) {
        TimelapseOptionsInfo info = new TimelapseOptionsInfo();
        info.durationS = params.mDurationS;
        info.lapseTimeMs = params.mIntervalMs;
        info.accelerateFequency = params.mAccelerateFequency;
        // The same info object goes into both maps, so the cached value is exactly what
        // flushOptions sends.
        mTimelapseOptions.put(mode, info);
        mPendingTimelapseOptions.put(mode, info);
        flushOptions();
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Capture
    /////////////////////////////////////////////////////////////////////////////////

    public void setCaptureStatusChangedListener(BaseCameraController.ICaptureStatusChangedListener listener) {
        mCaptureStatusChangedListener = listener;
    }

    public CaptureType getCaptureType() {
        return mCaptureType;
    }

    public CaptureStatus getCaptureStatus() {
        return mCaptureStatus;
    }

    public boolean isCameraWorking() {
        return mCaptureStatus != CaptureStatus.IDLE;
    }

    private boolean isWorking(CaptureType captureType) {
        return isCameraWorking() && mCaptureType == captureType;
    }

    public boolean isNormalCapturing() {
        return isWorking(CaptureType.NORMAL_CAPTURE);
    }

    public boolean isHDRCapturing() {
        return isWorking(CaptureType.HDR_CAPTURE);
    }

    public boolean isNormalRecording() {
        return isWorking(CaptureType.NORMAL_RECORD);
    }

    public boolean isBulletTimeRecording() {
        return isWorking(CaptureType.BULLET_TIME);
    }

    public boolean isIntervalRecording() {
        return isWorking(CaptureType.INTERVAL_RECORD);
    }

    public boolean isTimelapseRecording() {
        return isWorking(CaptureType.TIMELAPSE);
    }

    public boolean isStaticTimelapseRecording() {
        return isWorking(CaptureType.STATIC_TIMELAPSE);
    }

    private void changeCaptureStatus(CaptureType captureType, CaptureStatus captureStatus) {
        mCaptureType = captureType;
        mCaptureStatus = captureStatus;
        if (captureStatus == CaptureStatus.WORKING) {
            // Removing before posting keeps a single timer loop when WORKING is set twice, for
            // example by the camera's start report after syncCaptureStatus.
            mHandler.removeCallbacks(mCaptureTimeRunnable);
            mHandler.post(mCaptureTimeRunnable);
        }
        if (mCaptureStatusChangedListener != null) {
            // The listener gets the new type and status; the two trailing arguments are always
            // null from this class.
            mCaptureStatusChangedListener.onCaptureStatusChanged(captureType, captureStatus, null, null);
        }
    }

    /**
     * Ends the capture: back to IDLE, the finish event posted, storage read again.
     */
    private void onCaptureFinished(int errorCode) {
        // The type is captured first so that the finish event reports the capture that ended, even
        // though changeCaptureStatus keeps it as well.
        CaptureType captureType = mCaptureType;
        changeCaptureStatus(captureType, CaptureStatus.IDLE);
        CameraCaptureFinishEvent event = new CameraCaptureFinishEvent(EVENT_CAPTURE_FINISH, captureType, this);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
        // The camera's storage and battery are read again after every finished capture, whether it
        // failed or not.
        refreshOptions();
    }

    private void takePicture(CaptureType captureType, int[] evBias, byte[] extraData) {
        changeCaptureStatus(captureType, CaptureStatus.STARTING);
        TakePicture takePicture = new TakePicture();
        // The mode is 1 when an EV bias list is given and 0 otherwise. A null extraData is passed
        // through as is.
        takePicture.mode = evBias != null ? 1 : 0;
        takePicture.aeb_ev_bias = evBias;
        takePicture.extra_metadata = extraData;
        if (mOneBle != null) {
            // Only the BLE call takes a 30000 timeout value. The OneCamera call has no such
            // parameter.
            mOneBle.captureStillImage(takePicture, 30000);
        } else {
            mOneCamera.captureStillImage(takePicture);
        }
    }

    public void startNormalCapture(boolean isRaw, byte[] extraData) {
        // The raw setting for function mode 6 is flushed before the capture command, so it reaches
        // the camera first, unless an options transaction is holding it back.
        setRaw(6, isRaw);
        takePicture(CaptureType.NORMAL_CAPTURE, null, extraData);
    }

    public void startHDRCapture(int[] evBias, boolean isRaw, byte[] extraData) {
        setRaw(8, isRaw);
        takePicture(CaptureType.HDR_CAPTURE, evBias, extraData);
    }

    public void startNormalRecord() {
        // STARTING is shown until the camera's record report with state 0 moves the capture to
        // WORKING through onCaptureStateNotify.
        changeCaptureStatus(CaptureType.NORMAL_RECORD, CaptureStatus.STARTING);
        if (mOneBle != null) {
            mOneBle.startRecord();
        } else {
            mOneCamera.startRecord();
        }
    }

    public void stopNormalRecord(byte[] extraData) {
        // STOPPING lasts until the record report with state 1 calls onCaptureFinished. extraData
        // is handed to the SDK with the stop.
        changeCaptureStatus(CaptureType.NORMAL_RECORD, CaptureStatus.STOPPING);
        if (mOneBle != null) {
            mOneBle.stopRecord(extraData);
        } else {
            mOneCamera.stopRecord(extraData);
        }
    }

    public void startBulletTime() {
        // Bullet time has no handler of its own here, so leaving STARTING or STOPPING depends on
        // the record reports that reach onCaptureStateNotify.
        changeCaptureStatus(CaptureType.BULLET_TIME, CaptureStatus.STARTING);
        if (mOneBle != null) {
            mOneBle.startBulletTime();
        } else {
            mOneCamera.startBulletTime();
        }
    }

    public void stopBulletTime(byte[] extraData) {
        changeCaptureStatus(CaptureType.BULLET_TIME, CaptureStatus.STOPPING);
        if (mOneBle != null) {
            mOneBle.stopBulletTime(extraData);
        } else {
            mOneCamera.stopBulletTime(extraData);
        }
    }

    private void startTimelapse(CaptureType captureType, int mode, byte[] extraData) {
        // Each public start/stop pair below passes its fixed timelapse mode together with the
        // matching capture type.
        changeCaptureStatus(captureType, CaptureStatus.STARTING);
        StartTimelapse startTimelapse = new StartTimelapse();
        startTimelapse.mode = mode;
        startTimelapse.extraData = extraData;
        if (mOneBle != null) {
            // As with photos, the BLE call takes a 30000 timeout value and OneCamera's does not.
            mOneBle.startTimeplapse(startTimelapse, 30000);
        } else {
            mOneCamera.startTimeplapse(startTimelapse);
        }
    }

    private void stopTimelapse(CaptureType captureType, int mode, byte[] extraData) {
        changeCaptureStatus(captureType, CaptureStatus.STOPPING);
        StopTimelapse stopTimelapse = new StopTimelapse();
        stopTimelapse.mode = mode;
        stopTimelapse.extraData = extraData;
        if (mOneBle != null) {
            mOneBle.stopTimeplapse(stopTimelapse);
        } else {
            mOneCamera.stopTimeplapse(stopTimelapse);
        }
    }

    public void startTimelapse() {
        startTimelapse(CaptureType.TIMELAPSE, 1, null);
    }

    public void stopTimelapse(byte[] extraData) {
        stopTimelapse(CaptureType.TIMELAPSE, 1, extraData);
    }

    public void startIntervalShooting(byte[] extraData) {
        startTimelapse(CaptureType.INTERVAL_SHOOTING, 2, extraData);
    }

    public void stopIntervalShooting() {
        stopTimelapse(CaptureType.INTERVAL_SHOOTING, 2, null);
    }

    public void startStaticTimelapse() {
        startTimelapse(CaptureType.STATIC_TIMELAPSE, 3, null);
    }

    public void stopStaticTimelapse(byte[] extraData) {
        stopTimelapse(CaptureType.STATIC_TIMELAPSE, 3, extraData);
    }

    public void startIntervalRecord(byte[] extraData) {
        startTimelapse(CaptureType.INTERVAL_RECORD, 4, extraData);
    }

    public void stopIntervalRecord() {
        stopTimelapse(CaptureType.INTERVAL_RECORD, 4, null);
    }

    /**
     * Takes over a capture the camera is already running (started on the camera itself).
     */
    private void syncCaptureStatus() {
        // Camera states with no case here leave the capture status untouched. Photo captures are
        // among those, so only video-like captures are taken over.
        request(REPLY_CAPTURE_STATUS, (errorCode, obj) -> {
            if (errorCode != 0) {
                return;
            }
            CameraCaptureStatus status = ((GetCurrentCaptureStatusResp) obj).status;
            CaptureType captureType = null;
            switch (status.state) {
                case 1:
                    captureType = CaptureType.NORMAL_RECORD;
                    break;
                case 2:
                    captureType = CaptureType.TIMELAPSE;
                    break;
                case 3:
                    captureType = CaptureType.INTERVAL_SHOOTING;
                    break;
                case 7:
                    captureType = CaptureType.BULLET_TIME;
                    break;
                case 11:
                    captureType = CaptureType.STATIC_TIMELAPSE;
                    break;
                case 12:
                    captureType = CaptureType.INTERVAL_RECORD;
                    break;
            }
            if (captureType != null) {
                // The start is back-dated by the camera's reported capture time. For example, 12 s
                // gives now minus 12000 ms, so the timer shows 12 s at its first tick.
                mCaptureStartMs = System.currentTimeMillis() - status.capture_time * 1000L;
                changeCaptureStatus(captureType, CaptureStatus.WORKING);
            }
        }, () -> {
            if (mOneBle != null) {
                mOneBle.syncCaptureStatus();
            } else {
                mOneCamera.syncCaptureStatus();
            }
        });
    }

    /**
     * Record and timelapse reports: 0 started; record 1 and timelapse 2 stopped (or failed to
     * start).
     */
    private void onCaptureStateNotify(int state, VideoResult videoResult, int stoppedState) {
        // A state-0 report with a nonzero error changes nothing here. The capture ends only when
        // the stopped state arrives, which then carries that report's error code.
        if (state == 0 && videoResult.error_code == 0) {
            mCaptureStartMs = System.currentTimeMillis();
            changeCaptureStatus(mCaptureType, CaptureStatus.WORKING);
        } else if (state == stoppedState) {
            onCaptureFinished(videoResult.error_code);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Files, storage, camera functions (USB and Wi-Fi only, except gyro calibration)
    /////////////////////////////////////////////////////////////////////////////////

    /**
     * One page of the camera's file uris; media type 3 lists the RAW files.
     */
    public void getFileList(int mediaType, int start, int limit, BaseCameraController.IGetFileListCallback callback) {
        // obj is null for ERROR_NOT_SUPPORTED and ERROR_CLOSED, and the callback then gets a null
        // list.
        IReply reply = (errorCode, obj) -> callback.onGetFileListResult(errorCode, obj == null ? null : ((GetFileListResp) obj).mUriList);
        // BLE links have no OneCamera, so the callback is answered with ERROR_NOT_SUPPORTED and
        // nothing is sent.
        if (mOneCamera == null) {
            notSupported(reply);
            return;
        }
        GetFileList getFileList = new GetFileList();
        getFileList.media_type = mediaType;
        getFileList.start = start;
        getFileList.limit = limit;
        request(REPLY_GET_FILE_LIST, reply, () -> mOneCamera.getFileList(getFileList));
    }

    public void getFileInfoList(BaseCameraController.IGetFileInfoListCallback callback) {
        IReply reply = (errorCode, obj) -> callback.onGetFileInfoListResult(errorCode, obj == null ? null : ((GetFileInfoListResp) obj).mFileInfoList);
        if (mOneCamera == null) {
            notSupported(reply);
            return;
        }
        request(REPLY_GET_FILE_INFO_LIST, reply, () -> mOneCamera.getFileInfoList());
    }

    public void deleteFileList(List<String> uriList, BaseCameraController.IDeleteFileCallback callback) {
        IReply reply = (errorCode, obj) -> {
            callback.onDeleteFileResult(errorCode);
            // Storage is read again after any answer from the camera, even an error. It is not
            // read when the request was never sent or the camera closed.
            if (errorCode != ERROR_NOT_SUPPORTED && errorCode != ERROR_CLOSED) {
                refreshOptions();
            }
        };
        if (mOneCamera == null) {
            notSupported(reply);
            return;
        }
        DeleteFiles deleteFiles = new DeleteFiles();
        deleteFiles.mDeleteUris = uriList;
        request(REPLY_DELETE_FILES, reply, () -> mOneCamera.deleteFileList(deleteFiles));
    }

    public void formatStorage(BaseCameraController.IFormatStorageCallback callback) {
        request(REPLY_ERASE_STORAGE, (errorCode, obj) -> {
            callback.onFormatStorageResult(errorCode);
            // Formatting is sent over either link, so only ERROR_CLOSED skips the storage refresh.
            if (errorCode != ERROR_CLOSED) {
                refreshOptions();
            }
        }, () -> {
            if (mOneBle != null) {
                mOneBle.eraseSDCard();
            } else {
                mOneCamera.eraseSDCard();
            }
        });
    }

    public void calibrateGyro(BaseCameraController.ICalibrateGyroCallback callback) {
        CalibrateGyro calibrateGyro = new CalibrateGyro();
        calibrateGyro.gyro_count = 1;
        request(REPLY_CALIBRATE_GYRO, (errorCode, obj) -> callback.onCalibrateGyroResult(errorCode), () -> {
            if (mOneBle != null) {
                mOneBle.calibrateGyro(calibrateGyro);
            } else {
                mOneCamera.calibrateGyro(calibrateGyro);
            }
        });
    }

    public void setStandByMode(int mode, BaseCameraController.ISetStandByModeCallback callback) {
        IReply reply = (errorCode, obj) -> callback.onSetStandByModeResult(errorCode);
        if (mOneCamera == null) {
            notSupported(reply);
            return;
        }
        // Standby is available only through OneCamera, so BLE gets ERROR_NOT_SUPPORTED.
        request(REPLY_STANDBY, reply, () -> mOneCamera.setStandByMode(mode));
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Bluetooth remote control, paired through the camera (USB and Wi-Fi only)
    /////////////////////////////////////////////////////////////////////////////////

    public void setBleRemoteControllerListener(BaseCameraController.IBleRemoteControllerListener listener) {
        mBleRemoteControllerListener = listener;
    }

    public void scanBleRemoteController() {
        if (mOneCamera == null) {
            if (mBleRemoteControllerListener != null) {
                // Unlike notSupported, this reports the refusal at once, on the caller's thread,
                // and only if a listener is set.
                mBleRemoteControllerListener.onScanResult(ERROR_NOT_SUPPORTED, new BTPeripheral[0]);
            }
            return;
        }
        ScanBTPeripheral scanBTPeripheral = new ScanBTPeripheral();
        scanBTPeripheral.peripheral_type = 1;
        mOneCamera.scanBleDevice(scanBTPeripheral);
    }

    public void connectBleRemoteControl(BTPeripheral peripheral) {
        if (mOneCamera == null) {
            if (mBleRemoteControllerListener != null) {
                mBleRemoteControllerListener.onConnect(ERROR_NOT_SUPPORTED, peripheral);
            }
            return;
        }
        // Remembered so that the REMOTE_CONNECTED notice can report which peripheral it was.
        mConnectingRemote = peripheral;
        ConnectToBTPeripheral connectToBTPeripheral = new ConnectToBTPeripheral();
        connectToBTPeripheral.peripheral = peripheral;
        mOneCamera.connectBleDevice(connectToBTPeripheral);
    }

    /////////////////////////////////////////////////////////////////////////////////
    // SDK callbacks
    /////////////////////////////////////////////////////////////////////////////////

    private class SdkCallbacks implements OneCallbacks, OneBleCallbacks, InfoUpdateListener, BleInfoUpdateListener {

        /**
         * Several handlers are empty because this class drives its state only from link,
         * capture-report and info notices; capture progress comes from the state reports, not the
         * file callbacks.
         */
        @Override
        public void onOpenComplete() {
            onLinkOpened();
        }

        @Override
        public void onError(int type, int subType, String errorMsg) {
            sLogger.e("camera error " + type + "/" + subType + ": " + errorMsg);
            // Any SDK error, whatever its type and subtype, is treated as a lost link with
            // ERROR_OPEN_FAIL. It sets ERROR only during OPENING or SYNCING.
            onLinkLost(ERROR_OPEN_FAIL);
        }

        @Override
        public void onDetached() {
            onLinkLost(0);
        }

        @Override
        public void onUsbState(int state, int error) {
        }

        @Override
        public void onUsbSpeedTest(String result) {
        }

        @Override
        public void onStillImageCaptured(int errorCode, String filePath) {
        }

        @Override
        public void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse) {
            // The still-image response ends the NORMAL_CAPTURE or HDR_CAPTURE started by
            // takePicture, with the response's error code.
            onCaptureFinished(takePictureResponse.error_code);
        }

        @Override
        public void onPhotoCaptured(int index, String uri) {
        }

        @Override
        public void onRecordComplete(RecordType type, String filePath) {
        }

        @Override
        public void onRecordError(int errorCode, RecordType type, String filePath) {
        }

        @Override
        public void onRecordVideoStateNotify(int recordState, VideoResult videoResult) {
            // For record reports, state 1 means stopped.
            onCaptureStateNotify(recordState, videoResult, 1);
        }

        @Override
        public void onTimelapseNotify(int recordState, VideoResult videoResult) {
            // For timelapse reports, state 2 means stopped; all four timelapse-style captures come
            // through here.
            onCaptureStateNotify(recordState, videoResult, 2);
        }

        @Override
        public void onCameraInfoNotify(int type, int errorCode, Object callbackObj) {
            BaseCamera.this.onCameraInfoNotify(type, errorCode, callbackObj);
        }

        @Override
        public void onRecordFpsUpdate(int fps) {
        }

        @Override
        public void onLivePushStarted(String liveUrl) {
        }

        @Override
        public void onStartScan() {
        }

        @Override
        public void onScanning(ScanResult scanResult) {
        }

        @Override
        public void onScanComplete() {
        }

        @Override
        public void onScanFail() {
        }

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
            onLinkLost(ERROR_BLE_CONNECT_FAIL);
        }

        @Override
        public void onServicesDiscovered() {
            // For BLE, service discovery rather than the connection itself counts as the link
            // being open, and it starts the sync.
            onLinkOpened();
        }

        @Override
        public void onServicesDiscoveredFail() {
            onLinkLost(ERROR_BLE_CONNECT_FAIL);
        }

        @Override
        public void onDisConnected() {
            onLinkLost(0);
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
    }
}
