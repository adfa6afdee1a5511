/*
 * Screen that lets the user scan for Bluetooth remote controls through the primary active camera,
 * pick one from a list and connect it. onCreateByFrameworks registers the activity as the camera's
 * remote-controller listener, so scan and connect results come back through onScanResult and
 * onConnect, and onDestroyByFrameworks clears that listener. A scan refills the shared
 * mBleRemoteDeviceItems list, which the adapter renders. Tapping a row stores it in
 * mBleRemoteDeviceItem, and the header's extra button connects to that stored device. On a
 * successful connect the device name and address go to shared preferences, and a confirmation
 * dialog finishes the activity with RESULT_OK.
 */
package com.melsatra.insta360go.setting.bleRemoteControl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.BaseCameraController;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraSDCardStateChangedEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.setting.bleRemoteControl.SettingBleRemoteControlAdapter.BleRemoteDeviceItem;
import com.melsatra.insta360go.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360go.utils.FirmwareVersionUtils;
import com.melsatra.onecamera.cameranotification.BTPeripheral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingBleRemoteControlActivity extends FrameworksActivity implements BaseCameraController.IBleRemoteControllerListener {

    private static Logger sLogger = Logger.getLogger(SettingBleRemoteControlActivity.class);
    /**
     * Fragment tag for the animated connecting dialog; TAG_DIALOG_BLE_REMOTE_CONTROL below tags
     * the dialog shown after a successful connect.
     */
    private static final String TAG_DIALOG_BLE_REMOTE_CONNECTING = "tag_dialog_ble_remote_connecting";

    private BaseCamera mBaseCamera;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;
    TextView mTvBleSupportTip;
    private LinearLayout mLlUpgradeFirmwareContainer;

    private SettingBleRemoteControlAdapter mAdapter;
    /**
     * Row the user last tapped; the connect button and the success path in onConnect both read it,
     * and it stays null until a row is tapped.
     */
    private BleRemoteDeviceItem mBleRemoteDeviceItem;

    private TextView mTvUpgradeFirmwareTip, mTvScan;
    /**
     * The same list instance is handed to the adapter in initData, so onScanResult edits it in
     * place and only needs notifyDataSetChanged to refresh the rows.
     */
    private List<BleRemoteDeviceItem> mBleRemoteDeviceItems;
    private static final String TAG_DIALOG_BLE_REMOTE_CONTROL = "tag_dialog_ble_remote_control";

    /**
     * Casts context to Activity, so callers must pass an Activity; the result comes back to it
     * under requestCode and is set to RESULT_OK only after the user confirms a connection.
     */
    public static void launchForResult(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, SettingBleRemoteControlActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_ble_remote);
        mHeaderBar = findViewById(R.id.ble_remote_headerBar);
        mRecyclerView = findViewById(R.id.ble_remote_list);
        mTvBleSupportTip = findViewById(R.id.ble_remote_support_tip);
        mTvScan = findViewById(R.id.ble_remote_tv_scan);
        mTvUpgradeFirmwareTip = findViewById(R.id.ble_remote_upgrade_firmware_tip);
        mLlUpgradeFirmwareContainer = findViewById(R.id.ble_remote_ll_upgrade_firmware_container);

        SettingUmengAnalystic.settingBleRemoteEntered();

        // finish() only schedules the close, so with no active camera initData still runs below
        // while mBaseCamera stays null.
        BaseCamera baseCamera = CameraManager.getInstance().getPrimaryActiveCamera(false);
        if (baseCamera == null) {
            finish();
        } else {
            mBaseCamera = baseCamera;
            // From here on the camera reports scan, connect, disconnect and remote version events
            // to this activity, until onDestroyByFrameworks passes null.
            mBaseCamera.setBleRemoteControllerListener(this);
        }

        initData();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Stops the dot animation first so no queued runnable touches the connecting dialog after
        // the screen is gone.
        stopTextAnimation();
        if (mBaseCamera != null) {
            mBaseCamera.setBleRemoteControllerListener(null);
        }
        super.onDestroyByFrameworks();
    }

    private void initData() {
        mHeaderBar.setTitleTextColor(getResources().getColor(R.color.black));
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.select_ble_remote_title));
        mTvScan.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_scan));
        // The tip string takes three arguments, filled with the setting, about and firmware update
        // labels so it can spell out the menu path.
        mTvUpgradeFirmwareTip.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_upgrade_firmware_tip
                , FrameworksStringUtils.getInstance().getString(R.string.setting)
                , FrameworksStringUtils.getInstance().getString(R.string.about)
                , FrameworksStringUtils.getInstance().getString(R.string.firmware_update)));
        mHeaderBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_next));


        mTvBleSupportTip.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_support_tip));

        // Starts empty and is filled only by onScanResult.
        mBleRemoteDeviceItems = new ArrayList<>();
        // 初始化适配器
        mAdapter = new SettingBleRemoteControlAdapter();
        mAdapter.setData(mBleRemoteDeviceItems);
        mAdapter.setOnBleItemClickListener(new SettingBleRemoteControlAdapter.OnBleItemClickListener() {
            @Override
            public void onItemClick(int position, BleRemoteDeviceItem bleRemoteDeviceItem) {
                sLogger.d("click item: " + bleRemoteDeviceItem);
                // Kept for the header's connect button; setSelected then redraws the list so only
                // this row shows the select mark.
                mBleRemoteDeviceItem = bleRemoteDeviceItem;
                mAdapter.setSelected(position);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        mTvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sLogger.d("start scan remote control");
                // The result comes back in onScanResult, which hides the loading view shown here.
                mBaseCamera.scanBleRemoteController();
                showLoading();
            }
        });

        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sLogger.d("start connect remote control");
                // Does nothing until a row has been picked and that row carries a peripheral.
                if (mBleRemoteDeviceItem != null && mBleRemoteDeviceItem.mBTPeripheral != null) {
                    mBaseCamera.connectBleRemoteControl(mBleRemoteDeviceItem.mBTPeripheral);
                    // The dialog stays up until onConnect or the dialog's own primary button calls
                    // hideConnectingDialog.
                    showConnectingDialog();
                }
            }
        });

        updateFirmwareTip();
    }

    private void updateFirmwareTip() {
        // 不支持远程蓝牙 或 列表为空 时显示
        boolean needShowFirmwareTip = !FirmwareVersionUtils.isSupportRemoteBle(mBaseCamera) || mBleRemoteDeviceItems.size() == 0;
        mLlUpgradeFirmwareContainer.setVisibility(needShowFirmwareTip ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScanResult(int errCode, BTPeripheral[] peripherals) {
        sLogger.d("onBleScanResult errorCode: " + errCode);
        hideLoading();
        // Old results are cleared first, so each scan replaces the list rather than appending; a
        // null array leaves it empty.
        mBleRemoteDeviceItems.clear();
        if (peripherals != null) {
            sLogger.d("onBleScanResult btPeripheral" + Arrays.toString(peripherals));
            for (int i = 0; i < peripherals.length; i++) {
                sLogger.d("onBleScanResult btPeripheral name: " + peripherals[i].name + "----");
            }
            for (int i = 0; i < peripherals.length; i++) {
                BleRemoteDeviceItem bleRemoteDeviceItem = new BleRemoteDeviceItem(peripherals[i]);
                mBleRemoteDeviceItems.add(bleRemoteDeviceItem);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Rechecked after every scan because an empty list turns the upgrade tip back on.
        updateFirmwareTip();
        // Any nonzero code shows the no-remote toast, while any peripherals returned above still
        // stay listed.
        if (errCode != 0) {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_scan_no_ble_remote)).setErrorCode(errCode));
        }
    }

    @Override
    public void onConnect(int errCode, BTPeripheral btPeripheral) {
        sLogger.d("onRemoteControlConnected errorCode: " + errCode);
        // Hidden on every outcome, success or failure.
        hideConnectingDialog();
        if (errCode == 0) {
            SettingUmengAnalystic.settingBleRemoteConnected();
            // 将连接成功的蓝牙名称保存到SharedPreferences中
            if (mBleRemoteDeviceItem != null && mBleRemoteDeviceItem.mBTPeripheral != null) {
                // Saves the device picked on this screen, not the btPeripheral passed to this
                // callback; mac_addr is wrapped in new String before storing.
                SharedPreferenceUtils.setString("setting_ble_remote_connect_device_name", mBleRemoteDeviceItem.mBTPeripheral.name);
                SharedPreferenceUtils.setString("setting_ble_remote_connect_device_mac_addr", new String(mBleRemoteDeviceItem.mBTPeripheral.mac_addr));
                // The confirmation dialog needs a selected item; without one a successful connect
                // saves nothing and leaves the screen open.
                showSynBleRemoteControlConfigDialog(mBleRemoteDeviceItem.mBTPeripheral);
            }
        } else {
            // This one code gets the timeout message and every other nonzero code gets the generic
            // failure message; both toasts carry the code.
            if (errCode == -14049) {
                sLogger.e("onRemoteControlConnected timeout!");
                showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_connect_timeout)).setErrorCode(errCode));
            }else {
                showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_connect_fail)).setErrorCode(errCode));
            }
        }
    }

    @Override
    public void onDisconnect(int errorCode, BTPeripheral btPeripheral) {
        // Only logged; the list and its marks are not changed here.
        sLogger.d("onDisconnect btPeripheral" + btPeripheral);

    }

    @Override
    public void onRemoteVersionUpdate(String remoteHwVersion) {
        // Stores the reported hardware version string as given, overwriting any earlier value.
        SharedPreferenceUtils.setString("setting_ble_remote_upgrade_local_version", remoteHwVersion);
    }

    /**
     * Its single primary button sets RESULT_OK and closes the screen, so the caller of
     * launchForResult sees success only once the user acknowledges.
     */
    private void showSynBleRemoteControlConfigDialog(BTPeripheral btPeripheral) {
        sLogger.d("btPeripheral show showSynBleRemoteControlConfigDialog btPeripheral: " + btPeripheral.name + "---");
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.setting_ble_remote_control_title)
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_description, btPeripheral.name))
                .setSecondaryBtnVisible(false)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnSecondaryClicked() {
                    }

                    @Override
                    public void onBtnPrimaryClicked() {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_BLE_REMOTE_CONTROL);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraSDCardStateChangedEvent event) {
        // Ignores events with any other id and events from a camera other than the one this screen
        // uses.
        if (event.getEventId() != -1000
                || mBaseCamera != event.getBaseCamera()) {
            return;
        }
        // An IDLE status for that camera closes the screen without setting a result.
        if (mBaseCamera.getCameraStatus() == BaseCamera.CameraStatus.IDLE) {
            // 关闭蓝牙遥控配置
            finish();
        }
    }

    private void showConnectingDialog() {
        // Kept in a field so hideConnectingDialog and the title animation can reach it.
        mConnectingDialog = new ConfirmDialog();
        mConnectingDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_connecting_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_connecting_desc))
                .setIcon(R.drawable.dialog_ic_problem)
                .setSecondaryBtnVisible(false)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_btn_title))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnSecondaryClicked() {
                    }

                    @Override
                    public void onBtnPrimaryClicked() {
                        // The primary button only closes the dialog and stops the animation;
                        // nothing is sent to the camera.
                        hideConnectingDialog();
                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_BLE_REMOTE_CONNECTING);
        // Started after show, so its first tick 500 ms later finds the dialog in place.
        startTextAnimation();
    }

    private Handler mHandler;
    private Runnable mRunnable;
    private ConfirmDialog mConnectingDialog;

    /**
     * The field is nulled after dismissing, so a second call, as from both the button and
     * onConnect, does nothing.
     */
    private void hideConnectingDialog() {
        stopTextAnimation();
        if (mConnectingDialog != null) {
            mConnectingDialog.dismiss();
            mConnectingDialog = null;
        }
    }

    /**
     * Each call makes a new Handler on the calling thread's looper and replaces the one held in
     * mHandler.
     */
    private void startTextAnimation() {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            // The dot count lives in this runnable, so each connect attempt starts again from
            // zero.
            private int mDotIndex = 0;
            @Override
            public void run() {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_connecting_title));
                for (int i = 0; i < mDotIndex; i++) {
                    stringBuffer.append(" .");
                }
                mConnectingDialog.setTitle(stringBuffer.toString()).updateUI();
                // Counts 0, 1, 2, 3, then wraps to 1: the first tick shows the title with no dots,
                // later ticks add one, two, then three " ." groups and repeat, every 500 ms.
                ++mDotIndex;
                if (mDotIndex > 3) {
                    mDotIndex = 1;
                }
                // Re-posts itself, so the loop runs until stopTextAnimation clears the handler's
                // queue.
                mHandler.postDelayed(this::run, 500);
            }
        };
        mHandler.postDelayed(mRunnable, 500);
    }

    private void stopTextAnimation() {
        if (mHandler != null) {
            // Passing null removes every pending callback and message on this handler, which ends
            // the self-reposting loop.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
