/*
 * Stand-in for the Realtek DFU library's DfuHelper: firmware upgrade of the stand-in camera's Bluetooth remote control
 * (com.melsatra.onecamera.CameraDevice). Connecting to the remote's address reports the link prepared (state 512);
 * an OTA run reads the image file, reports the upload progress in quarters and then the image sent (process state
 * 266) or, with automatic activation, installed (268); activating a sent image reports it installed. Connecting to
 * any other address reports a connection error (type 0), a missing image or target an upgrade error (type 1).
 * Callbacks run on the main looper.
 */
package com.realsil.sdk.dfu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.onecamera.CameraDevice;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DfuHelper {

    public abstract static class DfuHelperCallback {
        public void onStateChanged(int state) {
        }

        public void onTargetInfoChanged(OtaDeviceInfo info) {
        }

        public void onError(int type, int code) {
        }

        public void onProcessStateChanged(int state, Throughput throughput) {
        }

        public void onProgressChanged(DfuProgressInfo info) {
        }
    }

    private static final int STATE_PREPARED = 512;
    private static final int PROCESS_IMAGE_SENT = 266;
    private static final int PROCESS_DONE = 268;
    private static final int ERROR_CONNECTION = 0;
    private static final int ERROR_UPGRADE = 1;
    private static final int CODE_NO_TARGET = 1;

    private static DfuHelper sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<DfuHelperCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private OtaDeviceInfo mDeviceInfo;
    private Throughput mLastThroughput;

    public static synchronized DfuHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DfuHelper();
        }
        return sInstance;
    }

    public void addDfuHelperCallback(DfuHelperCallback callback) {
        mCallbacks.add(callback);
    }

    public void connectDevice(String address, boolean needScan) {
        if (CameraDevice.get().remoteAddress().equals(address)) {
            OtaDeviceInfo info = new OtaDeviceInfo(address, "1.0.0");
            mDeviceInfo = info;
            mHandler.post(() -> {
                for (DfuHelperCallback callback : mCallbacks) {
                    callback.onTargetInfoChanged(info);
                    callback.onStateChanged(STATE_PREPARED);
                }
            });
        } else {
            postError(ERROR_CONNECTION, CODE_NO_TARGET);
        }
    }

    public OtaDeviceInfo getOtaDeviceInfo() {
        return mDeviceInfo;
    }

    public boolean startOtaProcess(DfuConfig config) {
        if (mDeviceInfo == null || !mDeviceInfo.address.equals(config.getAddress())) {
            postError(ERROR_UPGRADE, CODE_NO_TARGET);
            return false;
        }
        BinInfo image;
        try {
            image = DfuUtils.loadFileInfo(config.getFilePath());
        } catch (DfuException e) {
            postError(ERROR_UPGRADE, e.getErrorCode());
            return false;
        }
        // No bytes go to a device: all four progress reports and the final process state are
        // queued before this returns, so the measured time is near zero, whereas the Realtek
        // library sends the image over Bluetooth and reports progress while it does.
        long startMs = System.currentTimeMillis();
        for (int quarter = 1; quarter <= 4; quarter++) {
            DfuProgressInfo progress = new DfuProgressInfo(image.fileSize * quarter / 4, image.fileSize);
            mHandler.post(() -> {
                for (DfuHelperCallback callback : mCallbacks) {
                    callback.onProgressChanged(progress);
                }
            });
        }
        mLastThroughput = new Throughput(image.fileSize, System.currentTimeMillis() - startMs);
        postProcessState(config.isAutomaticActiveEnabled() ? PROCESS_DONE : PROCESS_IMAGE_SENT);
        return true;
    }

    public boolean activeImage(boolean active) {
        if (mLastThroughput == null || !active) {
            return false;
        }
        postProcessState(PROCESS_DONE);
        return true;
    }

    public void destroy() {
        mCallbacks.clear();
    }

    public void closeGatt() {
        mDeviceInfo = null;
        mLastThroughput = null;
    }

    private void postProcessState(int state) {
        Throughput throughput = mLastThroughput;
        mHandler.post(() -> {
            for (DfuHelperCallback callback : mCallbacks) {
                callback.onProcessStateChanged(state, throughput);
            }
        });
    }

    private void postError(int type, int code) {
        mHandler.post(() -> {
            for (DfuHelperCallback callback : mCallbacks) {
                callback.onError(type, code);
            }
        });
    }
}
