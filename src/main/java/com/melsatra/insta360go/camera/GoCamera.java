/*
 * Runs one camera connection through a status machine: detection, opening, optional authorization,
 * option sync and checks up to READY, then back through CLOSING when the camera is closed or
 * detached. Requests go out through OneCamera, which returns request ids. The matching completion
 * callbacks wait in two id-keyed maps until GoCameraUpdateInfoListener receives the response, or
 * until a close fails them with -14009. Capture and recording commands move a working type and
 * status pair through STARTING, WORKING, STOPPING and back to IDLE, driven by the OneCallbacks
 * methods and camera notifications. A main-thread Handler runs the timeouts and the recording time
 * counter. Options are cached per serial number and written optimistically, or staged in a
 * transaction and sent at commit.
 */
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
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360go.analytics.GoUmengAnalytics;
import com.melsatra.insta360go.camera.utils.OptionsHelper;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import java.util.TimeZone;
import com.melsatra.arcompose.GyroType;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.onecamera.AudioSource;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.StartStreamingParam;
import com.melsatra.onecamera.camerarequest.AudioParam;
import com.melsatra.onecamera.camerarequest.VideoParam;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import java.util.Map;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.insta360go.camera.event.CameraStorageSpaceChangeEvent;
import com.melsatra.insta360go.camera.event.CameraStorageStateChangeEvent;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.DisconnectBTPeripheral;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.GyroOptionIndexRange;
import com.melsatra.onecamera.camerarequest.GyroOptionTimeRange;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import org.greenrobot.eventbus.EventBus;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.insta360go.camera.event.CameraCheckStatusChangeEvent;
import com.melsatra.insta360go.camera.event.CameraOperationFailEvent;
import com.melsatra.insta360go.camera.event.CameraStatusChangeEvent;
import com.melsatra.insta360go.camera.event.CameraStopCaptureWithoutListenerEvent;
import com.melsatra.insta360go.camera.settings.TimeLapseParams;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.cameranotification.NotificationCaptureStopped;
import com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.cameranotification.NotifyTimelapseState;
import com.melsatra.onecamera.cameraresponse.CalibrateGyroResp;
import com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp;
import com.melsatra.onecamera.cameraresponse.DeleteFilesResp;
import com.melsatra.onecamera.cameraresponse.EraseSdcardResp;
import com.melsatra.onecamera.cameraresponse.GetCurrentCaptureStatusResp;
import com.melsatra.onecamera.cameraresponse.GetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.GetFileInfoListResp;
import com.melsatra.onecamera.cameraresponse.GetFileListResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetStandbyResp;
import com.melsatra.onecamera.cameraresponse.SetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.StartStreamResp;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Singleton that is at the same time the OneCamera callback sink and the result listener for
 * camera check steps, so open, USB, capture and record events land on its own methods. The
 * OneCamera object and its info listener are both given a Handler built on the looper that was
 * current when init ran, falling back to the main looper. Listeners learn of changes through one
 * parameterless status callback and read the details through getters, several of which clear their
 * value when read, or through EventBus events posted from the helpers at the end of the class.
 */
public class GoCamera implements ICamera, OneCallbacks, GoCameraCheck.IGoCameraCheckResult {


    private static final Logger sLogger = Logger.getLogger(GoCamera.class);


    /**
     * Camara present protocol, heartbeat interval
     */
    private static final long HEART_BEAT_INTERVAL = 500L;


    /**
     * Camara present protocol, open timeout, A: via adapter, B: via WiFi
     */
    private static final long OPEN_TIME_OUT_TIME_ADAPTER = 10000L;

    /**
     * Both connection paths give the camera 10 s to report a USB connected state (onUsbState state
     * 0) before mOpenTimeOutRunnable marks the open as failed.
     */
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
     * Enum declaration order doubles as priority. init only replaces the current method with one
     * of higher ordinal, and destroyCamera falls back by walking ordinals downward. ADAPTER
     * outranks WIFI_P2P, which outranks WIFI_AP. NONE (ordinal 0) means no camera object is
     * active, and destroyCamera sets it before trying a fallback.
     */
    private ConnectMethod mConnectMethod = ConnectMethod.NONE;


    // function modes whose photo options are synced, in request order
    private static final int[] SUPPORTED_FUNCTION_MODE = new int[] {6, 8, 3, 7, 10, 4, 2, 11, 0};

    // timelapse modes whose options are synced, in request order
    private static final int[] SUPPORTED_TIMELAPSE_MODE = new int[] {1, 2, 3, 4};


    /**
     * Position in mCameraCheckList of the check now running or last failed. It advances only in
     * onCheckSuccess, so a failed check is retried from the same index when doCameraCheck is
     * called again.
     */
    private int mCameraCheckIndex;


    // camera check result
    private List<GoCameraCheck> mCameraCheckList;


    /**
     * Request id returned by the last startStreaming call. The START_LIVE_STREAM response
     * (notification type 50) opens the preview only when its requestID equals this value, so a
     * reply to an older stream request is ignored.
     */
    private long mStartStreamingId;


    /**
     * Created in init and released and set to null in destroyCamera, so it exists only while a
     * connect method is active.
     */
    private OneCamera mOneCamera = null;


    /**
     * volatile because the heartbeat thread reads it through isUsbAttached while other threads
     * change it. All writes go through the synchronized changeCameraStatus, which also posts the
     * status change event.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

    /**
     * Moves CLOSED to OPENING in openPreviewStream, OPENING to OPENED when the matching
     * stream-start response arrives, and back to CLOSED in closePreviewStream.
     */
    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;

    /**
     * Raised on every preview status change and cleared by onPreviewStatusChanged(). A listener
     * notified through onGoCameraStatusChange can use it to tell a preview change apart from other
     * changes.
     */
    private boolean onPreviewStatusChanged = false;


    /*
      The working type of Camera, Default is IDLE.
     */
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;


    /*
      The current working status of Camera, Default is IDLE.
     */
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;


    // working type reported with the last status change callback
    private ICamera.CameraWorkingType mChangedCameraWorkingType = ICamera.CameraWorkingType.IDLE;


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


    /**
     * -14033 is the value held while no check has passed. doCameraCheck and resetIfCloseNeeded
     * restore it, onCheckSuccess sets 0, and onCheckFail stores the failing check's code.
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

    /**
     * Shot count for interval shooting. It is set to 0 at start and at finish, seeded from
     * capture_time when a status sync finds interval shooting already running, and updated from
     * timelapse state notifications (type 81).
     */
    private int mIntervalShootingCount = 0;

    /**
     * Wall-clock time of the previous counter tick. Each tick adds the gap since this time to
     * mTimeCounterInMillis, so it must be set to now whenever the counter is started or resumed,
     * or the idle gap would be counted too.
     */
    private long mLastCountTime = 0;


    /**
     * all options parameters in this set
     */
    private GoCameraOptionsManager.OptionsSet mOptionsSet = null;

    /**
     * Set on the first matched stream-start response and cleared in resetIfCloseNeeded.
     */
    private boolean mIsTimeSynced = false;

    /**
     * The four sync flags starting here are cleared at the start of syncCamera, and each is set by
     * its own response chain. checkIsGetAllOptions only moves on once all four are true, whatever
     * order the chains finish in.
     */
    private boolean mIsSyncedOptions = false;

    private boolean mIsSyncedPhotoOptions = false;

    private boolean mIsSyncedTimelapseOptions = false;

    private boolean mIsSyncedCameraStatus = false;

    //update options in timer when battery level changed.
    private boolean nOnBatteryLevelChanged = false;


    /**
     * Set by onOpenComplete. closeCamera calls mOneCamera.close only while this is true, and
     * clears it first.
     */
    private boolean mCameraHasOpened = false;


    /**
     * The preview settings below are remembered from the last openPreviewStream call and reset to
     * null or -1 on close, so getters can report how the running stream was opened.
     */
    private CameraStreamResolution mCameraStreamResolution = null;

    private RenderMode mRenderMode = null;

    private int mAudioCodec = -1;

    private int mPreviewNum = -1;


    /**
     * 标识相机内部录制已经被停止
     */
    private boolean mOnInnerRecordStopped = false;

    /**
     * Camera-side error code from the last record-stopped notification (type 8). -1 means none,
     * and getInnerRecordStopErrorCode resets it to -1 after reading.
     */
    private int mInnerRecordStopErrorCode = -1;


    /**
     * While true, the photo and timelapse setters stage their values in the maps below instead of
     * sending a request. commitOptionsTransaction sends the staged values and clears this flag.
     */
    private boolean mIsTransaction = false;

    /**
     * Staged general options for a transaction. It is created lazily by getTransactionOptions and
     * sent at commit only when it is not null.
     */
    private Options mTransactionOptions = null;

    /**
     * Staged photo options per function mode: one PhotoOptions collects every change made to that
     * mode during the transaction, so a mode changed several times is sent once.
     */
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();

    /**
     * Staged timelapse options per timelapse mode, filled the same way and sent one request per
     * mode at commit.
     */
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
     * File operation callbacks keyed by request id. Each is removed when its response is
     * dispatched, or called with -14009 and cleared when the camera closes. A ConcurrentHashMap is
     * used for this map, while the other callbacks sit in a plain HashMap.
     */
    private ConcurrentHashMap<Long, IGoCameraFileOperationResultCallback> mGoCameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();

    /**
     * Callbacks for every other request, keyed by the request id OneCamera returns. The value's
     * interface type decides which response it accepts. A response whose stored callback has a
     * different type still removes the entry, and the callback is not called.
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


    /**
     * Tunnel port fetched once per session, on the first getPort call while READY over the
     * adapter. It is cleared on close.
     */
    private Integer mPortCache = null;


    /**
     * Main-looper handler for the open timeout, the BLE timeouts and the recording time counter,
     * so all of those runnables run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    // handles open timeout when connecting
    private Runnable mOpenTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if the camera is still OPENING. A USB connected state removes this
            // runnable before moving the status on, so normally it never fires.
            if (mCameraStatus == CameraStatus.OPENING) {
                sLogger.fd("open camera time out");
                GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14041);
                // Over the adapter the status goes to ERROR with -14061 and the camera is left
                // open. Over Wi-Fi it goes to ERROR with -14041 and closeCamera runs, which
                // closeCamera allows because ERROR is not one of the states it skips.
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
            // Counts real elapsed time rather than ticks. With mLastCountTime at 1000 and now at
            // 1260, 260 ms is added, so a tick that runs late loses no time.
            long curCountTime = System.currentTimeMillis();
            mTimeCounterInMillis += curCountTime - mLastCountTime;
            mLastCountTime = curCountTime;

            // Reposts itself before notifying. The counter keeps running until a finish handler or
            // pauseTimeCount removes it.
            mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);

            // A live listener receives the time directly and takes precedence. Otherwise the
            // status listener is notified, and the time is available through getRecordTimeMillis.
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
            // Fires 5 s after startScanBleRemoteControl unless a discovery notification (type 12)
            // removed it first, and reports -14048 with no devices.
            if (mGoCameraBleRemoteControlCallback != null) {
                mGoCameraBleRemoteControlCallback.onBleScanResult(-14048, null);
            }
            // removeCallbacks drops every pending posting of this runnable, including one left by
            // a second scan request.
            mHandler.removeCallbacks(this);
        }
    };


    // reports a failed ble remote control connection on timeout
    private Runnable mConnectBleRemoteControlTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires 11 s after connectBleRemoteControl unless a connected notification (type 13)
            // removed it first, and reports -14049.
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
     * While set, this listener receives the time counter on every tick in place of the status
     * change callback.
     */
    public interface IGoCameraLiveCallback {
        void onLiveFinished(int errorCode);

        void onLivePushed();

        void onLiveTimeChanged(long timeInMillis);
    }


    /**
     * Results of BLE remote scanning, connection, disconnection and version changes. Scan and
     * connect failures arrive as the timeout codes -14048 and -14049, and successes as 0.
     */
    public interface IGoCameraBleRemoteControlCallback {
        void onBleScanResult(int errorCode, BTPeripheral[] scanedBtPeripherals);
        void onRemoteControlConnected(int errorCode);
        void onRemoteControlDisconnected(BTPeripheral btPeripheral);
        void onRemoteDeviceVersionChange(String newVersion);
    }


    /**
     * Receives the error code of a firmware upgrade notification (type 0) unchanged.
     */
    public interface IGoCameraFirmwareUpgradeCallback {
        void onGoCameraFirmwareUpgrade(int errorCode);
    }


    /**
     * Every method has an empty default, so a caller overrides only the result it asked for. On
     * close, all five methods are called with -14009 on each pending callback, and the empty
     * defaults absorb the ones it did not override.
     */
    public interface IGoCameraFileOperationResultCallback {
        default void onGoCameraDeleteFiles(int errorCode) {
        }

        default void onGoCameraGetFiles(int errorCode, List<String> fileList) {
        }

        default void onGoCameraGetFileInfos(int errorCode, List<FileInfo> fileInfoList) {
        }

        default void onGoCameraSetFileExtra(int errorCode) {
        }

        default void onGoCameraGetFileExtra(int errorCode, byte[] extraData) {
        }
    }


    /**
     * Receives the error code of the calibrate gyro response (type 65).
     */
    public interface IGoCameraCalibrateGyroCallback {
        void onGoCameraCalibrateGyroResult(int errorCode);
    }


