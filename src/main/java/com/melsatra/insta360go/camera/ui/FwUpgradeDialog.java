/*
 * Runs the firmware upgrade dialog for the connected camera from one shared instance that moves
 * through the UpgradeStep states. show picks the primary camera, chooses the first step from its
 * battery level and opens a ConfirmDialog whose two buttons route to clickPrimaryBtn and
 * clickSecondaryBtn. Starting the upload creates a GoCameraUpgradeTask whose progress and result
 * callbacks advance the step. After installation, camera status events received through EventBus
 * settle the outcome. Each step change is followed by updateUI, which redraws the dialog. Any
 * dismissal calls resetData, which cancels the task and clears the state for the next show.
 */
package com.melsatra.insta360go.camera.ui;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.camera.BaseCamera;
import com.melsatra.insta360.frameworks.camera.CameraManager;
import com.melsatra.insta360.frameworks.event.CameraStatusChangedEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.camera.upgrade.GoCameraUpgradeTask;
import com.melsatra.insta360go.utils.FirmwareVersionUtils;
import com.melsatra.insta360go.utils.GoPathUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FwUpgradeDialog {

    /**
     * Compared with getBatteryLevel(): a level below 15 opens the dialog in BatteryLow instead of
     * StartUpgrade.
     */
    private static final int MIN_BATTERY = 15;

    /**
     * Fragment tag under which the ConfirmDialog is added to the activity's fragment manager.
     */
    private static final String TAG_DIALOG_FW_UPGRADE = "tag_dialog_fw_upgrade";

    /**
     * Created on the first getInstance call and then reused. Per-upgrade state is cleared by
     * resetData rather than by creating a new instance.
     */
    private static FwUpgradeDialog sInstance;
    private Logger sLogger = Logger.getLogger(FwUpgradeDialog.class);

    /**
     * Returns this for chaining. resetData clears the listener, so it must be set again before
     * each show.
     */
    public FwUpgradeDialog setOnDismissListener(IOnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }

    public interface IOnDismissListener {
        void onDismiss();
    }

    /**
     * StartUpgrade or BatteryLow is set by show. UploadFw is set by startUploadFirmware. InstallFw
     * or UpgradeFail comes from the upload result. In InstallFw, a READY camera event leads to
     * UpgradeSuccess or UpgradeFail.
     */
    private enum UpgradeStep {
        StartUpgrade,
        UploadFw,
        InstallFw,
        UpgradeSuccess,
        UpgradeFail,
        BatteryLow
    }

    private BaseCamera mBaseCamera;
    private ConfirmDialog mConfirmDialog;
    private UpgradeStep mUpgradeStep;
    private GoCameraUpgradeTask mGoCameraUpgradeTask;
    /**
     * Stays -1 until the upload reports a result. It receives the upload status or -14052, and the
     * UpgradeFail description shows it in parentheses.
     */
    private int mErrorCode = -1;
    /**
     * Upload percentage from the task's onProgress; it is reset to 0 on each new upload and by
     * resetData.
     */
    private int mProgress = 0;
    private IOnDismissListener mOnDismissListener;

    private FwUpgradeDialog() {
    }

    public static FwUpgradeDialog getInstance() {
        if (sInstance == null) {
            sInstance = new FwUpgradeDialog();
        }
        return sInstance;
    }

    public void show(FrameworksActivity srcActivity) {
        // EventBus throws if the same subscriber registers twice, and the singleton may already be
        // registered from an earlier show.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        BaseCamera baseCamera = CameraManager.getInstance().getPrimaryActiveCamera(false);
        // Only WIFI and USB connections continue; any other connect type returns without building
        // or showing a dialog.
        if (baseCamera.getConnectType() != BaseCamera.ConnectType.WIFI && !(baseCamera.getConnectType() == BaseCamera.ConnectType.USB)) {
            return;
        }

        mBaseCamera = baseCamera;

        mConfirmDialog = new ConfirmDialog();
        // A new ConfirmDialog is created for each show, and its content is configured before it is
        // displayed.
        mUpgradeStep = baseCamera.getBatteryLevel() < MIN_BATTERY ? UpgradeStep.BatteryLow : UpgradeStep.StartUpgrade;
        updateUI();

        FwUpgradeDialog dialog = this;
        // Both buttons are set not to dismiss on click, so the click handlers decide for each step
        // whether to dismiss, start the upload or do nothing.
        mConfirmDialog.setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
            @Override
            public void onBtnPrimaryClicked() {
                clickPrimaryBtn();
            }

            @Override
            public void onBtnSecondaryClicked() {
                clickSecondaryBtn();
            }

        })
                .setClickPrimaryBtnDismisDialog(false)
                .setClickSecondaryBtnDismissDialog(false)
                .setConfirmDialogDismissListener(() -> dialog.resetData())
                .show(srcActivity.getSupportFragmentManager(), TAG_DIALOG_FW_UPGRADE);
    }

    /**
     * Runs on every dismissal. It notifies the listener, stops receiving camera events, cancels
     * any running upload and restores the initial field values. mBaseCamera is left as it was.
     */
    private void resetData() {
        sLogger.d("resetData");

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mConfirmDialog = null;
        mUpgradeStep = null;
        if (mGoCameraUpgradeTask != null) {
            mGoCameraUpgradeTask.cancel();
        }
        mGoCameraUpgradeTask = null;
        mErrorCode = -1;
        mProgress = 0;
        mOnDismissListener = null;
    }

    /**
     * Handles the cancel button. In StartUpgrade, when the update is tagged important and the "not
     * remind" box is checked, it stores the offered version name under
     * firmware_upgrade_not_prompt_version_name. In UploadFw it cancels the task before dismissing.
     * In the other steps, where updateUI hides this button, it only logs.
     */
    private void clickSecondaryBtn() {
        sLogger.d("click secondary btn");
        switch (mUpgradeStep) {
            case StartUpgrade:
                if (GoApplication.getInstance().mFirmwareUpgradeResultData.important_tag && mConfirmDialog.isCheckBoxChecked()) {
                    SharedPreferenceUtils.setString("firmware_upgrade_not_prompt_version_name", GoApplication.getInstance().mFirmwareUpgradeResultData.version);
                }
                mConfirmDialog.dismiss();
                break;

            case UploadFw:
                if (mGoCameraUpgradeTask != null) {
                    mGoCameraUpgradeTask.cancel();
                }
                mConfirmDialog.dismiss();
                break;
            case UpgradeFail:
                mConfirmDialog.dismiss();
                break;

            default:
                sLogger.e("Click secondary btn, upgradeStep dose not match any one!");
                break;
        }
    }

    /**
     * StartUpgrade stores the same "not remind" preference as clickSecondaryBtn and then starts
     * the upload. UpgradeFail also starts the upload, so that button acts as retry. UpgradeSuccess
     * and BatteryLow dismiss. UploadFw and InstallFw hide this button and fall to the log.
     */
    private void clickPrimaryBtn() {
        sLogger.d("click primary btn");
        switch (mUpgradeStep) {
            case StartUpgrade:
                if (GoApplication.getInstance().mFirmwareUpgradeResultData.important_tag && mConfirmDialog.isCheckBoxChecked()) {
                    SharedPreferenceUtils.setString("firmware_upgrade_not_prompt_version_name", GoApplication.getInstance().mFirmwareUpgradeResultData.version);
                }
                sLogger.d("start upload fw");
                startUploadFirmware();
                break;

            case UpgradeFail:
                sLogger.d("upgrade fail, restart upload fw");
                startUploadFirmware();
                break;

            case UpgradeSuccess:
                sLogger.d("upgrade success, dismiss");
                mConfirmDialog.dismiss();
                break;

            case BatteryLow:
                sLogger.d("battery low, dismiss");
                mConfirmDialog.dismiss();
                break;

            default:
                sLogger.e("Click primary btn, upgradeStep dose not match any one!");
                break;
        }
    }

    /**
     * Returns early when called after resetData has cleared the step or the dialog. Otherwise it
     * sets icon, texts, progress bar, checkbox and button visibility for the current step, then
     * lets the ConfirmDialog apply them.
     */
    private void updateUI() {
        if (mUpgradeStep == null || mConfirmDialog == null) {
            sLogger.d("mUpgradeStep is null or mConfirmDialog is null");
            return;
        }

        switch (mUpgradeStep) {
            case StartUpgrade:
                // The forced flag hides the cancel button, and the checkbox appears only for
                // updates tagged important.
                mConfirmDialog.setIcon(null)
                        .setTitleVisible(true)
                        .setDescriptionVisible(true)
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_upgrade_title, ""))
                        .setDescription(GoApplication.getInstance().mFirmwareUpgradeResultData.cNNote)
                        .setPrimaryBtnVisible(true)
                        .setProgressBarVisible(false)
                        .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_start_upgrade_btn_text))
                        .setSecondaryBtnVisible(!GoApplication.getInstance().mFirmwareUpgradeResultData.forced)
                        .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                        .setCheckBoxVisible(GoApplication.getInstance().mFirmwareUpgradeResultData.important_tag)
                        .setCheckBoxText(R.string.setting_firmware_upagrade_not_remind)
                        .setCheckBoxChecked(false);
                break;

            case UploadFw:
                // The progress goes into the title format, so a progress of 42 shows "42%". When
                // the update is forced, the cancel button is hidden and the upload cannot be
                // stopped from the dialog.
                mConfirmDialog.setIcon(R.drawable.ic_setting_firmware_upgrade_uploading)
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_upgrade_title, mProgress + "%"))
                        .setDescription("")
                        .setProgressBarVisible(true)
                        .setProgress(mProgress)
                        .setCheckBoxVisible(false)
                        .setPrimaryBtnVisible(false)
                        .setSecondaryBtnVisible(!GoApplication.getInstance().mFirmwareUpgradeResultData.forced)
                        .setButtonSecondary(R.string.cancel);
                break;

            case UpgradeFail:
                // The description appends the code, for example "(-14052)" after a failed version
                // check, or the nonzero upload status.
                mConfirmDialog.setIcon(R.drawable.ic_setting_firmware_upgrade_error)
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_upgrade_fail_title))
                        .setDescription(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_upgrade_fail_desc) + "(" + mErrorCode + ")")
                        .setPrimaryBtnVisible(true)
                        .setProgressBarVisible(false)
                        .setCheckBoxVisible(false)
                        .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.retry))
                        .setSecondaryBtnVisible(true)
                        .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                break;

            case UpgradeSuccess:
                mConfirmDialog.setIcon(R.drawable.ic_setting_firmware_upgrade_success)
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_upgrade_success_title))
                        .setDescription("")
                        .setPrimaryBtnVisible(true)
                        .setProgressBarVisible(false)
                        .setCheckBoxVisible(false)
                        .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_upgrade_success_btn_text))
                        .setSecondaryBtnVisible(false);
                break;

            case BatteryLow:
                // When the update is forced, the primary button is hidden and the secondary button
                // is always hidden, so this step shows no button.
                mConfirmDialog.setIcon(R.drawable.ic_setting_firmware_upgrade_battery_low)
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_battery_low_title))
                        .setDescription(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_battery_low_desc))
                        .setPrimaryBtnVisible(!GoApplication.getInstance().mFirmwareUpgradeResultData.forced)
                        .setProgressBarVisible(false)
                        .setCheckBoxVisible(false)
                        .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                        .setSecondaryBtnVisible(false);
                break;

            case InstallFw:
                // Both buttons are hidden, so the dialog waits for the camera status event to move
                // on.
                mConfirmDialog.setIcon(null)
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_install_title))
                        .setDescription(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_install_desc))
                        .setPrimaryBtnVisible(false)
                        .setSecondaryBtnVisible(false)
                        .setProgressBarVisible(false)
                        .setCheckBoxVisible(false);
                break;

            default:
                sLogger.e("Update UI, upgradeStep dose not match any one!");
                break;
        }

        mConfirmDialog.updateUI();
    }

    /**
     * Resets progress and shows the UploadFw step before the task starts, so the first callback
     * redraws an already switched dialog. The local firmware file path comes from the download URL
     * through GoPathUtils.
     */
    private void startUploadFirmware() {
        sLogger.d("startUploadFirmware");
        mProgress = 0;
        mUpgradeStep = UpgradeStep.UploadFw;
        updateUI();

        // Host, port and upload path are joined with no separator, so each part must already carry
        // its own delimiters.
        String uploadPath = mBaseCamera.getCameraHost() + mBaseCamera.getPort() + mBaseCamera.getFirmwareUploadPath();
        sLogger.d("upload path: " + uploadPath);

        mGoCameraUpgradeTask = new GoCameraUpgradeTask(GoPathUtils.getFirmwarePath(GoApplication.getInstance().mFirmwareUpgradeResultData.downloadUrl), uploadPath, new GoCameraUpgradeTask.IGoCameraUpgradeResultListener() {
            @Override
            public void onProgress(int progress) {
                sLogger.d("upload progress: " + progress);
                mProgress = progress;
                mUpgradeStep = UpgradeStep.UploadFw;
                updateUI();
            }

            @Override
            public void onResult(int status) {
                sLogger.d("upload result: " + status);
                mErrorCode = status;
                // A status of 0 moves to InstallFw to wait for the camera; any other status
                // becomes the error code shown in UpgradeFail.
                mUpgradeStep = status == 0 ? UpgradeStep.InstallFw : UpgradeStep.UpgradeFail;
                updateUI();
            }
        });
        // The reference is kept so that cancel and resetData can stop this task; a retry replaces
        // it with a new task.
        mGoCameraUpgradeTask.execute();
    }

    /**
     * Delivered on the main thread, so the dialog can be updated directly. Only event id -1000 is
     * handled, and BLE connections are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangedEvent event) {
        switch (event.getEventId()) {
            case -1000:
                BaseCamera camera = event.getBaseCamera();
                if (camera.getConnectType() == BaseCamera.ConnectType.BLE) {
                    return;
                }
                switch (camera.getCameraStatus()) {
                    case READY:
                        mBaseCamera = camera;
                        // Outside InstallFw, a READY camera only refreshes mBaseCamera. During
                        // InstallFw, if hasLaterFirmwareVersion is still true the upgrade counts
                        // as failed with -14052; otherwise it counts as a success.
                        if (mUpgradeStep == UpgradeStep.InstallFw) {
                            if (FirmwareVersionUtils.hasLaterFirmwareVersion(mBaseCamera)) {
                                sLogger.d("reconnect camera, but upgrade fail");
                                mUpgradeStep = UpgradeStep.UpgradeFail;
                                mErrorCode = -14052;
                            } else {
                                sLogger.d("reconnect camera, upgrade success");
                                mUpgradeStep = UpgradeStep.UpgradeSuccess;
                            }

                            updateUI();
                        }
                        break;

                    case IDLE:
                        // During InstallFw the dialog stays open on IDLE so that the next READY
                        // event can settle the result. In every other step, an idle camera closes
                        // the dialog, which triggers resetData.
                        if (mUpgradeStep != UpgradeStep.InstallFw) {
                            mConfirmDialog.dismiss();
                        }
                        mBaseCamera = null;
                        break;
                }
                break;
        }
    }
}
