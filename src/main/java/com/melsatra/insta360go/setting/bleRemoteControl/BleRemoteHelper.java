/*
 * Drives an over-the-air firmware upgrade of a Bluetooth device through the DFU library's
 * DfuHelper and reports the outcome through IOnBleRemoteHelperCallback. startUpgrade stores the
 * device and firmware path and asks the helper to connect. The helper's state callback then runs
 * uploadFirmware, which fills DfuConfig from settings and starts the OTA process. Later process
 * states lead to image activation or success, while errors and progress go to the caller tagged
 * with the stored device. release tears the helper down and drops every reference.
 */
package com.melsatra.insta360go.setting.bleRemoteControl;

import android.bluetooth.BluetoothDevice;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360go.app.GoApplication;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.image.BinFactory;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.utils.DfuHelper;
import com.realsil.sdk.dfu.utils.DfuUtils;

public class BleRemoteHelper {

    private static Logger sLogger = Logger.getLogger(BleRemoteHelper.class);

    public interface IOnBleRemoteHelperCallback {
        void onUpgradeSuccess(BluetoothDevice device);
        void onUpgradeProgress(BluetoothDevice device, int percent);
        void onUpgradeError(BluetoothDevice device, int errorCode);
        void onUnknownError(BluetoothDevice device, int errorCode);
    }

    private DfuHelper mDfuHelper;
    private IOnBleRemoteHelperCallback mOnBleRemoteHelperCallback;
    private DfuConfig mDfuConfig;
    private String mFirmwarePath;
    /**
     * Cleared by startUpgrade and set by the first prepared or connecting state, so only one
     * upload starts per startUpgrade call.
     */
    private boolean mIsUploadingFw = false;
    /**
     * Set by startUpgrade; every caller callback passes this device, so events arriving before
     * startUpgrade report null.
     */
    private BluetoothDevice mDevice;

    /**
     * The helper callback is registered here, so this instance receives helper events from
     * construction until release.
     */
    public BleRemoteHelper(IOnBleRemoteHelperCallback ibc){
        if (mDfuConfig == null) {
            mDfuConfig = new DfuConfig();
        }

        if (mDfuHelper == null){
            mDfuHelper = DfuHelper.getInstance(GoApplication.getInstance());
            mDfuHelper.addDfuHelperCallback(mDfuHelperCallback);
        }
        mOnBleRemoteHelperCallback = ibc;
    }

    /**
     * Reads mDevice, so startUpgrade must store the device before calling this.
     */
    private void connectDevice(boolean isNeedToScan){
        mDfuHelper.connectDevice(mDevice.getAddress(), isNeedToScan);
    }

    private final DfuHelper.DfuHelperCallback mDfuHelperCallback = new DfuHelper.DfuHelperCallback() {
        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            sLogger.d("onStateChanged state: " + state);
            // 512: prepared, 257: connecting, 1024: disconnected
            if ((state == 512 || state == 257) && !mIsUploadingFw) {
                sLogger.d(state == 512 ? "DfuHelper.STATE_PREPARED" : "DfuHelper.STATE_CONNECTING");
                // Set before the upload call so that later connecting or prepared states in the
                // same upgrade skip this branch, even when the upload ends early with an error.
                mIsUploadingFw = true;
                uploadFirmware();
            } else if (state == 1024) {
                sLogger.d("DfuHelper.STATE_DISCONNECTED");
            }
        }

        @Override
        public void onTargetInfoChanged(OtaDeviceInfo info) {
            super.onTargetInfoChanged(info);
            sLogger.d("onTargetInfoChanged");
        }

        @Override
        public void onError(int type, int code) {
            sLogger.d("onError type: " + type + ", code: " + code);
            // Type 0 is a connection error and is reported to the caller as an upgrade error.
            if (type == 0) {
                sLogger.d("connection error");
                if (mOnBleRemoteHelperCallback != null) {
                    mOnBleRemoteHelperCallback.onUpgradeError(mDevice, code);
                }
            } else if (type == 1) {
                sLogger.d("upgrade error");
                if (mOnBleRemoteHelperCallback != null) {
                    mOnBleRemoteHelperCallback.onUpgradeError(mDevice, code);
                }
            } else {
                sLogger.d("unknown type error");
                if (mOnBleRemoteHelperCallback != null) {
                    mOnBleRemoteHelperCallback.onUnknownError(mDevice, code);
                }
            }
        }

