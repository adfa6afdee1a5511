/*
 * Shows how much space is left on the connected camera's microSD card, estimates how many photos
 * and minutes of video still fit, and lets the user format the card. The camera is fetched once in
 * onCreateByFrameworks and kept in mBaseCamera. updateUI reads free space and card state from that
 * camera. It runs on window focus changes, after a successful format and on a successful storage
 * event for that camera. The EventBus handlers close the screen when that camera stops being ready
 * or its card is removed, and clearing mBaseCamera makes later updateUI calls return early.
 */
package com.melsatra.insta360go.setting.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.BaseCameraController;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraSDCardStateChangedEvent;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.event.CameraStorageChangedEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.setting.BaseCameraSettingActivity;
import com.melsatra.insta360go.statistic.setting.SettingUmengAnalystic;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingMicroSDManagementActivity extends BaseCameraSettingActivity {

    private static Logger sLogger = Logger.getLogger(SettingMicroSDManagementActivity.class);

    /**
     * Compared by identity with the camera carried by each event, so only events for this camera
     * act; set to null once it reports not ready.
     */
    private BaseCamera mBaseCamera;  // retain the connected camera

    private TextView mTvLeftMemory;
    private TextView mTvAvailablePhoto;
    private TextView mTvAvailableVideo;
    private TextView mTvEmulateDesc;
    private Button mBtnFormat;

    /**
     * Fragment tag under which the format confirmation dialog is shown.
     */
    private static final String TAG_DIALOG_FORMAT_SD_CARD = "tag_dialog_format_sd_card";

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingMicroSDManagementActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_micro_sd_management);

        TextView btnFormat = findViewById(R.id.setting_micro_sd_management_btn_format);
        btnFormat.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_format));

        TextView titleVideo = findViewById(R.id.activity_setting_micro_sdmanagement_tv1);
        titleVideo.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title_video));

        TextView titlePhoto = findViewById(R.id.activity_setting_micro_sdmanagement_tv2);
        titlePhoto.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title_photo));

        HeaderBar headerBar = findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title));

        // init components
        mTvLeftMemory = findViewById(R.id.setting_micro_sd_management_tv_left_memory);
        mTvAvailablePhoto = findViewById(R.id.setting_micro_sd_management_tv_available_photo);
        mTvEmulateDesc = findViewById(R.id.setting_micro_sd_management_tv_emulate_desc);
        mBtnFormat = findViewById(R.id.setting_micro_sd_management_btn_format);
        mTvAvailableVideo = findViewById(R.id.setting_micro_sd_management_tv_available_video);

        // With no active camera there is nothing to show, so the screen closes before the click
        // listener, the first updateUI and the adapter and BLE flags are set.
        mBaseCamera = CameraManager.getInstance().getPrimaryActiveCamera(true);
        if (mBaseCamera == null) {
            finish();
            return;
        }

        mBtnFormat.setOnClickListener(v -> showSDCardFormatDialog());

        updateUI();

        setSupportAdapter(true);
        setSupportBle(true);

    }

    /**
     * Refreshes whenever focus changes, for example when the format dialog closes or the user
     * comes back to this screen. Because updateUI toasts for bad card states, that toast appears
     * again on each refresh.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        updateUI();
    }

    private void updateUI() {
        // the camera is released once it disconnects
        if (mBaseCamera == null) {
            return;
        }

        //The emulation reduces 400M
        long emulationReduceSize = 400 * 1024 * 1024L;

        long storageFreeSpace = mBaseCamera.getStorageFreeSpace();

        // The 400 MB (419,430,400 bytes) held back for emulation is taken off the reported free
        // space and clamped at zero. For example, a card with 300 MB free counts as 0, so the
        // screen shows 0.00 GB, 0 photos and 0.00 minutes.
        storageFreeSpace = Math.max(storageFreeSpace - emulationReduceSize, 0);

        // Computed after the reduction, so the free space shown matches the reduced figure used
        // for the estimates.
        float storageFreeSpaceGB = FrameworksSystemUtils.convertStorageUnit(storageFreeSpace, FrameworksSystemUtils.StorageUnit.GB);
        sLogger.i("sd card storageFreeSpaceGB: " + storageFreeSpaceGB);

        // show the available video length and available photo count
        float videoMinutes = 0;
        int photoCount = 0;
        // With no usable space the conversions are skipped and both estimates stay at zero.
        if (storageFreeSpace != 0) {
            float storageFreeSpaceMb = FrameworksSystemUtils.convertStorageUnit(storageFreeSpace, FrameworksSystemUtils.StorageUnit.MB);
            float videoTime = getRemainVideoTime(storageFreeSpaceMb) ;
            // getRemainVideoTime returns seconds, so dividing by 60 gives minutes; for example,
            // 900 MB gives 180 seconds, shown as 3.00.
            videoMinutes = videoTime / 60f;
            photoCount = getRemainPhotoCount(storageFreeSpaceMb);
        }

        // Each known state sets whether formatting is allowed. Formatting stays possible when the
        // card is full or badly formatted, and is blocked with no card, a write-protected card or
        // another error. A value outside 0 to 5 shows no toast and leaves the button as it was.
        int cardState = mBaseCamera.getStorageCardState();
        switch (cardState) {
            case 1: // no card
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_nocard));
                mBtnFormat.setEnabled(false);
                break;
            case 2: // no space
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_nospace));
                mBtnFormat.setEnabled(true);
                break;
            case 4: // write protected
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_wpcard));
                mBtnFormat.setEnabled(false);
                break;
            case 0: // ok
                mBtnFormat.setEnabled(true);
                break;
            case 3: // invalid format
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_invalid_format));
                mBtnFormat.setEnabled(true);
                break;
            case 5: // other error
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_other_error));
                mBtnFormat.setEnabled(false);
                break;
        }
        // String.format without a locale uses the device default, so the decimal separator in
        // these figures follows the device settings.
        mTvLeftMemory.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_free_space, String.format("%.2f", storageFreeSpaceGB)));
        mTvAvailablePhoto.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_photo, "" + photoCount));
        mTvAvailableVideo.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_video, String.format("%.2f", videoMinutes)));
        // The description receives the minutes as a two-decimal string and the photo count as an
        // int.
        mTvEmulateDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_desc, String.format("%.2f", videoMinutes), photoCount));
    }

    /**
     * show the dialog to confirm format sd card
     */
    private void showSDCardFormatDialog() {

        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setIcon(R.drawable.dialog_ic_problem);
        confirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_format_sd_card_title));
        confirmDialog.setDescription(R.string.setting_format_sd_card_description);

        confirmDialog.setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
            @Override
            public void onBtnPrimaryClicked() {
                // format the sd card
                showLoading();

                SettingUmengAnalystic.sdCardConfirmFormat();
                SettingUmengAnalystic.settingDoCameraSDCardFormat();

                // The format result arrives through this callback. Loading is hidden first
                // whatever the outcome, and only errorCode 0 counts as success, after which
                // updateUI rereads the freed space.
                mBaseCamera.formatStorage(new BaseCameraController.IFormatStorageCallback() {

                    @Override
                    public void onFormatStorageResult(int errorCode) {
                        hideLoading();
                        sLogger.d("onFormatStorageResult errorCode: " + errorCode);
                        if (errorCode == 0) {
                            SettingUmengAnalystic.sdCardFormatSuccess();
                            SettingUmengAnalystic.settingCameraSDCardFormatSuccess();
                            showToast(new InstaToast().setInfoText(R.string.setting_format_sd_card_success));
                            updateUI();
                        } else {
                            // The failing code is attached to the failure toast.
                            showToast(new InstaToast().setInfoText(R.string.setting_format_sd_card_fail).setErrorCode(errorCode));
                        }
                    }
                });
            }

            // Cancelling sends no request, so the card is left as it was.
            @Override
            public void onBtnSecondaryClicked() {

            }
        }).show(getSupportFragmentManager(), TAG_DIALOG_FORMAT_SD_CARD);
    }

    /**
     * Closes only when the event concerns this camera and it reports not ready. The field is then
     * cleared, so any later updateUI call, such as one from a focus change, returns at its null
     * check.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangedEvent(CameraStatusChangedEvent event) {
        if (event.getEventId() == -1000) {
            // current camera status is not ready
            BaseCamera baseCamera = event.getBaseCamera();

            // if is the same, leave the activity
            if (baseCamera == mBaseCamera && !mBaseCamera.isReady()) {
                finish();
                mBaseCamera = null;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraSDCardStateChangedEvent(CameraSDCardStateChangedEvent event) {
        // State 1 is the no-card state that updateUI also handles; with the card removed there is
        // nothing to manage, so the screen closes.
        if (event.getEventId() == -1001) {
            // current camera sd card status changed
            BaseCamera baseCamera = event.getBaseCamera();
            // the current camera sd card status is removed, just leave this activity
            if (baseCamera == mBaseCamera && mBaseCamera.getStorageCardState() == 1) {
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageChangedEvent(CameraStorageChangedEvent event) {
        // Refreshes only for this camera's successful storage requests, and skips the refresh
        // while the activity is finishing.
        if (event.getEventId() == -1002) {
            BaseCamera baseCamera = event.getBaseCamera();

            // if is the same camera, and request storage is success, update sd related state
            if (baseCamera == mBaseCamera && event.getErrorCode() == 0) {
                if (!isFinishing()) {
                    updateUI();
                }
            }
        }
    }

    /**
     * Assumes 1.8 MB per photo and truncates the result; for example, 900 MB gives 500 photos and
     * 1 MB gives 0.
     */
    private int getRemainPhotoCount(float mb) {
        float photoSize = 1.8f;

        return (int) (mb / photoSize);
    }


    // estimated recording time in seconds for the given free space in MB
    private float getRemainVideoTime(float mb) {
        // Dividing by 40 and multiplying by 8 is the same as dividing by 5, so the estimate
        // assumes 5 MB per second of video; for example, 100 MB gives 20 seconds.
        return mb / 40f * 8f;
    }

}