    /**
     * The private callback types all extend IGoCameraBaseCallback so they can share one id-keyed
     * map. Each one has the shape of one response type.
     */
    private interface IGoCameraGetCameraStateCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus cameraCaptureStatus);
    }


    /* interface for getOptionsAsync */
    private interface IGoCameraGetOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetOptionsComplete(int errorCode, Options options);
    }


    /**
     * Marker type with no methods. Dispatch in onCameraInfoNotify and resetIfCloseNeeded finds the
     * concrete subtype with instanceof.
     */
    private interface IGoCameraBaseCallback {
    }


    /**
     * Single parameterless notification. Listeners read what changed through the getters, and
     * getChangedCameraWorkingType, getCameraWorkingErrorCode and the path getters clear their
     * value on read.
     */
    public interface IGoCameraStatusChangeCallback {
        void onGoCameraStatusChange();
    }


    /**
     * the current approach of connecting Camera
     */
    public enum ConnectMethod {
        // initial state
        NONE, WIFI_AP, WIFI_P2P, ADAPTER
    }


    /**
     * Normal path: ABSENT, PLUGIN on init, OPENING, AUTHORIZATION (Wi-Fi P2P only), SYNCING,
     * CHECKING (skipped for Wi-Fi AP), READY. Closing passes through CLOSING back to PLUGIN, and
     * destroyCamera ends at ABSENT. ERROR is entered from failures during open, authorization and
     * sync, and on USB errors, and openCamera can start again from it.
     */
    public enum CameraStatus {
        /**
         * 相机未接入
         */
        ABSENT,
        /**
         * 相机已插入
         */
        PLUGIN,
        /**
         * 相机打开中
         */
        OPENING,
        /**
         * 检查相机授权中
         */
        AUTHORIZATION,
        /**
         * 相机同步信息中
         */
        SYNCING,
        /**
         * 相机检查中
         */
        CHECKING,
        /**
         * 相机已准备就绪
         */
        READY,
        /**
         * 相机连接错误
         */
        ERROR,
        /**
         * 相机关闭中
         */
        CLOSING
    }


    /**
     * preview status
     */
    public enum PreviewStatus {
        CLOSED, OPENING, OPENED
    }


    /**
     * Singleton pattern
     */
    public static GoCamera getInstance() {
        // Creates the instance on the first call. The constructor also starts the heartbeat
        // thread.
        if (sInstance == null) {
            sInstance = new GoCamera();
        }

        return sInstance;
    }


    private GoCamera() {
        // The heartbeat thread lives as long as the singleton. Beats flow only between
        // startHeartBeat and stopHeartBeat, and only while isUsbAttached.
        mHeartBeatHandlerThread = new HeartBeatHandlerThread("CameraHeartBeat");
        mHeartBeatHandlerThread.start();
    }


    /**
     * Builds a fresh OneCamera for a connect method and moves to PLUGIN, or does nothing when the
     * requested method does not outrank the current one. Example: with WIFI_AP active,
     * init(ADAPTER) destroys the Wi-Fi camera and builds an adapter one, while init(WIFI_AP) with
     * ADAPTER active is only logged. The caller must then call openCamera to connect.
     */
    public synchronized void init(ConnectMethod connectMethod) {
        if (connectMethod.ordinal() > mConnectMethod.ordinal()) { // only switch to a connect method of higher priority
            sLogger.fd("connect method switch to [" + connectMethod + "] from [" + mConnectMethod + "]");

            // An existing lower-priority camera is torn down first, which closes it, releases its
            // OneCamera and resets the status to ABSENT before PLUGIN is set below.
            if (mConnectMethod != ConnectMethod.NONE) {
                destroyCamera(mConnectMethod);
            }

            mConnectMethod = connectMethod;

            sLogger.fd("init, connectMethod: " + mConnectMethod);
            // A calling thread without a looper falls back to the main looper, so both OneCamera
            // and the info listener always get a working Handler.
            Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            mOneCamera = new OneCamera(FrameworksApplication.getInstance(), this, handler);
            // offset between camera preview time and frame available time: 150ms
            mOneCamera.setPreviewDeltaNs(150000000L);
            // Every notification and request response from the camera arrives through this
            // listener, so the request-id callbacks depend on it being set.
            mOneCamera.setInfoUpdateListener(handler, new GoCameraUpdateInfoListener());

            changeCameraStatus(CameraStatus.PLUGIN);

        } else {
            sLogger.fd("is already connected with camera, don't switch to [" + connectMethod + "], curConnectMethod: [" + mConnectMethod + "]");
        }
    }


    /**
     * Starts opening from PLUGIN or ERROR only. The result arrives later through onUsbState state
     * 0, onError, or the open timeout.
     */
    public synchronized void openCamera() {
        if (mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.ERROR) {
            sLogger.fd("current status is " + mCameraStatus + ", not open");
            return;
        }
        sLogger.fd("open, CurConnectMethod: " + mConnectMethod);

        // reset camera before open
        mOneCamera.close(null);

        // The adapter opens on the calling thread. Both Wi-Fi methods call openWifi on a new
        // thread, so this method goes on to post the timeout and set OPENING without waiting for
        // that call.
        switch (mConnectMethod) {
            case ADAPTER:
                mOneCamera.open(null);
                break;
            case WIFI_AP:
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
                        // When no P2P address was discovered, the detector's default camera
                        // address is used instead.
                        if (p2pIp == null) {
                            sLogger.fd("p2pIp is null");
                            p2pIp = GoCameraDetector.CAMERA_SERVICE_WIFI_P2P_IP;
                        }
                        mOneCamera.openWifi(null, 5000, p2pIp, CAMERA_SOCKET_PORT);
                    }
                }).start();
                break;
            default:
                break;
        }

        // The timeout is posted on every open path and removed again by onUsbState state 0 or by
        // closeCamera while OPENING.
        if (mConnectMethod == ConnectMethod.ADAPTER) {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_ADAPTER);
        } else {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_WIFI);
        }

        // onUsbState proceeds only while the status is OPENING, and the timeout runnable acts only
        // then.
        changeCameraStatus(CameraStatus.OPENING);
    }


    /**
     * Brings an opened or failed camera back to PLUGIN: it stops heartbeats and preview, closes
     * the device, ends any operation in progress as if it succeeded, and fails pending requests.
     * ABSENT, PLUGIN and CLOSING return at once, so a second call during close does nothing.
     */
    public synchronized void closeCamera() {
        if (mCameraStatus == CameraStatus.ABSENT || mCameraStatus == CameraStatus.PLUGIN || mCameraStatus == CameraStatus.CLOSING) {
            return;
        }

        // Must run before the status changes, because cancelAuthorization only acts while the
        // status is AUTHORIZATION.
        if (mCameraStatus == CameraStatus.AUTHORIZATION) {
            cancelAuthorization();
        }

        // The open timeout only matters while OPENING. Once closed, it must not fire and report an
        // ERROR for a session that is gone.
        if (mCameraStatus == CameraStatus.OPENING) {
            // remove timeout check
            mHandler.removeCallbacks(mOpenTimeOutRunnable);
        }

        mHeartBeatHandlerThread.stopHeartBeat();

        // CLOSING is set before the finish handlers run. Their updateCameraStorage calls need
        // READY and are skipped, and resetIfCloseNeeded, which needs CLOSING, can run.
        changeCameraStatus(CameraStatus.CLOSING);

        // Streaming is stopped before the device is closed. The call does nothing if the preview
        // is already CLOSED.
        closePreviewStream();

        // The device is closed only if onOpenComplete reported it open, and the flag is cleared
        // before the call.
        if (mOneCamera != null && mCameraHasOpened) {
            mCameraHasOpened = false;
            mOneCamera.close(null);
        }
        // Each operation in progress is ended with error 0 and no path, so listeners see it end
        // and the working state returns to IDLE. The unguarded second-stage handlers are called
        // directly because the guarded ones reject a success code unless the status is STOPPING.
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
            // Normal and interval recording also reset the recorder on the camera before their
            // finish handler runs.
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
        // Runs after the finish handlers because it only clears state once the working type and
        // status are both IDLE.
        resetIfCloseNeeded();
        changeCameraStatus(CameraStatus.PLUGIN);
    }


    /**
     * Tears down the camera for one connect method, then tries lower-priority Wi-Fi methods. A
     * call for a method that is not current is ignored, so for example an adapter detach cannot
     * destroy a Wi-Fi session.
     */
    public synchronized void destroyCamera(ConnectMethod connectMethod) {
        sLogger.fd("destroyCamera, connectMethod: " + connectMethod);
        if (connectMethod != mConnectMethod) {
            sLogger.fd("current connect method not match, don't destroy");
            return;
        }

        // Closing first ends any operation and fails pending requests while OneCamera still
        // exists.
        closeCamera();

        if (mOneCamera != null) {
            mOneCamera.release();
            mOneCamera = null;
        }

        changeCameraStatus(CameraStatus.ABSENT);

        // NONE is set before the fallback loop, so init accepts any lower method the loop tries.
        mConnectMethod = ConnectMethod.NONE;

        //try to init a connect method of lower priority
        for (int i = connectMethod.ordinal() - 1; i > 0; i--) {
            // The loop stops before ordinal 0 (NONE). Destroying ADAPTER checks WIFI_P2P, then
            // WIFI_AP. Destroying WIFI_P2P checks only WIFI_AP. Destroying WIFI_AP checks nothing.
            // The first method found connected is initialized and opened, and the loop ends.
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
     * Called from the heartbeat thread every 500 ms. It is synchronized on the camera object, so a
     * beat waits while init, open, close or destroy hold the lock. It sends only from
     * AUTHORIZATION through READY.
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
        // Entered from OPENING (adapter and Wi-Fi AP) or from AUTHORIZATION (Wi-Fi P2P after a
        // passed check). Any other status means the session has already moved on.
        if (mCameraStatus != CameraStatus.OPENING && mCameraStatus != CameraStatus.AUTHORIZATION) {
            return;
        }
        sLogger.fd("syncCamera");

        changeCameraStatus(CameraStatus.SYNCING);

        GoCamera camera = this;
        // The flags are cleared so checkIsGetAllOptions waits for this round's four results and
        // not a previous session's.
        mIsSyncedOptions = false;
        mIsSyncedPhotoOptions = false;
        mIsSyncedTimelapseOptions = false;
        mIsSyncedCameraStatus = false;

        // The serial number comes first because it selects the options set that every later merge
        // writes into. Only after it arrives does syncCameraOptions start.
        mGoCameraBaseCallbackHashMap.put(mOneCamera.getOptionsAsync(Arrays.asList("serial_number")), (IGoCameraGetOptionsCompleteCallback) (errorCode, options) -> {
            // A late reply after the session left SYNCING is ignored. This includes the -14009
            // delivered during close, so close is not re-entered.
            if (camera.mCameraStatus != CameraStatus.SYNCING) {
                return;
            }
            // Only this success branch calls activateOptionsSet, so mOptionsSet is null until the
            // serial number has come back.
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
                    // This request runs in parallel with the serial-number chain. A success sets
                    // its flag and applies the capture state even outside SYNCING, but only a
                    // failure during SYNCING aborts the open.
                    sLogger.fd("syncCamera, get camera capture state result error code: " + errorCode);
                    if (errorCode == 0) {
                        sLogger.fd("cameraCaptureStatus state: "
                                + cameraCaptureStatus.state
                                + ", captureTime: "
                                + cameraCaptureStatus.capture_time);
                        // The flag is set before the state is applied, and checkIsGetAllOptions is
                        // called last, so a finished sync sees the camera's real working state.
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


    private interface IGoCameraGetPhotoOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetPhotoOptionsComplete(int errorCode, PhotoOptions photoOptions);
    }


    private interface IGoCameraGetTimeLapseOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetTimeLapseOptionsComplete(int errCode, TimelapseOptionsInfo timelapseOptionsInfo);
    }


    private interface IGoCameraCheckAuthorizationCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraCheckAuthorizationCompleteCallback(int errorCode, int isEnableLiveStream);
    }


    /**
     * Refreshes the cached options through three independent request chains: all general options,
     * photo options for each supported function mode, and timelapse options for each timelapse
     * mode. During SYNCING each chain sets its flag and calls checkIsGetAllOptions when done. When
     * called from a status notification or a failed commit, the results only refresh the cache and
     * errors are ignored.
     */
    private void syncCameraOptions() {
        // Requires a connected status. Because of this, the commit and notification paths do
        // nothing once the camera is closing.
        if (!isUsbAttached()) {
            return;
        }

        // 获取完整配置信息
        mGoCameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new IGoCameraGetOptionsCompleteCallback() {

            @Override
            public void onGoCameraGetOptionsComplete(int errCode, Options options) {
                sLogger.fd("syncCamera, get all options async result error code: " + errCode);
                if (errCode == 0) {
                    // Each option name that OptionsHelper knows is merged from the response into
                    // the cached map, so values the response does not carry stay as they were.
                    for (String option : OptionsHelper.getAllOptions()) {
                        OptionsHelper.mergeOptions(mOptionsSet.getOptionsMap(), options, option);
                    }
                    // The flag is set only during SYNCING. A refresh while READY must not restart
                    // the check sequence.
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        mIsSyncedOptions = true;
                        checkIsGetAllOptions();
                    }
                } else {
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                        changeCameraStatus(CameraStatus.ERROR, -14042);
                        // 发生错误需要关闭相机
                        closeCamera();
                    }
                }
            }
        });

        // 获取相机可支持工作模式下的配置信息
        final Integer[] index = {0};
        // Photo options are fetched one mode at a time. Each success stores the result, advances
        // the one-element index holder (an array so the anonymous class can change it) and
        // registers this same callback under the next request id. With nine modes, the reply for
        // mode 0 brings the index to 9 and sets the flag.
        mGoCameraBaseCallbackHashMap.put(mOneCamera.getPhotoOptionsAsync(SUPPORTED_FUNCTION_MODE[index[0]]), new IGoCameraGetPhotoOptionsCompleteCallback() {
            @Override
            public void onGoCameraGetPhotoOptionsComplete(int errCode, PhotoOptions photoOptionsInfo) {
                sLogger.fd("syncCamera, get photo options async result error code: " + errCode +
                        ", funcMode: " + SUPPORTED_FUNCTION_MODE[index[0]]);
                if (errCode == 0) {
                    mOptionsSet.setPhotoOptions(SUPPORTED_FUNCTION_MODE[index[0]], photoOptionsInfo);
                    index[0]++;
                    if (index[0] < SUPPORTED_FUNCTION_MODE.length) {
                        mGoCameraBaseCallbackHashMap.put(mOneCamera.getPhotoOptionsAsync(SUPPORTED_FUNCTION_MODE[index[0]]), this);
                    } else if (mCameraStatus == CameraStatus.SYNCING) {
                        mIsSyncedPhotoOptions = true;
                        checkIsGetAllOptions();
                    }
                } else {
                    // A failure outside SYNCING stops the chain silently: no further request goes
                    // out and the remaining modes keep their cached values.
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                        changeCameraStatus(CameraStatus.ERROR, -14042);
                        // 发生错误需要关闭相机
                        closeCamera();
                    }
                }
            }
        });

        // 获取相机延时摄影信息
        final Integer[] index2 = {0};
        GetTimelapseOptions getTimelapseOptions = new GetTimelapseOptions();
        getTimelapseOptions.mode = SUPPORTED_TIMELAPSE_MODE[index2[0]];
        // Timelapse options follow the same one-at-a-time chain over the four modes, with a new
        // request object for each mode.
        mGoCameraBaseCallbackHashMap.put(mOneCamera.getTimelapseOptionsAsync(getTimelapseOptions), new IGoCameraGetTimeLapseOptionsCompleteCallback() {
            @Override
            public void onGoCameraGetTimeLapseOptionsComplete(int errCode, TimelapseOptionsInfo timelapseOptionsInfo) {
                sLogger.fd("syncCamera, get time lapse video options async result error code: " + errCode +
                        ", timelapseMode: " + SUPPORTED_TIMELAPSE_MODE[index2[0]]);
                if (errCode == 0) {
                    mOptionsSet.setTimelapseOptions(SUPPORTED_TIMELAPSE_MODE[index2[0]], timelapseOptionsInfo);
                    index2[0]++;
                    if (index2[0] < SUPPORTED_TIMELAPSE_MODE.length) {
                        GetTimelapseOptions getTimelapseOptions = new GetTimelapseOptions();
                        getTimelapseOptions.mode = SUPPORTED_TIMELAPSE_MODE[index2[0]];
                        mGoCameraBaseCallbackHashMap.put(mOneCamera.getTimelapseOptionsAsync(getTimelapseOptions), this);
                    } else if (mCameraStatus == CameraStatus.SYNCING) {
                        mIsSyncedTimelapseOptions = true;
                        checkIsGetAllOptions();
                    }
                } else {
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                        changeCameraStatus(CameraStatus.ERROR, -14042);
                        // 发生错误需要关闭相机
                        closeCamera();
                    }
                }
            }
        });
    }


    /**
     * Copies a camera-reported capture state into the working type and status, both during sync
     * and for status notifications (type 77). States 1, 2, 7, 11 and 12 start the time counter
     * from capture_time, 3 seeds the interval shot count, 4 and 5 mark a capture in progress, and
     * 0 ends whatever was running. Other states are ignored.
     */
    private void syncCameraCaptureStatus(CameraCaptureStatus mCameraCaptureStatus) {
        switch (mCameraCaptureStatus.state) {
            case 0:
                if (mCameraWorkingStatus != ICamera.CameraWorkingStatus.IDLE) {
                    // The previous type is kept so the listener can still learn which operation
                    // ended after both fields are IDLE.
                    CameraWorkingType type = mCameraWorkingType;    // backup
                    mCameraWorkingType = ICamera.CameraWorkingType.IDLE;
                    mCameraWorkingStatus = CameraWorkingStatus.IDLE;
                    if (mGoCameraCallback != null) {
                        mChangedCameraWorkingType = type;   // set backup
                        mGoCameraCallback.onGoCameraStatusChange();
                    } else {
                        // Without a listener, the end is announced as an EventBus event instead.
                        sendCameraStopCaptureWithoutListenerEvent();
                    }
                    // Counters and the tick runnable are cleared only when something was running,
                    // so an idle report on an idle camera changes nothing.
                    mIntervalShootingCount = 0;
                    mTimeCounterInMillis = 0;
                    mLastCountTime = 0;
                    mHandler.removeCallbacks(mTimeCounterRunnable);
                }
                break;
            case 1:
                mCameraWorkingType = ICamera.CameraWorkingType.NORMAL_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                // capture_time is taken as seconds and turned into milliseconds, so 12 becomes
                // 12000 ms. With mLastCountTime set to now, the first tick continues from the
                // camera's elapsed time.
                mTimeCounterInMillis = mCameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.NORMAL_RECORD;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 2:
                mCameraWorkingType = ICamera.CameraWorkingType.TIMELAPSE_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = mCameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.TIMELAPSE_RECORD;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 4:
                mCameraWorkingType = ICamera.CameraWorkingType.CAPTURE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.CAPTURE;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 5:
                mCameraWorkingType = ICamera.CameraWorkingType.HDR_CAPTURE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.HDR_CAPTURE;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 3:
                mCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_SHOOTING;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                // For interval shooting the same field carries a shot count rather than a time.
                mIntervalShootingCount = mCameraCaptureStatus.capture_time;
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_SHOOTING;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 7:
                mCameraWorkingType = ICamera.CameraWorkingType.BULLET_TIME;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = mCameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.BULLET_TIME;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 11:
                mCameraWorkingType = ICamera.CameraWorkingType.STATIC_TIMELAPSE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = mCameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.STATIC_TIMELAPSE;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            case 12:
                mCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = mCameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
                if (mGoCameraCallback != null) {
                    mChangedCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_RECORD;
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Finishes SYNCING once all four sync flags are set. Each chain calls it, and only the last
     * one to finish passes the check. It then sends the phone's time to the camera, flags a
     * battery update and builds the check list.
     */
    private void checkIsGetAllOptions() {
        if (mCameraStatus != CameraStatus.SYNCING) {
            return;
        }
        if (mIsSyncedOptions && mIsSyncedPhotoOptions && mIsSyncedTimelapseOptions &&
                mIsSyncedCameraStatus) {
            sLogger.fd("onOpenComplete, checkIsGetAllOptions passed");

            // The time is sent as whole seconds, the milliseconds truncated, together with the
            // default zone.
            setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
            mOneCamera.setSupportStreaming(false);

            // Flagged so that the listener notified next finds a battery change once, with the
            // synced level.
            nOnBatteryLevelChanged = true;

            if (mGoCameraCallback != null) {
                mGoCameraCallback.onGoCameraStatusChange();
            }
            mCameraCheckIndex = 0;
            // The list holds a single activation check. doCameraCheck walks it by index.
            mCameraCheckList = Arrays.asList(
                    new ActivationCheck()
            );
            sLogger.fd("start camera check");
            // Wi-Fi AP connections go straight to READY without running checks, and only report
            // whether the camera is activated. The other methods enter CHECKING and stay there
            // until every check passes.
            if (mConnectMethod == ConnectMethod.WIFI_AP) {
                if (getInstance().getActiveTime() <= 0) {
                    // 统计未激活相机的连接情况
                    GoUmengAnalytics.countActivateNotYet(getInstance().getConnectMethod().name());
                }
                GoCameraUmengAnalytics.Connection_Success(mConnectMethod, getActiveTime() > 0);
                changeCameraStatus(CameraStatus.READY);
            } else {
                // 相机检查
                doCameraCheck(false);
            }
        }
    }


    /**
     * Used only for Wi-Fi P2P. It moves OPENING to AUTHORIZATION and asks the camera to authorize
     * this device's id. A zero authResult continues with syncCamera, and any other result fails
     * the open with -14022.
     */
    private void checkAuthorization() {
        sLogger.fd("checkAuthorization");
        if (mCameraStatus != CameraStatus.OPENING) {
            return;
        }

        changeCameraStatus(CameraStatus.AUTHORIZATION);
        // The type 78 response arrives while AUTHORIZATION counts as connected, so the listener
        // lets it through.
        CheckAuthorization cmd = new CheckAuthorization();
        cmd.uniqueId = FrameworksSystemUtils.getCustomizedDeviceID();
        mGoCameraBaseCallbackHashMap.put(mOneCamera.checkAuthorization(cmd), new IGoCameraCheckAuthorizationCompleteCallback() {

            @Override
            public void onGoCameraCheckAuthorizationCompleteCallback(int errCode, int authResult) {
                // A transport error while still authorizing and a nonzero authResult are handled
                // alike: cancel, report the failure and close the camera.
                if (errCode == 0) {
                    if (authResult == 0) {
                        syncCamera();
                    } else {
                        GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14022);
                        cancelAuthorization();
                        changeCameraStatus(CameraStatus.ERROR, -14022);
                        // 发生错误需要关闭相机
                        closeCamera();
                    }
                } else if (mCameraStatus == CameraStatus.AUTHORIZATION) {
                    GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14022);
                    cancelAuthorization();
                    changeCameraStatus(CameraStatus.ERROR, -14022);
                    // 发生错误需要关闭相机
                    closeCamera();
                }
            }
        });
    }


    /**
     * Does anything only during AUTHORIZATION, so any caller that changes the status must call
     * this first.
     */
    private void cancelAuthorization() {
        sLogger.fd("cancelAuthorization");
        if (mCameraStatus != CameraStatus.AUTHORIZATION) {
            return;
        }
        mOneCamera.cancelAuthorization();
    }


    // silent is passed on to each check's startCheck
    public void doCameraCheck(boolean silent) {
        // The first call moves SYNCING to CHECKING. Later calls, from onCheckSuccess or a retry
        // after a failed check, find CHECKING already set. Any other status returns without
        // starting a check.
        if (mCameraStatus == CameraStatus.SYNCING) {
            changeCameraStatus(CameraStatus.CHECKING);
        }
        if (mCameraStatus != CameraStatus.CHECKING) {
            return;
        }
        // The codes go back to the not-passed value before each check starts, so a retried check
        // does not keep showing the previous failure.
        mCameraCheckErrorCode = -14033;
        mCameraCheckSubErrorCode = -14033;
        nextCheck(silent);
    }


    /** The activation check of this camera: passes when the camera holds an activation time. */
    private class ActivationCheck extends GoCameraCheck {
        @Override
        public void startCheck(boolean needRestartIfNeeded) {
            // Reports at once, so onCheckSuccess runs inside startCheck, and the chain
            // doCameraCheck, nextCheck, startCheck, onCheckSuccess nests on one stack.
            if (getActiveTime() > 0) {
                onCheckSuccess();
            } else {
                onCheckFail(-14001, -9999);
            }
        }
    }

    /**
     * Starts the check at the current index without moving the index. Only onCheckSuccess advances
     * it.
     */
    private void nextCheck(boolean silent) {
        if (mCameraStatus != CameraStatus.CHECKING) {
            return;
        }
        // Past the end there is nothing to start. onCheckSuccess has already moved to READY in
        // that case.
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            return;
        }
        sLogger.fd("camera check start " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        mCameraCheckList.get(mCameraCheckIndex).startCheck(silent);
    }


    /**
     * Records a pass and announces it with the check that passed. It then starts the next check
     * or, after the last one, moves to READY and sends this device's id to the camera.
     */
    @Override
    public void onCheckSuccess() {
        if (mCameraStatus != CameraStatus.CHECKING) {
            return;
        }
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            return;
        }
        sLogger.fd("camera check success " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        mCameraCheckErrorCode = 0;
        mCameraCheckSubErrorCode = 0;
        // The event is posted before the index moves, so it names the check that just passed.
        sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
        mCameraCheckIndex++;
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            // The status is tested again because the event was posted in between.
            if (mCameraStatus == CameraStatus.CHECKING) {
                GoCameraUmengAnalytics.Connection_Success(mConnectMethod, getActiveTime() > 0);
                changeCameraStatus(CameraStatus.READY);
                // Sent after READY is set. setAuthorizationID needs a connected status, and READY
                // is one.
                setAuthorizationID(FrameworksSystemUtils.getCustomizedDeviceID());
            }
        } else {
            doCameraCheck(false);
        }
    }


    /**
     * Records the failing codes and announces the failed check, but leaves the index and the
     * CHECKING status alone. The camera stays in CHECKING until doCameraCheck retries the same
     * check or the camera is closed.
     */
    @Override
    public void onCheckFail(int error_code, int sub_error_code) {
        if (mCameraStatus != CameraStatus.CHECKING) {
            return;
        }
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            return;
        }
        sLogger.fd("camera check fail " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        mCameraCheckErrorCode = error_code;
        mCameraCheckSubErrorCode = sub_error_code;
        // The event carries the check. Subscribers read the codes through getCameraCheckErrorCode
        // and getCameraCheckSubErrorCode.
        sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
    }


    /**
     * Returns the check now running or last failed. It returns null before any list exists and
     * after every check has passed.
     */
    public GoCameraCheck getCameraCheckStep() {
        if (mCameraCheckList != null && !mCameraCheckList.isEmpty() &&
                mCameraCheckIndex < mCameraCheckList.size()) {
            return mCameraCheckList.get(mCameraCheckIndex);
        }
        return null;
    }


    public int getCameraCheckErrorCode() {
        return mCameraCheckErrorCode;
    }


    public int getCameraCheckSubErrorCode() {
        return mCameraCheckSubErrorCode;
    }


    /**
     * Each private set and get callback type matches exactly one response type in
     * onCameraInfoNotify, and resetIfCloseNeeded calls each with -14009.
     */
    private interface IGoCameraSetOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetOptionsComplete(int errorCode);
    }


    private interface IGoCameraSetPhotoOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetPhotoOptionsComplete(int errorCode);
    }


    private interface IGoCameraSetTimeLapseOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetTimeLapseOptionsComplete(int errorCode);
    }


    /**
     * Public so callers of setStandByMode can pass one. The type 95 response answers it with the
     * response's own error code.
     */
    public interface IGoCameraSetStandByModeCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetStandByModeCompleteCallback(int errorCode);
    }


    /**
     * Internal wrapper type for formatStorage, answered by the type 64 response.
     */
    private interface IGoCameraFormatStorageCallback extends IGoCameraBaseCallback {
        void onFormatStorageResult(int status);
    }


    /**
     * Clears every per-session value and fails every pending request. It acts only while CLOSING
     * with no operation in progress, which closeCamera ensures by running the finish handlers
     * first.
     */
    private void resetIfCloseNeeded() {
        if(mCameraStatus == CameraStatus.CLOSING){
            if(mCameraWorkingType == ICamera.CameraWorkingType.IDLE
                    && mCameraWorkingStatus == ICamera.CameraWorkingStatus.IDLE){
                mCameraCheckErrorCode = -14033;
                mCameraCheckSubErrorCode = -14033;
                mTimeCounterInMillis = 0;
                mLastCountTime = 0;
                mIsTimeSynced = false;
                mIsSyncedOptions = false;
                mIsSyncedPhotoOptions = false;
                mIsSyncedTimelapseOptions = false;
                mIsSyncedCameraStatus = false;
                // The options set is deactivated by its serial number and then nulled before the
                // callbacks below run. Pending option writes therefore skip their rollback, but
                // still post their failure events.
                if(mOptionsSet != null){
                    GoCameraOptionsManager.getInstance().inactivateOptionsSet((String) mOptionsSet.getOptionsMap().get("serial_number"));
                    mOptionsSet = null;
                }
                nOnBatteryLevelChanged = false;
                mCameraStreamResolution = null;
                mRenderMode = null;
                mAudioCodec = -1;
                mPreviewNum = -1;
                mOnInnerRecordStopped = false;
                mIsTransaction = false;
                mTransactionOptions = null;
                mTransactionPhotoOptionsMap.clear();
                mTransactionTimelapseOptionsMap.clear();
                // Cleared so the next session on the adapter fetches its own tunnel port.
                mPortCache = null;
                // Pending BLE timeouts are dropped so they cannot report after the session is
                // gone.
                mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
                mHandler.removeCallbacks(mConnectBleRemoteControlTimeoutRunnable);

                sLogger.fd("do callback for camera absent");

                // 相机已断开, 以错误码 -14009 回调所有未完成的请求
                for(Map.Entry<Long, IGoCameraFileOperationResultCallback> entry : mGoCameraFileOperationResultCallbackMap.entrySet()) {
                    // Each pending file callback gets all five failure calls, because the map does
                    // not record which operation it was waiting for. The interface's empty
                    // defaults ignore the ones the caller did not override.
                    GoCamera.IGoCameraFileOperationResultCallback callback = entry.getValue();
                    callback.onGoCameraGetFiles(-14009, null);
                    callback.onGoCameraGetFileInfos(-14009, null);
                    callback.onGoCameraDeleteFiles(-14009);
                    callback.onGoCameraGetFileExtra(-14009, null);
                    callback.onGoCameraSetFileExtra(-14009);
                }
                mGoCameraFileOperationResultCallbackMap.clear();

                // Every pending callback is failed with -14009 by its type. The sync and
                // authorization callbacks check the status first and, seeing CLOSING, do nothing
                // more, so closeCamera is not entered again from here.
                for(IGoCameraBaseCallback callback : mGoCameraBaseCallbackHashMap.values()) {
                    if(callback instanceof IGoCameraGetOptionsCompleteCallback) {
                        ((IGoCameraGetOptionsCompleteCallback)callback).onGoCameraGetOptionsComplete(-14009, null);
                    }
                    if(callback instanceof IGoCameraSetOptionsCompleteCallback) {
                        ((IGoCameraSetOptionsCompleteCallback)callback).onGoCameraSetOptionsComplete(-14009);
                    }
                    if(callback instanceof IGoCameraGetPhotoOptionsCompleteCallback) {
                        ((IGoCameraGetPhotoOptionsCompleteCallback)callback).onGoCameraGetPhotoOptionsComplete(-14009, null);
                    }
                    if(callback instanceof IGoCameraSetPhotoOptionsCompleteCallback) {
                        ((IGoCameraSetPhotoOptionsCompleteCallback)callback).onGoCameraSetPhotoOptionsComplete(-14009);
                    }
                    if(callback instanceof IGoCameraGetTimeLapseOptionsCompleteCallback) {
                        ((IGoCameraGetTimeLapseOptionsCompleteCallback)callback).onGoCameraGetTimeLapseOptionsComplete(-14009, null);
                    }
                    if(callback instanceof IGoCameraSetTimeLapseOptionsCompleteCallback) {
                        ((IGoCameraSetTimeLapseOptionsCompleteCallback)callback).onGoCameraSetTimeLapseOptionsComplete(-14009);
                    }
                    if(callback instanceof IGoCameraGetCameraStateCompleteCallback) {
                        ((IGoCameraGetCameraStateCompleteCallback)callback).onGoCameraGetCameraStateCompleteCallback(-14009, null);
                    }
                    if(callback instanceof IGoCameraCheckAuthorizationCompleteCallback) {
                        ((IGoCameraCheckAuthorizationCompleteCallback)callback).onGoCameraCheckAuthorizationCompleteCallback(-14009, -1);
                    }
                    if(callback instanceof IGoCameraSetStandByModeCompleteCallback) {
                        ((IGoCameraSetStandByModeCompleteCallback)callback).onGoCameraSetStandByModeCompleteCallback(-14009);
                    }
                    if(callback instanceof IGoCameraFormatStorageCallback) {
                        ((IGoCameraFormatStorageCallback)callback).onFormatStorageResult(-14009);
                    }
                }
                mGoCameraBaseCallbackHashMap.clear();
            }
        }
    }


    /**
     * Only records that the device opened. The session moves on when onUsbState reports state 0.
     */
    @Override
    public void onOpenComplete() {
        sLogger.fd("openComplete");
        mCameraHasOpened = true;
    }


    /**
     * Only an error while OPENING fails the open, with -14043. Errors at other times are only
     * logged.
     */
    @Override
    public void onError(int type, int subType, String errorMsg) {
        sLogger.fd("onError " + type + ": " + errorMsg);
        if(mCameraStatus == CameraStatus.OPENING) {
            GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14043);
            changeCameraStatus(CameraStatus.ERROR, -14043);
            closeCamera();
        }
    }


    /**
     * destroyCamera ignores this unless the current method is ADAPTER. It then tries a Wi-Fi
     * fallback.
     */
    @Override
    public void onDetached() {
        sLogger.fd("onDetached");
        if(isPlugin()){
            destroyCamera(ConnectMethod.ADAPTER);
        }
    }


    /**
     * Goes through handleCaptureComplete, which ignores it unless a plain capture is in progress.
     */
    @Override
    public void onStillImageCaptured(int errorCode, String filePath) {
        sLogger.fd("onStillImageCaptured, errorCode: " + errorCode + ", path: " + filePath);
        handleCaptureComplete(errorCode, filePath);
    }


    /**
     * Picks the handler by the current working type. A plain capture takes the main image uri. An
     * HDR capture collects every bracketed image uri in order, or null when the response has none.
     * Other working types ignore it.
     */
    @Override
    public void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse) {
        sLogger.fd("onStillImageWithStorageNotify, errorCode: " + takePictureResponse.error_code + ", path: " + takePictureResponse.image.uri);
        switch (mCameraWorkingType) {
            case CAPTURE: {
                handleCaptureComplete(takePictureResponse.error_code, takePictureResponse.image.uri);
                break;
            }
            case HDR_CAPTURE: {
                String[] filePaths = null;
                // With three bracketed images the paths array has three entries, in the order the
                // response lists them.
                if(takePictureResponse.aeb_images != null){
                    filePaths = new String[takePictureResponse.aeb_images.length];
                    for(int i = 0; i < takePictureResponse.aeb_images.length; i++){
                        filePaths[i] = takePictureResponse.aeb_images[i].uri;
                    }
                }
                handleHDRCaptureComplete(takePictureResponse.error_code, filePaths);
                break;
            }
            default:
        }
    }


    /**
     * Reports success (0) to the finish handler of the current working type. Those handlers accept
     * success only in STOPPING, so a completion that was never asked for is dropped. Interval
     * shooting is not finished through this path.
     */
    @Override
    public void onRecordComplete(RecordType type, String filePath) {
        sLogger.fd("onRecordComplete, path: " + filePath);
        switch (mCameraWorkingType) {
            case NORMAL_RECORD: {
                handleRecordComplete(0, filePath);
                break;
            }
            case BULLET_TIME: {
                handleBulletTimeComplete(0, filePath);
                break;
            }
            case TIMELAPSE_RECORD: {
                handleTimelapseRecordComplete(0, filePath);
                break;
            }
            case INTERVAL_RECORD:{
                handleIntervalRecordComplete(0);
                break;
            }
            case STATIC_TIMELAPSE:{
                handleStaticTimelapseComplete(0,filePath);
                break;
            }
            default:
        }
    }


    /**
     * Errors are accepted in any non-IDLE state. The record handlers reset the recorder before
     * finishing and hand the code to the listener.
     */
    @Override
    public void onRecordError(int errorCode, RecordType type, String filePath) {
        sLogger.fd("onRecordError, errorCode: " + errorCode + ", path: " + filePath);
        switch (mCameraWorkingType) {
            case NORMAL_RECORD: {
                handleRecordComplete(errorCode, filePath);
                break;
            }
            case BULLET_TIME: {
                handleBulletTimeComplete(errorCode, filePath);
                break;
            }
            case TIMELAPSE_RECORD: {
                handleTimelapseRecordComplete(errorCode, filePath);
                break;
            }
            case INTERVAL_RECORD: {
                handleIntervalRecordComplete(errorCode);
                break;
            }
            case STATIC_TIMELAPSE:{
                handleStaticTimelapseComplete(errorCode,filePath);
                break;
            }
            default:
        }
    }


    /**
     * Camera-side record state for normal and bullet-time recording. States 1, 2 and 3 share one
     * branch, because their empty blocks fall through, and finish the operation with the result's
     * error code. State 0 confirms a pending start.
     */
    @Override
    public void onRecordVideoStateNotify(int recordState, VideoResult videoResult) {
        sLogger.fd("onRecordVideoStateNotify, errorCode: " + videoResult.error_code + ", path: " + videoResult.video.uri);
        switch (recordState) {
            case 1: {}
            case 2: {}
            case 3: {
                switch (mCameraWorkingType) {
                    case NORMAL_RECORD: {
                        handleRecordComplete(videoResult.error_code, videoResult.video.uri);
                        break;
                    }
                    case BULLET_TIME: {
                        handleBulletTimeComplete(videoResult.error_code, videoResult.video.uri);
                        break;
                    }
                    default:
                }
                break;
            }
            case 0: {
                // Only a pending start becomes WORKING. The counter is zeroed and started here
                // rather than in startRecord, so it counts from the camera's confirmation.
                if(mCameraWorkingStatus == CameraWorkingStatus.STARTING){
                    mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                    mTimeCounterInMillis = 0;//录制开始前重置时间
                    if(mGoCameraCallback != null){
                        mChangedCameraWorkingType = mCameraWorkingType;
                        mGoCameraCallback.onGoCameraStatusChange();
                    }
                    mLastCountTime = System.currentTimeMillis();
                    mHandler.postDelayed(mTimeCounterRunnable, 250);
                }
                break;
            }
            default:
        }
    }


    /**
     * Same pattern for the timelapse-driven modes. States 1 and 2 finish timelapse, interval
     * record, static timelapse or interval shooting. State 0 confirms a pending start.
     */
    @Override
    public void onTimelapseNotify(int recordState, VideoResult videoResult) {
        sLogger.fd("onTimelapseNotify, state: " + recordState + ", errorCode: " + videoResult.error_code + ", uri: " + videoResult.video.uri + ", fileSize: " + videoResult.video.file_size + ", totalTime: " + videoResult.video.total_time);
        switch (recordState) {
            case 1: {}
            case 2: {
                switch (mCameraWorkingType) {
                    case TIMELAPSE_RECORD: {
                        handleTimelapseRecordComplete(videoResult.error_code, videoResult.video.uri);
                        break;
                    }
                    case INTERVAL_RECORD: {
                        handleIntervalRecordComplete(videoResult.error_code);
                        break;
                    }
                    case STATIC_TIMELAPSE:{
                        handleStaticTimelapseComplete(videoResult.error_code, videoResult.video.uri);
                        break;
                    }
                    case INTERVAL_SHOOTING:{
                        handleIntervalShootingComplete(videoResult.error_code);
                        break;
                    }
                    default:
                }
                break;
            }
            case 0: {
                if(mCameraWorkingStatus == CameraWorkingStatus.STARTING){
                    // Only timelapse and static timelapse start the time counter here. Interval
                    // record and interval shooting become WORKING without it.
                    switch (mCameraWorkingType) {
                        case TIMELAPSE_RECORD:
                        case STATIC_TIMELAPSE:{
                            mTimeCounterInMillis = 0;//录制开始前重置时间
                            mLastCountTime = System.currentTimeMillis();
                            mHandler.postDelayed(mTimeCounterRunnable, 250);
                            break;
                        }
                        default:
                    }
                    // The status changes after the counter starts, and the listener is told the
                    // current working type.
                    mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                    if(mGoCameraCallback != null){
                        mChangedCameraWorkingType = mCameraWorkingType;
                        mGoCameraCallback.onGoCameraStatusChange();
                    }
                }
                break;
            }
            default:
        }
    }


    /**
     * State 0 is the connected signal that moves an open forward. State 1 is a USB error on an
     * open session. Other states are only logged.
     */
    @Override
    public void onUsbState(int state, int error) {
        sLogger.fd("onUsbState, state: " + state + ", error: " + error);
        switch (state) {
            case 0: {
                // Accepted only while OPENING. The open timeout is cancelled, the next step starts
                // (authorization for Wi-Fi P2P, sync otherwise) and heartbeats begin.
                if(mCameraStatus == CameraStatus.OPENING) {
                    mHandler.removeCallbacks(mOpenTimeOutRunnable);
                    // Records that a camera has connected at least once.
                    SharedPreferenceUtils.setBoolean("camera_connected_in_history", true);
                    if (mConnectMethod == ConnectMethod.WIFI_P2P) {
                        checkAuthorization();
                    } else {
                        syncCamera();
                    }
                    // Heartbeats start after the next step is sent, and from then on they flow
                    // whenever the status counts as connected.
                    mHeartBeatHandlerThread.startHeartBeat();
                }
                break;
            }
            case 1: {
                if(isOpened()){
                    // isOpened also covers OPENING and ERROR, so a USB error during open lands
                    // here too.
                    changeCameraStatus(CameraStatus.ERROR, -14044);
                    if(mConnectMethod == ConnectMethod.ADAPTER) {
                        //连接方式为adapter, 出现usb error, 不关闭camera
                    } else {
                        closeCamera();
                    }
                }
                break;
            }
            default:
        }
    }


    /**
     * Starts the preview stream. It needs READY, a non-null primary resolution and a CLOSED
     * preview, and does nothing otherwise. It sets OPENING, applies render mode, pano offset,
     * audio source and gyro stabilizer, then sends one startStreaming request whose id is kept to
     * match the start response. secCameraStreamResolution is read by getVideoParam whatever
     * isDualStream says, so it must not be null.
     */
    public void openPreviewStream(CameraStreamResolution cameraStreamResolution, CameraStreamResolution secCameraStreamResolution, int audioCodec, RenderMode renderMode,
                                  boolean isAudioNeeded, int previewNum, boolean isDualStream, String panoOffset) {
        if(cameraStreamResolution == null) {
            sLogger.fd("openPreviewStream cameraStreamResolution is null");
        } else {
            sLogger.fd("openPreviewStream width=" + cameraStreamResolution.mWidth + ", height=" + cameraStreamResolution.mHeight);
        }
        if(isReady() && cameraStreamResolution != null){
            // A second call while the preview is OPENING or OPENED is ignored. closePreviewStream
            // must run before the stream can be reopened with other settings.
            if(mPreviewStatus == PreviewStatus.CLOSED) {
                sLogger.fd("preview status is set to OPENING");
                mPreviewStatus = PreviewStatus.OPENING;
                onPreviewStatusChanged = true; // 更新预览状态变量的值
                // Listeners are notified before the new resolution and render mode are stored, so
                // at this point they still read the previous values.
                if (mGoCameraCallback != null) {
                    mGoCameraCallback.onGoCameraStatusChange();
                }
                mCameraStreamResolution = cameraStreamResolution;
                mRenderMode = renderMode;
                mOneCamera.switchRenderMode(mRenderMode);
                mOneCamera.updatePanoOffset(panoOffset);

                if (isAudioNeeded) {
                    mOneCamera.setAudioSource(AudioSource.AUDIO_CAMERA);
                } else {
                    mOneCamera.setAudioSource(AudioSource.AUDIO_NONE);
                }
                // The gyro stabilizer is applied before the stream starts, and every video param
                // also enables gyro data.
                mOneCamera.suggestApplyGyroStabilizer(true, false);
                StartStreamingParam startStreamingParam = new StartStreamingParam();
                startStreamingParam.setDualStream(isDualStream);
                startStreamingParam.setGyroType(GyroType.One2);
                startStreamingParam.setFirstVideoParam(getVideoParam(cameraStreamResolution));
                // Both video params are built the same way, and the dual-stream flag decides
                // whether the camera uses the second one.
                startStreamingParam.setSecVideoParam(getVideoParam(secCameraStreamResolution));
                // audioCodec 0 is logged as RAW and any other value as ADTS. The value itself is
                // passed to the camera unchanged and kept for getAudioCodec.
                sLogger.fd("audio codec is set to " + (audioCodec == 0 ? "RAW" : "ADTS"));
                mAudioCodec = audioCodec;
                AudioParam audioParam = new AudioParam();
                audioParam.codec = mAudioCodec;
                // With audio, the request asks for sample rate 48000 and bitrate 128000. Without
                // audio, only enable is set to false and the other fields keep AudioParam's
                // defaults.
                if (isAudioNeeded) {
                    audioParam.enable = true;
                    audioParam.sampleRate = 48000;
                    audioParam.bitrate = 128000;
                } else {
                    audioParam.enable = false;
                }
                startStreamingParam.setAudioParam(audioParam);
                mPreviewNum = previewNum;
                startStreamingParam.setPreviewNum(mPreviewNum);
                // The id is stored after the request is sent. The response is dispatched through
                // the info listener's Handler, so it is compared against this value.
                mStartStreamingId = mOneCamera.startStreaming(startStreamingParam);
            }
        }
    }


    /**
     * Copies fps, width and height from the resolution and enables gyro. Bitrate 0 is sent as
     * given.
     */
    private VideoParam getVideoParam(CameraStreamResolution cameraStreamResolution) {
        VideoParam videoParam = new VideoParam();
        videoParam.bitrate = 0;
        videoParam.fps = cameraStreamResolution.mFps;
        videoParam.enableGyro = true;
        videoParam.width = cameraStreamResolution.mWidth;
        videoParam.height = cameraStreamResolution.mHeight;
        return videoParam;
    }


    /**
     * Stops streaming and notifies only when the preview is not already CLOSED, so repeated calls,
     * including the one in closeCamera, do nothing.
     */
    public void closePreviewStream() {
        sLogger.fd("closePreviewStream");
        if(mPreviewStatus != PreviewStatus.CLOSED) {
            sLogger.fd("preview status is set to CLOSED");
            mPreviewStatus = PreviewStatus.CLOSED;
            onPreviewStatusChanged = true; // 更新预览状态变量的值
            if (mGoCameraCallback != null) {
                mGoCameraCallback.onGoCameraStatusChange();
            }
            // Listeners see CLOSED before the stop is sent, and any start response that arrives
            // later finds the preview no longer OPENING.
            mOneCamera.stopStreaming(null);
        }
    }


    /**
     * Current preview phase. OPENED is reached only through the matched type 50 response.
     */
    public PreviewStatus getPreviewStatus() {
        return mPreviewStatus;
    }


    // 采用标记位的模式，读取后清除
    public boolean onPreviewStatusChanged() {
        // A listener must read this in the same notification in which it changed, because any read
        // clears it.
        boolean previewStatusChanged = onPreviewStatusChanged;
        onPreviewStatusChanged = false;
        return previewStatusChanged;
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
     * Read-and-clear: returns the type named by the last status change and resets it to IDLE, so a
     * second read within the same notification gets IDLE.
     */
    @Override
    public CameraWorkingType getChangedCameraWorkingType() {
        CameraWorkingType changedCameraWorkingType = mChangedCameraWorkingType;
        mChangedCameraWorkingType = CameraWorkingType.IDLE;
        return changedCameraWorkingType;
    }


    /**
     * Read-and-clear: the code from the last finished operation, reset to 0 once read.
     */
    @Override
    public int getCameraWorkingErrorCode() {
        int errorCode = mCameraWorkingErrorCode;
        mCameraWorkingErrorCode = 0;
        return errorCode;
    }


    /**
     * Takes a still photo when nothing else is running. Unlike recordings it goes straight to
     * WORKING with no STARTING step, and it ends on a still-image callback. extraData must not be
     * null, because it is turned into a String for the log.
     */
    @Override
    public void startCapture(int imageMode, byte[] extraData) {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startCapture, imageMode: " + imageMode + ", extraData: " + new String(extraData));

        TakePicture takePicture = new TakePicture();
        takePicture.mode = imageMode;
        takePicture.extra_metadata = extraData;
        // The request goes out before the state changes, and listeners are notified afterwards
        // with type CAPTURE.
        mOneCamera.captureStillImage(takePicture);
        sLogger.fd("isCapturing is set to true");
        mCameraWorkingType = CameraWorkingType.CAPTURE;
        mCameraWorkingStatus = CameraWorkingStatus.WORKING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
            mGoCameraCallback.onGoCameraStatusChange();
        }
    }


    /**
     * Drops a completion that arrives when no plain capture is in progress. If both still-image
     * callbacks report the same capture, the second finds IDLE and is dropped.
     */
    private void handleCaptureComplete(int errorCode, String recordPath) {
        if (!isCapturing()) {
            return;
        }
        handleCaptureComplete2(errorCode, recordPath);
    }


    /**
     * Shared finish for success, failure and close. The path and error code are stored only when a
     * listener exists, which reads them through getCapturePath and getCameraWorkingErrorCode.
     * Without a listener an event is posted instead.
     */
    private void handleCaptureComplete2(int errorCode, String recordPath) {
        sLogger.fd("isCapturing is set to false");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        // 通知监听接口
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
            mCapturePath = recordPath;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraCallback.onGoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        //  检查空间
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            // Refreshed only while READY, which skips the refresh during close because the status
            // is then CLOSING.
            updateCameraStorage();
        }
    }


    /**
     * True only while STARTING or WORKING with type CAPTURE.
     */
    @Override
    public boolean isCapturing() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.CAPTURE;
    }


    // Returns the last capture path once, then clears it
    @Override
    public String getCapturePath() {
        String path = mCapturePath;
        mCapturePath = null;
        return path;
    }


    /**
     * Bracketed capture using mode 1 with the given exposure biases. Like startCapture it goes
     * straight to WORKING, and it ends in onStillImageWithStorageNotify. extraData must not be
     * null for the log.
     */
    @Override
    public void startHDRCapture(int[] aebBias, byte[] extraData) {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startHDRCapture, extraData: " + new String(extraData));
        TakePicture takePicture = new TakePicture();
        takePicture.mode = 1;
        takePicture.aeb_ev_bias = aebBias;
        takePicture.extra_metadata = extraData;
        mOneCamera.captureStillImage(takePicture);
        sLogger.fd("isHDRCapturing is set to true");
        mCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
        mCameraWorkingStatus = CameraWorkingStatus.WORKING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
            mGoCameraCallback.onGoCameraStatusChange();
        }
    }


    /**
     * Ignores a completion unless an HDR capture is in progress.
     */
    private void handleHDRCaptureComplete(int errorCode, String[] recordPaths) {
        if (!isHDRCapturing()) {
            return;
        }
        handleHDRCaptureComplete2(errorCode, recordPaths);
    }


    /**
     * Same finish as the plain capture, except that the listener reads the array of bracket paths
     * through getHDRCapturePaths.
     */
    private void handleHDRCaptureComplete2(int errorCode, String[] recordPaths) {
        sLogger.fd("isHDRCapturing is set to false");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        // 通知监听接口
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
            mHDRCapturePaths = recordPaths;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraCallback.onGoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        //  检查空间
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            updateCameraStorage();
        }
    }


    @Override
    public boolean isHDRCapturing() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.HDR_CAPTURE;
    }


    // Returns the last HDR capture paths once, then clears them
    @Override
    public String[] getHDRCapturePaths() {
        String[] paths = mHDRCapturePaths;
        mHDRCapturePaths = null;
        return paths;
    }


    /**
     * Uses timelapse request mode 2, one of the timelapse modes synced at connect. The operation
     * stays STARTING until a timelapse state 0 notification. Listeners are notified before the
     * request is sent.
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
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        StartTimelapse request = new StartTimelapse();
        request.mode = 2;
        request.extraData = extraData;
        mOneCamera.startTimeplapse(request);
    }


    /**
     * Allowed while STARTING or WORKING. The camera's later timelapse state 1 or 2 finishes it.
     */
    @Override
    public void stopIntervalShooting() {
        if (mCameraWorkingType != CameraWorkingType.INTERVAL_SHOOTING || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopIntervalShooting");
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        StopTimelapse request = new StopTimelapse();
        request.mode = 2;
        mOneCamera.stopTimeplapse(request);
    }


    /**
     * Unlike the record handlers, it accepts any error code in any non-IDLE state and does not
     * reset the recorder.
     */
    private void handleIntervalShootingComplete(int errorCode) {
        if (mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING
                && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            handleIntervalShootingComplete2(errorCode);
        }
    }


    /**
     * No path is produced, so the listener gets only the error code and the cleared shot count.
     */
    private void handleIntervalShootingComplete2(int errorCode) {
        sLogger.fd("interval shooting status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mIntervalShootingCount = 0;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraCallback.onGoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            updateCameraStorage();
        }
    }


    @Override
    public boolean isIntervalShooting() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING;
    }


    /**
     * Counts shots rather than time. It is 0 whenever interval shooting is not running.
     */
    @Override
    public int getIntervalShootingCount() {
        return mIntervalShootingCount;
    }


    /**
     * The record call goes out before the state changes. The counter is zeroed, but it only starts
     * on record state 0, which also moves STARTING to WORKING.
     */
    @Override
    public void startRecord() {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startRecord");
        mOneCamera.startRecord();
        mTimeCounterInMillis = 0;
        sLogger.fd("record status is set to RECORDING");
        mCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mGoCameraCallback.onGoCameraStatusChange();
        }
    }


    /**
     * Allowed while STARTING or WORKING. extraData goes to the camera's stop call and must not be
     * null, because it is also logged as a String.
     */
    @Override
    public void stopRecord(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.NORMAL_RECORD || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopRecord, extraData: " + new String(extraData));
        sLogger.fd("record status is set to STOPPING");
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        mOneCamera.stopRecord(extraData);
    }


    /**
     * Success counts only during STOPPING. An error counts in any non-IDLE state and resets the
     * recorder first. Example: an error during STARTING finishes the record with that code, while
     * a success during WORKING is ignored.
     */
    private void handleRecordComplete(int errorCode, String recordPath) {
        sLogger.fd("handleRecordComplete, errorCode: " + errorCode);
        // 正常录制
        if (errorCode == 0) {
            if (mCameraWorkingType != CameraWorkingType.NORMAL_RECORD
                    || mCameraWorkingStatus != CameraWorkingStatus.STOPPING) {
                return;
            }
            handleRecordComplete2(0, recordPath);
        } else {    // 发生错误
            if (mCameraWorkingType != CameraWorkingType.NORMAL_RECORD
                    || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
                return;
            }
            sLogger.fd("reset record");
            mOneCamera.resetRecord(null);
            handleRecordComplete2(errorCode, recordPath);
        }
    }


    /**
     * Shared finish for success, error and close. It records the path and code for the listener,
     * or posts an event when there is none, then refreshes storage if READY.
     */
    private void handleRecordComplete2(int errorCode, String recordPath) {
        sLogger.fd("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        // The counter stops, but mTimeCounterInMillis keeps its value, so the final duration stays
        // readable until the next start.
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mRecordPath = recordPath;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraCallback.onGoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            updateCameraStorage();
        }
    }


    @Override
    public boolean isNormalRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.NORMAL_RECORD;
    }


    /**
     * Timelapse request mode 1, with no extra data on start. Extra data goes with
     * stopTimelapseRecord. The start is confirmed through onTimelapseNotify state 0.
     */
    @Override
    public void startTimelapseRecord() {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startTimelapseRecord");
        mCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        StartTimelapse request = new StartTimelapse();
        request.mode = 1;
        mOneCamera.startTimeplapse(request);
        mTimeCounterInMillis = 0;
    }


    /**
     * Mode 1 stop with the given extra data. The result comes through onTimelapseNotify or
     * onRecordComplete.
     */
    @Override
    public void stopTimelapseRecord(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.TIMELAPSE_RECORD || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopTimelapseRecord");
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        StopTimelapse request = new StopTimelapse();
        request.mode = 1;
        request.extraData = extraData;
        mOneCamera.stopTimeplapse(request);
    }


    /**
     * Same accept rules as handleRecordComplete: success only in STOPPING, errors in any non-IDLE
     * state after a recorder reset.
     */
    private void handleTimelapseRecordComplete(int errorCode, String recordPath) {
        sLogger.fd("handleTimelapseRecordComplete, errorCode: " + errorCode);
        // 正常录制
        if (errorCode == 0) {
            if (mCameraWorkingType != CameraWorkingType.TIMELAPSE_RECORD
                    || mCameraWorkingStatus != CameraWorkingStatus.STOPPING) {
                return;
            }
            handleTimelapseRecordComplete2(0, recordPath);
        } else {    // 发生错误
            if (mCameraWorkingType != CameraWorkingType.TIMELAPSE_RECORD
                    || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
                return;
            }
            sLogger.fd("reset record");
            mOneCamera.resetRecord(null);
            handleTimelapseRecordComplete2(errorCode, recordPath);
        }
    }


    /**
     * Same finish as normal recording, reported with type TIMELAPSE_RECORD.
     */
    private void handleTimelapseRecordComplete2(int errorCode, String recordPath) {
        sLogger.fd("timelapse record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mRecordPath = recordPath;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraCallback.onGoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            updateCameraStorage();
        }
    }


    @Override
    public boolean isTimelapseRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD;
    }


    /**
     * Bullet time uses its own start and stop calls. The start is confirmed by record state 0 in
     * onRecordVideoStateNotify, which also starts the counter.
     */
    @Override
    public void startBulletTime() {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startBulletTime");
        mCameraWorkingType = CameraWorkingType.BULLET_TIME;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        mOneCamera.startBulletTime();
        mTimeCounterInMillis = 0;
    }


    /**
     * extraData goes to the camera's stop call and must not be null, because it is logged as a
     * String.
     */
    @Override
    public void stopBulletTime(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.BULLET_TIME || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopBulletTime, extraData: " + new String(extraData));
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        mOneCamera.stopBulletTime(extraData);
    }


    /**
     * Same accept rules as handleRecordComplete.
     */
    private void handleBulletTimeComplete(int errorCode, String recordPath) {
        sLogger.fd("handleRecordComplete, errorCode: " + errorCode);
        // 正常录制
        if (errorCode == 0) {
            if (mCameraWorkingType != CameraWorkingType.BULLET_TIME
                    || mCameraWorkingStatus != CameraWorkingStatus.STOPPING) {
                return;
            }
            handleBulletTimeComplete2(0, recordPath);
        } else {    // 发生错误
            if (mCameraWorkingType != CameraWorkingType.BULLET_TIME
                    || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
                return;
            }
            sLogger.fd("reset record");
            mOneCamera.resetRecord(null);
            handleBulletTimeComplete2(errorCode, recordPath);
        }
    }


    /**
     * Same finish as normal recording, reported with type BULLET_TIME.
     */
    private void handleBulletTimeComplete2(int errorCode, String recordPath) {
        sLogger.fd("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mRecordPath = recordPath;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraCallback.onGoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            updateCameraStorage();
        }
    }


    @Override
    public boolean isBulletTimeRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.BULLET_TIME;
    }


    /**
     * Timelapse request mode 3. The start is confirmed, and the counter started, through
     * onTimelapseNotify state 0.
     */
    @Override
    public void startStaticTimelapse() {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startBulletTime");
        mCameraWorkingType = CameraWorkingType.STATIC_TIMELAPSE;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.STATIC_TIMELAPSE;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        StartTimelapse request = new StartTimelapse();
        request.mode = 3;
        mOneCamera.startTimeplapse(request);
        mTimeCounterInMillis = 0;
    }


    /**
     * Mode 3 stop with extra data, which must not be null because it is logged as a String.
     */
    @Override
    public void stopStaticTimelapse(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.STATIC_TIMELAPSE || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopBulletTime, extraData: " + new String(extraData));
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.STATIC_TIMELAPSE;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        StopTimelapse request = new StopTimelapse();
        request.mode = 3;
        request.extraData = extraData;
        mOneCamera.stopTimeplapse(request);
    }


    /**
     * Same accept rules as handleRecordComplete.
     */
    private void handleStaticTimelapseComplete(int errorCode, String recordPath) {
        sLogger.fd("handleStaticTimelapseComplete, errorCode: " + errorCode);
        // 正常录制
        if (errorCode == 0) {
            if (mCameraWorkingType != CameraWorkingType.STATIC_TIMELAPSE
                    || mCameraWorkingStatus != CameraWorkingStatus.STOPPING) {
                return;
            }
            handleStaticTimelapseComplete2(0, recordPath);
        } else {    // 发生错误
            if (mCameraWorkingType != CameraWorkingType.STATIC_TIMELAPSE
                    || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
                return;
            }
            sLogger.fd("reset record");
            mOneCamera.resetRecord(null);
            handleStaticTimelapseComplete2(errorCode, recordPath);
        }
    }


    /**
     * Same finish as normal recording, reported with type STATIC_TIMELAPSE.
     */
    private void handleStaticTimelapseComplete2(int errorCode, String recordPath) {
        sLogger.fd("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.STATIC_TIMELAPSE;
            mRecordPath = recordPath;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraCallback.onGoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            updateCameraStorage();
        }
    }


    @Override
    public boolean isStaticTimelapseRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.STATIC_TIMELAPSE;
    }


    /**
     * Timelapse request mode 4 with extra data on start. Listeners are notified before the request
     * is sent. Its state 0 confirmation makes it WORKING without starting the counter.
     */
    @Override
    public void startIntervalRecord(byte[] extraData) {
        if (mCameraWorkingStatus != ICamera.CameraWorkingStatus.IDLE) {
            return;
        }

        sLogger.fd("startBulletTime");

        mCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_RECORD;
        mCameraWorkingStatus = ICamera.CameraWorkingStatus.STARTING;
        // 回调也需要立即通知
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_RECORD;
            mGoCameraCallback.onGoCameraStatusChange();
        }

        StartTimelapse startTimelapse = new StartTimelapse();
        startTimelapse.mode = 4;
        startTimelapse.extraData = extraData;
        mOneCamera.startTimeplapse(startTimelapse);

        mTimeCounterInMillis = 0;
    }


    /**
     * 静态延时: 停止
     */
    @Override
    public void stopIntervalRecord() {
        // Allowed while STARTING or WORKING. The mode 4 stop carries no extra data.
        if (mCameraWorkingType != ICamera.CameraWorkingType.INTERVAL_RECORD || !isCameraWorking()) {
            return;
        }

        sLogger.fd("stopBulletTime");

        mCameraWorkingStatus = ICamera.CameraWorkingStatus.STOPPING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_RECORD;
            mGoCameraCallback.onGoCameraStatusChange();
        }

        StopTimelapse stopTimelapse = new StopTimelapse();
        stopTimelapse.mode = 4;
        mOneCamera.stopTimeplapse(stopTimelapse);
    }


    /**
     * 静态延时: 完成
     */
    private void handleIntervalRecordComplete(int errorCode) {
        // Same accept rules as the other record handlers, written as nested conditions instead of
        // early returns.
        sLogger.fd("handleStaticTimelapseComplete, errorCode: " + errorCode);
        if (errorCode == 0) {
            if (mCameraWorkingType == ICamera.CameraWorkingType.INTERVAL_RECORD && mCameraWorkingStatus == ICamera.CameraWorkingStatus.STOPPING) {
                handleIntervalRecordComplete2(0);
            }
        } else {
            if (mCameraWorkingType == ICamera.CameraWorkingType.INTERVAL_RECORD && mCameraWorkingStatus != ICamera.CameraWorkingStatus.IDLE) {
                sLogger.fd("reset record");
                mOneCamera.resetRecord(null);
                handleIntervalRecordComplete2(errorCode);
            }
        }
    }


    /**
     * Produces no path, so mRecordPath keeps whatever an earlier recording left there.
     */
    private void handleIntervalRecordComplete2(int errorCode) {
        sLogger.fd("record status is set to IDLE");

        mCameraWorkingType = ICamera.CameraWorkingType.IDLE;
        mCameraWorkingStatus = ICamera.CameraWorkingStatus.IDLE;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_RECORD;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraCallback.onGoCameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }

        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            updateCameraStorage();
        }
    }


    @Override
    public boolean isIntervalRecording() {
        return isCameraWorking() && mCameraWorkingType == ICamera.CameraWorkingType.INTERVAL_RECORD;
    }


    /**
     * Read-and-clear, shared by the normal, timelapse, bullet-time and static timelapse results.
     */
    public String getRecordPath() {
        String path = mRecordPath;
        mRecordPath = null;
        return path;
    }


    /**
     * 返回录制时长
     */
    @Override
    public long getRecordTimeMillis() {
        return mTimeCounterInMillis;
    }


    /**
     * Read-and-clear flag, set when the camera itself stopped a recording (notification type 8)
     * while a listener was registered.
     */
    @Override
    public boolean onInnerRecordStopped() {
        boolean stopped = mOnInnerRecordStopped;
        mOnInnerRecordStopped = false;
        return stopped;
    }


    /**
     * Read-and-clear, reset to -1 once read.
     */
    @Override
    public int getInnerRecordStopErrorCode() {
        int errorCode = mInnerRecordStopErrorCode;
        mInnerRecordStopErrorCode = -1;
        return errorCode;
    }


    /**
     * The callback is answered by a type 95 response, or called with -14009 if the camera closes
     * first. When the camera is not READY the call is dropped and the callback never runs.
     */
    public void setStandByMode(int mode, IGoCameraSetStandByModeCompleteCallback callback) {
        if (!isReady()) {
            return;
        }

        long optionsRequestId = mOneCamera.setStandByMode(mode);
        mGoCameraBaseCallbackHashMap.put(optionsRequestId, callback);
    }


    /**
     * Sent only while READY, with no response handling.
     */
    public void setGpsData(byte[] gpsData) {
        if (!isReady()) {
            return;
        }

        mOneCamera.setGPSData(gpsData);
    }


    /**
     * Read-and-clear. It is set after sync and after each battery update.
     */
    public boolean onBatteryLevelChanged() {
        boolean state = nOnBatteryLevelChanged;
        nOnBatteryLevelChanged = false;
        return state;
    }


    /**
     * Battery level from the last sync or battery notification, or 0 when unknown. The stored
     * value must be an Integer for the cast.
     */
    @Override
    public int getBatteryLevel() {
        if (mOptionsSet == null) {
            return 0;
        }
        if (mOptionsSet.getOptionsMap().get("battery_status-battery_level") != null) {
            return (int) mOptionsSet.getOptionsMap().get("battery_status-battery_level");
        } else {
            return 0;
        }
    }


    /**
     * Charging means power type 1. An unknown value counts as not charging.
     */
    @Override
    public boolean isCharging() {
        if (mOptionsSet == null) {
            return false;
        }
        if (mOptionsSet.getOptionsMap().get("battery_status-power_type") != null) {
            return ((int) mOptionsSet.getOptionsMap().get("battery_status-power_type")) == 1;
        } else {
            return false;
        }
    }


    /**
     * Starts the time counter from zero outside the record start paths. mLastCountTime is set so
     * the first tick adds only about 250 ms.
     */
    public void startLiveRecord() {
        mTimeCounterInMillis = 0;
        mLastCountTime = System.currentTimeMillis();
        mHandler.postDelayed(mTimeCounterRunnable, 250);
    }


    /**
     * Stops the ticks. mTimeCounterInMillis keeps its value.
     */
    public void pauseTimeCount() {
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }


    /**
     * Setting mLastCountTime to now first keeps the paused gap out of the count. Paused at 10 s
     * for 5 s, the next tick continues from about 10.25 s, not 15 s.
     */
    public void resumeTimeCount() {
        mLastCountTime = System.currentTimeMillis();
        mHandler.postDelayed(mTimeCounterRunnable, 250);
    }


    // 发起校准陀螺仪
    public void calibrateGyro() {
        if (!isReady()) {
            return;
        }

        CalibrateGyro calibrateGyroRequest = new CalibrateGyro();
        // Sent with gyro_count 100. The result comes back as notification type 65 on the calibrate
        // callback, which must be set beforehand to receive it.
        calibrateGyroRequest.gyro_count = 100;
        mOneCamera.calibrateGyro(calibrateGyroRequest);
    }


    /**
     * Holds a single listener, and a later call replaces it.
     */
    public void setGoCameraCalibrateGyroCallback(IGoCameraCalibrateGyroCallback callback) {
        mGoCameraCalibrateGyroCallback = callback;
    }


    /**
     * Receives scan, connect, disconnect and version results, and both BLE timeouts report through
     * it.
     */
    public void setGoCameraBleRemoteControlCallback(IGoCameraBleRemoteControlCallback callback) {
        mGoCameraBleRemoteControlCallback = callback;
    }


    // 扫描蓝牙遥控器
    public void startScanBleRemoteControl() {
        if (!isReady()) {
            return;
        }

        ScanBTPeripheral scanBTPeripheral = new ScanBTPeripheral();
        // Requests peripheral type 1. Results arrive as type 12 notifications, and the 5 s timeout
        // reports failure if none arrives.
        scanBTPeripheral.peripheral_type = 1;
        mOneCamera.scanBleDevice(scanBTPeripheral);
        mHandler.postDelayed(mScanBleRemoteControlTimeoutRunnable, 5000);
    }


    // 连接蓝牙遥控器
    public void connectBleRemoteControl(final BTPeripheral device) {
        // The 11 s timeout reports a failure unless the connected notification (type 13) arrives
        // first and removes it.
        if (!isReady()) {
            return;
        }

        ConnectToBTPeripheral connectToBTPeripheral = new ConnectToBTPeripheral();
        connectToBTPeripheral.peripheral = device;
        mOneCamera.connectBleDevice(connectToBTPeripheral);
        mHandler.postDelayed(mConnectBleRemoteControlTimeoutRunnable, 11000);
    }


    // 断开蓝牙遥控器
    public void disconnectBle(BTPeripheral peripheral) {
        // No timeout is set. The disconnect is reported through notification type 14.
        if (!isReady()) {
            return;
        }

        DisconnectBTPeripheral disconnectBTPeripheral = new DisconnectBTPeripheral();
        disconnectBTPeripheral.peripheral = peripheral;
        mOneCamera.disconnectBleDevice(disconnectBTPeripheral);
    }


    /**
     * Empty string when unknown. It is updated by sync and by remote version notifications (type
     * 17).
     */
    public String getBleRemoteVersion() {
        if (mOptionsSet == null) {
            return "";
        }
        if (mOptionsSet.getOptionsMap().get("bt_remote_version") != null) {
            return (String) mOptionsSet.getOptionsMap().get("bt_remote_version");
        } else {
            return "";
        }
    }


    /**
     * 获取 SD 卡状态，-1 表示获取失败
     */
    @Override
    public int getStorageCardState() {
        // The card state is stored as an Integer, which the int cast unboxes.
        if (mOptionsSet == null) {
            return -1;
        }
        if (mOptionsSet.getOptionsMap().get("storage_state-card_state") != null) {
            return (int) mOptionsSet.getOptionsMap().get("storage_state-card_state");
        }
        return -1;
    }


    /**
     * 获取 SD 卡总空间，-1 表示获取失败
     */
    @Override
    public long getStorageTotalSpace() {
        // Total and free space are stored as Long, so the cast to long unboxes them directly.
        if (mOptionsSet == null) {
            return -1;
        }
        if (mOptionsSet.getOptionsMap().get("storage_state-total_space") != null) {
            return (long) mOptionsSet.getOptionsMap().get("storage_state-total_space");
        }
        return -1;
    }


    /**
     * 获取 SD 卡剩余空间，-1 表示获取失败
     */
    @Override
    public long getStorageFreeSpace() {
        // Same storage as the total space: a Long in the cached map, -1 when missing.
        if (mOptionsSet == null) {
            return -1;
        }
        if (mOptionsSet.getOptionsMap().get("storage_state-free_space") != null) {
            return (long) mOptionsSet.getOptionsMap().get("storage_state-free_space");
        }
        return -1;
    }


    @Deprecated
    public long getStorageRemainPictures() {
        // These values are stored as Integer. The inner cast unboxes the Integer and the outer one
        // widens it, because casting that Object straight to long would require a Long.
        if (mOptionsSet == null) {
            return -1;
        }
        if (mOptionsSet.getOptionsMap().get("remaining_pictures") != null) {
            // Same Integer-to-long widening as the remaining pictures value.
            return (long) (int) mOptionsSet.getOptionsMap().get("remaining_pictures");
        }
        return -1;
    }


    @Deprecated
    public long getStorageRemainCaptureTime() {
        if (mOptionsSet == null) {
            return -1;
        }
        if (mOptionsSet.getOptionsMap().get("remaining_capture_time") != null) {
            return (long) (int) mOptionsSet.getOptionsMap().get("remaining_capture_time");
        }
        return -1;
    }


    /**
     * 格式化 SD 卡
     */
    @Override
    public void formatStorage(ICamera.ICameraFormatStorageCallback callback) {
        // The outer callback is wrapped in the format-storage type so it can share the id map. The
        // type 64 response answers it and then refreshes storage. When not READY the call is
        // dropped.
        if (!isReady()) {
            return;
        }

        long requestId = mOneCamera.eraseSDCard();
        // A null outer callback is allowed. The response still refreshes storage.
        mGoCameraBaseCallbackHashMap.put(requestId, (IGoCameraFormatStorageCallback) errorCode -> {
            if (callback != null) {
                callback.onFormatStorageResult(errorCode);
            }
        });
    }


    /**
     * 更新存储卡数据
     */
    private void updateCameraStorage() {
        // Refreshes the storage fields. It posts a state-change event only when the card state
        // changed, and a space-change event every time. It needs READY.
        if (!isReady()) {
            return;
        }

        // The same names are later merged one by one, so any name repeated in this list is merged
        // again with the same value.
        List<String> optionNames = Arrays.asList("storage_state-total_space", "storage_state-free_space", "storage_state-card_state", "remaining_pictures", "remaining_capture_time", "storage_state-card_state");
        long requestId = mOneCamera.getOptionsAsync(optionNames);
        mGoCameraBaseCallbackHashMap.put(requestId, (IGoCameraGetOptionsCompleteCallback) (errorCode, options) -> {
            if (errorCode == 0) {
                // The old card state is read before the merge overwrites it. Old 0 and new 1 post
                // both events, while old and new 1 post only the space event. The cached card
                // state must already be present, because it is unboxed as int.
                int oldStorageState = (int) mOptionsSet.getOptionsMap().get("storage_state-card_state");
                int currentStorageState = options.getStorageCardState();

                for (String optionName : optionNames) {
                    OptionsHelper.mergeOptions(mOptionsSet.getOptionsMap(), options, optionName);
                }

                if (oldStorageState != currentStorageState) {
                    EventBus.getDefault().post(new CameraStorageStateChangeEvent(-113));
                }

                // Posted on every successful refresh, changed or not, so subscribers reread the
                // space values.
                EventBus.getDefault().post(new CameraStorageSpaceChangeEvent(-119));
            }
        });
    }


    /**
     * Holds a single listener, and a later call replaces it. While it is null, operation ends are
     * announced as EventBus events instead.
     */
    public void setGoCameraCallback(IGoCameraStatusChangeCallback callback) {
        mGoCameraCallback = callback;
    }


    /**
     * While set, counter ticks go here instead of to the status listener.
     */
    public void setGoCameraLiveCallback(IGoCameraLiveCallback callback) {
        mGoCameraLiveCallback = callback;
    }


    public void setGoCameraFirmwareUpgradeCallback(IGoCameraFirmwareUpgradeCallback callback) {
        mGoCameraFirmwareUpgradeCallback = callback;
    }


    /**
     * Asks for all files of a media type, starting at index 0 with no practical limit. When not
     * READY the callback fails at once with -14009, so callback must not be null.
     */
    public void getFileList(int mediaType, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onGoCameraGetFiles(-14009, null);
            return;
        }

        GetFileList getFileList = new GetFileList();
        getFileList.media_type = mediaType;
        // Integer.MAX_VALUE as the limit asks for the whole list in one response.
        getFileList.limit = Integer.MAX_VALUE;
        getFileList.start = 0;
        long requestId = mOneCamera.getFileList(getFileList);
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }


    /**
     * The result arrives as notification type 76 with the file info list.
     */
    public void getFileInfoList(IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onGoCameraGetFileInfos(-14009, null);
            return;
        }

        long requestId = mOneCamera.getFileInfoList();
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }


    /**
     * The result arrives as notification type 58, which passes the notification's error code.
     */
    public void deleteFileList(IGoCameraFileOperationResultCallback callback, List<String> deleteUris) {
        if (!isReady()) {
            callback.onGoCameraDeleteFiles(-14009);
            return;
        }

        DeleteFiles deleteFiles = new DeleteFiles();
        deleteFiles.mDeleteUris = deleteUris;
        long requestId = mOneCamera.deleteFileList(deleteFiles);
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }


    /**
     * The getFileExtra methods differ only in extra_type and, for gyro data, the time range. All
     * are answered through type 57 with the raw bytes, and all fail at once with -14009 when not
     * READY.
     */
    public void getFileGps(String uri, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onGoCameraGetFileExtra(-14009, null);
            return;
        }

        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        // Extra type 7, with an empty index range and an empty time range.
        getFileExtra.extra_type = 7;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long requestId = mOneCamera.getFileExtra(getFileExtra);
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }


    public void getFileExtraThumb(String uri, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onGoCameraGetFileExtra(-14009, null);
            return;
        }

        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 2;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long requestId = mOneCamera.getFileExtra(getFileExtra);
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }


    public void getFileExtraExtThumb(String uri, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onGoCameraGetFileExtra(-14009, null);
            return;
        }

        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 5;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long requestId = mOneCamera.getFileExtra(getFileExtra);
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }


    public void getFileExposureTimeData(String uri, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onGoCameraGetFileExtra(-14009, null);
            return;
        }

        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 4;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long requestId = mOneCamera.getFileExtra(getFileExtra);
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }


    /**
     * The time range is filled from start and duration. Unlike the methods around it, no index
     * range object is assigned here.
     */
    public void getFileGyroData(long start, long duration, String uri, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onGoCameraGetFileExtra(-14009, null);
            return;
        }

        // Extra type 3 selects the time-ranged request built below.
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 3;
        GyroOptionTimeRange timeRange = new GyroOptionTimeRange();
        timeRange.start = start;
        timeRange.duration = duration;
        getFileExtra.mGyroOptionTimeRange = timeRange;
        long requestId = mOneCamera.getFileExtra(getFileExtra);
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }


    public void getFileExtraMetaData(String uri, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onGoCameraGetFileExtra(-14009, null);
            return;
        }

        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 1;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long requestId = mOneCamera.getFileExtra(getFileExtra);
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }


    /**
     * When not READY it returns without calling the callback. Otherwise the result arrives as
     * notification type 60.
     */
    public void setFileExtraMetaData(String uri, byte[] data, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            return;
        }

        SetFileExtra setFileExtra = new SetFileExtra();
        setFileExtra.data = data;
        setFileExtra.extra_type = 1;
        setFileExtra.uri = uri;
        long requestId = mOneCamera.setFileExtra(setFileExtra);
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }


    /**
     * Most commands and setters test this first and do nothing otherwise.
     */
    @Override
    public boolean isReady() {
        return mCameraStatus == CameraStatus.READY;
    }


    /**
     * 获取相机是否开启可用
     *
     * @return true表示相机正常打开，false表示相机不在线不可用
     */
    public boolean isOpened() {
        // True from OPENING through READY and also in ERROR. False for ABSENT, PLUGIN and CLOSING.
        return mCameraStatus != CameraStatus.ABSENT && mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.CLOSING;
    }


    /**
     * 查询相机是否已插入
     */
    public boolean isUsbAttached() {
        // Only the statuses after the USB connected signal. OPENING and ERROR are left out, so
        // notifications are dropped and heartbeats are skipped in those statuses.
        return mCameraStatus == CameraStatus.AUTHORIZATION || mCameraStatus == CameraStatus.SYNCING || mCameraStatus == CameraStatus.CHECKING || mCameraStatus == CameraStatus.READY;
    }


    /**
     * 查询相机是否已插入
     */
    public boolean isPlugin() {
        // True from PLUGIN on, which includes the error and closing statuses.
        return mCameraStatus != CameraStatus.ABSENT;
    }


    /**
     * 查询相机是否在工作中
     */
    @Override
    public boolean isCameraWorking() {
        // STOPPING does not count as working, so stop methods that test isCameraWorking reject a
        // second stop while one is already in progress. Start methods test for IDLE instead, so
        // they also reject a start while stopping.
        return mCameraWorkingStatus == CameraWorkingStatus.STARTING || mCameraWorkingStatus == CameraWorkingStatus.WORKING;
    }


    /**
     * 获取相机状态
     */
    public CameraStatus getCameraStatus() {
        return mCameraStatus;
    }


    /**
     * 获取当前相机连接方式
     */
    public ConnectMethod getConnectMethod() {
        return mConnectMethod;
    }


    /**
     * The primary resolution given to the last openPreviewStream call, or null after close.
     */
    public CameraStreamResolution getCameraStreamResolution() {
        return mCameraStreamResolution;
    }


    /**
     * The codec given to the last openPreviewStream call, -1 after close.
     */
    public int getAudioCodec() {
        return mAudioCodec;
    }


    /**
     * The preview number given to the last openPreviewStream call, -1 after close.
     */
    public int getPreviewNum() {
        return mPreviewNum;
    }


    /**
     * 获取预览 RenderMode
     */
    public RenderMode getRenderMode() {
        return mRenderMode;
    }


    /**
     * 设置预览 RenderMode
     */
    public void setRenderMode(RenderMode renderMode) {
        // Applies the render mode only while READY, and also stores it so getRenderMode reflects
        // it.
        if (!isReady()) return;

        mRenderMode = renderMode;
        mOneCamera.switchRenderMode(renderMode);
    }


    /**
     * 设置 Camera Surface 用来显示画面
     */
    public void setCameraSurface(Object object) {
        // Ignored unless READY. releaseSurface is not guarded this way.
        if (!isReady()) return;

        mOneCamera.setSurface(object);
    }


    /**
     * 设置 Camera Surface 用来显示画面
     */
    public void setCameraSurface(Object surface, Object extraSurface) {
        // Two-surface variant, also ignored unless READY.
        if (!isReady()) return;

        mOneCamera.setSurface(surface, extraSurface);
    }


    /**
     * 释放 Camera Surface
     */
    public void releaseSurface() {
        // Clears both the single-surface and the two-surface setting, and works in any status as
        // long as the camera object exists.
        if (mOneCamera != null) {
            mOneCamera.setSurface(null);
            mOneCamera.setSurface(null, null);
        }
    }


    /**
     * 预览开启时获取最新的 IDR 帧，否则返回 null
     */
    public OneLatestIDR getLatestIDRFrame() {
        // Returns null unless the camera is READY and the preview has reached OPENED.
        if (isReady() && mPreviewStatus == PreviewStatus.OPENED) {
            return mOneCamera.getLatestIDRFrame();
        }
        return null;
    }


    /**
     * 获取媒体文件偏移角
     */
    @Override
    public String getMediaOffset() {
        // Empty string when unknown or before sync.
        if (mOptionsSet == null) return "";

        if (mOptionsSet.getOptionsMap().get("media_offset") != null) {
            return (String) mOptionsSet.getOptionsMap().get("media_offset");
        }
        return "";
    }


    /**
     * 设置媒体文件偏移角
     */
    @Override
    public void setMediaOffset(String mediaOffset) {
        setMediaOffset(mediaOffset, false);
    }


    /**
     * 设置媒体文件偏移角
     */
    public void setMediaOffset(String mediaOffset, boolean isForce) {
        // Updates the cache before the request, so getters see the new value at once. A nonzero
        // result restores the previous value, if the set still exists, and posts an operation-fail
        // event. It is guarded by the set existing rather than READY.
        if (mOptionsSet == null) return;

        // The old value is taken through the getter, so an unknown value is restored as an empty
        // string.
        String mediaOffsetOld = getMediaOffset();
        mOptionsSet.getOptionsMap().put("media_offset", mediaOffset);
        Options options = new Options();
        options.setMediaOffset(mediaOffset);
        // The callback waits in the id map for the type 53 response, or for the -14009 failure on
        // close, when the set is already null and only the event is posted.
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setMediaOffset errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setMediaOffset fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("media_offset", mediaOffsetOld);
                }
                sendCameraOperationFailEvent(errorCode, "setMediaOffset fail");
            }
        });
    }


    /**
     * 获取原始视频角
     */
    @Override
    public String getOriginalOffset() {
        if (mOptionsSet == null) return "";

        if (mOptionsSet.getOptionsMap().get("origin_offset") != null) {
            return (String) mOptionsSet.getOptionsMap().get("origin_offset");
        }
        return "";
    }


    /**
     * 设置原始视频角
     */
    @Override
    public void setOriginalOffset(String originalOffset) {
        // Same optimistic write and rollback as setMediaOffset, for the origin offset key.
        if (mOptionsSet == null) return;

        String originalOffsetOld = getOriginalOffset();
        mOptionsSet.getOptionsMap().put("origin_offset", originalOffset);
        Options options = new Options();
        options.setOriginOffset(originalOffset);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setOriginalOffset errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setOriginalOffset fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("origin_offset", originalOffsetOld);
                }
                sendCameraOperationFailEvent(errorCode, "setOriginalOffset fail");
            }
        });
    }


    /**
     * 获取固件版本号
     */
    @Override
    public String getFWVersion() {
        // Read from the cached options. It is also saved to preferences when the status becomes
        // READY.
        if (mOptionsSet == null) return "";

        if (mOptionsSet.getOptionsMap().get("firmwarerevision") != null) {
            return (String) mOptionsSet.getOptionsMap().get("firmwarerevision");
        }
        return "";
    }


    /**
     * 获取相机序列号
     */
    @Override
    public String getSerial() {
        // Read from the cached options. Its value also keys the options set that
        // resetIfCloseNeeded deactivates.
        if (mOptionsSet == null) return "";

        if (mOptionsSet.getOptionsMap().get("serial_number") != null) {
            return (String) mOptionsSet.getOptionsMap().get("serial_number");
        }
        return "";
    }


    /**
     * 获取相机连接不同方式时对应的请求域名
     */
    public String getCameraHost() {
        // Null when no connect method is set. Wi-Fi P2P uses the detector's default address when
        // none was discovered, the same fallback openCamera uses.
        switch (mConnectMethod) {
            case ADAPTER:
                return "http://127.0.0.1:";
            case WIFI_AP:
                return "http://" + GoCameraDetector.getWifiAPIp() + ":";
            case WIFI_P2P:
                String p2pIp = GoCameraDetector.getWifiP2pIp();
                return "http://" + (p2pIp != null ? p2pIp : GoCameraDetector.CAMERA_SERVICE_WIFI_P2P_IP) + ":";
            default:
                return null;
        }
    }


    /**
     * 获取相机连接不同方式时对应的请求端口
     */
    public int getPort() {
        // Adapter: the tunnel port, fetched once and cached while READY, or 8080 before that.
        // Other methods: the camera.port system property, 80 if it is not set.
        switch (mConnectMethod) {
            case ADAPTER:
                if (isReady()) {
                    if (mPortCache == null) {
                        mPortCache = mOneCamera.getTunelPort();
                    }
                    return mPortCache;
                } else {
                    return 8080;
                }
            default:
                // Integer.getInteger reads a system property, so a non-numeric property value also
                // gives 80.
                return Integer.getInteger("camera.port", 80);
        }
    }


    /**
     * 设置设备本地时间与时区
     */
    private void setLocalTime(long localTime, TimeZone timeZone) {
        // Writes the new time and zone into the cache first and keeps the old values to restore if
        // the camera rejects them.
        if (mOptionsSet == null) return;

        // The old zone offset is unboxed as int, so the map must already hold it from sync.
        Long localTimeOld = (Long) mOptionsSet.getOptionsMap().get("local_time");
        int timeZoneRawOffset = (int) mOptionsSet.getOptionsMap().get("time_zone_seconds_from_gmt");
        mOptionsSet.getOptionsMap().put("local_time", localTime);
        // The map keeps the offset in effect now, the same one the camera is sent. For a zone at
        // UTC+1 during daylight saving, both get 7200.
        int zoneSecondsFromGmt = timeZone.getOffset(System.currentTimeMillis()) / 1000;
        mOptionsSet.getOptionsMap().put("time_zone_seconds_from_gmt", zoneSecondsFromGmt);
        Options options = new Options();
        options.setLocalTime(localTime);
        options.setTimezoneSecodeFromGMT(zoneSecondsFromGmt);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setLocalTime errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setLocalTime fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("local_time", localTimeOld);
                    mOptionsSet.getOptionsMap().put("time_zone_seconds_from_gmt", timeZoneRawOffset);
                }
                sendCameraOperationFailEvent(errorCode, "setLocalTime fail");
            }
        });
    }


    /**
     * 获取激活时间
     */
    @Override
    public long getActiveTime() {
        // 0 when unknown. The activation check and the Wi-Fi AP analytics count anything above 0
        // as activated. The stored value must be a Long for the cast.
        if (mOptionsSet == null) return 0;

        if (mOptionsSet.getOptionsMap().get("activate_time") != null) {
            return (long) mOptionsSet.getOptionsMap().get("activate_time");
        }
        return 0;
    }


    /**
     * 设置激活时间
     */
    @Override
    public void setActiveTime(long activeTime) {
        // Optimistic write like setMediaOffset: the cache holds the new time at once, and the old
        // one is restored on failure together with a failure event.
        if (mOptionsSet == null) return;

        Long activeTimeOld = getActiveTime();
        mOptionsSet.getOptionsMap().put("activate_time", activeTime);
        Options options = new Options();
        options.setActiveTime(activeTime);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setActiveTime errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setActiveTime fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("activate_time", activeTimeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setActiveTime fail");
            }
        });
    }


    /**
     * 获取相机最新陀螺仪数据
     *
     * @return 陀螺仪矩阵数据，获取失败时返回 null
     */
    @Deprecated
    public float[] getCurrentGyroMatrix() {
        // Any exception from the camera call is turned into null, including the
        // NullPointerException when the camera object has been released.
        try {
            return mOneCamera.getCurrentGyroMatrix();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 获取 Button 单击模式
     */
    @Override
    public int getBtnClickMode() {
        // -1 when unknown. The stored value must be an Integer.
        if (mOptionsSet == null) return -1;

        if (mOptionsSet.getOptionsMap().get("pressoptions-click") != null) {
            return (Integer) mOptionsSet.getOptionsMap().get("pressoptions-click");
        }
        return -1;
    }


    /**
     * 设置 Button 单击模式
     */
    @Override
    public void setBtnClickMode(final int mode) {
        // Guarded only by the set existing, so it can run before READY, while the other button
        // setters need READY. If the old value was unknown, a rollback stores -1.
        if (mOptionsSet == null) return;

        int btnClickModeOld = getBtnClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-click", mode);
        Options options = new Options();
        options.setClickint(mode);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setBtnClickMode errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setBtnClickMode fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("pressoptions-click", btnClickModeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setBtnClickMode fail");
            }
        });
    }


    /**
     * 获取 Button 双击模式
     */
    @Override
    public int getBtnDoubleClickMode() {
        // -1 when unknown or before sync.
        if (mOptionsSet == null) return -1;

        if (mOptionsSet.getOptionsMap().get("pressoptions-doubleclick") != null) {
            return (Integer) mOptionsSet.getOptionsMap().get("pressoptions-doubleclick");
        }
        return -1;
    }


    /**
     * 设置 Button 双击模式
     */
    @Override
    public void setBtnDoubleClickMode(final int mode) {
        // Same optimistic write and rollback as setMediaOffset. An unknown old value is restored
        // as -1.
        if (!isReady()) return;

        int btnClickModeOld = getBtnDoubleClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-doubleclick", mode);
        Options options = new Options();
        options.setDoubleint(mode);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setBtnDoubleClickMode errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setBtnDoubleClickMode fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("pressoptions-doubleclick", btnClickModeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setBtnDoubleClickMode fail");
            }
        });
    }


    /**
     * 获取 Button 三击模式
     */
    @Override
    public int getBtnTripleClickMode() {
        if (mOptionsSet == null) return -1;

        if (mOptionsSet.getOptionsMap().get("pressoptions-tripleclick") != null) {
            return (Integer) mOptionsSet.getOptionsMap().get("pressoptions-tripleclick");
        }
        return -1;
    }


    /**
     * 设置 Button 三击模式
     */
    @Override
    public void setBtnTripleClickMode(final int mode) {
        // Same optimistic write and rollback as setMediaOffset.
        if (!isReady()) return;

        int btnClickModeOld = getBtnTripleClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-tripleclick", mode);
        Options options = new Options();
        options.setTripleint(mode);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setBtnTripleClickMode errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setBtnTripleClickMode fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("pressoptions-tripleclick", btnClickModeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setBtnTripleClickMode fail");
            }
        });
    }


    /**
     * 获取 Button 短按模式
     */
    @Override
    public int getBtnPressMode() {
        if (mOptionsSet == null) return -1;

        if (mOptionsSet.getOptionsMap().get("pressoptions-shutdown_short_press") != null) {
            return (Integer) mOptionsSet.getOptionsMap().get("pressoptions-shutdown_short_press");
        }
        return -1;
    }


    /**
     * 设置 Button 短按模式
     */
    @Override
    public void setBtnPressMode(final int mode) {
        // Same optimistic write and rollback as setMediaOffset.
        if (!isReady()) return;

        int btnClickModeOld = getBtnPressMode();
        mOptionsSet.getOptionsMap().put("pressoptions-shutdown_short_press", mode);
        Options options = new Options();
        options.setShutdownShortPressint(mode);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setBtnPressMode errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setBtnPressMode fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("pressoptions-shutdown_short_press", btnClickModeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setBtnPressMode fail");
            }
        });
    }


    /**
     * 获取 Button 单击关机模式
     */
    @Override
    public int getBtnShutdownClickMode() {
        if (mOptionsSet == null) return -1;

        if (mOptionsSet.getOptionsMap().get("pressoptions-shutdown_click") != null) {
            return (Integer) mOptionsSet.getOptionsMap().get("pressoptions-shutdown_click");
        }
        return -1;
    }


    /**
     * 设置 Button 单击关机模式
     */
    @Override
    public void setBtnShutdownClickMode(final int mode) {
        // Same optimistic write and rollback as setMediaOffset.
        if (!isReady()) return;

        int btnShutdownClickModeOld = getBtnShutdownClickMode();
        mOptionsSet.getOptionsMap().put("pressoptions-shutdown_click", mode);
        Options options = new Options();
        options.setShutdownClickint(mode);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), (IGoCameraSetOptionsCompleteCallback) errorCode -> {
            sLogger.fd("setBtnShutdownClickMode errorCode " + errorCode);
            if (errorCode != 0) {
                sLogger.e("setBtnShutdownClickMode fail");
                if (mOptionsSet != null) {
                    mOptionsSet.getOptionsMap().put("pressoptions-shutdown_click", btnShutdownClickModeOld);
                }
                sendCameraOperationFailEvent(errorCode, "setBtnShutdownClickMode fail");
            }
        });
    }


    /**
     * 获取是否录像静音
     */
    @Override
    public boolean isMute() {
        // False when unknown. The stored value must be a Boolean.
        if (mOptionsSet == null) return false;

        if (mOptionsSet.getOptionsMap().get("mute") != null) {
            return (boolean) mOptionsSet.getOptionsMap().get("mute");
        }
        return false;
    }


    /**
     * 设置是否录像静音
     */
    @Override
    public void setMute(final boolean res) {
        // Same rollback as the other setters, but success is not logged, only failure.
        if (!isReady()) return;

        Boolean isMuteOld = isMute();
        mOptionsSet.getOptionsMap().put("mute", res);
        Options options = new Options();
        options.setMute(res);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IGoCameraSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setMute fail");
                    if (mOptionsSet != null) {
                        mOptionsSet.getOptionsMap().put("mute", isMuteOld);
                    }
                    sendCameraOperationFailEvent(errorCode, "setMute fail");
                }
            }
        });
    }


    /**
     * 设置授权 ID
     */
    private void setAuthorizationID(String AuthorizationID) {
        // The result is only logged, never reported or rolled back.
        if (!isUsbAttached()) return;

        Options options = new Options();
        options.setAuthorizationID(AuthorizationID);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IGoCameraSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraSetOptionsComplete(int errorCode) {
                sLogger.fd("setAuthorizationID, errorCode: " + errorCode);
            }
        });
    }


    /**
     * 设置 Wi-Fi 通道所在的国家码，并记录最后一次设置的值
     */
    public void setWifiChannelCounty(String wifiChannelCountry) {
        // Sent only from AUTHORIZATION through READY.
        if (!isUsbAttached()) return;

        Options options = new Options();
        options.setWifiChannelCounty(wifiChannelCountry);
        mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IGoCameraSetOptionsCompleteCallback() {
            @Override
            public void onGoCameraSetOptionsComplete(int errorCode) {
                sLogger.fd("setWifiChannelCounty, errorCode: " + errorCode);
                // The country code is stored as the last one set once the camera answers, whatever
                // the result code.
                SharedPreferenceUtils.setString("camera_last_set_country_code", wifiChannelCountry);
            }
        });
    }


    /**
     * 开始参数事务，清空之前暂存的参数
     */
    @Override
    public void beginOptionsTransaction() {
        // A new transaction drops anything staged and not committed.
        if (!isReady()) return;

        mIsTransaction = true;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
        mTransactionTimelapseOptionsMap.clear();
    }


    /**
     * 提交事务中暂存的参数，任一设置失败时重新同步相机参数
     */
    @Override
    public void commitOptionsTransaction() {
        // Sends one general-options request if anything was staged there, one photo-options
        // request per staged function mode, and one timelapse request per staged mode. Any failure
        // re-reads all options, because the local values were already changed. Example: exposure
        // and flicker changes for mode 6 go out as a single request.
        if (!isReady() || !mIsTransaction) return;

        if (mTransactionOptions != null) {
            mGoCameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(mTransactionOptions), new IGoCameraSetOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetOptionsComplete(int res) {
                    sLogger.fd("set transaction options result, errorCode: " + res);
                    if (res != 0) {
                        syncCameraOptions();
                    }
                }
            });
        }
        // Each staged mode gets its own request id and callback. The mode is captured as final for
        // the log.
        for (final Integer funcMode : mTransactionPhotoOptionsMap.keySet()) {
            PhotoOptions photoOptions = mTransactionPhotoOptionsMap.get(funcMode);
            mGoCameraBaseCallbackHashMap.put(mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions), new IGoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetPhotoOptionsComplete(int res) {
                    sLogger.fd("set transaction photo options result, errorCode: " + res + ", funcMode: " + funcMode);
                    if (res != 0) {
                        syncCameraOptions();
                    }
                }
            });
        }
        // Each staged timelapse mode is wrapped in a SetTimelapseOptions request carrying the
        // staged object.
        for (final Integer timelapseMode : mTransactionTimelapseOptionsMap.keySet()) {
            TimelapseOptionsInfo timelapseOptions = mTransactionTimelapseOptionsMap.get(timelapseMode);
            SetTimelapseOptions setTimelapseOptions = new SetTimelapseOptions();
            setTimelapseOptions.mode = timelapseMode;
            setTimelapseOptions.timelapse_options = timelapseOptions;
            mGoCameraBaseCallbackHashMap.put(mOneCamera.setTimelapseOptionsAsync(setTimelapseOptions), (IGoCameraSetTimeLapseOptionsCompleteCallback) errorCode -> {
                sLogger.fd("set transaction timelapse options result, errorCode: " + errorCode + ", timelapseMode: " + timelapseMode);
                if (errorCode != 0) {
                    syncCameraOptions();
                }
            });
        }
        // Staging is cleared right after the requests are sent. The callbacks run later and only
        // decide whether to resync.
        mIsTransaction = false;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
        mTransactionTimelapseOptionsMap.clear();
    }


    /**
     * Creates the staged general options on first use.
     */
    private Options getTransactionOptions() {
        if (mTransactionOptions == null) mTransactionOptions = new Options();
        return mTransactionOptions;
    }


    /**
     * Receives every camera notification and request response and dispatches them by type.
     * Responses to id-based requests remove their callback from its map before calling it, so each
     * registration is answered at most once.
     */
    private class GoCameraUpdateInfoListener implements InfoUpdateListener {
        /** This camera does not live-stream nor report record fps. */
        @Override
        public void onLivePushStarted(String liveUrl) {
        }

        @Override
        public void onRecordFpsUpdate(int fps) {
        }

        @Override
        public void onCameraInfoNotify(int type, int errorCode, Object callbackObj) {
            sLogger.fd("onCameraInfoNotify, type: " + type + ", error: " + errorCode + ", objClass: " +
                    (callbackObj == null ? "null" : callbackObj.getClass().getName()));

            // Notifications are dropped outside AUTHORIZATION through READY, including while
            // OPENING.
            if (!isUsbAttached()) {
                return;
            }

            switch (type) {
                // Types 5 and 6 both only refresh storage.
                case 5:
                case 6:
                    sLogger.fd("Response: STORAGE_UPDATE, type: " + type + ", error: " + errorCode);
                    updateCameraStorage();
                    break;
                case 8:
                    sLogger.fd("Response: RECORD_STOPPED, type: " + type + ", error: " + errorCode);
                    // Type 8: the camera stopped a recording by itself.
                    NotificationCaptureStopped notification = (NotificationCaptureStopped) callbackObj;
                    if (isCameraWorking() && (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD
                            || mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD
                            || mCameraWorkingType == CameraWorkingType.BULLET_TIME
                            || mCameraWorkingType == CameraWorkingType.STATIC_TIMELAPSE
                            || mCameraWorkingType == CameraWorkingType.INTERVAL_RECORD)) {
                        // The inner-stop flag and the camera's error code are kept only for a
                        // registered listener.
                        if (mGoCameraCallback != null) {
                            mOnInnerRecordStopped = true;
                            mInnerRecordStopErrorCode = notification.err_code;
                        }
                        // Routed as record error -14047, which resets the recorder and finishes
                        // the operation.
                        onRecordError(-14047, RecordType.Camera, notification.mVideo.uri);
                    }
                    break;
                case 2:
                    sLogger.fd("Response: BATTERY_UPDATE");
                    // Type 2 re-fetches all options but keeps only the battery level and power
                    // type, then flags and notifies the battery change.
                    mGoCameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), (IGoCameraGetOptionsCompleteCallback) (errorCode1, options) -> {
                                if (errorCode1 == 0) {
                                    GoCamera.this.mOptionsSet.getOptionsMap().put("battery_status-battery_level", options.getBatteryStatusBatteryLevel());
                                    GoCamera.this.mOptionsSet.getOptionsMap().put("battery_status-power_type", options.getBatteryStatusPowerType());
                                    nOnBatteryLevelChanged = true;
                                    if (mGoCameraCallback != null) {
                                        mGoCameraCallback.onGoCameraStatusChange();
                                    }
                                }
                            }
                    );
                    break;
                case 50: {
                    sLogger.fd("Response: START_LIVE_STREAM");
                    StartStreamResp resp = (StartStreamResp)callbackObj;
                    // Type 50 opens the preview only for the last startStreaming id.
                    if (mStartStreamingId == resp.requestID) {
                        sLogger.fd("start stream id is matched");
                        // Set once per session and cleared only by resetIfCloseNeeded.
                        if (!mIsTimeSynced) {
                            mIsTimeSynced = true;
                        }
                        if (mPreviewStatus == PreviewStatus.OPENING) {
                            sLogger.fd("preview status is set to OPENED");
                            mPreviewStatus = PreviewStatus.OPENED;
                            onPreviewStatusChanged = true;
                            if (mGoCameraCallback != null) {
                                mGoCameraCallback.onGoCameraStatusChange();
                            }
                        }
                    } else {
                        sLogger.fd("start stream id is not matched");
                    }
                    break;
                }

                case 51:
                    sLogger.fd("Response: STOP_LIVE_STREAM");
                    break;

                case 54: {
                    sLogger.fd("Response: GET_OPTIONS, type: " + type + ", error: " + errorCode);
                    // Responses 53 to 62 and the later request types follow one pattern: take the
                    // callback out by request id, then call it only if it has the matching type.
                    GetOptionsResp resp = (GetOptionsResp) callbackObj;
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraGetOptionsCompleteCallback) {
                        ((IGoCameraGetOptionsCompleteCallback) callback).onGoCameraGetOptionsComplete(0, resp.result);
                    }
                    break;
                }

                case 53: {
                    sLogger.fd("Response: SET_OPTIONS, type: " + type + ", error: " + errorCode);
                    // The response's result code is passed on, not the notification's error code.
                    SetOptionsResp resp = (SetOptionsResp) callbackObj;
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraSetOptionsCompleteCallback) {
                        ((IGoCameraSetOptionsCompleteCallback) callback).onGoCameraSetOptionsComplete(resp.result);
                    }
                    break;
                }

                case 61: {
                    sLogger.fd("Response: GET_TIMELAPSE_OPTIONS, type: " + type + ", error: " + errorCode);
                    GetTimelapseOptionsResp resp = (GetTimelapseOptionsResp) callbackObj;
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraGetTimeLapseOptionsCompleteCallback) {
                        ((IGoCameraGetTimeLapseOptionsCompleteCallback) callback).onGoCameraGetTimeLapseOptionsComplete(0, resp.timelapse_options);
                    }
                    break;
                }

                case 62: {
                    sLogger.fd("Response: SET_TIMELAPSE_OPTIONS, type: " + type + ", error: " + errorCode);
                    SetTimelapseOptionsResp resp = (SetTimelapseOptionsResp) callbackObj;
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraSetTimeLapseOptionsCompleteCallback) {
                        ((IGoCameraSetTimeLapseOptionsCompleteCallback) callback).onGoCameraSetTimeLapseOptionsComplete(resp.result);
                    }
                    break;
                }

                case 56: {
                    sLogger.fd("Response: GET_PHOTOGRAPHY_OPTIONS, type: " + type + ", error: " + errorCode);
                    // Photo option responses pass the notification's error code together with the
                    // options.
                    GetPhotographyOptionsResp resp = (GetPhotographyOptionsResp) callbackObj;
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraGetPhotoOptionsCompleteCallback) {
                        ((IGoCameraGetPhotoOptionsCompleteCallback) callback).onGoCameraGetPhotoOptionsComplete(errorCode, resp.result);
                    }
                    break;
                }

                case 55: {
                    sLogger.fd("Response: SET_PHOTOGRAPHY_OPTIONS, type: " + type + ", error: " + errorCode);
                    SetPhotographyOptionsResp resp = (SetPhotographyOptionsResp) callbackObj;
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraSetPhotoOptionsCompleteCallback) {
                        ((IGoCameraSetPhotoOptionsCompleteCallback) callback).onGoCameraSetPhotoOptionsComplete(resp.result);
                    }
                    break;
                }

                case 57: {
                    GetFileExtraResp resp = (GetFileExtraResp) callbackObj;
                    sLogger.fd("Response: GET_FILE_EXTRA, type: " + type + ", error: " + errorCode);
                    // File responses use the concurrent map and pass the notification's error code
                    // along.
                    IGoCameraFileOperationResultCallback callback = mGoCameraFileOperationResultCallbackMap.get(resp.requestID);
                    mGoCameraFileOperationResultCallbackMap.remove(resp.requestID);
                    if (callback != null) {
                        callback.onGoCameraGetFileExtra(errorCode, resp.extraData);
                    }
                    break;
                }

                case 60: {
                    SetFileExtraResp resp = (SetFileExtraResp) callbackObj;
                    sLogger.fd("Response: SET_FILE_EXTRA, type: " + type + ", error: " + errorCode);
                    IGoCameraFileOperationResultCallback callback = mGoCameraFileOperationResultCallbackMap.get(resp.requestID);
                    mGoCameraFileOperationResultCallbackMap.remove(resp.requestID);
                    if (callback != null) {
                        callback.onGoCameraSetFileExtra(errorCode);
                    }
                    break;
                }

                case 58: {
                    DeleteFilesResp resp = (DeleteFilesResp) callbackObj;
                    sLogger.fd("Response: DELETE_FILE_LIST, type: " + type + ", error: " + errorCode);
                    IGoCameraFileOperationResultCallback callback = mGoCameraFileOperationResultCallbackMap.get(resp.requestID);
                    mGoCameraFileOperationResultCallbackMap.remove(resp.requestID);
                    if (callback != null) {
                        callback.onGoCameraDeleteFiles(errorCode);
                    }
                    break;
                }

                case 59: {
                    GetFileListResp resp = (GetFileListResp) callbackObj;
                    // The log reads the list size, so this response must carry a list.
                    sLogger.fd("Response: GET_FILE_LIST, type: " + type + ", error: " + errorCode + ", file list size: " + resp.mUriList.size());
                    IGoCameraFileOperationResultCallback callback = mGoCameraFileOperationResultCallbackMap.get(resp.requestID);
                    mGoCameraFileOperationResultCallbackMap.remove(resp.requestID);
                    if (callback != null) {
                        callback.onGoCameraGetFiles(errorCode, resp.mUriList);
                    }
                    break;
                }

                // Type 0 passes its error code to the firmware upgrade callback.
                case 0:
                    sLogger.fd("Response: FIRMWARE_UPGRADE_COMPLETE, type: " + type + ", error: " + errorCode);
                    if (mGoCameraFirmwareUpgradeCallback != null) {
                        mGoCameraFirmwareUpgradeCallback.onGoCameraFirmwareUpgrade(errorCode);
                    }
                    break;

                case 12: {
                    sLogger.fd("Response: BT_DISCOVER_PERIPHERAL, type: " + type + ", error: " + errorCode);
                    // The peripherals array is passed on as delivered.
                    NotificatoinDiscoverBTPeripheral notification1 = (NotificatoinDiscoverBTPeripheral) callbackObj;
                    if (mGoCameraBleRemoteControlCallback != null) {
                        mGoCameraBleRemoteControlCallback.onBleScanResult(0, notification1.peripherals);
                    }
                    // Cancels the scan timeout. A discovery that arrives after the timeout fired
                    // reports a second, successful result.
                    mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
                    break;
                }

                case 13: {
                    sLogger.fd("Response: BT_CONNECTED_TO_PERIPHERAL, type: " + type + ", error: " + errorCode);
                    if (mGoCameraBleRemoteControlCallback != null) {
                        mGoCameraBleRemoteControlCallback.onRemoteControlConnected(0);
                    }
                    // Cancels the connect timeout after reporting success.
                    mHandler.removeCallbacks(mConnectBleRemoteControlTimeoutRunnable);
                    break;
                }

                case 14: {
                    sLogger.fd("Response: BT_DISCONNECTED_PERIPHERAL, type: " + type + ", error: " + errorCode);
                    // Reports which peripheral disconnected. No timeout is involved.
                    NotificatoinDisconnectedPeripheral notification2 = (NotificatoinDisconnectedPeripheral) callbackObj;
                    if (mGoCameraBleRemoteControlCallback != null) {
                        mGoCameraBleRemoteControlCallback.onRemoteControlDisconnected(notification2.peripheral);
                    }
                    break;
                }

                case 76: {
                    GetFileInfoListResp resp = (GetFileInfoListResp) callbackObj;
                    // The log reads the list size, so this response must carry a list.
                    sLogger.fd("Response: GET_FILEINFO_LIST, type: " + type + ", error: " + errorCode + ", file info list size: " + resp.mFileInfoList.size());
                    IGoCameraFileOperationResultCallback callback = mGoCameraFileOperationResultCallbackMap.get(resp.requestID);
                    mGoCameraFileOperationResultCallbackMap.remove(resp.requestID);
                    if (callback != null) {
                        callback.onGoCameraGetFileInfos(errorCode, resp.mFileInfoList);
                    }
                    break;
                }

                case 72: {
                    sLogger.fd("Response: GET_CURRENT_CAPTURE_STATUS, type: " + type + ", error: " + errorCode);
                    // Passes the response's own error code and status, which syncCamera and
                    // syncCameraCaptureStatus then use.
                    GetCurrentCaptureStatusResp resp = (GetCurrentCaptureStatusResp) callbackObj;
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraGetCameraStateCompleteCallback) {
                        ((IGoCameraGetCameraStateCompleteCallback) callback).onGoCameraGetCameraStateCompleteCallback(resp.errorCode, resp.status);
                    }
                    break;
                }

                case 64: {
                    sLogger.fd("Response: ERASE_SD_CARD, type: " + type + ", error: " + errorCode);
                    // The notification's error code is the format result.
                    EraseSdcardResp resp = (EraseSdcardResp) callbackObj;
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraFormatStorageCallback) {
                        ((IGoCameraFormatStorageCallback) callback).onFormatStorageResult(errorCode);
                    }
                    // Storage is refreshed after every format, successful or not.
                    updateCameraStorage();
                    break;
                }

                case 77: {
                    // Type 77 is sent by the camera without a request and keeps the working state
                    // in step with it.
                    sLogger.fd("Response: CAMERA_STATUS_NOTIFY, type: " + type + ", error: " + errorCode);
                    if (errorCode == 0) {
                        CameraCaptureStatus status = (CameraCaptureStatus) callbackObj;
                        sLogger.fd("state: " + status.state + ", capture_time: " + status.capture_time);
                        // State 8 is not mapped by syncCameraCaptureStatus. It only triggers a
                        // full options re-read.
                        if (status.state == 8) {
                            syncCameraOptions();
                        }
                        // Applied on every notification without an error, which can start or end
                        // an operation here as well as through the command paths.
                        syncCameraCaptureStatus(status);
                    }
                    break;
                }

                case 81: {
                    sLogger.fd("Response: NOTIFY_TIMELAPSE_STATUS_UPDATE, type: " + type + ", error: " + errorCode);
                    NotifyTimelapseState resp = (NotifyTimelapseState) callbackObj;
                    // The shot count is updated only while interval shooting is in progress.
                    if (isIntervalShooting()) {
                        mIntervalShootingCount = resp.getInterval_count();
                        if (mGoCameraCallback != null) {
                            mGoCameraCallback.onGoCameraStatusChange();
                        }
                    }
                    break;
                }

                case 95: {
                    sLogger.fd("Response: SET_STANDBY_MODE, type: " + type + ", error: " + errorCode);
                    // Passes the response's own error code, not the notification's.
                    SetStandbyResp resp = (SetStandbyResp) callbackObj;
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraSetStandByModeCompleteCallback) {
                        ((IGoCameraSetStandByModeCompleteCallback) callback).onGoCameraSetStandByModeCompleteCallback(resp.errorCode);
                    }
                    break;
                }
                case 65: {
                    sLogger.fd("Response: CALIBRATE_GYRO, type: " + type + ", error: " + errorCode);
                    CalibrateGyroResp resp = (CalibrateGyroResp) callbackObj;
                    // The response object is not read. Only the notification's error code is
                    // passed on.
                    if (mGoCameraCalibrateGyroCallback != null) {
                        mGoCameraCalibrateGyroCallback.onGoCameraCalibrateGyroResult(errorCode);
                    }
                    break;
                }
                // remote control version changed: fetch the new version from the camera
                case 17:
                    // Type 17 re-reads the remote version, caches it and passes it to the remote
                    // control callback.
                    mGoCameraBaseCallbackHashMap.put(mOneCamera.getOptionsAsync(Arrays.asList(new String[]{"bt_remote_version"})), new IGoCameraGetOptionsCompleteCallback() {
                        @Override
                        public void onGoCameraGetOptionsComplete(int errorCode, Options options) {
                            if (errorCode == 0) {
                                mOptionsSet.getOptionsMap().put("bt_remote_version", options.getRemoteVersion());
                                if (mGoCameraBleRemoteControlCallback != null) {
                                    mGoCameraBleRemoteControlCallback.onRemoteDeviceVersionChange(options.getRemoteVersion());
                                }
                            }
                        }
                    });
                    break;
                case 78: {
                    sLogger.fd("Response: CHECK_AUTHORIZATION, type: " + type + ", error: " + errorCode);
                    CheckAuthorizationResp resp = (CheckAuthorizationResp) callbackObj;
                    // Passes the response's error code and state to the authorization callback,
                    // which treats state 0 as authorized.
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.getRequestID());
                    if (callback instanceof IGoCameraCheckAuthorizationCompleteCallback) {
                        ((IGoCameraCheckAuthorizationCompleteCallback) callback).onGoCameraCheckAuthorizationCompleteCallback(resp.getErrorCode(), resp.getState());
                    }
                    break;
                }
                default:
                    // do nothing
                    break;
            }
        }
    }


    /**
     * Individual photo notifications carry nothing this class tracks.
     */
    @Override
    public void onPhotoCaptured(int index, final String uri) {
    }


    /**
     * Speed test results are not handled.
     */
    @Override
    public void onUsbSpeedTest(String s) {

    }


    /**
     * Check events always carry error code 0. The check's result is read through
     * getCameraCheckErrorCode and getCameraCheckSubErrorCode.
     */
    private void sendCameraCheckStatusChangeEvent(GoCameraCheck mGoCameraCheck) {
        CameraCheckStatusChangeEvent event = new CameraCheckStatusChangeEvent(-101);
        event.mGoCameraCheck = mGoCameraCheck;
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }


    /**
     * Posted by every option write that fails or is failed on close, with the code and message.
     */
    private void sendCameraOperationFailEvent(int errorCode, String message) {
        CameraOperationFailEvent event = new CameraOperationFailEvent(-115);
        event.setErrorText(message);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }


    /**
     * Used when an operation ends with no status listener registered.
     */
    private void sendCameraStopCaptureWithoutListenerEvent() {
        CameraStopCaptureWithoutListenerEvent event = new CameraStopCaptureWithoutListenerEvent(-121);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }


    /**
     * Returns the staged PhotoOptions for a mode, creating and storing an empty one on first use
     * so that changes to the same mode add up.
     */
    private PhotoOptions getTransactionPhotoOptions(int funcMode) {
        PhotoOptions mTransactionPhotoOptions = null;
        mTransactionPhotoOptions = mTransactionPhotoOptionsMap.get(funcMode);
        if (mTransactionPhotoOptions == null) {
            mTransactionPhotoOptions = new PhotoOptions();
            mTransactionPhotoOptionsMap.put(funcMode, mTransactionPhotoOptions);
        }
        return mTransactionPhotoOptions;
    }


    /**
     * Same lazy creation per timelapse mode.
     */
    private TimelapseOptionsInfo getTransactionTimelapseOptions(int mode) {
        TimelapseOptionsInfo mTransactionTimelapseOptionsInfo = null;
        mTransactionTimelapseOptionsInfo = mTransactionTimelapseOptionsMap.get(mode);
        if (mTransactionTimelapseOptionsInfo == null) {
            mTransactionTimelapseOptionsInfo = new TimelapseOptionsInfo();
            mTransactionTimelapseOptionsMap.put(mode, mTransactionTimelapseOptionsInfo);
        }
        return mTransactionTimelapseOptionsInfo;
    }


    /**
     * Updates the cached timelapse options for a mode, then either stages them during a
     * transaction or sends them. It is guarded by the set existing, not by READY.
     */
    @Override
    public  void setTimelapseParams(final int mode, TimeLapseParams params) {
        if (mOptionsSet == null) {
            return;
        }
        // In a transaction the staged object itself goes into the set, so later staged changes for
        // that mode also show in the getters.
        if (mIsTransaction) {
            TimelapseOptionsInfo timelapseOptionsInfo = getTransactionTimelapseOptions(mode);
            timelapseOptionsInfo.accelerateFequency = params.mAccelerateFequency;
            timelapseOptionsInfo.durationS = params.mDurationInS;
            timelapseOptionsInfo.lapseTimeMs = params.mIntervalInMs;
            mOptionsSet.setTimelapseOptions(mode, timelapseOptionsInfo);
        } else {
            // The previous object is kept whole and put back if the camera rejects the new one.
            final TimelapseOptionsInfo timelapseOptionsInfoOld = mOptionsSet.getTimeLaspeOptions(mode);
            TimelapseOptionsInfo timelapseOptionsInfo = new TimelapseOptionsInfo();
            timelapseOptionsInfo.accelerateFequency = params.mAccelerateFequency;
            timelapseOptionsInfo.durationS = params.mDurationInS;
            timelapseOptionsInfo.lapseTimeMs = params.mIntervalInMs;
            // 赋值给OptionsSet，否则APP端的获取接口得不到正确的参数
            mOptionsSet.setTimelapseOptions(mode, timelapseOptionsInfo);
            SetTimelapseOptions timelapseOptions = new SetTimelapseOptions();
            timelapseOptions.mode = mode;
            timelapseOptions.timelapse_options = timelapseOptionsInfo;
            // A failed request puts back the old object and posts an operation-fail event.
            Long requestId = mOneCamera.setTimelapseOptionsAsync(timelapseOptions);
            mGoCameraBaseCallbackHashMap.put(requestId, new IGoCameraSetTimeLapseOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetTimeLapseOptionsComplete(int errorCode) {
                    sLogger.fd("setTimelapseParams errorCode " + errorCode);
                    if (errorCode != 0) {
                        sLogger.e("setTimelapseParams fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.setTimelapseOptions(mode, timelapseOptionsInfoOld);
                        }
                        sendCameraOperationFailEvent(errorCode, "setTimelapseParams fail");
                    }
                }
            });
        }
    }


    @Override
    public TimeLapseParams getTimelapseParams(int mode) {
        // Returns zeros when the set or the mode's entry is missing.
        if (mOptionsSet == null) {
            return new TimeLapseParams(0, 0, 0);
        }
        TimelapseOptionsInfo timelapseOptionsInfo = mOptionsSet.getTimeLaspeOptions(mode);
        if (timelapseOptionsInfo != null) {
            return new TimeLapseParams(timelapseOptionsInfo.durationS, timelapseOptionsInfo.lapseTimeMs, timelapseOptionsInfo.accelerateFequency);
        } else {
            return new TimeLapseParams(0, 0, 0);
        }
    }


    /**
     * Changes the cached exposure first, then either stages it or sends it alone.
     */
    @Override
    public void setExposureEV(int funcMode, int exposure) {
        if (!isReady()) return;
        // The cache changes before the branch, so both paths show the new value at once, and only
        // the direct path rolls back on failure. The mode's photo options must already be in the
        // set.
        final Integer exposureEVOld = getExposureEV(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setExposureBias(exposure);
        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            photoOptions.setExposureBias(exposure);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setExposureBias(exposure);
            Long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mGoCameraBaseCallbackHashMap.put(requestId, new IGoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setExposureEV fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setExposureBias(exposureEVOld);
                        }
                        sendCameraOperationFailEvent(errorCode, "setExposureEV fail");
                    }
                }
            });
        }
    }


    @Override
    public int getExposureEV(int funcMode) {
        // -1 when the set or the mode's photo options are missing.
        int exposureEV = -1;
        if (mOptionsSet == null) {
            return exposureEV;
        }
        if (mOptionsSet.getPhotoOptions(funcMode) != null) {
            exposureEV = mOptionsSet.getPhotoOptions(funcMode).getExposureBias();
        }
        return exposureEV;
    }


    /**
     * Same pattern as setExposureEV.
     */
    public void setSportModeEnable(final int funcMode, boolean enable) {
        if (!isReady()) return;
        final Boolean sportModeEnableOld = getSportModeEnable(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setPreviewSportModeModeEnable(enable);
        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            photoOptions.setPreviewSportModeModeEnable(enable);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setPreviewSportModeModeEnable(enable);
            Long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mGoCameraBaseCallbackHashMap.put(requestId, new IGoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSportModeEnable fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setPreviewSportModeModeEnable(sportModeEnableOld);
                        }
                        sendCameraOperationFailEvent(errorCode, "setSportModeEnable fail");
                    }
                }
            });
        }
    }


    /**
     * False when the set or the mode's photo options are missing.
     */
    public boolean getSportModeEnable(int funcMode) {
        boolean previewSportModeModeEnable = false;
        if (mOptionsSet == null) {
            return previewSportModeModeEnable;
        }
        if (mOptionsSet.getPhotoOptions(funcMode) != null) {
            previewSportModeModeEnable = mOptionsSet.getPhotoOptions(funcMode).getPreviewSportModeModeEnable();
        }
        return previewSportModeModeEnable;
    }


    /**
     * Same pattern as setExposureEV.
     */
    public void setSportModeLevel(final int funcMode, int sportModeLevel) {
        if (!isReady()) return;
        final int sportLevelOld = getSportModeLevel(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setPreviewSportLevel(sportModeLevel);
        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            photoOptions.setPreviewSportLevel(sportModeLevel);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setPreviewSportLevel(sportModeLevel);
            Long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mGoCameraBaseCallbackHashMap.put(requestId, new IGoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSportModeLevel fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setPreviewSportLevel(sportLevelOld);
                        }
                        sendCameraOperationFailEvent(errorCode, "setSportModeLevel fail");
                    }
                }
            });
        }
    }


    /**
     * -1 when the set or the mode's photo options are missing.
     */
    public int getSportModeLevel(int funcMode) {
        int sportLevel = -1;
        if (mOptionsSet == null) {
            return sportLevel;
        }
        if (mOptionsSet.getPhotoOptions(funcMode) != null) {
            sportLevel = mOptionsSet.getPhotoOptions(funcMode).getPreviewSportLevel();
        }
        return sportLevel;
    }


    /**
     * False when the set or the mode's photo options are missing.
     */
    @Override
    public boolean getIsLog(int funcMode) {
        boolean logModeEnable = false;
        if(mOptionsSet == null){
            return logModeEnable;
        }
        if(mOptionsSet.getPhotoOptions(funcMode) != null){
            logModeEnable = mOptionsSet.getPhotoOptions(funcMode).getLogModeEnable();
        }
        return logModeEnable;
    }


    /**
     * Same pattern as setExposureEV.
     */
    @Override
    public void setLog(int funcMode, boolean enable) {
        if (!isReady()) return;
        final Boolean pluginRecordLogOld = getIsLog(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setLogModeEnable(enable);
        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            photoOptions.setLogModeEnable(enable);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setLogModeEnable(enable);
            Long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mGoCameraBaseCallbackHashMap.put(requestId, new IGoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setPluginRecordLog fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setLogModeEnable(pluginRecordLogOld);
                        }
                        sendCameraOperationFailEvent(errorCode, "setPluginRecordLog fail");
                    }
                }
            });
        }
    }


    /**
     * Raw only when the raw capture type equals 2. Any other value, or missing options, gives
     * false.
     */
    @Override
    public boolean getIsRaw(int funcMode) {
        boolean isRaw = false;
        if(mOptionsSet == null){
            return isRaw;
        }
        if(mOptionsSet.getPhotoOptions(funcMode) != null){
            if(mOptionsSet.getPhotoOptions(funcMode).getRawCaptureType() == 2){
                isRaw = true;
            }
        }
        return isRaw;
    }


    /**
     * Sends raw capture type 1 for true and 0 for false. The rollback applies the same mapping to
     * the getIsRaw result read before the change.
     */
    @Override
    public void setRaw(int funcMode, boolean raw) {
        if (!isReady()) return;
        final Boolean pluginCaptureRawOld = getIsRaw(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setRawCaptureType(raw ? 1 : 0);
        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            photoOptions.setRawCaptureType(raw ? 1 : 0);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setRawCaptureType(raw ? 1 : 0);
            Long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mGoCameraBaseCallbackHashMap.put(requestId, new IGoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setPluginCaptureRaw fail");
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setRawCaptureType(pluginCaptureRawOld ? 1 : 0);
                        }
                        sendCameraOperationFailEvent(errorCode, "setPluginCaptureRaw fail");
                    }
                }
            });
        }
    }


    /**
     * 0 when unknown.
     */
    @Override
    public int getPhotoSelfTimer(int funcMode) {
        int photoSelfTimerS = 0;
        if (mOptionsSet == null) {
            return photoSelfTimerS;
        }
        if (mOptionsSet.getPhotoOptions(funcMode) != null) {
            photoSelfTimerS = mOptionsSet.getPhotoOptions(funcMode).getPhotoSelfTimer();
        }
        return photoSelfTimerS;
    }


    /**
     * Same pattern as setExposureEV.
     */
    @Override
    public void setPhotoSelfTimer(int funcMode, final int timerS) {
        if (!isReady()) {
            return;
        }
        final Integer selfTimerOld = getPhotoSelfTimer(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setPhotoSelfTimer(timerS);
        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            photoOptions.setPhotoSelfTimer(timerS);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setPhotoSelfTimer(timerS);
            Long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mGoCameraBaseCallbackHashMap.put(requestId, new IGoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setPhotoSelfTimer fail, funcMode: " + funcMode);
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setPhotoSelfTimer(selfTimerOld);
                        }
                        sendCameraOperationFailEvent(errorCode, "setPhotoSelfTimer fail");
                    }
                }
            });
        }
    }


    /**
     * 0 when unknown.
     */
    @Override
    public int getRecordDurationS(int funcMode) {
        int recordDurationS = 0;
        if (mOptionsSet == null) {
            return recordDurationS;
        }
        if (mOptionsSet.getPhotoOptions(funcMode) != null) {
            recordDurationS = mOptionsSet.getPhotoOptions(funcMode).getRecordDuration();
        }
        return recordDurationS;
    }


    /**
     * Same pattern as setExposureEV.
     */
    @Override
    public void setRecordDurationS(final int funcMode, final int s) {
        if (!isReady()) {
            return;
        }
        final Integer recordDurationOld = getRecordDurationS(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setRecordDuration(s);
        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            photoOptions.setRecordDuration(s);
        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setRecordDuration(s);
            Long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mGoCameraBaseCallbackHashMap.put(requestId, new IGoCameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setRecordDuration fail, funcMode: " + funcMode);
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setRecordDuration(recordDurationOld);
                        }
                        sendCameraOperationFailEvent(errorCode, "setRecordDuration fail");
                    }
                }
            });
        }
    }


    /**
     * -1 when the set or the mode's photo options are missing.
     */
    @Override
    public int getFlicker(int funcMode) {
        int flickerValue = -1;
        if (mOptionsSet == null || mOptionsSet.getPhotoOptions(funcMode) == null) {
            return flickerValue;
        }

        flickerValue = mOptionsSet.getPhotoOptions(funcMode).getFlicker();

        return flickerValue;
    }


    @Override
    public void setFlicker(int funcMode, final int value) {
        if (!isReady()) {
            return;
        }

        // An unknown old value is restored as -1 on failure.
        final int oldValue = getFlicker(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setFlicker(value);

        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            photoOptions.setFlicker(value);

        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setFlicker(value);

            // Sent as photo options like the other setters, and the completion is registered under
            // the set-photo-options callback type.
            Long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mGoCameraBaseCallbackHashMap.put(requestId, new IGoCameraSetPhotoOptionsCompleteCallback()
            {
                @Override
                public void onGoCameraSetPhotoOptionsComplete(int errorCode)
                {
                    if (errorCode != 0) {
                        sLogger.e("setFlicker fail, funcMode: " + funcMode);
                        if (mOptionsSet != null) {
                            mOptionsSet.getPhotoOptions(funcMode).setFlicker(oldValue);
                        }
                        sendCameraOperationFailEvent(errorCode, "setFlicker fail");
                    }
                }
            });
        }
    }


    /**
     * Status change with error code 0.
     */
    private synchronized void changeCameraStatus(CameraStatus cameraStatus) {
        changeCameraStatus(cameraStatus, 0);
    }


    /**
     * The only writer of mCameraStatus. The event carries the old status and the error code, and
     * subscribers read the new status through getCameraStatus.
     */
    private synchronized void changeCameraStatus(CameraStatus cameraStatus, int errorCode) {
        sLogger.fd("camera status is set to " + cameraStatus + " from " + mCameraStatus);

        // On READY, the firmware version, serial number and remote version are saved to
        // preferences first, read from the options set that is still in place.
        if (cameraStatus == CameraStatus.READY) {
            SharedPreferenceUtils.setString("camera_last_connect_firmware_version", getFWVersion());
            SharedPreferenceUtils.setString("camera_last_connect_serial", getSerial());
            SharedPreferenceUtils.setString("setting_ble_remote_upgrade_local_version", getBleRemoteVersion());
        }

        // The old status is kept for the event before the field is overwritten.
        CameraStatus oldCameraStatus = mCameraStatus;
        mCameraStatus = cameraStatus;

        // Posted for every call, even when the new status equals the old one.
        CameraStatusChangeEvent event = new CameraStatusChangeEvent(-100);
        event.setErrorCode(errorCode);
        event.setOldCameraStatus(oldCameraStatus);
        EventBus.getDefault().post(event);
    }


    /**
     * Fixed stream name, the same for every connection.
     */
    public static String getUSBStreamName() {
        return "usb://.insv";
    }


    /**
     * Returns the same path as FIRMWARE_UPLOAD_PATH, written as a literal.
     */
    public String getFirmwareUploadPath() {
        return "/upload_fw";
    }


    /**
     * Runs the heartbeat timer on its own looper. startHeartBeat may be called before the looper
     * is ready: it only sets the flag, and onLooperPrepared starts the timer once the handler
     * exists. The methods are synchronized on the thread object so the flag and the handler are
     * seen together.
     */
    private class HeartBeatHandlerThread extends HandlerThread {
        private static final int MSG_SEND_HEART_BEAT = 111;

        private HeartBeatHandler mHeartBeatHandler;
        private boolean mIsStartHeartBeat = false;

        private HeartBeatHandlerThread(String name) {
            super(name);
        }

        /**
         * Creates the handler on this thread's looper and, if a start was requested earlier, sends
         * the first beat at once.
         */
        @Override
        protected synchronized void onLooperPrepared() {
            mHeartBeatHandler = new HeartBeatHandler(getLooper());
            if (mIsStartHeartBeat) {
                sendHeartBeatIfNeed();
                postNextHeartBeat();
            }
            super.onLooperPrepared();
        }

        /**
         * Sends one beat now and schedules the next after 500 ms.
         */
        private synchronized void startHeartBeat() {
            mIsStartHeartBeat = true;
            if (mHeartBeatHandler == null) {
                return;
            }
            sendHeartBeatIfNeed();
            postNextHeartBeat();
        }

        /**
         * Removes the pending message. A beat already being handled finds the flag false and posts
         * no next one.
         */
        private synchronized void stopHeartBeat() {
            mIsStartHeartBeat = false;
            if (mHeartBeatHandler == null) {
                return;
            }
            mHeartBeatHandler.removeMessages(MSG_SEND_HEART_BEAT);
        }

        /**
         * Schedules the next beat only while started, so stopHeartBeat ends the chain.
         */
        private synchronized void postNextHeartBeat() {
            if (mIsStartHeartBeat) {
                mHeartBeatHandler.sendEmptyMessageDelayed(MSG_SEND_HEART_BEAT, 500);
            }
        }

        private class HeartBeatHandler extends Handler {

            private HeartBeatHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Each message sends a beat if the status is connected and reposts, giving one
                // beat every 500 ms until stopped.
                if (msg.what == MSG_SEND_HEART_BEAT) {
                    sendHeartBeatIfNeed();
                    postNextHeartBeat();
                }
            }
        }
    }
}