        @Override
        public void onProcessStateChanged(int state, Throughput throughput) {
            sLogger.d("onProcessStateChanged state: " + state + ", throughput: " + throughput.toString());
            super.onProcessStateChanged(state, throughput);
            // State 268 reports success and state 266 makes the helper activate the uploaded
            // image; all other states are only logged.
            if (state == 268) {
                if (mOnBleRemoteHelperCallback != null) {
                    mOnBleRemoteHelperCallback.onUpgradeSuccess(mDevice);
                }
            } else if (state == 266) {
                activateImage();
            }
        }

        @Override
        public void onProgressChanged(DfuProgressInfo info) {
            super.onProgressChanged(info);
            sLogger.d("onProcessStateChanged");
            // The percentage is passed on as the library reports it; a null info produces no
            // caller callback.
            if (info != null) {
                sLogger.d("onProcessStateChanged" + info.toString() + ", progress: " + info.getProgress());
                if (mOnBleRemoteHelperCallback != null) {
                    mOnBleRemoteHelperCallback.onUpgradeProgress(mDevice, info.getProgress());
                }
            }
        }
    };

    /**
     * When the connected target's info is available, the image is loaded against that device;
     * otherwise only the file's own info is read. A DfuException on either path is printed and
     * yields null, which uploadFirmware reports as an error.
     */
    private BinInfo loadImageFile(OtaDeviceInfo deviceInfo) {
        BinInfo binInfo = null;
        if (deviceInfo != null) {
            try {
                binInfo = BinFactory.loadImageBinInfo(mDfuConfig.getFilePath(), deviceInfo, 0);
            } catch (DfuException e) {
                e.printStackTrace();
            }
        } else {
            try {
                binInfo = DfuUtils.loadFileInfo(mDfuConfig.getFilePath());
            } catch (DfuException e) {
                e.printStackTrace();
            }
        }
        return binInfo;
    }

    /**
     * The public entry point, whose result arrives later through the callback. Clearing the guard
     * lets a repeated call upload again.
     */
    public void startUpgrade(String firmwarePath, BluetoothDevice device, boolean isNeedToScan){
        mDevice = device;
        mFirmwarePath = firmwarePath;
        mIsUploadingFw = false;
        connectDevice(isNeedToScan);
    }

    private void uploadFirmware() {
        sLogger.d("upload ble firmware path: " + mFirmwarePath);
        // Must happen before loadImageFile, which reads the path back from mDfuConfig rather than
        // from mFirmwarePath.
        mDfuConfig.setFilePath(mFirmwarePath);
        OtaDeviceInfo otaDeviceInfo = mDfuHelper.getOtaDeviceInfo();
        BinInfo binInfo = loadImageFile(otaDeviceInfo);
        if (binInfo == null) {
            if (mOnBleRemoteHelperCallback != null){
                // A missing or unreadable image is reported with this fixed code, and the OTA
                // process is never started.
                mOnBleRemoteHelperCallback.onUpgradeError(mDevice, -32002);
            }
            return;
        }
        // Auto-activation and the battery and version checks are read from SettingsHelper at each
        // upload, so changed settings apply to the next upgrade.
        if (SettingsHelper.getInstance().isAutomaticActiveEnabled()) {
            mDfuConfig.setAutomaticActiveEnabled(true);
        } else {
            mDfuConfig.setAutomaticActiveEnabled(false);
        }
        mDfuConfig.setBatteryCheckMechanism(SettingsHelper.getInstance().getDfuBatteryCheckMechanism());
        mDfuConfig.setVersionCheckMechanism(SettingsHelper.getInstance().getDfuVersionCheckMechanism());
        // The same address that connectDevice used, taken from the stored device.
        mDfuConfig.setAddress(mDevice.getAddress());
        mDfuConfig.setOtaWorkMode(0);

        // From here, progress, process states and errors arrive through mDfuHelperCallback.
        mDfuHelper.startOtaProcess(mDfuConfig);
    }

    private void activateImage() {
        // Reached only from process state 266.
        mDfuHelper.activeImage(true);
    }

    /**
     * After this the helper and config are null, so the instance must not be reused for
     * startUpgrade; create a new one instead. With the callback field cleared, error, progress and
     * success events are no longer passed on.
     */
    public void release(){
        if (mDfuHelper != null){
            // destroy is wrapped so a failure there still lets closeGatt and the clearing of
            // fields run.
            try {
                mDfuHelper.destroy();
            } catch (Exception e){
                e.printStackTrace();
            }
            mDfuHelper.closeGatt();
            mDfuHelper = null;
        }
        if (mDfuConfig != null){
            mDfuConfig = null;
        }
        if (mDevice != null){
            mDevice = null;
        }
        if (mOnBleRemoteHelperCallback != null){
            mOnBleRemoteHelperCallback = null;
        }
    }
}
