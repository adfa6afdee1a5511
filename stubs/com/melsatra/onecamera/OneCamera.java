/*
 * Stand-in for the camera SDK's OneCamera: the wired (USB adapter or Wi-Fi) connection to a camera. It connects to
 * the stand-in camera of this machine (CameraDevice), sends it the app's commands and delivers its answers on the
 * handlers the app gave: results through OneCallbacks, request replies and notices (by type number) through
 * InfoUpdateListener. A Wi-Fi open only reaches the camera at the camera.host setting; any other address (such as the
 * camera's fixed access-point address) reports an error. Preview streams are accepted but carry no frames.
 * CameraConnection does the delivery and the requests shared with OneBle.
 */
package com.melsatra.onecamera;

import android.content.Context;
import android.os.Handler;

import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.DisconnectBTPeripheral;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.render.RenderMode;

import java.util.List;

public class OneCamera extends CameraConnection {

    private final OneCallbacks mCallbacks;
    private InfoUpdateListener mInfoListener;

    public OneCamera(Context context, OneCallbacks callbacks, Handler handler) {
        super(handler);
        mCallbacks = callbacks;
    }

    @Override
    protected void onNotice(int type, int errorCode, Object obj) {
        if (mInfoListener != null) {
            mInfoListener.onCameraInfoNotify(type, errorCode, obj);
        }
    }

    @Override
    protected void onStillImage(TakePictureResponse response) {
        mCallbacks.onStillImageWithStorageNotify(response);
    }

    /** A started recording also reports its frame rate. */
    @Override
    protected void onRecordState(int state, VideoResult result) {
        mCallbacks.onRecordVideoStateNotify(state, result);
        if (state == 0 && mInfoListener != null) {
            int fps = mDevice.getFps();
            (mInfoHandler != null ? mInfoHandler : mHandler).post(() -> mInfoListener.onRecordFpsUpdate(fps));
        }
    }

    @Override
    protected void onTimelapseState(int state, VideoResult result) {
        mCallbacks.onTimelapseNotify(state, result);
    }

    @Override
    protected void onLost() {
        mCallbacks.onDetached();
    }

    public void setInfoUpdateListener(Handler handler, InfoUpdateListener listener) {
        mInfoHandler = handler;
        mInfoListener = listener;
    }

    /** Frame timestamps are not produced, so the offset has nothing to shift. */
    public void setPreviewDeltaNs(long deltaNs) {
    }

    /** Opens the USB-adapter link. The token is not used. */
    public void open(Object token) {
        mConnected = true;
        mDevice.attach(mLink);
        whileConnected(mCallbacks::onOpenComplete);
        whileConnected(() -> mCallbacks.onUsbState(0, 0));
    }

    /** Opens the Wi-Fi link to ip:port; only the stand-in camera's address answers. */
    public void openWifi(Object token, int timeoutMs, String ip, int port) {
        if (mDevice.answersAt(ip)) {
            open(token);
        } else {
            mHandler.post(() -> mCallbacks.onError(1, 0, "no camera answers at " + ip + ":" + port));
        }
    }

    public void close(Object token) {
        if (mConnected) {
            mConnected = false;
            mDevice.detach(mLink);
        }
    }

    public void release() {
        close(null);
    }

    /** The stand-in link never times out, so a heartbeat has nothing to keep alive. */
    public void sendHeartBeat() {
    }

    public int getTunelPort() {
        return mDevice.httpPort();
    }

    // options

    public long getAllOptionsAsync() {
        return mDevice.getOptions(mLink, null);
    }

    public long getPhotoOptionsAsync(int funcMode) {
        return mDevice.getPhotoOptions(mLink, funcMode, null);
    }

    public long checkAuthorization(CheckAuthorization request) {
        return mDevice.checkAuthorization(mLink, request.uniqueId);
    }

    /** Authorization is granted at once, so there is never one to cancel. */
    public void cancelAuthorization() {
    }

    public long setStandByMode(int mode) {
        return mDevice.setStandby(mLink, mode);
    }

    /** The stand-in camera has no GPS track to add it to. */
    public void setGPSData(byte[] gpsData) {
    }

    // preview: accepted, no frames

    public void setSupportStreaming(boolean support) {
    }

    public void switchRenderMode(RenderMode renderMode) {
    }

    public void updatePanoOffset(String offset) {
    }

    public void setAudioSource(AudioSource source) {
    }

    public void suggestApplyGyroStabilizer(boolean apply, boolean force) {
    }

    public void setSurface(Object surface) {
    }

    public void setSurface(Object surface, Object extraSurface) {
    }

    public long startStreaming(StartStreamingParam param) {
        return mDevice.startStream(mLink, param);
    }

    public void stopStreaming(Object token) {
        mDevice.stopStream(mLink);
    }

    /** No frame has been decoded, so there is no key frame. */
    public OneLatestIDR getLatestIDRFrame() {
        return null;
    }

    /** The camera lies still: its orientation is the identity rotation. */
    public float[] getCurrentGyroMatrix() {
        return new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1};
    }

    // capture

    public void captureStillImage(TakePicture request) {
        mDevice.takePicture(mLink, request);
    }

    public void startTimeplapse(StartTimelapse request) {
        mDevice.startTimelapse(mLink, request);
    }

    public void resetRecord(Object token) {
        mDevice.resetRecord();
    }

    // files

    public long getFileList(GetFileList request) {
        return mDevice.getFileList(mLink, request);
    }

    public long getFileInfoList() {
        return mDevice.getFileInfoList(mLink);
    }

    public long deleteFileList(DeleteFiles request) {
        return mDevice.deleteFiles(mLink, request);
    }

    public long getFileExtra(GetFileExtra request) {
        return mDevice.getFileExtra(mLink, request);
    }

    public long setFileExtra(SetFileExtra request) {
        return mDevice.setFileExtra(mLink, request);
    }

    // remote control, paired through the camera

    public void scanBleDevice(ScanBTPeripheral request) {
        mDevice.scanPeripherals(mLink, request);
    }

    public void connectBleDevice(ConnectToBTPeripheral request) {
        mDevice.connectPeripheral(mLink, request);
    }

    public void disconnectBleDevice(DisconnectBTPeripheral request) {
        mDevice.disconnectPeripheral(mLink, request);
    }
}
