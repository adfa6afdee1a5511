package com.melsatra.insta360go.camera;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.camera.check.GoCameraCheck;
import com.melsatra.insta360go.camera.event.CameraCheckStatusChangeEvent;
import com.melsatra.insta360go.camera.event.CameraOperationFailEvent;
import com.melsatra.insta360go.camera.event.CameraStatusChangeEvent;
import com.melsatra.insta360go.camera.event.CameraStopCaptureWithoutListenerEvent;
import com.melsatra.insta360go.camera.settings.TimeLapseParams;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Bridges the app to a OneCamera. It caches camera options in an OptionsSet, sends changes
 * asynchronously, and reports status and failures over EventBus.
 */
public class GoCamera implements ICamera, OneCallbacks, GoCameraCheck.IGoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(GoCamera.class);

    private OneCamera mOneCamera = null;

    /**
     * Volatile so threads reading the status see the latest value without taking the lock that
     * changeCameraStatus holds.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

    private GoCameraOptionsManager.OptionsSet mOptionsSet = null;

    /**
     * While true, setters update the cached options and collect changes in the per-mode maps
     * below. No request is sent to the camera.
     */
    private boolean mIsTransaction = false;
    /**
     * One PhotoOptions per funcMode. Repeated setters in a transaction write into the same object,
     * so their fields merge.
     */
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();
    private HashMap<Integer, TimelapseOptionsInfo> mTransactionTimelapseOptionsMap = new HashMap<>();

    private IGoCameraLiveCallback mGoCameraLiveCallback = null;

    /**
     * Marker type that lets the different completion callbacks share one map.
     */
    private interface IGoCameraBaseCallback {
    }

    /**
     * Keyed by the request id an async camera call returns, so a completion can be matched to the
     * call that started it.
     */
    private HashMap<Long, IGoCameraBaseCallback> mGoCameraBaseCallbackHashMap = new HashMap<>();

    private interface IGoCameraCheckAuthorizationCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraCheckAuthorizationCompleteCallback(int errorCode, int isEnableLiveStream);
    }

    private interface IGoCameraGetOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetOptionsComplete(int errorCode, Options options);
    }

    private interface IGoCameraSetOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetOptionsComplete(int errorCode);
    }

    private interface IGoCameraGetPhotoOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetPhotoOptionsComplete(int errorCode, PhotoOptions photoOptions);
    }

    private interface IGoCameraSetPhotoOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetPhotoOptionsComplete(int errorCode);
    }

    private interface IGoCameraGetTimeLapseOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo timelapse_options);
    }

    private interface IGoCameraSetTimeLapseOptionsCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetTimeLapseOptionsComplete(int errorCode);
    }

    private interface IGoCameraGetCameraStateCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus cameraCaptureStatus);
    }

    private class GoCameraUpdateInfoListener implements InfoUpdateListener {
        @Override
        public void onRecordFpsUpdate(final int fps) {
            sLogger.fd("onRecordFpsUpdate fps: " + fps);
        }
        @Override
        public void onLivePushStarted(String liveUrl) {
            sLogger.fd("onLivePushStarted url: " + liveUrl);

            // The live callback is optional. Without one, the push start is only logged.
            if (mGoCameraLiveCallback != null) {
                mGoCameraLiveCallback.onLivePushed();
            }
        }
    }

    @Override
    public void onPhotoCaptured(int index, final String uri) {
    }

    @Override
    public void onUsbSpeedTest(String s) {

    }

    public enum CameraStatus {
        ABSENT, PLUGIN, OPENING, AUTHORIZATION, SYNCING, CHECKING, READY, ERROR, CLOSING
    }

    /**
     * The check object travels in the event itself, so subscribers need no reference back to this
     * class.
     */
    private void sendCameraCheckStatusChangeEvent(GoCameraCheck mGoCameraCheck) {
        CameraCheckStatusChangeEvent event = new CameraCheckStatusChangeEvent(-101);
        event.mGoCameraCheck = mGoCameraCheck;
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Used by every setter when the camera rejects a change, after the cached value has been
     * rolled back.
     */
    private void sendCameraOperationFailEvent(int errorCode, String message) {
        CameraOperationFailEvent event = new CameraOperationFailEvent(-115);
        event.setErrorText(message);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }

    private void sendCameraStopCaptureWithoutListenerEvent() {
        CameraStopCaptureWithoutListenerEvent event = new CameraStopCaptureWithoutListenerEvent(-121);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Creates the entry on first use and returns the same instance afterwards, so a transaction
     * accumulates every field set for this mode.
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
     * Same lazy per-mode creation as the photo options, keyed by timelapse mode.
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

    @Override
    public  void setTimelapseParams(final int mode, TimeLapseParams params) {
        // Unlike the photo setters, this needs only an options set, not isReady().
        if (mOptionsSet == null) {
            return;
        }
        if (mIsTransaction) {
            // The batched object is also stored in the options set, so getTimelapseParams reads
            // the pending values during a transaction.
            TimelapseOptionsInfo timelapseOptionsInfo = getTransactionTimelapseOptions(mode);
            timelapseOptionsInfo.accelerateFequency = params.mAccelerateFequency;
            timelapseOptionsInfo.durationS = params.mDurationInS;
            timelapseOptionsInfo.lapseTimeMs = params.mIntervalInMs;
            mOptionsSet.setTimelapseOptions(mode, timelapseOptionsInfo);
        } else {
            // Keep the previous object, not a copy of it. On failure the whole reference is put
            // back. It may be null if no options existed for this mode.
            final TimelapseOptionsInfo timelapseOptionsInfoOld = mOptionsSet.getTimeLaspeOptions(mode);
            // A new object rather than an edit of the old one, so the old reference still holds
            // the earlier values for rollback.
            TimelapseOptionsInfo timelapseOptionsInfo = new TimelapseOptionsInfo();
            timelapseOptionsInfo.accelerateFequency = params.mAccelerateFequency;
            timelapseOptionsInfo.durationS = params.mDurationInS;
            timelapseOptionsInfo.lapseTimeMs = params.mIntervalInMs;
            // 赋值给OptionsSet，否则APP端的获取接口得不到正确的参数
            mOptionsSet.setTimelapseOptions(mode, timelapseOptionsInfo);
            SetTimelapseOptions timelapseOptions = new SetTimelapseOptions();
            timelapseOptions.mode = mode;
            timelapseOptions.timelapse_options = timelapseOptionsInfo;
            Long requestId = mOneCamera.setTimelapseOptionsAsync(timelapseOptions);
            // Only a failure acts. Success leaves the already-updated cache as it is.
            mGoCameraBaseCallbackHashMap.put(requestId, new IGoCameraSetTimeLapseOptionsCompleteCallback() {
                @Override
                public void onGoCameraSetTimeLapseOptionsComplete(int errorCode) {
                    sLogger.fd("setTimelapseParams errorCode " + errorCode);
                    if (errorCode != 0) {
                        sLogger.e("setTimelapseParams fail");
                        // The options set may have become null by the time the reply arrives, so
                        // the rollback is skipped in that case.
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
        if (mOptionsSet == null) {
            // With no options set loaded, zeros stand for "unknown".
            return new TimeLapseParams(0, 0, 0);
        }
        TimelapseOptionsInfo timelapseOptionsInfo = mOptionsSet.getTimeLaspeOptions(mode);
        if (timelapseOptionsInfo != null) {
            // Constructor order is duration, interval, acceleration, not the order the setter
            // assigns them.
            return new TimeLapseParams(timelapseOptionsInfo.durationS, timelapseOptionsInfo.lapseTimeMs, timelapseOptionsInfo.accelerateFequency);
        } else {
            return new TimeLapseParams(0, 0, 0);
        }
    }

    /**
     * All photo-option setters follow one pattern. Capture the old value, update the cache
     * optimistically, then batch or send, and revert the cache if the camera reports an error.
     */
    @Override
    public void setExposureEV(int funcMode, int exposure) {
        if (!isReady()) return;
        // Must be read before the cache is overwritten on the next line, or the rollback would
        // restore the new value.
        final Integer exposureEVOld = getExposureEV(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setExposureBias(exposure);
        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            photoOptions.setExposureBias(exposure);
        } else {
            // The request carries only the changed field in a fresh PhotoOptions, so other options
            // on the camera are not sent again.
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
        // -1 is returned when there is no options set or no photo options for this mode.
        int exposureEV = -1;
        if (mOptionsSet == null) {
            return exposureEV;
        }
        if (mOptionsSet.getPhotoOptions(funcMode) != null) {
            exposureEV = mOptionsSet.getPhotoOptions(funcMode).getExposureBias();
        }
        return exposureEV;
    }

    public void setSportModeEnable(final int funcMode, boolean enable) {
        if (!isReady()) return;
        // Captured before the cache changes so a failed request can restore it.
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

    public boolean getSportModeEnable(int funcMode) {
        // Reads as false when no options are loaded for this mode.
        boolean previewSportModeModeEnable = false;
        if (mOptionsSet == null) {
            return previewSportModeModeEnable;
        }
        if (mOptionsSet.getPhotoOptions(funcMode) != null) {
            previewSportModeModeEnable = mOptionsSet.getPhotoOptions(funcMode).getPreviewSportModeModeEnable();
        }
        return previewSportModeModeEnable;
    }

    public void setSportModeLevel(final int funcMode, int sportModeLevel) {
        if (!isReady()) return;
        // Read before overwriting, for the rollback in the failure callback.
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

    public int getSportModeLevel(int funcMode) {
        // -1 means no options are loaded for this mode.
        int sportLevel = -1;
        if (mOptionsSet == null) {
            return sportLevel;
        }
        if (mOptionsSet.getPhotoOptions(funcMode) != null) {
            sportLevel = mOptionsSet.getPhotoOptions(funcMode).getPreviewSportLevel();
        }
        return sportLevel;
    }

    @Override
    public boolean getIsLog(int funcMode) {
        // Defaults to false when no options set or photo options exist.
        boolean logModeEnable = false;
        if(mOptionsSet == null){
            return logModeEnable;
        }
        if(mOptionsSet.getPhotoOptions(funcMode) != null){
            logModeEnable = mOptionsSet.getPhotoOptions(funcMode).getLogModeEnable();
        }
        return logModeEnable;
    }

    @Override
    public void setLog(int funcMode, boolean enable) {
        if (!isReady()) return;
        // Old value captured first, so a rejected request restores it in the cache.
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

    @Override
    public boolean getIsRaw(int funcMode) {
        // Only a raw capture type of exactly 2 reads as raw. Any other value, or missing options,
        // gives false.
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

    @Override
    public void setRaw(int funcMode, boolean raw) {
        if (!isReady()) return;
        final Boolean pluginCaptureRawOld = getIsRaw(funcMode);
        // The boolean is written to the camera as type 1 or 0.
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
                            // Rolls back using the boolean read by getIsRaw, mapped through the
                            // same 1 or 0 rule.
                            mOptionsSet.getPhotoOptions(funcMode).setRawCaptureType(pluginCaptureRawOld ? 1 : 0);
                        }
                        sendCameraOperationFailEvent(errorCode, "setPluginCaptureRaw fail");
                    }
                }
            });
        }
    }

    @Override
    public int getPhotoSelfTimer(int funcMode) {
        // 0 is returned when no options are loaded, the same as a timer that is off.
        int photoSelfTimerS = 0;
        if (mOptionsSet == null) {
            return photoSelfTimerS;
        }
        if (mOptionsSet.getPhotoOptions(funcMode) != null) {
            photoSelfTimerS = mOptionsSet.getPhotoOptions(funcMode).getPhotoSelfTimer();
        }
        return photoSelfTimerS;
    }

    @Override
    public void setPhotoSelfTimer(int funcMode, final int timerS) {
        if (!isReady()) {
            return;
        }
        // Boxed old value, captured before the cache is changed, for the failure rollback.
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

    @Override
    public int getRecordDurationS(int funcMode) {
        // 0 is returned when no options set or photo options exist for this mode.
        int recordDurationS = 0;
        if (mOptionsSet == null) {
            return recordDurationS;
        }
        if (mOptionsSet.getPhotoOptions(funcMode) != null) {
            recordDurationS = mOptionsSet.getPhotoOptions(funcMode).getRecordDuration();
        }
        return recordDurationS;
    }

    @Override
    public void setRecordDurationS(final int funcMode, final int s) {
        if (!isReady()) {
            return;
        }
        // Kept for restoring the cache if the camera rejects the new duration.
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

    @Override
    public int getFlicker(int funcMode) {
        // -1 when there is no options set or no photo options for this mode.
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

        // Read before the cache update so a failed request can put it back.
        final int oldValue = getFlicker(funcMode);
        mOptionsSet.getPhotoOptions(funcMode).setFlicker(value);

        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            photoOptions.setFlicker(value);

        } else {
            PhotoOptions photoOptions = new PhotoOptions();
            photoOptions.setFlicker(value);

            // Sent as photo options like the other setters, but the completion is registered under
            // the generic set-options callback type.
            Long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, photoOptions);
            mGoCameraBaseCallbackHashMap.put(requestId, new IGoCameraSetOptionsCompleteCallback()
            {
                @Override
                public void onGoCameraSetOptionsComplete(int errorCode)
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
     * Shorthand for a status change with error code 0.
     */
    private synchronized void changeCameraStatus(CameraStatus cameraStatus) {
        changeCameraStatus(cameraStatus, 0);
    }

    /**
     * Synchronized so concurrent changes are applied and announced one at a time, and the old
     * status in each event matches the value actually replaced.
     */
    private synchronized void changeCameraStatus(CameraStatus cameraStatus, int errorCode) {
        sLogger.fd("camera status is set to " + cameraStatus + " from " + mCameraStatus);

        // On READY, the firmware version, serial and remote version are saved before the status
        // flips. Listeners reacting to READY can then read them from preferences.
        if (cameraStatus == CameraStatus.READY) {
            SharedPreferenceUtils.setString("camera_last_connect_firmware_version", getFWVersion());
            SharedPreferenceUtils.setString("camera_last_connect_serial", getSerial());
            SharedPreferenceUtils.setString("setting_ble_remote_upgrade_local_version", getBleRemoteVersion());
        }

        CameraStatus oldCameraStatus = mCameraStatus;
        // The field changes before the event is posted, so a subscriber that queries the status
        // sees the new value.
        mCameraStatus = cameraStatus;

        CameraStatusChangeEvent event = new CameraStatusChangeEvent(-100);
        event.setErrorCode(errorCode);
        // The event carries only the previous status. The new one is read from this object.
        event.setOldCameraStatus(oldCameraStatus);
        EventBus.getDefault().post(event);
    }

    public interface IGoCameraStatusChangeCallback {
        void onGoCameraStatusChange();
    }

    public interface IGoCameraLiveCallback {
        void onLiveFinished(int errorCode);

        void onLiveTimeChanged(long time);

        void onLivePushed();
    }

    /**
     * Every method has an empty default, so a caller implements only the results it cares about.
     */
    public interface IGoCameraFileOperationResultCallback {

        default void onGoCameraDeleteFiles(int errorCode) {
        }

        default void onGoCameraSetFileExtra(int errorCode) {
        }

        default void onGoCameraGetFileExtra(int errorCode, byte[] data) {
        }

        default void onGoCameraGetFiles(int errorCode, List<String> uriList) {
        }

        default void onGoCameraGetFileInfos(int errorCode, List<FileInfo> fileInfoList) {
        }

    }

    public interface IGoCameraFirmwareUpgradeCallback {
        void onGoCameraFirmwareUpgrade(int errorCode);
    }

    public interface IGoCameraCalibrateGyroCallback {
        void onGoCameraCalibrateGyroResult(int errorCode);
    }

    /**
     * Extends the base marker so it can be stored in the request-id callback map.
     */
    public interface IGoCameraSetStandByModeCompleteCallback extends IGoCameraBaseCallback {
        void onGoCameraSetStandByModeCompleteCallback(int errorCode);
    }

    public interface IGoCameraBleRemoteControlCallback {
        void onBleScanResult(int errorCode, BTPeripheral[] scanedBtPeripherals);
        void onRemoteControlConnected(int errorCode);
        void onRemoteControlDisconnected(BTPeripheral btPeripheral);
        void onRemoteDeviceVersionChange(String newVersion);
    }

    /**
     * Also a base callback, so format results can be matched by request id like the option
     * setters.
     */
    private interface IGoCameraFormatStorageCallback extends IGoCameraBaseCallback {
        void onFormatStorageResult(int status);
    }

    public static String getUSBStreamName() {
        return "usb://.insv";
    }

    public String getFirmwareUploadPath() {
        return "/upload_fw";
    }
}
