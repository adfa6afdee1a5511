/*
 * Stand-in helper shared by the camera SDK's two connections (OneCamera over USB/Wi-Fi, OneBle over Bluetooth): the
 * link to the stand-in camera of this machine (CameraDevice), the delivery of its answers on the handlers the app gave
 * (only while connected), and the requests both connections send alike.
 */
package com.melsatra.onecamera;

import android.os.Handler;

import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

import java.util.List;

public abstract class CameraConnection {

    protected final CameraDevice mDevice = CameraDevice.get();
    protected final Handler mHandler;
    protected Handler mInfoHandler;
    protected volatile boolean mConnected;

    protected final CameraDevice.Link mLink = new CameraDevice.Link() {
        @Override
        public void notice(int type, int errorCode, Object obj) {
            (mInfoHandler != null ? mInfoHandler : mHandler).post(() -> {
                if (mConnected) {
                    onNotice(type, errorCode, obj);
                }
            });
        }

        @Override
        public void stillImage(TakePictureResponse response) {
            whileConnected(() -> onStillImage(response));
        }

        @Override
        public void recordState(int state, VideoResult result) {
            whileConnected(() -> onRecordState(state, result));
        }

        @Override
        public void timelapseState(int state, VideoResult result) {
            whileConnected(() -> onTimelapseState(state, result));
        }

        @Override
        public void lost() {
            whileConnected(() -> {
                mConnected = false;
                onLost();
            });
        }
    };

    protected CameraConnection(Handler handler) {
        mHandler = handler;
    }

    protected void whileConnected(Runnable callback) {
        mHandler.post(() -> {
            if (mConnected) {
                callback.run();
            }
        });
    }

    // what the camera sends, handed to the app's listener and callbacks (on their handler, while connected)

    protected abstract void onNotice(int type, int errorCode, Object obj);

    protected abstract void onStillImage(TakePictureResponse response);

    protected abstract void onRecordState(int state, VideoResult result);

    protected abstract void onTimelapseState(int state, VideoResult result);

    /** The camera dropped the link (the link is closed already). */
    protected abstract void onLost();

    // options

    public long getOptionsAsync(List<String> names) {
        return mDevice.getOptions(mLink, names);
    }

    public long setOptionsAsync(Options options) {
        return mDevice.setOptions(mLink, options);
    }

    public long setPhotoOptionsAsync(int funcMode, PhotoOptions options) {
        return mDevice.setPhotoOptions(mLink, funcMode, options);
    }

    public long getTimelapseOptionsAsync(GetTimelapseOptions request) {
        return mDevice.getTimelapseOptions(mLink, request.mode);
    }

    public long setTimelapseOptionsAsync(SetTimelapseOptions request) {
        return mDevice.setTimelapseOptions(mLink, request);
    }

    public long syncCaptureStatus() {
        return mDevice.getCaptureStatus(mLink);
    }

    public long calibrateGyro(CalibrateGyro request) {
        return mDevice.calibrateGyro(mLink, request);
    }

    public long eraseSDCard() {
        return mDevice.eraseStorage(mLink);
    }

    // capture; the camera answers at once

    public void startRecord() {
        mDevice.startRecord(mLink, 1);
    }

    public void stopRecord(byte[] extraData) {
        mDevice.stopRecord(mLink, 1, extraData);
    }

    public void startBulletTime() {
        mDevice.startRecord(mLink, 7);
    }

    public void stopBulletTime(byte[] extraData) {
        mDevice.stopRecord(mLink, 7, extraData);
    }

    public void stopTimeplapse(StopTimelapse request) {
        mDevice.stopTimelapse(mLink, request);
    }
}
