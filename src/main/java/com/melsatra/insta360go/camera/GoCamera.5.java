package com.melsatra.insta360go.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360go.camera.check.GoCameraCheck;
import com.melsatra.insta360go.camera.event.CameraStorageSpaceChangeEvent;
import com.melsatra.insta360go.camera.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360go.camera.utils.OptionsHelper;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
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
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.cameraresponse.FileInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Wraps the OneCamera SDK for one camera and keeps the working type and status as a small state
 * machine. Each async SDK request returns an id, and its callback is stored under that id until
 * the result arrives.
 */
public class GoCamera implements ICamera, OneCallbacks, GoCameraCheck.IGoCameraCheckResult {
    private static final Logger sLogger = Logger.getLogger(GoCamera.class);

    /**
     * 相机 SDK 资源
     */
    private OneCamera mOneCamera = null;

    /**
     * 当前相机情况
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

    /**
     * 相机正在进行的工作类型
     */
    private ICamera.CameraWorkingType mCameraWorkingType = ICamera.CameraWorkingType.IDLE;

    /**
     * 相机工作状态
     */
    private ICamera.CameraWorkingStatus mCameraWorkingStatus = ICamera.CameraWorkingStatus.IDLE;

    /**
     * 已修改过的相机工作类型
     */
    private ICamera.CameraWorkingType mChangedCameraWorkingType = ICamera.CameraWorkingType.IDLE;

    /**
     * 相机工作类型错误码
     */
    private int mCameraWorkingErrorCode = 0;

    /**
     * 拍摄路径，读取一次后清空
     */
    private String mRecordPath = null;

    /**
     * 拍摄计时
     */
    private long mTimeCounterInMillis = 0;
    /**
     * Wall-clock time that the time counter measures from. startLiveRecord and resumeTimeCount
     * reset it before posting the counter runnable.
     */
    private long mLastCountTime = 0;

    private GoCameraOptionsManager.OptionsSet mOptionsSet = null;

    /**
     * 标识电量是否发生变化，读取一次后清空
     */
    private boolean nOnBatteryLevelChanged = false;

    /**
     * 标识相机内部录制已经被停止
     */
    private boolean mOnInnerRecordStopped = false;
    /**
     * -1 means no stop error code is pending. getInnerRecordStopErrorCode restores it after each
     * read.
     */
    private int mInnerRecordStopErrorCode = -1;

    /**
     * OneCallback 回调
     */
    private IGoCameraStatusChangeCallback mGoCameraCallback = null;
    private IGoCameraLiveCallback mGoCameraLiveCallback = null;
    private IGoCameraCalibrateGyroCallback mGoCameraCalibrateGyroCallback = null;
    /**
     * Keyed by the request id the SDK call returned. It holds every file list, delete and
     * file-extra request.
     */
    private ConcurrentHashMap<Long, IGoCameraFileOperationResultCallback> mGoCameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();
    /**
     * Keyed by request id like the file map. The private callback interfaces extend
     * IGoCameraBaseCallback so they can share this map.
     */
    private HashMap<Long, IGoCameraBaseCallback> mGoCameraBaseCallbackHashMap = new HashMap<>();
    private IGoCameraFirmwareUpgradeCallback mGoCameraFirmwareUpgradeCallback = null;
    private IGoCameraBleRemoteControlCallback mGoCameraBleRemoteControlCallback = null;

