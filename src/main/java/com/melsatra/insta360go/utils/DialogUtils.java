/*
 * Shows several dialogs on a FrameworksActivity's fragment manager: app upgrade, camera firmware
 * upgrade, camera activation, connection failure and BLE-remote upgrade. Each is shown under a tag
 * string. The app upgrade path first clears the notify flag on GoApplication, then picks a Google
 * Play dialog or an official-site dialog by channel. Both read the upgrade data from
 * GoApplication. On cancel, both may save the version name that isNeedShowAppUpgradeDialog later
 * checks to suppress the prompt. The activation dialog is guarded by a static flag, so a second
 * one is not opened while the flag is set.
 */
package com.melsatra.insta360go.utils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.util.ChannelConfig;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.insta360go.camera.check.GoCameraCheckActivation;
import com.melsatra.insta360go.camera.ui.FwUpgradeDialog;
import com.melsatra.insta360go.camera.ui.GoCameraCheckActivationDialog;
import com.melsatra.insta360go.camera.ui.dialog.GoConnectFailDialog;
import com.melsatra.insta360go.request.data.AppUpgradeResultData;
import com.melsatra.insta360go.setting.bleRemoteControl.BleRemoteUpgradeDialog;

public class DialogUtils {

    /**
     * These are the fragment tags passed to show(); each show call in this class uses one of them.
     */
    private static final String DIALOG_APP_UPGRADE_GOOGLE = "dialog_app_upgrade_google";
    private static final String DIALOG_APP_UPGRADE_OFFICIAL = "dialog_app_upgrade_official";
    private static final String DIALOG_CAMERA_CHECK = "dialog_camera_check";
    private static final String DIALOG_BLE_AUTHORIZATION = "dialog_ble_authorization";
    private static final String DIALOG_BLE_FIRMWARE_UPGRADE = "dialog_ble_firmware_upgrade";

    /*
     * App Upgrade
    **/

    /**
     * App升级弹窗，按渠道区分GooglePlay和官网
     */
    public static void showAppUpgradeDialog(final FrameworksActivity activity, boolean isShowNotPromptCheckBox) {
        // Cleared before showing, so isNeedShowAppUpgradeDialog returns false until the flag is
        // set again, whichever button the user picks.
        GoApplication.getInstance().mIsAppUpgradeNeedNotify = false;
        // Only the exact channel "GooglePlay" gets the store dialog. Any other value, including
        // null, takes the official-site path.
        if ("GooglePlay".equals(ChannelConfig.getChannel())) {
            showAppUpgradeGoogleDialog(activity, isShowNotPromptCheckBox);
        } else {
            showAppUpgradeOfficialDialog(activity, isShowNotPromptCheckBox);
        }
    }

