package com.melsatra.insta360go.camera;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.arcompose.GyroType;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.camera.check.GoCameraCheck;
import com.melsatra.insta360go.camera.settings.CameraStreamResolution;
import com.melsatra.insta360go.statistic.camera.GoCameraUmengAnalytics;
import com.melsatra.onecamera.AudioSource;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.StartStreamingParam;
import com.melsatra.onecamera.camerarequest.AudioParam;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.camerarequest.VideoParam;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.render.RenderMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoCamera implements ICamera, OneCallbacks, GoCameraCheck.IGoCameraCheckResult {
    private static final Logger sLogger = Logger.getLogger(GoCamera.class);
    /**
     * Only this field is volatile, so only status writes are guaranteed visible across threads.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    private ConnectMethod mConnectMethod = ConnectMethod.NONE;
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;

    /**
     * Both check codes start at -14033, and resetIfCloseNeeded restores the same value. Keep the
     * two places in step.
     */
    private int mCameraCheckErrorCode = -14033;
    private int mCameraCheckSubErrorCode = -14033;

    private long mTimeCounterInMillis = 0;

    private interface IGoCameraBaseCallback {
    }

    public interface IGoCameraFileOperationResultCallback {
        default void onGoCameraGetFiles(int errorCode, List<String> paths) {}
        default void onGoCameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {}
        default void onGoCameraDeleteFiles(int errorCode) {}
        default void onGoCameraGetFileExtra(int errorCode, byte[] content) {}
        default void onGoCameraSetFileExtra(int errorCode) {}
    }

    private interface IGoCameraGetOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetOptionsComplete(int errorCode, Options options);
    }

    private interface IGoCameraSetOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetOptionsComplete(int errorCode);
    }

    private interface IGoCameraGetPhotoOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetPhotoOptionsComplete(int errorCode, PhotoOptions options);
    }

    private interface IGoCameraSetPhotoOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetPhotoOptionsComplete(int errorCode);
    }

    private interface IGoCameraGetTimeLapseOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo options);
    }

    private interface IGoCameraSetTimeLapseOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetTimeLapseOptionsComplete(int errorCode);
    }

    private interface IGoCameraGetCameraStateCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus captureStatus);
    }

    private interface IGoCameraCheckAuthorizationCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraCheckAuthorizationCompleteCallback(int errorCode, int reservedErrorCode);
    }

    public interface IGoCameraSetStandByModeCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetStandByModeCompleteCallback(int errorCode);
    }

    private interface IGoCameraFormatStorageCallback extends IGoCameraBaseCallback {
        void onFormatStorageResult(int errorCode);
    }

    private long mLastCountTime = 0;

    private GoCameraOptionsManager.OptionsSet mOptionsSet = null;
    private boolean mIsTimeSynced = false;
    private boolean mIsSyncedOptions = false;
    private boolean mIsSyncedPhotoOptions = false;
    private boolean mIsSyncedTimelapseOptions = false;
    private boolean mIsSyncedCameraStatus = false;
    private boolean nOnBatteryLevelChanged = false;

    private boolean mCameraHasOpened = false;

    private CameraStreamResolution mCameraStreamResolution = null;
    private RenderMode mRenderMode = null;
    /**
     * -1 marks "not set" for both fields. resetIfCloseNeeded restores it.
     */
    private int mAudioCodec = -1;
    private int mPreviewNum = -1;
    private long mStartStreamingId;

    private boolean mOnInnerRecordStopped = false;

    private boolean mIsTransaction = false;
    private Options mTransactionOptions = null;
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();
    private HashMap<Integer, TimelapseOptionsInfo> mTransactionTimelapseOptionsMap = new HashMap<>();

    private IGoCameraStatusChangeCallback mGoCameraCallback = null;

    /**
     * File-operation callbacks are held in a concurrent map, while the base callbacks below use a
     * plain HashMap.
     */
    private ConcurrentHashMap<Long, IGoCameraFileOperationResultCallback> mGoCameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();

    private HashMap<Long, IGoCameraBaseCallback> mGoCameraBaseCallbackHashMap = new HashMap<>();

    private Integer mPortCache = null;

    /**
     * Bound to the main looper, so the time counter and timeout runnables run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public enum ConnectMethod {
        NONE,
        WIFI_AP,
        WIFI_P2P,
        ADAPTER
    }

    public enum CameraStatus {
        ABSENT,
        PLUGIN,
        OPENING,
        AUTHORIZATION,
        SYNCING,
        CHECKING,
        READY,
        ERROR,
        CLOSING
    }

    /**
     * Runs only once the status is CLOSING and both working type and working status are IDLE. A
     * close requested during a capture or recording does nothing here, so a later call must repeat
     * it once the work has ended. Every per-connection field returns to its initial value, and
     * every pending callback is then failed with -14009.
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
                if(mOptionsSet != null){
                    // The options set is released by the "serial_number" entry of its options map,
                    // which is cast to String.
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
                mPortCache = null;
                // Pending timeout runnables are removed so they cannot fire against the reset
                // state.
                mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
                mHandler.removeCallbacks(mConnectBleRemoteControlTimeoutRunnable);

                sLogger.fd("do callback for camera absent");

                // 相机已断开, 以错误码 -14009 回调所有未完成的请求
                for(Map.Entry<Long, IGoCameraFileOperationResultCallback> entry : mGoCameraFileOperationResultCallbackMap.entrySet()) {
                    // The map does not record which operation each entry was waiting for, so all
                    // five methods are invoked. The interface methods default to no-ops, so a
                    // callback only reacts to the ones it overrides. Implementations must
                    // therefore accept calls for operations they never started.
                    GoCamera.IGoCameraFileOperationResultCallback callback = entry.getValue();
                    callback.onGoCameraGetFiles(-14009, null);
                    callback.onGoCameraGetFileInfos(-14009, null);
                    callback.onGoCameraDeleteFiles(-14009);
                    callback.onGoCameraGetFileExtra(-14009, null);
                    callback.onGoCameraSetFileExtra(-14009);
                }
                mGoCameraFileOperationResultCallbackMap.clear();

                // These are separate ifs rather than else-ifs, so a callback implementing several
                // interfaces receives every matching failure call. The map is cleared only after
                // the loop, so a callback must not add to or remove from it while it is being
                // iterated.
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

    @Override
    public void onOpenComplete() {
        sLogger.fd("openComplete");
        mCameraHasOpened = true;
    }

    @Override
    public void onError(int type, int subType, String errorMsg) {
        sLogger.fd("onError " + type + ": " + errorMsg);
        // Errors are acted on only while OPENING, where they are reported as -14043 and the camera
        // is closed. At any other status they are only logged, and type and subType are not
        // distinguished.
        if(mCameraStatus == CameraStatus.OPENING) {
            GoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14043);
            changeCameraStatus(CameraStatus.ERROR, -14043);
            closeCamera();
        }
    }

    @Override
    public void onDetached() {
        sLogger.fd("onDetached");
        // Only handled when isPlugin() holds. The teardown always uses ConnectMethod.ADAPTER,
        // whatever mConnectMethod is.
        if(isPlugin()){
            destroyCamera(ConnectMethod.ADAPTER);
        }
    }

    @Override
    public void onStillImageCaptured(int errorCode, String filePath) {
        sLogger.fd("onStillImageCaptured, errorCode: " + errorCode + ", path: " + filePath);
        handleCaptureComplete(errorCode, filePath);
    }

    @Override
    public void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse) {
        sLogger.fd("onStillImageWithStorageNotify, errorCode: " + takePictureResponse.error_code + ", path: " + takePictureResponse.image.uri);
        // Routed by the current working type, so a notification arriving after the type has
        // changed is dropped. For HDR, a null aeb_images array is passed on as null paths with the
        // response's error code.
        switch (mCameraWorkingType) {
            case CAPTURE: {
                handleCaptureComplete(takePictureResponse.error_code, takePictureResponse.image.uri);
                break;
            }
            case HDR_CAPTURE: {
                String[] filePaths = null;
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

    @Override
    public void onRecordComplete(RecordType type, String filePath) {
        sLogger.fd("onRecordComplete, path: " + filePath);
        switch (mCameraWorkingType) {
            case NORMAL_RECORD: {
                // A completed recording is always reported with error code 0. Failures arrive
                // through onRecordError instead.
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

    @Override
    public void onRecordVideoStateNotify(int recordState, VideoResult videoResult) {
        sLogger.fd("onRecordVideoStateNotify, errorCode: " + videoResult.error_code + ", path: " + videoResult.video.uri);
        // States 1 and 2 have empty blocks with no break, so they fall through into state 3 and
        // are all handled as a completed or failed recording, routed by the current working type.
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
                // State 0 only acts while STARTING, so a repeated start notification does not
                // reset the counter or post a second timer. The status becomes WORKING before the
                // listener is called, so the listener reads WORKING. The changed type is recorded
                // only when a listener exists.
                if(mCameraWorkingStatus == CameraWorkingStatus.STARTING){
                    mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                    mTimeCounterInMillis = 0;//录制开始前重置时间
                    if(mGoCameraCallback != null){
                        mChangedCameraWorkingType = mCameraWorkingType;
                        mGoCameraCallback.onGoCameraStatusChange();
                    }
                    mLastCountTime = System.currentTimeMillis();
                    // The first counter tick runs 250 ms after the start. mLastCountTime is set
                    // just before so that tick measures from here.
                    mHandler.postDelayed(mTimeCounterRunnable, 250);
                }
                break;
            }
            default:
        }
    }

    @Override
    public void onTimelapseNotify(int recordState, VideoResult videoResult) {
        sLogger.fd("onTimelapseNotify, state: " + recordState + ", errorCode: " + videoResult.error_code + ", uri: " + videoResult.video.uri + ", fileSize: " + videoResult.video.file_size + ", totalTime: " + videoResult.video.total_time);
        switch (recordState) {
            // State 1 falls through into state 2 and is handled as completion for the current
            // timelapse-family working type.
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
                    // Only TIMELAPSE_RECORD and STATIC_TIMELAPSE start the time counter. Interval
                    // modes move to WORKING without it. The counter is started before the status
                    // change, which is the reverse of the order in onRecordVideoStateNotify.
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

    @Override
    public void onUsbState(int state, int error) {
        sLogger.fd("onUsbState, state: " + state + ", error: " + error);
        switch (state) {
            // State 0 is acted on only during OPENING, and is ignored at any other time. The open
            // timeout is cancelled first so it cannot fire against a camera that did open.
            // WIFI_P2P goes through authorization before syncing, while other methods sync
            // directly. The heartbeat starts in both cases.
            case 0: {
                if(mCameraStatus == CameraStatus.OPENING) {
                    mHandler.removeCallbacks(mOpenTimeOutRunnable);
                    SharedPreferenceUtils.setBoolean("camera_connected_in_history", true);
                    if (mConnectMethod == ConnectMethod.WIFI_P2P) {
                        checkAuthorization();
                    } else {
                        syncCamera();
                    }
                    mHeartBeatHandlerThread.startHeartBeat();
                }
                break;
            }
            case 1: {
                // The USB error is reported as ERROR -14044 only for an opened camera. The camera
                // is closed for every connect method except ADAPTER.
                if(isOpened()){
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
     * Does nothing unless the camera is ready, the first resolution is non-null, and the preview
     * is CLOSED. A second call while OPENING or open is therefore ignored.
     * secCameraStreamResolution must be non-null even when isDualStream is false, because
     * getVideoParam reads its fields unconditionally.
     */
    public void openPreviewStream(CameraStreamResolution cameraStreamResolution, CameraStreamResolution secCameraStreamResolution, int audioCodec, RenderMode renderMode,
                                  boolean isAudioNeeded, int previewNum, boolean isDualStream, String panoOffset) {
        if(cameraStreamResolution == null) {
            sLogger.fd("openPreviewStream cameraStreamResolution is null");
        } else {
            sLogger.fd("openPreviewStream width=" + cameraStreamResolution.mWidth + ", height=" + cameraStreamResolution.mHeight);
        }
        if(isReady() && cameraStreamResolution != null){
            if(mPreviewStatus == PreviewStatus.CLOSED) {
                sLogger.fd("preview status is set to OPENING");
                // The status change is published to the listener before any stream call is made.
                // Listeners therefore see OPENING before the stream exists.
                mPreviewStatus = PreviewStatus.OPENING;
                onPreviewStatusChanged = true; // 更新预览状态变量的值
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
                mOneCamera.suggestApplyGyroStabilizer(true, false);
                StartStreamingParam startStreamingParam = new StartStreamingParam();
                startStreamingParam.setDualStream(isDualStream);
                startStreamingParam.setGyroType(GyroType.One2);
                startStreamingParam.setFirstVideoParam(getVideoParam(cameraStreamResolution));
                startStreamingParam.setSecVideoParam(getVideoParam(secCameraStreamResolution));
                // Any audioCodec other than 0 is logged as ADTS. The value itself is passed to the
                // camera unchanged.
                sLogger.fd("audio codec is set to " + (audioCodec == 0 ? "RAW" : "ADTS"));
                mAudioCodec = audioCodec;
                AudioParam audioParam = new AudioParam();
                audioParam.codec = mAudioCodec;
                if (isAudioNeeded) {
                    audioParam.enable = true;
                    // When audio is enabled, the stream uses 48000 Hz and 128000 bit/s. When
                    // disabled, the sample rate and bitrate keep AudioParam's own defaults.
                    audioParam.sampleRate = 48000;
                    audioParam.bitrate = 128000;
                } else {
                    audioParam.enable = false;
                }
                startStreamingParam.setAudioParam(audioParam);
                mPreviewNum = previewNum;
                startStreamingParam.setPreviewNum(mPreviewNum);
                // The id returned by startStreaming is kept. It is overwritten on every successful
                // open.
                mStartStreamingId = mOneCamera.startStreaming(startStreamingParam);
            }
        }
    }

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
     * Skipped when the preview is already CLOSED, so repeated calls send only one stopStreaming.
     * Unlike opening, this does not require the camera to be ready. The status and the listener
     * are updated before the stream is stopped.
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
            mOneCamera.stopStreaming(null);
        }
    }

    public PreviewStatus getPreviewStatus() {
        return mPreviewStatus;
    }

    // 采用标记位的模式，读取后清除
    public boolean onPreviewStatusChanged() {
        // Read-and-clear: only the first caller after a change sees true. With more than one
        // reader, the others miss the change.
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

    @Override
    public CameraWorkingType getChangedCameraWorkingType() {
        // Read-and-clear: a second read returns IDLE until the next start notification records a
        // type.
        CameraWorkingType changedCameraWorkingType = mChangedCameraWorkingType;
        mChangedCameraWorkingType = CameraWorkingType.IDLE;
        return changedCameraWorkingType;
    }

    @Override
    public int getCameraWorkingErrorCode() {
        // Read-and-clear: the error code reads as 0 after the first call.
        int errorCode = mCameraWorkingErrorCode;
        mCameraWorkingErrorCode = 0;
        return errorCode;
    }
}