    /**
     * Bound to the main looper, so the time counter and the BLE timeout runnables always run on
     * the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void startIntervalRecord(byte[] extraData) {
        // Only starts from IDLE, so a second start during STARTING, WORKING or STOPPING is
        // ignored.
        if (mCameraWorkingStatus != ICamera.CameraWorkingStatus.IDLE) {
            return;
        }

        sLogger.fd("startBulletTime");

        // Type and status change before the SDK call, so the status callback below already sees
        // STARTING.
        mCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_RECORD;
        mCameraWorkingStatus = ICamera.CameraWorkingStatus.STARTING;
        // 回调也需要立即通知
        if (mGoCameraCallback != null) {
            // Listeners read mChangedCameraWorkingType to learn which job changed. It is only
            // updated when a listener is set.
            mChangedCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_RECORD;
            mGoCameraCallback.onGoCameraStatusChange();
        }

        StartTimelapse startTimelapse = new StartTimelapse();
        // Start and stop must send the same mode value.
        startTimelapse.mode = 4;
        startTimelapse.extraData = extraData;
        mOneCamera.startTimeplapse(startTimelapse);

        // The counter is zeroed only after the request is sent. getRecordTimeMillis reads 0 until
        // counting starts.
        mTimeCounterInMillis = 0;
    }

    /**
     * 静态延时: 停止
     */
    @Override
    public void stopIntervalRecord() {
        // Ignored unless an interval record is running, so repeated stops send only one stop
        // request.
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
        sLogger.fd("handleStaticTimelapseComplete, errorCode: " + errorCode);
        // A success result only finishes the job after a stop was requested (STOPPING). Otherwise
        // the record is still running and the state is left as is.
        if (errorCode == 0) {
            if (mCameraWorkingType == ICamera.CameraWorkingType.INTERVAL_RECORD && mCameraWorkingStatus == ICamera.CameraWorkingStatus.STOPPING) {
                handleIntervalRecordComplete2(0);
            }
        } else {
            // An error result ends the job in any non-IDLE state. The SDK record is reset before
            // the state returns to IDLE.
            if (mCameraWorkingType == ICamera.CameraWorkingType.INTERVAL_RECORD && mCameraWorkingStatus != ICamera.CameraWorkingStatus.IDLE) {
                sLogger.fd("reset record");
                mOneCamera.resetRecord(null);
                handleIntervalRecordComplete2(errorCode);
            }
        }
    }

    private void handleIntervalRecordComplete2(int errorCode) {
        sLogger.fd("record status is set to IDLE");

        // Stops the time counter, so getRecordTimeMillis keeps the final duration.
        mCameraWorkingType = ICamera.CameraWorkingType.IDLE;
        mCameraWorkingStatus = ICamera.CameraWorkingStatus.IDLE;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mGoCameraCallback != null) {
            // Reports INTERVAL_RECORD even though the type is now IDLE, so the listener knows
            // which job ended. The error code is stored only when a listener will read it.
            mChangedCameraWorkingType = ICamera.CameraWorkingType.INTERVAL_RECORD;
            mCameraWorkingErrorCode = errorCode;
            mGoCameraCallback.onGoCameraStatusChange();
        } else {
            // With no listener set, an event is posted instead, so the end of capture is still
            // announced.
            sendCameraStopCaptureWithoutListenerEvent();
        }

