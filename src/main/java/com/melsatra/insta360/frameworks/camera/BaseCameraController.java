package com.melsatra.insta360.frameworks.camera;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.camera.check.ICameraCheck;
import com.melsatra.insta360.frameworks.camera.check.ICheckCallback;
import com.melsatra.insta360.frameworks.camera.controller.IFetchOptionsListener;
import com.melsatra.insta360.frameworks.camera.controller.IGetOptionsCallback;
import com.melsatra.insta360.frameworks.camera.controller.IGetPhotoOptionsCallback;
import com.melsatra.insta360.frameworks.camera.controller.IGetTimelapseOptionsCallback;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onestream.Gyro.GyroType;

import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * The model-specific part of a camera's sync after its link opens: what to sync and in which
 * order. A subclass starts in onStartSync and ends with changeCameraSyncStatus; a failed step
 * puts the camera in ERROR with the step's error code. Also holds the callback types of
 * BaseCamera's requests.
 */
public abstract class BaseCameraController {

    public interface ICaptureStatusChangedListener {
        /**
         * The two param arguments carry no values (null).
         */
        void onCaptureStatusChanged(BaseCamera.CaptureType captureType, BaseCamera.CaptureStatus captureStatus, String[] paramNames, Integer paramValues);

        /**
         * Milliseconds since the capture started working.
         */
        void onCaptureTimeChanged(long duration);

        void onCaptureCountChanged(int count);
    }

    public interface IBleRemoteControllerListener {
        void onScanResult(int errCode, BTPeripheral[] peripherals);

        void onConnect(int errCode, BTPeripheral btPeripheral);

        void onDisconnect(int errorCode, BTPeripheral btPeripheral);

        void onRemoteVersionUpdate(String remoteHwVersion);
    }

    public interface ICalibrateGyroCallback {
        void onCalibrateGyroResult(int code);
    }

    public interface IDeleteFileCallback {
        void onDeleteFileResult(int errorCode);
    }

    public interface IFormatStorageCallback {
        void onFormatStorageResult(int errorCode);
    }

    public interface IGetFileInfoListCallback {
        void onGetFileInfoListResult(int errorCode, List<FileInfo> fileInfoList);
    }

    public interface IGetFileListCallback {
        void onGetFileListResult(int errorCode, List<String> fileUriList);
    }

    public interface ISetStandByModeCallback {
        void onSetStandByModeResult(int resultCode);
    }

    /**
     * Set to skip the camera check; a controller then reports FAKE_READY.
     */
    protected boolean mIsWithoutCheck;

    private BaseCamera mCamera;

    void startSync(BaseCamera camera) {
        mCamera = camera;
        onStartSync();
    }

    protected abstract void onStartSync();

    protected abstract List<String> getSupportOptionsList();

    protected abstract int[] getSupportFunctionModes();

    protected abstract int[] getSupportTimelapseModes();

    protected abstract void fetchAllOptions(IFetchOptionsListener fetchOptionsListener);

    protected abstract boolean isSupportedNewRecordInterface();

    protected abstract GyroType getGyroType();

    protected BaseCamera.ConnectType getConnectType() {
        return mCamera.getConnectType();
    }

    protected void startCheckAuthorization(Runnable onAuthorized) {
        mCamera.checkAuthorization(onAuthorized);
    }

    /**
     * Syncs the options, then runs onSynced. Without function or timelapse modes only the camera
     * options are read; otherwise fetchAllOptions reads all three kinds.
     */
    protected void startSyncOptions(Runnable onSynced) {
        IFetchOptionsListener listener = resultCode -> {
            if (resultCode == 0) {
                onSynced.run();
            } else {
                mCamera.onSyncFail(resultCode);
            }
        };
        if (getSupportFunctionModes().length == 0 && getSupportTimelapseModes().length == 0) {
            syncOptions(getSupportOptionsList(), (resultCode, options) -> listener.onFetchOptionsResult(resultCode));
        } else {
            fetchAllOptions(listener);
        }
    }

    protected void syncOptions(List<String> optionNames, IGetOptionsCallback callback) {
        mCamera.syncOptions(optionNames, callback);
    }

    protected void syncPhotoOptions(int funcMode, List<String> optionNames, IGetPhotoOptionsCallback callback) {
        mCamera.syncPhotoOptions(funcMode, optionNames, callback);
    }

    protected void syncTimelapseOptions(int timelapseMode, IGetTimelapseOptionsCallback callback) {
        mCamera.syncTimelapseOptions(timelapseMode, callback);
    }

    protected void setLocalTime(long localTimeS, TimeZone timeZone) {
        mCamera.setLocalTime(localTimeS, timeZone);
    }

    /**
     * Runs the app's camera checks (FrameworksConfig.getCameraChecks) one after another, then
     * onPassed. A check that does not pass may pass later (the app fixes what it found); until
     * then the camera stays SYNCING. A check that reports a failure puts the camera in ERROR.
     */
    protected void startCameraCheck(Runnable onPassed) {
        startCameraCheck(FrameworksApplication.getInstance().getFrameworksConfig().getCameraChecks().iterator(), onPassed);
    }

    private void startCameraCheck(Iterator<ICameraCheck> checks, Runnable onPassed) {
        if (!checks.hasNext()) {
            onPassed.run();
            return;
        }
        checks.next().startCheck(mCamera, new ICheckCallback() {
            @Override
            public void onCheckSuccess() {
                // the camera may have been closed while its check waited for the user
                if (mCamera.getCameraStatus() == BaseCamera.CameraStatus.SYNCING) {
                    startCameraCheck(checks, onPassed);
                }
            }

            @Override
            public void onCheckFail(int resultCode) {
                mCamera.onSyncFail(resultCode);
            }
        });
    }

    protected void changeCameraSyncStatus(BaseCamera.CameraSyncStatus syncStatus) {
        mCamera.onSyncStatusChanged(syncStatus);
    }
}