    private static void showAppUpgradeGoogleDialog(final FrameworksActivity activity, boolean isShowNotPromptCheckBox) {
        // Read without a null check, so callers must already have confirmed that upgrade data
        // exists, as isNeedShowAppUpgradeDialog does.
        final AppUpgradeResultData appUpgradeResultData = GoApplication.getInstance().mAppUpgradeResultData;

        final ConfirmDialog dialog = new ConfirmDialog();

        // A forced update shows a fixed title, a quit button and no checkbox. Otherwise the title
        // carries the version, such as "v1.0.33". In that case the checkbox appears only when the
        // caller allows it and the release is marked important.
        if (appUpgradeResultData.forced) {
            dialog.setButtonSecondary(R.string.quit_app)
                    .setTitle(R.string.app_upgrade_title)
                    .setDescription(R.string.app_down_fail);
        } else {
            dialog.setButtonSecondary(R.string.cancel)
                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.find_app_version, "v" + appUpgradeResultData.version))
                    .setDescription(appUpgradeResultData.cNNote)
                    .setCheckBoxVisible(isShowNotPromptCheckBox && appUpgradeResultData.important_tag)
                    .setCheckBoxChecked(false);
        }
        // For a forced update, the primary button does not dismiss the dialog, so it stays up
        // after the store page is opened.
        dialog.setIcon(R.drawable.dialog_ic_problem)
                .setClickPrimaryBtnDismisDialog(!appUpgradeResultData.forced)
                .setBtnPrimaryText(R.string.to_google_update)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        String url = "https://play.google.com/store/apps/details?id=com.melsatra.insta360go";
                        WebviewActivity.launch(activity, url);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        // For a forced update, the secondary button offers no way past the dialog
                        // other than ending the app.
                        if (appUpgradeResultData.forced) {
                            // App强制更新，点击关闭按钮，杀死app
                            FrameworksApplication.getInstance().killApp();
                        }
                        // The skip choice is saved only for important releases with the box
                        // ticked. The saved versionName is the value isNeedShowAppUpgradeDialog
                        // compares against.
                        if (GoApplication.getInstance().mAppUpgradeResultData.important_tag && dialog.isCheckBoxChecked()) {
                            SharedPreferenceUtils.setString("app_upgrade_not_prompt_version_name", appUpgradeResultData.versionName);
                        }
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), DIALOG_APP_UPGRADE_GOOGLE);
    }

    private static void showAppUpgradeOfficialDialog(final FrameworksActivity activity, boolean isShowNotPromptCheckBox) {
        final AppUpgradeResultData appUpgradeResultData = GoApplication.getInstance().mAppUpgradeResultData;
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        // For a forced update, the secondary button is hidden and the primary button keeps the
        // dialog open, so the user has no cancel path.
        confirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_dialog_title))
                .setIcon(R.drawable.dialog_ic_problem)
                .setDescription(appUpgradeResultData.cNNote)
                .setPrimaryBtnVisible(true)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_dialog_btn_confirm_text))
                .setSecondaryBtnVisible(!appUpgradeResultData.forced)
                .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
                .setCheckBoxVisible(isShowNotPromptCheckBox && appUpgradeResultData.important_tag)
                .setCheckBoxChecked(false)
                .setClickPrimaryBtnDismisDialog(!appUpgradeResultData.forced)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Opens the download page in a browser. The dialog stays open when the
                        // update is forced.
                        FrameworksSystemUtils.openBrowser(activity, true, "https://www.vendor.example/download/app");
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        // Same rule as the store dialog: the skip choice is saved only for an
                        // important release with the box ticked.
                        if (GoApplication.getInstance().mAppUpgradeResultData.important_tag && confirmDialog.isCheckBoxChecked()) {
                            SharedPreferenceUtils.setString("app_upgrade_not_prompt_version_name", appUpgradeResultData.versionName);
                        }
                    }
                }).show(activity.getSupportFragmentManager(), DIALOG_APP_UPGRADE_OFFICIAL);
    }

    /**
     * 相机固件更新弹框
     */
    public static void showFirmwareUpgradeDialog(FrameworksActivity activity, FwUpgradeDialog.IOnDismissListener iOnDismissListener) {
        GoApplication.getInstance().mIsFirmwareUpgradeNeedNotify = false;   // 标记已提示，避免重复弹出
        // FwUpgradeDialog comes from getInstance rather than being created anew on each call,
        // unlike the other dialogs here.
        FwUpgradeDialog.getInstance().setOnDismissListener(iOnDismissListener).show(activity);
    }

    /**
     * 记住当前是不是已经弹起来了
     */
    public static boolean isShowingActivationDialog = false;

    /**
     * 相机授权
     */
    public static void showCameraCheckActivationDialog(FrameworksActivity activity, GoCameraCheckActivation checkActivation) {
        // Nothing is shown if either argument is null or the flag is already set. The flag is set
        // before showing and is never cleared in this class, so another activation dialog appears
        // only after other code sets it back to false.
        if (activity != null && checkActivation != null && !isShowingActivationDialog) {
            isShowingActivationDialog = true;
            new GoCameraCheckActivationDialog().show(checkActivation, activity.getSupportFragmentManager(), DIALOG_CAMERA_CHECK);
        }
    }

    /**
     * 相机连不上弹窗
     */
    public static void showCameraConnectFailDialog(FrameworksActivity activity) {
        // A null activity is ignored and no dialog is shown.
        if (activity == null) {
            return;
        }
        new GoConnectFailDialog().show(activity.getSupportFragmentManager(), DIALOG_BLE_AUTHORIZATION);
    }

    /**
     * 蓝牙遥控器升级弹框
     */
    public static void showBleRemoteFirmwareUpgradeDialog(FrameworksActivity activity, BleRemoteUpgradeDialog.IOnDismissListener iOnDismissListener) {
        // A new dialog is created on every call, with no guard against one that is already
        // showing, unlike the activation dialog.
        BleRemoteUpgradeDialog bleRemoteUpgradeDialog = new BleRemoteUpgradeDialog();
        bleRemoteUpgradeDialog.setOnDismissListener(iOnDismissListener);
        bleRemoteUpgradeDialog.show(activity.getSupportFragmentManager(), DIALOG_BLE_FIRMWARE_UPGRADE);
    }
}
