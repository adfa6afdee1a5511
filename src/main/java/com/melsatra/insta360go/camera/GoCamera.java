package com.melsatra.insta360go.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360go.camera.check.GoCameraCheck;
import com.melsatra.insta360go.camera.settings.CameraStreamResolution;
import com.melsatra.insta360go.statistic.camera.GoCameraUmengAnalytics;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.render.RenderMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide camera controller. Status and connect-method changes go through synchronized
 * methods, while timers and timeouts run on the main-looper handler.
 */
public class GoCamera implements ICamera, OneCallbacks, GoCameraCheck.IGoCameraCheckResult {

    public interface IGoCameraLiveCallback {
        void onLiveFinished(int errorCode);

        void onLivePushed();

        void onLiveTimeChanged(long timeInMillis);
    }

    public interface IGoCameraBleRemoteControlCallback {
        void onBleScanResult(int errorCode, BTPeripheral[] peripherals);

        void onRemoteControlConnected(int errorCode);

        void onRemoteControlDisconnected(BTPeripheral peripheral);

        void onRemoteDeviceVersionChange(String version);
    }

    public interface IGoCameraFirmwareUpgradeCallback {
        void onGoCameraFirmwareUpgrade(int errorCode);
    }

    public interface IGoCameraFileOperationResultCallback {
        default void onGoCameraDeleteFiles(int errorCode) {}

        default void onGoCameraGetFileExtra(int errorCode, byte[] extra) {}

        default void onGoCameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {}

        default void onGoCameraGetFiles(int errorCode, List<String> files) {}

        default void onGoCameraSetFileExtra(int errorCode) {}
    }

    public interface IGoCameraCalibrateGyroCallback {
        void onGoCameraCalibrateGyroResult(int errorCode);
    }

    private interface IGoCameraGetCameraStateCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus status);
    }

    private interface IGoCameraGetOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetOptionsComplete(int errorCode, Options options);
    }

    private interface IGoCameraBaseCallback {
    }

    public interface IGoCameraStatusChangeCallback {
        void onGoCameraStatusChange();
    }

    private static final Logger sLogger = Logger.getLogger(GoCamera.class);

    /**
     * Camara present protocol, heartbeat interval
     */
    private static final long HEART_BEAT_INTERVAL = 500L;

    /**
     * Camara present protocol, open timeout, A: via adapter, B: via WiFi
     */
    private static final long OPEN_TIME_OUT_TIME_ADAPTER = 10000L;
    private static final long OPEN_TIME_OUT_TIME_WIFI = 10000L;

    /**
     * The port of sockets between Camera and client
     */
    private static final short CAMERA_SOCKET_PORT = 6666;

    /**
     * Host prefixes of Camera
     */
    private static final String CAMERA_HOST_WIFI_AP = "http://192.168.42.1:";
    private static final String CAMERA_HOST_ADAPTER = "http://127.0.0.1:";

    private static final String FIRMWARE_UPLOAD_PATH = "/upload_fw";

    /**
     * ms, interval of counting time for recording.
     */
    private static final long TIME_COUNTER_INTERVAL = 250L;

    private static final int RECORD_AUDIO_SAMPLE_RATE = 49152;
    private static final int RECORD_AUDIO_BITRATE = 131072;

    /**
     * Singleton instance
     */
    private static GoCamera sInstance;

    /**
     * the current approach of connecting Camera
     */
    public enum ConnectMethod {
        // initial state
        NONE, WIFI_AP, WIFI_P2P, ADAPTER
    }

    /**
     * the status of Camera
     */
    public enum CameraStatus {
        ABSENT,   // Camera is absent
        PLUGIN,   // Camera is connected, not opened yet
        OPENING,  // opening camera
        AUTHORIZATION,  // Camera is authorizing
        SYNCING,        // Camera is syncing its status
        CHECKING,  // checking the status of Camera
        READY,     // Camera is ready to use.
        ERROR,  // Camera detects an error
        CLOSING,
    }

    /**
     * preview status
     */
    public enum PreviewStatus {
        CLOSED, OPENING, OPENED
    }

    private ConnectMethod mConnectMethod = ConnectMethod.NONE;

    private static final int[] SUPPORTED_FUNCTION_MODE = new int[]{6, 8, 3, 7, 10, 4, 2, 11, 0};

    private static final int[] SUPPORTED_TIMELAPSE_MODE = new int[]{1, 2, 3, 4};

    private int mCameraCheckIndex;
    private List<GoCameraCheck> mCameraCheckList;
    private long mStartStreamingId;

    /**
     * the underlying camera instance
     */
    private OneCamera mOneCamera = null;

    /**
     * Volatile because it is read from the main-looper runnables and the Wi-Fi open threads as
     * well as from the synchronized methods.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;
    private boolean onPreviewStatusChanged = false;

    /*
      The working type of Camera, Default is IDLE.
     */
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;

    /*
      The current working status of Camera, Default is IDLE.
     */
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;

    /*
      The working type Camera is changing to, Default is IDLE.
     */
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;

    /*
      Error code during camera working, Default is 0.
     */
    private int mCameraWorkingErrorCode = 0;

    /*
      The file path of Camera shooting, Using this path, it can locate the media file in the Camera
     */
    private String mCapturePath = null;

    /*
      The file paths of Camera hdr shooting, Using these paths, it can locate the media files in the Camera
     */
    private String[] mHDRCapturePaths = null;

    /*
      The file path of Camera recording, Using this path, it can locate the media file in the Camera
     */
    private String mRecordPath = null;

    /*
      Error code of camera check
     */
    private int mCameraCheckErrorCode = -14033;

    /*
      Sub error code of camera check, Default is the same as mCameraCheckErrorCode
     */
    private int mCameraCheckSubErrorCode = -14033;

    /*
      It is the time counter used during recording, and the results are updated every {@link #TIME_COUNTER_INTERVAL} milliseconds.
     */
    private long mTimeCounterInMillis = 0;

    /*
      The currently number of interval shooting of Camera
     */
    private int mIntervalShootingCount = 0;

    /*
      The last counter time during the camera recording
     */
    private long mLastCountTime = 0;

    /**
     * all options parameters in this set
     */
    private GoCameraOptionsManager.OptionsSet mOptionsSet = null;
    /**
     * Cleared together in syncCamera. Each is set only when its reply succeeds, and
     * checkIsGetAllOptions is called after the status reply.
     */
    private boolean mIsTimeSynced = false;
    private boolean mIsSyncedOptions = false;
    private boolean mIsSyncedPhotoOptions = false;
    private boolean mIsSyncedTimelapseOptions = false;
    private boolean mIsSyncedCameraStatus = false;
    //update options in timer when battery level changed.
    private boolean nOnBatteryLevelChanged = false;

    private boolean mCameraHasOpened = false;

    private CameraStreamResolution mCameraStreamResolution = null;
    private RenderMode mRenderMode = null;
    private int mAudioCodec = -1;
    private int mPreviewNum = -1;
    private boolean mOnInnerRecordStopped = false;
    private int mInnerRecordStopErrorCode = -1;
    private boolean mIsTransaction = false;
    private Options mTransactionOptions = null;
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();
    private HashMap<Integer, TimelapseOptionsInfo> mTransactionTimelapseOptionsMap = new HashMap<>();

    /**
     * the listener of Camera events
     */
    private IGoCameraStatusChangeCallback mGoCameraCallback = null;

    /**
     * the listener of  Camera live events
     */
    private IGoCameraLiveCallback mGoCameraLiveCallback = null;

    /**
     * the listener of calibrate gyro
     */
    private IGoCameraCalibrateGyroCallback mGoCameraCalibrateGyroCallback = null;

    /**
     * The callback hashmap of get files and delete files
     */
    private ConcurrentHashMap<Long, IGoCameraFileOperationResultCallback> mGoCameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();

    /**
     * Callbacks of pending async camera requests, keyed by request id
     */
    private HashMap<Long, IGoCameraBaseCallback> mGoCameraBaseCallbackHashMap = new HashMap<>();

    /**
     * the callback of firmware upgrade
     */
    private IGoCameraFirmwareUpgradeCallback mGoCameraFirmwareUpgradeCallback = null;

    /**
     * the callback of ble remote control
     */
    private IGoCameraBleRemoteControlCallback mGoCameraBleRemoteControlCallback = null;

    private Integer mPortCache = null;

    /**
     * Posts the open timeout, time counter and BLE timeouts, so they all run on the main thread
     * whatever thread called in.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // handles open timeout when connecting
    private Runnable mOpenTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // This stays queued after the status leaves OPENING unless closeCamera removes it.
            // This check turns a late run into a no-op.
            if (mCameraStatus == CameraStatus.OPENING) {
                sLogger.fd("open camera time out");
                GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14041);
                // An adapter timeout leaves the camera in ERROR without closing it. A Wi-Fi
                // timeout closes it, and closeCamera ends in PLUGIN.
                if (mConnectMethod == ConnectMethod.ADAPTER) {
                    changeCameraStatus(CameraStatus.ERROR, -14061);
                } else {
                    changeCameraStatus(CameraStatus.ERROR, -14041);
                    closeCamera();
                }
            }
        }
    };

    //record use runnable
    private Runnable mTimeCounterRunnable = new Runnable() {

        @Override
        public void run() {
            // The time is summed from wall-clock deltas, so mLastCountTime must hold the start
            // time before the first post. Otherwise the first tick adds the whole clock value.
            long curCountTime = System.currentTimeMillis();
            mTimeCounterInMillis += curCountTime - mLastCountTime;
            mLastCountTime = curCountTime;

            // Reposts itself every 250 ms until removed from mHandler, so ticks continue after the
            // callbacks below are cleared.
            mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);

            // Live listeners get the elapsed time. Otherwise the status listener is poked each
            // tick.
            if (mGoCameraLiveCallback != null) {
                mGoCameraLiveCallback.onLiveTimeChanged(mTimeCounterInMillis);
            } else if (mGoCameraCallback != null) {
                mGoCameraCallback.onGoCameraStatusChange();
            }
        }
    };

    // reports a failed ble remote control scan on timeout
    private Runnable mScanBleRemoteControlTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGoCameraBleRemoteControlCallback != null) {
                mGoCameraBleRemoteControlCallback.onBleScanResult(-14048, null);
            }
            // Also drops any other queued copy of this runnable, so one timeout reports at most
            // once.
            mHandler.removeCallbacks(this);
        }
    };

    // reports a failed ble remote control connection on timeout
    private Runnable mConnectBleRemoteControlTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGoCameraBleRemoteControlCallback != null) {
                mGoCameraBleRemoteControlCallback.onRemoteControlConnected(-14049);
            }
            mHandler.removeCallbacks(this);
        }
    };

    /**
     * camera heart beat timer
     */
    private HeartBeatHandlerThread mHeartBeatHandlerThread;

    /**
     * Singleton pattern
     */
    public static GoCamera getInstance() {
        // Created on first call. The constructor starts the heartbeat thread, so there is one such
        // thread per instance.
        if (sInstance == null) {
            sInstance = new GoCamera();
        }

        return sInstance;
    }

    private GoCamera() {
        mHeartBeatHandlerThread = new HeartBeatHandlerThread("CameraHeartBeat");
        mHeartBeatHandlerThread.start();
    }

    public synchronized void init(ConnectMethod connectMethod) {
        // Priority is the enum declaration order, NONE < WIFI_AP < WIFI_P2P < ADAPTER. Reordering
        // ConnectMethod changes which link wins. An equal or lower method is ignored, and the
        // camera is not reinitialised.
        if (connectMethod.ordinal() > mConnectMethod.ordinal()) { // only switch to a connect method of higher priority
            sLogger.fd("connect method switch to [" + connectMethod + "] from [" + mConnectMethod + "]");

            if (mConnectMethod != ConnectMethod.NONE) {
                destroyCamera(mConnectMethod);
            }

            mConnectMethod = connectMethod;

            sLogger.fd("init, connectMethod: " + mConnectMethod);
            // OneCamera callbacks and info updates arrive on the caller's looper. A caller without
            // a looper gets the main looper.
            Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            mOneCamera = new OneCamera(FrameworksApplication.getInstance(), this, handler);
            // offset between camera preview time and frame available time: 150ms
            mOneCamera.setPreviewDeltaNs(150000000L);
            mOneCamera.setInfoUpdateListener(handler, new GoCameraUpdateInfoListener());

            changeCameraStatus(CameraStatus.PLUGIN);

        } else {
            sLogger.fd("is already connected with camera, don't switch to [" + connectMethod + "], curConnectMethod: [" + mConnectMethod + "]");
        }
    }

    public synchronized void openCamera() {
        // Opening is allowed only from PLUGIN or ERROR. Calls during OPENING, SYNCING, READY and
        // the other states are ignored.
        if (mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.ERROR) {
            sLogger.fd("current status is " + mCameraStatus + ", not open");
            return;
        }
        sLogger.fd("open, CurConnectMethod: " + mConnectMethod);

        // reset camera before open
        mOneCamera.close(null);

        switch (mConnectMethod) {
            case ADAPTER:
                mOneCamera.open(null);
                break;
            case WIFI_AP:
                // The Wi-Fi open runs on its own thread, so the timeout and the OPENING status
                // below may be set before or after openWifi starts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mOneCamera.openWifi(null, 5000, GoCameraDetector.getWifiAPIp(), CAMERA_SOCKET_PORT);
                    }
                }).start();
                break;
            case WIFI_P2P:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String p2pIp = GoCameraDetector.getWifiP2pIp();
                        // Falls back to a fixed address when the detector has no P2P address.
                        if (p2pIp == null) {
                            sLogger.fd("p2pIp is null");
                            p2pIp = "192.168.43.1";
                        }
                        mOneCamera.openWifi(null, 5000, p2pIp, CAMERA_SOCKET_PORT);
                    }
                }).start();
                break;
            default:
                break;
        }

        // Both timeouts are 10000 ms but are kept separate per link.
        if (mConnectMethod == ConnectMethod.ADAPTER) {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_ADAPTER);
        } else {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_WIFI);
        }

        // Set after the timeout is posted. The timeout acts only while the status is still
        // OPENING.
        changeCameraStatus(CameraStatus.OPENING);
    }

    public synchronized void closeCamera() {
        // ERROR is not listed, so an errored camera is still torn down. CLOSING makes a nested
        // call return at once.
        if (mCameraStatus == CameraStatus.ABSENT || mCameraStatus == CameraStatus.PLUGIN || mCameraStatus == CameraStatus.CLOSING) {
            return;
        }

        if (mCameraStatus == CameraStatus.AUTHORIZATION) {
            cancelAuthorization();
        }

        if (mCameraStatus == CameraStatus.OPENING) {
            // remove timeout check
            mHandler.removeCallbacks(mOpenTimeOutRunnable);
        }

        // The heartbeat stops before the status changes, so no heartbeat is sent while closing.
        mHeartBeatHandlerThread.stopHeartBeat();

        // Set before the teardown below, so anything that calls closeCamera from a completion path
        // returns early.
        changeCameraStatus(CameraStatus.CLOSING);

        closePreviewStream();

        // The flag is cleared first, so the underlying close runs once per successful open.
        if (mOneCamera != null && mCameraHasOpened) {
            mCameraHasOpened = false;
            mOneCamera.close(null);
        }
        // Work still running when the camera goes away is reported as finished with code 0 and no
        // path, so listeners leave the busy state. At most one of these blocks matches the single
        // working type.
        if (mCameraWorkingType == CameraWorkingType.CAPTURE && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.fd("capturing when detached, treat as capture finish directly");
            handleCaptureComplete2(0, null);
        }
        if (mCameraWorkingType == CameraWorkingType.HDR_CAPTURE && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.fd("hdr shooting in camera when detached, treat as record finish directly");
            handleHDRCaptureComplete2(0, null);
        }
        if (mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.fd("interval shooting in camera when detached, treat as record finish directly");
            handleIntervalShootingComplete2(0);
        }
        if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.fd("recording in camera when detached, treat as record finish directly");
            // Only normal and interval recording reset the recorder before their completion
            // handler runs.
            mOneCamera.resetRecord(null);
            handleRecordComplete2(0, null);
        }
        if (mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.fd("timelapse recording in camera when detached, treat as record finish directly");
            handleTimelapseRecordComplete2(0, null);
        }
        if (mCameraWorkingType == CameraWorkingType.BULLET_TIME && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.fd("bulletTime recording in camera when detached, treat as record finish directly");
            handleBulletTimeComplete2(0, null);
        }
        if (mCameraWorkingType == CameraWorkingType.STATIC_TIMELAPSE && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.fd("hdr recording in camera when detached, treat as record finish directly");
            handleStaticTimelapseComplete2(0, null);
        }
        if (mCameraWorkingType == CameraWorkingType.INTERVAL_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.fd("live when camera detached, treat as live finish directly");
            mOneCamera.resetRecord(null);
            handleIntervalRecordComplete2(0);
        }
        resetIfCloseNeeded();
        // Ends in PLUGIN so openCamera is accepted again.
        changeCameraStatus(CameraStatus.PLUGIN);
    }

    public synchronized void destroyCamera(ConnectMethod connectMethod) {
        sLogger.fd("destroyCamera, connectMethod: " + connectMethod);
        // A detach for a method other than the current one is ignored, so a lower-priority link
        // going away does not drop the active one.
        if (connectMethod != mConnectMethod) {
            sLogger.fd("current connect method not match, don't destroy");
            return;
        }

        // Close must come before release; closeCamera uses mOneCamera.
        closeCamera();

        if (mOneCamera != null) {
            mOneCamera.release();
            mOneCamera = null;
        }

        changeCameraStatus(CameraStatus.ABSENT);

        // Must be reset before the loop below. Otherwise init's priority check rejects every lower
        // method. For example, with ADAPTER (3) the loop tries WIFI_P2P, then WIFI_AP, stops at
        // the first one detected, and never reaches NONE (0).
        mConnectMethod = ConnectMethod.NONE;

        //try to init a connect method of lower priority
        for (int i = connectMethod.ordinal() - 1; i > 0; i--) {
            switch (ConnectMethod.values()[i]) {
                case WIFI_AP:
                    if (GoCameraDetector.isConnectCameraWithWifiAP()) {
                        init(ConnectMethod.WIFI_AP);
                        openCamera();
                        return;
                    }
                    break;
                case WIFI_P2P:
                    if (GoCameraDetector.isConnectCameraWithWifiP2p()) {
                        init(ConnectMethod.WIFI_P2P);
                        openCamera();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A heartbeat is sent only while isUsbAttached() holds.
     */
    private synchronized void sendHeartBeatIfNeed() {
        if (isUsbAttached()) {
            mOneCamera.sendHeartBeat();
        }
    }


    /**
     * Query all parameters of Camera and update the settings initialized by camera
     */
    private void syncCamera() {
        // Runs only from OPENING or AUTHORIZATION, so a repeated call after SYNCING has started
        // does nothing.
        if (mCameraStatus != CameraStatus.OPENING && mCameraStatus != CameraStatus.AUTHORIZATION) {
            return;
        }
        sLogger.fd("syncCamera");

        // SYNCING is set before the requests are sent, because the options reply is dropped unless
        // the status is still SYNCING.
        changeCameraStatus(CameraStatus.SYNCING);

        GoCamera camera = this;
        mIsSyncedOptions = false;
        mIsSyncedPhotoOptions = false;
        mIsSyncedTimelapseOptions = false;
        mIsSyncedCameraStatus = false;

        // The callback is stored under the request id returned by getOptionsAsync, so the reply
        // can be matched later. The serial number selects which saved option set becomes active.
        mGoCameraBaseCallbackHashMap.put(mOneCamera.getOptionsAsync(Arrays.asList("serial_number")), (IGoCameraGetOptionsCompleteCallback) (errorCode, options) -> {
            if (camera.mCameraStatus != CameraStatus.SYNCING) {
                return;
            }
            if (errorCode == 0) {
                camera.mOptionsSet = GoCameraOptionsManager.getInstance().activateOptionsSet(options.getSN());
                camera.syncCameraOptions();

            } else {
                GoCameraUmengAnalytics.Connection_Failed(camera.mConnectMethod, -14042);
                camera.changeCameraStatus(CameraStatus.ERROR, -14042);
                camera.closeCamera();
            }
        });

        // get the current camera status
        mGoCameraBaseCallbackHashMap.put(mOneCamera.syncCaptureStatus(), (IGoCameraGetCameraStateCompleteCallback)
                (errorCode, cameraCaptureStatus) -> {
                    // A successful status reply is applied whatever the current status. A failure
                    // closes the camera only while still SYNCING, so a late error after closing
                    // has no effect.
                    sLogger.fd("syncCamera, get camera capture state result error code: " + errorCode);
                    if (errorCode == 0) {
                        sLogger.fd("cameraCaptureStatus state: "
                                + cameraCaptureStatus.state
                                + ", captureTime: "
                                + cameraCaptureStatus.capture_time);
                        camera.mIsSyncedCameraStatus = true;
                        camera.syncCameraCaptureStatus(cameraCaptureStatus);
                        camera.checkIsGetAllOptions();
                    } else if (camera.mCameraStatus == CameraStatus.SYNCING) {
                        GoCameraUmengAnalytics.Connection_Failed(camera.mConnectMethod, -14042);
                        camera.changeCameraStatus(CameraStatus.ERROR, -14042);
                        camera.closeCamera();
                    }
                });
    }
}