        // Free space changes after a capture, so storage options are refreshed when the camera is
        // still usable.
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            updateCameraStorage();
        }
    }

    @Override
    public boolean isIntervalRecording() {
        return isCameraWorking() && mCameraWorkingType == ICamera.CameraWorkingType.INTERVAL_RECORD;
    }

    @Override
    public String getRecordPath() {
        // Read-once: a second call returns null until a new path is stored.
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

    @Override
    public boolean onInnerRecordStopped() {
        // Read-once flag, cleared on every read.
        boolean stopped = mOnInnerRecordStopped;
        mOnInnerRecordStopped = false;
        return stopped;
    }

    @Override
    public int getInnerRecordStopErrorCode() {
        int errorCode = mInnerRecordStopErrorCode;
        mInnerRecordStopErrorCode = -1;
        return errorCode;
    }

    public interface IGoCameraSetStandByModeCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetStandByModeCompleteCallback(int errorCode);
    }

    /**
     * When not ready, nothing is sent and the callback is never invoked.
     */
    public void setStandByMode(int mode, IGoCameraSetStandByModeCompleteCallback callback) {
        if (!isReady()) {
            return;
        }

        long optionsRequestId = mOneCamera.setStandByMode(mode);
        mGoCameraBaseCallbackHashMap.put(optionsRequestId, callback);
    }

    public void setGpsData(byte[] gpsData) {
        if (!isReady()) {
            return;
        }

        mOneCamera.setGPSData(gpsData);
    }

    public boolean onBatteryLevelChanged() {
        // Read-once flag, cleared on every read.
        boolean state = nOnBatteryLevelChanged;
        nOnBatteryLevelChanged = false;
        return state;
    }

    @Override
    public int getBatteryLevel() {
        // 0 is returned both for an empty battery and for an unknown level.
        if (mOptionsSet == null) {
            return 0;
        }
        if (mOptionsSet.getOptionsMap().get("battery_status-battery_level") != null) {
            return (int) mOptionsSet.getOptionsMap().get("battery_status-battery_level");
        } else {
            return 0;
        }
    }

    @Override
    public boolean isCharging() {
        if (mOptionsSet == null) {
            return false;
        }
        if (mOptionsSet.getOptionsMap().get("battery_status-power_type") != null) {
            // Only power_type 1 counts as charging. Any other value, or a missing one, gives
            // false.
            return ((int) mOptionsSet.getOptionsMap().get("battery_status-power_type")) == 1;
        } else {
            return false;
        }
    }

    public void startLiveRecord() {
        mTimeCounterInMillis = 0;
        mLastCountTime = System.currentTimeMillis();
        // The first tick comes 250 ms after start.
        mHandler.postDelayed(mTimeCounterRunnable, 250);
    }

    public void pauseTimeCount() {
        // Only cancels the pending tick. mTimeCounterInMillis is kept, so resumeTimeCount
        // continues from it.
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }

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
        calibrateGyroRequest.gyro_count = 100;
        mOneCamera.calibrateGyro(calibrateGyroRequest);
    }

    public void setGoCameraCalibrateGyroCallback(IGoCameraCalibrateGyroCallback callback) {
        mGoCameraCalibrateGyroCallback = callback;
    }

    public void setGoCameraBleRemoteControlCallback(IGoCameraBleRemoteControlCallback callback) {
        mGoCameraBleRemoteControlCallback = callback;
    }

    // 扫描蓝牙遥控器
    public void startScanBleRemoteControl() {
        if (!isReady()) {
            return;
        }

        ScanBTPeripheral scanBTPeripheral = new ScanBTPeripheral();
        scanBTPeripheral.peripheral_type = 1;
        mOneCamera.scanBleDevice(scanBTPeripheral);
        // The scan timeout runnable fires after 5 s.
        mHandler.postDelayed(mScanBleRemoteControlTimeoutRunnable, 5000);
    }

    // 连接蓝牙遥控器
    public void connectBleRemoteControl(final BTPeripheral device) {
        if (!isReady()) {
            return;
        }

        ConnectToBTPeripheral connectToBTPeripheral = new ConnectToBTPeripheral();
        connectToBTPeripheral.peripheral = device;
        mOneCamera.connectBleDevice(connectToBTPeripheral);
        // Connecting gets a longer timeout of 11 s. Disconnect posts no timeout.
        mHandler.postDelayed(mConnectBleRemoteControlTimeoutRunnable, 11000);
    }

    // 断开蓝牙遥控器
    public void disconnectBle(BTPeripheral peripheral) {
        if (!isReady()) {
            return;
        }

        DisconnectBTPeripheral disconnectBTPeripheral = new DisconnectBTPeripheral();
        disconnectBTPeripheral.peripheral = peripheral;
        mOneCamera.disconnectBleDevice(disconnectBTPeripheral);
    }

    public String getBleRemoteVersion() {
        if (mOptionsSet == null) {
            // An empty string means the version is unknown.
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
        if (mOptionsSet == null) {
            return -1;
        }
        if (mOptionsSet.getOptionsMap().get("storage_state-total_space") != null) {
            // The stored value must be a Long. Unboxing another boxed type with (long) throws
            // ClassCastException.
            return (long) mOptionsSet.getOptionsMap().get("storage_state-total_space");
        }
        return -1;
    }

    /**
     * 获取 SD 卡剩余空间，-1 表示获取失败
     */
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

    @Deprecated
    public long getStorageRemainPictures() {
        if (mOptionsSet == null) {
            return -1;
        }
        if (mOptionsSet.getOptionsMap().get("remaining_pictures") != null) {
            // These options are stored as Integer. A direct (long) cast of the Object would throw
            // ClassCastException, so the value is unboxed as int and then widened.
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
        if (!isReady()) {
            return;
        }

        long requestId = mOneCamera.eraseSDCard();
        // Adapts the public callback to the private interface so it fits the base callback map. A
        // null callback is allowed and the result is then dropped.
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
        if (!isReady()) {
            return;
        }

        List<String> optionNames = Arrays.asList("storage_state-total_space", "storage_state-free_space", "storage_state-card_state", "remaining_pictures", "remaining_capture_time", "storage_state-card_state");
        long requestId = mOneCamera.getOptionsAsync(optionNames);
        mGoCameraBaseCallbackHashMap.put(requestId, (IGoCameraGetOptionsCompleteCallback) (errorCode, options) -> {
            // On failure nothing is merged and no event is posted.
            if (errorCode == 0) {
                // The old card state must be read before mergeOptions overwrites it. Otherwise the
                // state-change check could never fire.
                int oldStorageState = (int) mOptionsSet.getOptionsMap().get("storage_state-card_state");
                int currentStorageState = options.getStorageCardState();

                for (String optionName : optionNames) {
                    OptionsHelper.mergeOptions(mOptionsSet.getOptionsMap(), options, optionName);
                }

                // The state event is posted only when the card state differs. The space event is
                // posted on every successful refresh.
                if (oldStorageState != currentStorageState) {
                    EventBus.getDefault().post(new CameraStorageStateChangeEvent(-113));
                }

                EventBus.getDefault().post(new CameraStorageSpaceChangeEvent(-119));
            }
        });
    }

    public void setGoCameraCallback(IGoCameraStatusChangeCallback callback) {
        mGoCameraCallback = callback;
    }

    public void setGoCameraLiveCallback(IGoCameraLiveCallback callback) {
        mGoCameraLiveCallback = callback;
    }

    public void setGoCameraFirmwareUpgradeCallback(IGoCameraFirmwareUpgradeCallback callback) {
        mGoCameraFirmwareUpgradeCallback = callback;
    }

    public void getFileList(int mediaType, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            // When not ready, the callback runs at once with -14009 and null data, so callback
            // must not be null here.
            callback.onGoCameraGetFiles(-14009, null);
            return;
        }

        GetFileList getFileList = new GetFileList();
        getFileList.media_type = mediaType;
        // Start 0 with limit Integer.MAX_VALUE requests the whole list in one call.
        getFileList.limit = Integer.MAX_VALUE;
        getFileList.start = 0;
        long requestId = mOneCamera.getFileList(getFileList);
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }

    public void getFileInfoList(IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onGoCameraGetFileInfos(-14009, null);
            return;
        }

        long requestId = mOneCamera.getFileInfoList();
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }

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

    public void getFileGps(String uri, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onGoCameraGetFileExtra(-14009, null);
            return;
        }

        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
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

    public void getFileGyroData(long start, long duration, String uri, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onGoCameraGetFileExtra(-14009, null);
            return;
        }

        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        // This is the only extra request that fills the time range. start and duration are passed
        // on unchecked. The other extra requests send empty ranges.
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

    public void setFileExtraMetaData(String uri, byte[] data, IGoCameraFileOperationResultCallback callback) {
        if (!isReady()) {
            // Unlike the getters, a not-ready camera returns without calling the callback.
            return;
        }

        SetFileExtra setFileExtra = new SetFileExtra();
        setFileExtra.data = data;
        setFileExtra.extra_type = 1;
        setFileExtra.uri = uri;
        long requestId = mOneCamera.setFileExtra(setFileExtra);
        mGoCameraFileOperationResultCallbackMap.put(requestId, callback);
    }

    @Override
    public boolean isReady() {
        // Every other status, including CHECKING and SYNCING, blocks camera requests.
        return mCameraStatus == CameraStatus.READY;
    }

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

    public interface IGoCameraStatusChangeCallback {
        void onGoCameraStatusChange();
    }

    public interface IGoCameraLiveCallback {
        void onLiveFinished(int errorCode);

        void onLiveTimeChanged(long timeInMillis);

        void onLivePushed();
    }

    public interface IGoCameraFirmwareUpgradeCallback {
        void onGoCameraFirmwareUpgrade(int errorCode);
    }

    public interface IGoCameraBleRemoteControlCallback {
        void onBleScanResult(int errorCode, BTPeripheral[] peripherals);

        void onRemoteControlConnected(int errorCode);

        void onRemoteControlDisconnected(BTPeripheral peripheral);

        void onRemoteDeviceVersionChange(String version);
    }

    /**
     * Default no-op methods let a caller override only the result for the request it made.
     */
    public interface IGoCameraFileOperationResultCallback {
        default void onGoCameraDeleteFiles(int errorCode) {
        }

        default void onGoCameraGetFileExtra(int errorCode, byte[] data) {
        }

        default void onGoCameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {
        }

        default void onGoCameraGetFiles(int errorCode, List<String> files) {
        }

        default void onGoCameraSetFileExtra(int errorCode) {
        }
    }

    public interface IGoCameraCalibrateGyroCallback {
        void onGoCameraCalibrateGyroResult(int errorCode);
    }

    private interface IGoCameraFormatStorageCallback extends IGoCameraBaseCallback {
        void onFormatStorageResult(int errorCode);
    }

    private interface IGoCameraGetOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetOptionsComplete(int errorCode, Options options);
    }
}
