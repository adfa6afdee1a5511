package com.melsatra.insta360go.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360go.camera.check.GoCameraCheck;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.cameranotification.NotificationCaptureStopped;
import com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.cameranotification.NotifyTimelapseState;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CalibrateGyroResp;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp;
import com.melsatra.onecamera.cameraresponse.DeleteFilesResp;
import com.melsatra.onecamera.cameraresponse.EraseSdcardResp;
import com.melsatra.onecamera.cameraresponse.FileInfo;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Camera wrapper that tracks preview and working state and routes camera responses to per-request
 * callbacks.
 */
public class GoCamera implements ICamera, OneCallbacks, GoCameraCheck.IGoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(GoCamera.class);

    /**
     * Request id of the latest start-stream call. Only a START_LIVE_STREAM response carrying this
     * id can open the preview.
     */
    private long mStartStreamingId;
    private OneCamera mOneCamera = null;
    /**
     * The preview moves between CLOSED, OPENING and OPENED. This listener only performs the step
     * from OPENING to OPENED.
     */
    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;
    private boolean onPreviewStatusChanged = false;
    private ICamera.CameraWorkingType mCameraWorkingType = ICamera.CameraWorkingType.IDLE;
    /**
     * Updated from timelapse status notices, but only while interval shooting.
     */
    private int mIntervalShootingCount = 0;
    private GoCameraOptionsManager.OptionsSet mOptionsSet = null;
    private boolean mIsTimeSynced = false;
    private boolean nOnBatteryLevelChanged = false;
    private boolean mOnInnerRecordStopped = false;
    /**
     * Stays at -1 until a record stop arrives while a status callback is registered.
     */
    private int mInnerRecordStopErrorCode = -1;
    private IGoCameraStatusChangeCallback mGoCameraCallback = null;
    private IGoCameraCalibrateGyroCallback mGoCameraCalibrateGyroCallback = null;
    /**
     * Pending file operation callbacks keyed by request id. An entry is removed when its response
     * arrives.
     */
    private ConcurrentHashMap<Long, IGoCameraFileOperationResultCallback> mGoCameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();
    /**
     * Pending option, status, standby, authorization and format callbacks keyed by request id. An
     * entry leaves the map when the matching response is handled.
     */
    private HashMap<Long, IGoCameraBaseCallback> mGoCameraBaseCallbackHashMap = new HashMap<>();
    private IGoCameraFirmwareUpgradeCallback mGoCameraFirmwareUpgradeCallback = null;
    private IGoCameraBleRemoteControlCallback mGoCameraBleRemoteControlCallback = null;
    /**
     * Posts to the main looper. Here it is used to cancel the BLE scan and connect timeouts.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public enum PreviewStatus {
        CLOSED,
        OPENING,
        OPENED
    }

    /**
     * Marker type, so that one map can hold every kind of pending request callback. Dispatch
     * checks the concrete type with instanceof.
     */
    private interface IGoCameraBaseCallback {
    }

    /* interface for getOptionsAsync */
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
        void onGoCameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus status);
    }

    public interface IGoCameraSetStandByModeCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetStandByModeCompleteCallback(int errorCode);
    }

    private interface IGoCameraCheckAuthorizationCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraCheckAuthorizationCompleteCallback(int errorCode, int state);
    }

    private interface IGoCameraFormatStorageCallback extends IGoCameraBaseCallback {
        void onFormatStorageResult(int errorCode);
    }

    /**
     * Routes camera notices and request responses by type number, either to state updates or to
     * the pending callback for the request id.
     */
    private class GoCameraUpdateInfoListener implements InfoUpdateListener {
        @Override
        public void onCameraInfoNotify(int type, int errorCode, Object callbackObj) {
            sLogger.fd("onCameraInfoNotify, type: " + type + ", error: " + errorCode + ", objClass: " +
                    (callbackObj == null ? "null" : callbackObj.getClass().getName()));

            // Every notice is dropped while USB is not attached, including responses to pending
            // requests. The callbacks for those requests then stay in their maps.
            if (!isUsbAttached()) {
                return;
            }

            // Types are raw numbers from the camera library. Any type not listed falls to default
            // and is ignored.
            switch (type) {
                // Both storage notice types trigger the same storage refresh.
                case 5:
                case 6:
                    sLogger.fd("Response: STORAGE_UPDATE, type: " + type + ", error: " + errorCode);
                    updateCameraStorage();
                    break;
                case 8:
                    sLogger.fd("Response: RECORD_STOPPED, type: " + type + ", error: " + errorCode);
                    NotificationCaptureStopped notification = (NotificationCaptureStopped) callbackObj;
                    // A record-stopped notice is acted on only while one of these recording modes
                    // is active. In any other working type it is ignored.
                    if (isCameraWorking() && (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD
                            || mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD
                            || mCameraWorkingType == CameraWorkingType.BULLET_TIME
                            || mCameraWorkingType == CameraWorkingType.STATIC_TIMELAPSE
                            || mCameraWorkingType == CameraWorkingType.INTERVAL_RECORD)) {
                        // The stop flag and the camera's error code are kept only when a status
                        // callback is registered. onRecordError is called either way, with -14047
                        // and the stopped video's uri.
                        if (mGoCameraCallback != null) {
                            mOnInnerRecordStopped = true;
                            mInnerRecordStopErrorCode = notification.err_code;
                        }
                        onRecordError(-14047, RecordType.Camera, notification.mVideo.uri);
                    }
                    break;
                case 2:
                    sLogger.fd("Response: BATTERY_UPDATE");
                    // On a battery notice all options are fetched again. The callback is keyed by
                    // the request id that the async call returns, and it runs when case 54
                    // delivers that id.
                    mGoCameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), (IGoCameraGetOptionsCompleteCallback) (errorCode1, options) -> {
                                if (errorCode1 == 0) {
                                    // Only the two battery keys are copied into the cached
                                    // options. The rest of the fetched set is not stored.
                                    GoCamera.this.mOptionsSet.getOptionsMap().put("battery_status-battery_level", options.getBatteryStatusBatteryLevel());
                                    GoCamera.this.mOptionsSet.getOptionsMap().put("battery_status-power_type", options.getBatteryStatusPowerType());
                                    // The flag is set before notifying, so it is already true when
                                    // onGoCameraStatusChange runs.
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
                    // Only the response to the most recent start-stream request counts. Replies to
                    // earlier requests carry other ids and are logged and dropped.
                    if (mStartStreamingId == resp.requestID) {
                        sLogger.fd("start stream id is matched");
                        // This is set by the first matching start-stream response, and this
                        // listener never clears it.
                        if (!mIsTimeSynced) {
                            mIsTimeSynced = true;
                        }
                        // Only an OPENING preview moves to OPENED, so a late reply that arrives
                        // after the preview went back to CLOSED does not reopen it.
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
                    GetOptionsResp resp = (GetOptionsResp) callbackObj;
                    // The entry is removed rather than read, so each request id completes at most
                    // once and a repeated or unrequested response finds nothing. The instanceof
                    // check also drops a callback that was registered under this id for a
                    // different response type.
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraGetOptionsCompleteCallback) {
                        ((IGoCameraGetOptionsCompleteCallback) callback).onGoCameraGetOptionsComplete(0, resp.result);
                    }
                    break;
                }

                case 53: {
                    sLogger.fd("Response: SET_OPTIONS, type: " + type + ", error: " + errorCode);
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
                    // The callback is looked up and then removed, so a second response with the
                    // same id finds nothing. When there is no entry, nothing is called.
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
                    sLogger.fd("Response: GET_FILE_LIST, type: " + type + ", error: " + errorCode + ", file list size: " + resp.mUriList.size());
                    IGoCameraFileOperationResultCallback callback = mGoCameraFileOperationResultCallbackMap.get(resp.requestID);
                    mGoCameraFileOperationResultCallbackMap.remove(resp.requestID);
                    if (callback != null) {
                        callback.onGoCameraGetFiles(errorCode, resp.mUriList);
                    }
                    break;
                }

                case 0:
                    sLogger.fd("Response: FIRMWARE_UPGRADE_COMPLETE, type: " + type + ", error: " + errorCode);
                    if (mGoCameraFirmwareUpgradeCallback != null) {
                        mGoCameraFirmwareUpgradeCallback.onGoCameraFirmwareUpgrade(errorCode);
                    }
                    break;

                case 12: {
                    sLogger.fd("Response: BT_DISCOVER_PERIPHERAL, type: " + type + ", error: " + errorCode);
                    NotificatoinDiscoverBTPeripheral notification1 = (NotificatoinDiscoverBTPeripheral) callbackObj;
                    if (mGoCameraBleRemoteControlCallback != null) {
                        mGoCameraBleRemoteControlCallback.onBleScanResult(0, notification1.peripherals);
                    }
                    // A discovery result cancels the pending scan timeout. Scan results are always
                    // reported with code 0 here.
                    mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
                    break;
                }

                case 13: {
                    sLogger.fd("Response: BT_CONNECTED_TO_PERIPHERAL, type: " + type + ", error: " + errorCode);
                    if (mGoCameraBleRemoteControlCallback != null) {
                        mGoCameraBleRemoteControlCallback.onRemoteControlConnected(0);
                    }
                    // A connect notice cancels the pending connect timeout, and success is always
                    // reported with code 0.
                    mHandler.removeCallbacks(mConnectBleRemoteControlTimeoutRunnable);
                    break;
                }

                case 14: {
                    sLogger.fd("Response: BT_DISCONNECTED_PERIPHERAL, type: " + type + ", error: " + errorCode);
                    NotificatoinDisconnectedPeripheral notification2 = (NotificatoinDisconnectedPeripheral) callbackObj;
                    if (mGoCameraBleRemoteControlCallback != null) {
                        mGoCameraBleRemoteControlCallback.onRemoteControlDisconnected(notification2.peripheral);
                    }
                    break;
                }

                case 76: {
                    GetFileInfoListResp resp = (GetFileInfoListResp) callbackObj;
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
                    GetCurrentCaptureStatusResp resp = (GetCurrentCaptureStatusResp) callbackObj;
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraGetCameraStateCompleteCallback) {
                        ((IGoCameraGetCameraStateCompleteCallback) callback).onGoCameraGetCameraStateCompleteCallback(resp.errorCode, resp.status);
                    }
                    break;
                }

                case 64: {
                    sLogger.fd("Response: ERASE_SD_CARD, type: " + type + ", error: " + errorCode);
                    EraseSdcardResp resp = (EraseSdcardResp) callbackObj;
                    IGoCameraBaseCallback callback = mGoCameraBaseCallbackHashMap.remove(resp.requestID);
                    if (callback instanceof IGoCameraFormatStorageCallback) {
                        ((IGoCameraFormatStorageCallback) callback).onFormatStorageResult(errorCode);
                    }
                    // Storage is refreshed after an erase response whatever its error code, and
                    // only after the format callback has run.
                    updateCameraStorage();
                    break;
                }

                case 77: {
                    sLogger.fd("Response: CAMERA_STATUS_NOTIFY, type: " + type + ", error: " + errorCode);
                    // A status notice with a non-zero error code changes nothing.
                    if (errorCode == 0) {
                        CameraCaptureStatus status = (CameraCaptureStatus) callbackObj;
                        sLogger.fd("state: " + status.state + ", capture_time: " + status.capture_time);
                        // For state 8 the options are resynced first, and the capture status is
                        // synced after that.
                        if (status.state == 8) {
                            syncCameraOptions();
                        }
                        syncCameraCaptureStatus(status);
                    }
                    break;
                }

                case 81: {
                    sLogger.fd("Response: NOTIFY_TIMELAPSE_STATUS_UPDATE, type: " + type + ", error: " + errorCode);
                    NotifyTimelapseState resp = (NotifyTimelapseState) callbackObj;
                    // Interval counts are taken only while interval shooting. Otherwise the notice
                    // is ignored and no status change is sent.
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
                    if (mGoCameraCalibrateGyroCallback != null) {
                        mGoCameraCalibrateGyroCallback.onGoCameraCalibrateGyroResult(errorCode);
                    }
                    break;
                }
                // remote control version changed: fetch the new version from the camera
                case 17:
                    // Only the bt_remote_version key is requested. On success it updates the
                    // cached options and is passed to the remote control callback.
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
     * Each method defaults to a no-op, so a caller overrides only the result for the request it
     * made.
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

}
