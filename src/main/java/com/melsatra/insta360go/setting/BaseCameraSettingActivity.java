/*
 * Shows a blocking reconnect dialog on camera setting screens when the camera link drops, and asks
 * ConnectManager to reconnect to the last device. onCreateByFrameworks registers for EventBus
 * events and onDestroyByFrameworks unregisters. In between, onCameraStatusChangedEvent reacts on
 * the main thread, using the flags that subclasses set through setSupportAdapter and setSupportBle
 * to decide whether to act. onResult, the ConnectManager callback, then either closes the dialog
 * or turns it into a failure notice. mReconnectDialog is shared by these paths and is set back to
 * null each time code dismisses it.
 */
package com.melsatra.insta360go.setting;

import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.camera.connect.ConnectManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseCameraSettingActivity extends FrameworksActivity implements ConnectManager.IConnectCallback {

    /**
     * Fragment tag under which the dialog is added to the support fragment manager.
     */
    private static final String TAG_DIALOG_RECONNECT = "tag_dialog_reconnect";
    private ConfirmDialog mReconnectDialog;

    /**
     * Both flags start false, so a subclass that calls neither setter gets no dialog or reconnect
     * from status events; the USB path reads mIsSupportAdapter and the BLE path reads
     * mIsSupportBle.
     */
    private boolean mIsSupportAdapter = false;
    private boolean mIsSupportBle = false;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        // EventBus rejects registering the same subscriber twice, so the check guards against a
        // repeated create call.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onDestroyByFrameworks() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Passes null instead of this, so the reconnect request made at teardown does not name the
        // activity being destroyed as its callback.
        ConnectManager.getInstance().reconnectLastDevice(null);
        super.onDestroyByFrameworks();
    }


    protected void setSupportAdapter(boolean supportAdapter) {
        mIsSupportAdapter = supportAdapter;
    }


    protected void setSupportBle(boolean supportBle) {
        mIsSupportBle = supportBle;
    }


    /**
     * Only events with id -1000 are handled. Example: a USB camera going from READY to any other
     * status, with mIsSupportAdapter true, opens the dialog and starts a reconnect, and the next
     * READY event closes the dialog. A change between two non-READY statuses does nothing, so only
     * the drop out of READY starts a reconnect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        if (event.getEventId() == -1000) {
            BaseCamera baseCamera = event.getBaseCamera();
            if (baseCamera.getConnectType() == BaseCamera.ConnectType.USB)
                switch (baseCamera.getCameraStatus()) {
                    case READY: {
                        if(mReconnectDialog != null) {
                            mReconnectDialog.dismiss();
                            mReconnectDialog = null;
                        }
                        break;
                    }
                    default: {
                        if (event.getOldCameraStatus() == BaseCamera.CameraStatus.READY) {
                            if (mIsSupportAdapter) {
                                showConnectBleDialog();
                                ConnectManager.getInstance().reconnectLastDevice(this);
                            }
                        }
                        break;
                    }
                }
            else if (baseCamera.getConnectType() == BaseCamera.ConnectType.BLE) {
                switch (baseCamera.getCameraStatus()) {
                    case IDLE: {
                        if (mIsSupportBle) {
                            showConnectBleDialog();
                            ConnectManager.getInstance().reconnectLastDevice(this);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * The dialog is built only when none is held, so repeated drop events reuse the open dialog
     * instead of stacking new ones; either button finishes the activity.
     */
    private void showConnectBleDialog() {
        if(mReconnectDialog == null) {
            mReconnectDialog = new ConfirmDialog()
                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_reconnect_camera_ble_title))
                    .setDescriptionVisible(false)
                    .setPrimaryBtnVisible(true)
                    .setIcon(R.drawable.ic_activation_active_warn)
                    .setBtnPrimaryBg(IConfirmDialog.BtnBgStyle.Gray)
                    .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                    .setSecondaryBtnVisible(false)
                    .setUseTitleDotAnimation(true)
                    .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            finish();
                        }

                        @Override
                        public void onBtnSecondaryClicked() {
                            finish();
                        }
                    });
            mReconnectDialog.show(getSupportFragmentManager(), TAG_DIALOG_RECONNECT);
        }
    }

    @Override
    public void onResult(int state) {
        sLogger.i("Camera Ble reconnect result: " + state);
        // 0 means the reconnect succeeded
        if (state == 0) {
            if (mReconnectDialog != null) {
                mReconnectDialog.dismiss();
                mReconnectDialog = null;
            }
        } else {
            // A nonzero state is passed as a format argument into the failure title, and the open
            // dialog swaps its cancel button for a confirm button that also finishes the activity
            // through the same listener; updateUI redraws the dialog already on screen.
            if (mReconnectDialog != null) {
                mReconnectDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_reconnect_camera_ble_fail_title, state))
                        .setIcon(R.drawable.ic_activation_active_fail)
                        .setPrimaryBtnVisible(false)
                        .setSecondaryBtnVisible(true)
                        .setBtnSecondaryBg(IConfirmDialog.BtnBgStyle.GradientYellow)
                        .setUseTitleDotAnimation(false)
                        .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.confirm))
                        .updateUI();
            }
        }
    }

}
