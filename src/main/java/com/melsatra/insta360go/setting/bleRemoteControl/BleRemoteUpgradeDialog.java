/*
 * Runs the firmware upgrade of a Bluetooth remote as a step-by-step dialog: it shows the server's
 * new version, downloads the firmware file over Wi-Fi and checks its MD5, waits for the remote to
 * be connected, runs the upgrade through BleRemoteHelper, then removes the device's bond. mStatus
 * holds the current step; updateUI sets it and redraws the views on the UI thread, and the confirm
 * button dispatches on it to pick the next action. Download results arrive as EventBus events,
 * connection changes through a registered broadcast receiver, and upgrade progress through helper
 * callbacks. All three feed the shared fields mProgressBarValue, mErrorCode and mBleDevice, which
 * updateUI reads. onCreateView sets up the EventBus registration, the helper, the receiver and the
 * screen wake lock, and onDismiss undoes each of them.
 */
package com.melsatra.insta360go.setting.bleRemoteControl;

import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.request.data.BleRemoteUpgradeResultData;
import com.melsatra.insta360go.utils.BleRemoteFirmwareVersionUtils;
import com.melsatra.insta360go.utils.GoPathUtils;

import java.lang.reflect.Method;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleRemoteUpgradeDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(BleRemoteUpgradeDialog.class);
    /**
     * Matched exactly, case-sensitively, against BluetoothDevice.getName(). A device whose name is
     * null never matches.
     */
    private static final String INSTA_BLE_REMOTE_NAME = "Insta360 Remote";

    private ImageView mImage;
    private TextView mTitle;
    private ProgressBar mProgress;
    private TextView mMessage;
    private Button mSure;
    private Button mCancel;

    /**
     * Percentage from 0 to 100, shared by the download and upgrade phases. updateUI reads it only
     * in DOWNLOADING and UPDATING, for both the title text and the bar.
     */
    private int mProgressBarValue = 0;
    /**
     * Written only inside updateUI's runnable. The confirm button's switch reads it to decide what
     * a click does.
     */
    private Status mStatus;
    /**
     * Holds -32000 after a completed download fails the MD5 check, and -32001 when the download is
     * refused at its start. Otherwise it holds the DownloadResultEvent error code or the helper's
     * upgrade error value.
     */
    private int mErrorCode;
    private BleRemoteUpgradeResultData mUpgradeResultData;
    /**
     * A fresh id is taken for each download attempt, so result or progress events from an earlier
     * attempt, or from other downloads, are ignored.
     */
    private int mFirmwareDownloadEventId;
    /**
     * Cached by the broadcast callbacks and refreshed by the connection check. startUpgrade passes
     * it to the helper.
     */
    private BluetoothDevice mBleDevice;
    private BleRemoteBroadcastReceiver mBleRemoteBroadcastReciever;
    /**
     * Result of removeBond after a successful upgrade. It selects which success message
     * UPDATE_SUCCESS shows.
     */
    private boolean mCancelMatchBleDevice;
    private IOnDismissListener mOnDismissListener;
    private BleRemoteHelper mBleRemoteHelper;


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * EventBus is unregistered first, so a download event that arrives after dismissal can no
     * longer reach updateUI. The helper and the receiver are then released, and the wake flag set
     * in onCreateView is cleared.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }

        if (null != mBleRemoteHelper) {
            mBleRemoteHelper.release();
        }

        unRegisterBleRemoteBroadcastReceiver();

        // Assumes the host activity is a FrameworksActivity. onCreateView makes the same cast when
        // it turns the flag on.
        if (getActivity() != null) {
            ((FrameworksActivity) getActivity()).setScreenAlwaysWaked(false);
        }

        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ble_remote_upgrade, container, false);

        ((TextView) view.findViewById(R.id.firmware_upgrade_titleTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_title));
        ((TextView) view.findViewById(R.id.firmware_upgrade_messageTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_down_net_promp));
        ((TextView) view.findViewById(R.id.firmware_upgrade_sure_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.download_install));
        ((TextView) view.findViewById(R.id.firmware_upgrade_cancel_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        mImage = (ImageView) view.findViewById(R.id.firmware_upgrade_image);
        mTitle = (TextView) view.findViewById(R.id.firmware_upgrade_titleTextView);
        mProgress = (ProgressBar) view.findViewById(R.id.firmware_upgrade_progressbar_update);
        mMessage = (TextView) view.findViewById(R.id.firmware_upgrade_messageTextView);
        mSure = (Button) view.findViewById(R.id.firmware_upgrade_sure_btn_update);
        mCancel = (Button) view.findViewById(R.id.firmware_upgrade_cancel_btn_update);

        // One button drives the whole flow by way of mStatus. mStatus is already set here, because
        // onCreateView runs on the main thread and updateUI's runOnUiThread then runs the runnable
        // at once. States without a case (DOWNLOADING, UPDATING, MD5_CHECK_ERROR) make a click do
        // nothing.
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mStatus) {
                    case VERSION_CHECK_SUCCESS:
                        // If a file already on disk passes the MD5 check, the download is skipped
                        // and the flow goes straight to the connection step.
                        if (BleRemoteFirmwareVersionUtils.isFirmwareDownloadedAndMatchMd5()) {
                            onDownloadFWSuccessClick();
                        } else {
                            startDownloadFirmware();
                        }
                        break;
                    case DOWNLOAD_SUCCESS:
                        onDownloadFWSuccessClick();
                        break;
                    case DOWNLOAD_ERROR:
                        startDownloadFirmware();
                        break;
                    // BLE_CONNECT and UPDATE_ERROR both call startUpgrade, so a retry repeats the
                    // battery and connection checks.
                    case BLE_CONNECT:
                        startUpgrade();
                        break;
                    // The dialog stays in BLE_DISCONNECT while the system Bluetooth settings are
                    // open. The receiver's onConnect moves it to BLE_CONNECT once the remote
                    // connects.
                    case BLE_DISCONNECT:
                        openBleSettingActivity();
                        break;
                    case UPDATE_SUCCESS:
                        dismiss();
                        break;
                    case UPDATE_ERROR:
                        startUpgrade();
                        break;
                    case PHONE_BATTERY_LOW:
                        dismiss();
                        break;
                }
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Read once per dialog. Every later step uses its version, note and downloadUrl, and the
        // upgrade reads the same file path that the download writes.
        mUpgradeResultData = BleRemoteFirmwareVersionUtils.getServerBleRemoteUpgradeResultData();
        updateUI(Status.VERSION_CHECK_SUCCESS);

        // updateUI posts its work to the UI thread, so these callbacks can update the dialog
        // whichever thread the helper calls them on.
        mBleRemoteHelper = new BleRemoteHelper(new BleRemoteHelper.IOnBleRemoteHelperCallback() {
            @Override
            public void onUpgradeProgress(BluetoothDevice device, int value) {
                mProgressBarValue = value;
                updateUI(Status.UPDATING);
            }

            @Override
            public void onUpgradeSuccess(BluetoothDevice device) {
                // The bond is removed before the success screen is drawn, so the message can
                // report whether that worked. The server's version is then stored as the remote's
                // local version.
                mCancelMatchBleDevice = cancelMatchBleRemote(device);
                SharedPreferenceUtils.setString("setting_ble_remote_upgrade_local_version", mUpgradeResultData.version);
                updateUI(Status.UPDATE_SUCCESS);
            }

            @Override
            public void onUpgradeError(BluetoothDevice device, int value) {
                mErrorCode = value;
                updateUI(Status.UPDATE_ERROR);
            }

            @Override
            public void onUnknownError(BluetoothDevice device, int value) {

            }
        });
        registerBleRemoteBroadcastReciever();

        if (getActivity() != null) {
            ((FrameworksActivity) getActivity()).setScreenAlwaysWaked(true);
        }

        return view;
    }

    /**
     * Calls BluetoothDevice's non-public removeBond by reflection. It returns true only when the
     * call returns Boolean.TRUE. A missing method, a refused call or any other exception is logged
     * and yields false.
     */
    private boolean cancelMatchBleRemote(BluetoothDevice device) {
        if (null == device) {
            sLogger.e("cancel match ble remote error for device is null!");
            return false;
        }

        boolean result = false;
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.setAccessible(true);
            Boolean invoke = (Boolean)m.invoke(device, (Object[]) null);
            if (null != invoke && invoke) {
                result = true;
            }
            sLogger.d("cancel match ble remote device result: " + result);
        } catch (Exception e) {
            sLogger.e("cancel match ble remote device exception!");
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Chooses the next step from a live connection check rather than from mStatus.
     */
    private void onDownloadFWSuccessClick() {
        if (!isConnectInsta360BleRemote()) {
            updateUI(Status.BLE_DISCONNECT);
        } else {
            updateUI(Status.BLE_CONNECT);
        }
    }

    /**
     * The download is refused with code -32001 when Wi-Fi is available and a camera is connected
     * over Wi-Fi. DOWNLOAD_ERROR then shows the generic failure text and offers a retry.
     */
    private void startDownloadFirmware() {
        if (FrameworksSystemUtils.isWifiNetWorkAvailable() && null != CameraManager.getInstance().getCameraByConnectType(BaseCamera.ConnectType.WIFI)) {
            mErrorCode = -32001;
            updateUI(Status.DOWNLOAD_ERROR);
            return;
        }
        GoApplication.getInstance().stopDownloadBleFirmware();
        DownloadParams params = new DownloadParams();
        // The path is derived from the download URL. startUpgrade derives the same path, so the
        // two must stay in step.
        params.mFilePath = GoPathUtils.getBleRemoteFirmwarePath(mUpgradeResultData.downloadUrl);
        params.mOnlyDownloadWithWifi = true;
        // The new id replaces the old one before startDownload runs, so events from this download
        // are matched from the start.
        mFirmwareDownloadEventId = FrameworksApplication.getInstance().getEventId();
        params.mUri = Uri.parse(mUpgradeResultData.downloadUrl);
        DownloadManager.getInstance().startDownload(mFirmwareDownloadEventId, params);
        updateUI(Status.DOWNLOADING);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The Back key is consumed on both key down and key up, so the dialog closes only through
        // its buttons.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                return false;
            }
        });
        return dialog;
    }

    public void setOnDismissListener(IOnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Steps of the upgrade flow. Each one maps to one layout of the views in updateUI and, where a
     * case exists, to one action of the confirm button.
     */
    private enum Status {
        VERSION_CHECK_SUCCESS,
        DOWNLOADING,
        DOWNLOAD_ERROR,
        MD5_CHECK_ERROR,
        DOWNLOAD_SUCCESS,
        BLE_DISCONNECT,
        BLE_CONNECT,
        PHONE_BATTERY_LOW,
        UPDATING,
        UPDATE_SUCCESS,
        UPDATE_ERROR,
    }

    /**
     * Needs an attached activity, because getActivity() is dereferenced without a check. The
     * status is assigned inside the runnable, so mStatus changes only when the new layout is
     * drawn. Each case sets the image, title, visibility of all four other views and the progress
     * value, so no state leaves text or visibility behind.
     */
    private void updateUI(Status status) {
        final Status value = status;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatus = value;
                switch (value) {
                    case VERSION_CHECK_SUCCESS:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_new_version_title, mUpgradeResultData.version));
                        mMessage.setVisibility(View.VISIBLE);
                        mMessage.setText(mUpgradeResultData.cNNote);
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_download_kit_title));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;
                    case DOWNLOAD_SUCCESS:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_download_success_title));
                        mMessage.setVisibility(View.GONE);
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_download_success_btn_title));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;
                    case DOWNLOADING:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        // The title is formatted with the current percentage, for example 42 from
                        // a progress event.
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_downloading_title, mProgressBarValue));
                        mMessage.setVisibility(View.GONE);
                        mSure.setVisibility(View.GONE);
                        mCancel.setVisibility(View.GONE);
                        mProgress.setVisibility(View.VISIBLE);
                        mProgress.setProgress(mProgressBarValue);
                        break;
                    case DOWNLOAD_ERROR:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        // Only -32000 selects the MD5-failure title and description. Any other
                        // code, including -32001 and download error codes, shows the generic
                        // failure texts.
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(mErrorCode != -32000 ? R.string.ble_remote_update_firmware_download_fail_title : R.string.ble_remote_update_firmware_download_check_md5_fail_title));
                        mMessage.setVisibility(View.VISIBLE);
                        mMessage.setText(FrameworksStringUtils.getInstance().getString(mErrorCode != -32000 ? R.string.ble_remote_update_firmware_download_fail_desc : R.string.ble_remote_update_firmware_download_check_md5_fail_desc));
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;
                    case BLE_DISCONNECT:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_disconnect_ble_title));
                        mMessage.setVisibility(View.VISIBLE);
                        mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_disconnect_ble_desc));
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_disconnect_btn_title));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;
                    case BLE_CONNECT:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_connect_ble_success_title));
                        mMessage.setVisibility(View.GONE);
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_connect_ble_success_btn_title));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;
                    case UPDATING:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_updating_title, mProgressBarValue));
                        mMessage.setVisibility(View.VISIBLE);
                        mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_updating_desc));
                        mSure.setVisibility(View.GONE);
                        mCancel.setVisibility(View.GONE);
                        mProgress.setVisibility(View.VISIBLE);
                        mProgress.setProgress(mProgressBarValue);
                        break;
                    case UPDATE_SUCCESS:
                        mImage.setImageResource(R.drawable.ic_setting_ble_firmware_upgrade_success);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_update_success_title));
                        mMessage.setVisibility(View.VISIBLE);
                        // Which text appears depends on whether removeBond succeeded in
                        // onUpgradeSuccess.
                        mMessage.setText(FrameworksStringUtils.getInstance().getString(mCancelMatchBleDevice ?
                                R.string.ble_remote_update_firmware_update_success_desc_cancel_match_success : R.string.ble_remote_update_firmware_update_success_desc_cancel_match_fail));
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                        mCancel.setVisibility(View.GONE);
                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;
                    case UPDATE_ERROR:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        // The raw error code is appended after the localized title. For example, a
                        // helper error value of 7 gives the title followed by "(7)".
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_update_fail_title) + "(" + mErrorCode + ")");
                        mMessage.setVisibility(View.GONE);
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;
                    case MD5_CHECK_ERROR:
                        break;
                    case PHONE_BATTERY_LOW:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_battery_low_old);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_battery_low_title));
                        mMessage.setVisibility(View.VISIBLE);
                        mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_battery_low_desc));
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                        mCancel.setVisibility(View.GONE);
                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;
                }
            }
        });
    }

    /**
     * BATTERY_PROPERTY_CAPACITY is a percentage. Because the test is strictly above 10, 10% counts
     * as low and 11% as enough. If the property is unsupported, Android returns Integer.MIN_VALUE,
     * which also counts as low.
     */
    private boolean isPhoneBatteryEnough() {
       int batteryLeft = ((BatteryManager) getActivity().getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
       sLogger.d("Battery is: " + batteryLeft);
       if (batteryLeft > 10) {
           return true;
       } else {
           return false;
       }
    }

    /**
     * Battery is checked before connection, so a low battery shows PHONE_BATTERY_LOW even when the
     * remote is not connected. The progress is reset to 0 before UPDATING is drawn, so the last
     * download percentage is not shown as upgrade progress.
     */
    private void startUpgrade() {
        if (!isPhoneBatteryEnough()) {
            updateUI(Status.PHONE_BATTERY_LOW);
            return;
        }
        if (!isConnectInsta360BleRemote()) {
            openBleSettingActivity();
            return;
        }
        mProgressBarValue = 0;
        updateUI(Status.UPDATING);
        // mBleDevice was just refreshed by the connection check, so at this point it holds the
        // device whose name matches INSTA_BLE_REMOTE_NAME.
        mBleRemoteHelper.startUpgrade(GoPathUtils.getBleRemoteFirmwarePath(mUpgradeResultData.downloadUrl), mBleDevice, true);
    }

    public interface IOnDismissListener {
        void onDismiss();
    }

    /**
     * Runs on the main thread. An error code of 0 means the transfer finished, but the file must
     * still pass the MD5 check. A mismatch is reported as -32000 so that updateUI picks the MD5
     * texts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        if (event.getEventId() == mFirmwareDownloadEventId) {
            if (event.getErrorCode() == 0) {
                if (BleRemoteFirmwareVersionUtils.isFirmwareDownloadedAndMatchMd5()) {
                    updateUI(Status.DOWNLOAD_SUCCESS);
                } else {
                    mErrorCode = -32000;
                    updateUI(Status.DOWNLOAD_ERROR);
                }
            } else {
                mErrorCode = event.getErrorCode();
                updateUI(Status.DOWNLOAD_ERROR);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(DownloadProgressEvent event) {
        if (event.getEventId() == mFirmwareDownloadEventId) {
            // The division is done in double before scaling. For example, 512 of 2048 bytes gives
            // 0.25 × 100 = 25. With a total of 0, the quotient is NaN or infinite, and the int
            // cast then gives 0 or Integer.MAX_VALUE.
            mProgressBarValue = (int) (event.getSoFarBytes() / (double) event.getTotalBytes() * 100);
            updateUI(Status.DOWNLOADING);
        }
    }

    /**
     * The receiver is registered on the host activity. unRegisterBleRemoteBroadcastReceiver,
     * called from onDismiss, removes it again.
     */
    private void registerBleRemoteBroadcastReciever() {
        // 注册一个广播接收器
        IntentFilter filterDisCovery = new IntentFilter();
        filterDisCovery.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filterDisCovery.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filterDisCovery.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filterDisCovery.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filterDisCovery.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        filterDisCovery.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        mBleRemoteBroadcastReciever = new BleRemoteBroadcastReceiver();
        mBleRemoteBroadcastReciever.setOnBleStatusChangeListener(new BleRemoteBroadcastReceiver.IOnBleStatusChangeListener() {
            @Override
            public void onConnect(BluetoothDevice device) {
                sLogger.d("onConnect");
                // Any connecting device is cached here, not just the remote.
                // isConnectInsta360BleRemote queries the adapter again while this is null or is
                // not the remote.
                mBleDevice = device;
                // Only a dialog waiting in BLE_DISCONNECT advances. In any other state a
                // connection just refreshes the cache.
                if (mStatus == Status.BLE_DISCONNECT && isConnectInsta360BleRemote()) {
                    updateUI(Status.BLE_CONNECT);
                }
            }

            @Override
            public void onDisConnect(BluetoothDevice device) {
                sLogger.d("onDisConnect");
                // Clearing the cache makes the next connection check query the adapter.
                mBleDevice = null;
            }

            @Override
            public void onBleSettingOff() {
                sLogger.d("onBleSettingOff");
                mBleDevice = null;
            }

            @Override
            public void onBleSettingOn() {
                sLogger.d("onBleSettingOn");
            }
        });
        getActivity().registerReceiver(mBleRemoteBroadcastReciever, filterDisCovery);
    }

    /**
     * Returns true only when a device whose name equals INSTA_BLE_REMOTE_NAME is cached or found.
     * As a side effect, mBleDevice is replaced by the adapter query's result, which may be null.
     */
    private boolean isConnectInsta360BleRemote() {
        // The adapter is queried when the broadcasts have left no device cached, or a non-remote
        // one.
        if (null == mBleDevice || !INSTA_BLE_REMOTE_NAME.equals(mBleDevice.getName())) {
            mBleDevice = getConnectBleDevice();
        }
        return mBleDevice != null && INSTA_BLE_REMOTE_NAME.equals(mBleDevice.getName());
    }

    /**
     * The null check and the nulling of the field make a second call do nothing. The listener is
     * detached so the receiver no longer calls back into this dialog.
     */
    private void unRegisterBleRemoteBroadcastReceiver() {
        if (null != mBleRemoteBroadcastReciever) {
            getActivity().unregisterReceiver(mBleRemoteBroadcastReciever);
            mBleRemoteBroadcastReciever.setOnBleStatusChangeListener(null);
            mBleRemoteBroadcastReciever = null;
        }
    }

    /**
     * NEW_TASK starts the settings screen in its own task. If no activity can handle the intent,
     * the failure is only logged and the dialog keeps its current state.
     */
    private void openBleSettingActivity() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            sLogger.e("can not open setting ble activity!");
            e.printStackTrace();
        }
    }

    /**
     * Reads the adapter's overall state through the non-public getConnectionState by reflection,
     * then checks each bonded device's non-public isConnected. It returns null when the adapter is
     * not connected or no bonded device matches. It also returns null on any exception, including
     * a missing adapter, because invoke on a null receiver throws and is caught.
     */
    private BluetoothDevice getConnectBleDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            int state = (int) method.invoke(adapter, (Object[]) null);
            // STATE_CONNECTED only says some device is connected. The first bonded device
            // reporting isConnected with the remote's name is returned.
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                sLogger.d("BLUETOOTH BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                sLogger.d("BLUETOOTH devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected && INSTA_BLE_REMOTE_NAME.equals(device.getName())) {
                        sLogger.d("BLUETOOTH connected:" + device.getName());
                        return device;
                    }
                }
            }
        } catch (Exception e) {
            sLogger.e("Get connect ble device exception!");
            e.printStackTrace();
        }
        // Reached when no connected bonded device has the remote's name, or after a logged
        // exception.
        return null;
    }
}
