package com.melsatra.insta360go.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360go.camera.check.GoCameraCheck;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;

/**
 * Keeps at most one camera operation at a time, tracked as a working type plus a working status.
 * Every start* returns early unless the status is IDLE, and every completion handler puts both
 * back to IDLE.
 */
public class GoCamera implements ICamera, OneCallbacks, GoCameraCheck.IGoCameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(GoCamera.class);

    public enum CameraStatus {
        ABSENT,
        PLUGIN,
        OPENING,
        AUTHORIZATION,
        SYNCING,
        CHECKING,
        READY,
        ERROR,
        CLOSING,
    }

    /**
     * Starts null, and the start/stop methods use it without a null check, so they may only be
     * called once it has been set.
     */
    private OneCamera mOneCamera = null;
    // 相机状态
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    // 相机工作类型
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    // 相机工作状态
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;
    // 相机已变化的工作类型
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;
    // 相机工作错误码
    private int mCameraWorkingErrorCode = 0;

    private String mCapturePath = null;
    private String[] mHDRCapturePaths = null;
    private String mRecordPath = null;
    // 当前计时，毫秒
    private long mTimeCounterInMillis = 0;
    // 连拍数量
    private int mIntervalShootingCount = 0;
    // GoCamera 状态监听函数
    private IGoCameraStatusChangeCallback mGoCameraCallback = null;

    /**
     * Bound to the main looper. The record completion handlers remove mTimeCounterRunnable from it
     * so the timer stops with the operation.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void startCapture(int imageMode, byte[] extraData) {
        // Rejects a new operation while another is starting, working or stopping. The call is
        // silently dropped.
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        // new String(extraData) throws NullPointerException on null, so extraData must not be
        // null.
        sLogger.fd("startCapture, imageMode: " + imageMode + ", extraData: " + new String(extraData));

        TakePicture takePicture = new TakePicture();
        takePicture.mode = imageMode;
        takePicture.extra_metadata = extraData;
        mOneCamera.captureStillImage(takePicture);
        sLogger.fd("isCapturing is set to true");
        mCameraWorkingType = CameraWorkingType.CAPTURE;
        // A still capture goes straight to WORKING. There is no stop method for it, so only
        // handleCaptureComplete ends it.
        mCameraWorkingStatus = CameraWorkingStatus.WORKING;
        if (mGoCameraCallback != null) {
            // Tells the listener which operation changed. On completion this is the only record of
            // it, because mCameraWorkingType is already IDLE by then.
            mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
            mGoCameraCallback.onGoCameraStatusChange();
        }
    }

    private void handleCaptureComplete(int errorCode, String recordPath) {
        // Drops a completion that doesn't match a running capture. A duplicate report returns here
        // because the first one reset the type to IDLE.
        if (!isCapturing()) {
            return;
        }
        handleCaptureComplete2(errorCode, recordPath);
    }

    private void handleCaptureComplete2(int errorCode, String recordPath) {
        sLogger.fd("isCapturing is set to false");
        // State is reset before the listener is notified, so the listener sees IDLE and can start
        // the next operation from inside the callback.
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        // 通知监听接口
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
            // The path and error code are stored only when a listener exists. Without one,
            // getCapturePath keeps returning null.
            mCapturePath = recordPath;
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

    @Override
    public void startHDRCapture(int[] aebBias, byte[] extraData) {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startHDRCapture, extraData: " + new String(extraData));
        TakePicture takePicture = new TakePicture();
        // HDR always uses this fixed mode. aebBias is passed through unchanged.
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

    private void handleHDRCaptureComplete(int errorCode, String[] recordPaths) {
        if (!isHDRCapturing()) {
            return;
        }
        handleHDRCaptureComplete2(errorCode, recordPaths);
    }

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

    @Override
    public void startIntervalShooting(byte[] extraData) {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startIntervalShooting");
        mCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
        // Unlike capture, this enters STARTING. The listener is notified before the request is
        // sent.
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        // The shot count restarts at 0 for each run and is cleared again on completion.
        mIntervalShootingCount = 0;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        StartTimelapse request = new StartTimelapse();
        // StartTimelapse and StopTimelapse serve three operations, told apart only by mode: 2
        // here, 1 for timelapse record, 3 for static timelapse. The stop request must carry the
        // same value as the start.
        request.mode = 2;
        request.extraData = extraData;
        mOneCamera.startTimeplapse(request);
    }

    @Override
    public void stopIntervalShooting() {
        // Stop is ignored unless an interval shoot of this type is currently working.
        if (mCameraWorkingType != CameraWorkingType.INTERVAL_SHOOTING || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopIntervalShooting");
        // STOPPING is set before the stop request is sent.
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        StopTimelapse request = new StopTimelapse();
        request.mode = 2;
        mOneCamera.stopTimeplapse(request);
    }

    private void handleIntervalShootingComplete(int errorCode) {
        // Unlike the record handlers, this accepts any non-IDLE status and any error code. That
        // includes a completion arriving while still STARTING.
        if (mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING
                && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            handleIntervalShootingComplete2(errorCode);
        }
    }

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

    @Override
    public int getIntervalShootingCount() {
        return mIntervalShootingCount;
    }

    @Override
    public void startRecord() {
        if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.fd("startRecord");
        // Here the camera call comes before the state change, the reverse of timelapse and bullet
        // time.
        mOneCamera.startRecord();
        // The elapsed-time counter restarts at 0 for every recording.
        mTimeCounterInMillis = 0;
        sLogger.fd("record status is set to RECORDING");
        mCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mGoCameraCallback.onGoCameraStatusChange();
        }
    }

    @Override
    public void stopRecord(byte[] extraData) {
        // Stop requires a normal record that is still working. A second stopRecord while already
        // stopping is decided by isCameraWorking.
        if (mCameraWorkingType != CameraWorkingType.NORMAL_RECORD || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopRecord, extraData: " + new String(extraData));
        sLogger.fd("record status is set to STOPPING");
        // Must be STOPPING before the stop request. The success path in handleRecordComplete
        // accepts only STOPPING.
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        mOneCamera.stopRecord(extraData);
    }

    private void handleRecordComplete(int errorCode, String recordPath) {
        sLogger.fd("handleRecordComplete, errorCode: " + errorCode);
        // 正常录制
        if (errorCode == 0) {
            // A success report is accepted only after stopRecord moved the state to STOPPING. A
            // zero-error completion arriving while STARTING or WORKING is dropped and the state is
            // left unchanged.
            if (mCameraWorkingType != CameraWorkingType.NORMAL_RECORD
                    || mCameraWorkingStatus != CameraWorkingStatus.STOPPING) {
                return;
            }
            handleRecordComplete2(0, recordPath);
        } else {    // 发生错误
            // An error report is accepted in any non-IDLE state, so a failure during start also
            // ends the operation.
            if (mCameraWorkingType != CameraWorkingType.NORMAL_RECORD
                    || mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
                return;
            }
            sLogger.fd("reset record");
            // The reset is issued only on the error path, before the state is cleared.
            mOneCamera.resetRecord(null);
            handleRecordComplete2(errorCode, recordPath);
        }
    }

    private void handleRecordComplete2(int errorCode, String recordPath) {
        sLogger.fd("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        // Stops the main-thread timer so it doesn't keep counting after the recording ends.
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            // mRecordPath is shared by normal, timelapse, bullet time and static timelapse
            // records. The last completion overwrites it.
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
        // Mode 1 must match the value sent by stopTimelapseRecord.
        request.mode = 1;
        mOneCamera.startTimeplapse(request);
        mTimeCounterInMillis = 0;
    }

    @Override
    public void stopTimelapseRecord(byte[] extraData) {
        // Stop requires a timelapse record that is still working.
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

    private void handleTimelapseRecordComplete(int errorCode, String recordPath) {
        sLogger.fd("handleTimelapseRecordComplete, errorCode: " + errorCode);
        // 正常录制
        if (errorCode == 0) {
            // Same rule as handleRecordComplete: success needs STOPPING, and an error needs only a
            // non-IDLE state.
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
            // On error, the reset is issued before state is cleared.
            mOneCamera.resetRecord(null);
            handleTimelapseRecordComplete2(errorCode, recordPath);
        }
    }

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
        // The timer reset follows the camera request here, after the listener was notified of
        // STARTING.
        mOneCamera.startBulletTime();
        mTimeCounterInMillis = 0;
    }

    @Override
    public void stopBulletTime(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.BULLET_TIME || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopBulletTime, extraData: " + new String(extraData));
        // Must be STOPPING before the stop request, or the success completion is dropped.
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
        if (mGoCameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mGoCameraCallback.onGoCameraStatusChange();
        }
        mOneCamera.stopBulletTime(extraData);
    }

    private void handleBulletTimeComplete(int errorCode, String recordPath) {
        sLogger.fd("handleRecordComplete, errorCode: " + errorCode);
        // 正常录制
        if (errorCode == 0) {
            // Success is accepted only from STOPPING. An error is accepted from any non-IDLE
            // state.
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
        // Mode 3 must match the value sent by stopStaticTimelapse.
        request.mode = 3;
        mOneCamera.startTimeplapse(request);
        mTimeCounterInMillis = 0;
    }

    @Override
    public void stopStaticTimelapse(byte[] extraData) {
        if (mCameraWorkingType != CameraWorkingType.STATIC_TIMELAPSE || !isCameraWorking()) {
            return;
        }
        sLogger.fd("stopBulletTime, extraData: " + new String(extraData));
        // Must be STOPPING before the stop request, or the success completion is dropped.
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

    private void handleStaticTimelapseComplete(int errorCode, String recordPath) {
        sLogger.fd("handleStaticTimelapseComplete, errorCode: " + errorCode);
        // 正常录制
        if (errorCode == 0) {
            // Success is accepted only from STOPPING. An error is accepted from any non-IDLE
            // state.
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

}
