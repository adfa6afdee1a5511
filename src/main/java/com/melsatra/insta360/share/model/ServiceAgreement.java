/*
 * Decides whether the user must re-confirm an updated service agreement, and shows the
 * confirmation dialog. Both public methods read the update data cached by ShareManager. An update
 * is pending when its refresh_code exceeds the code saved under the service_agreement_confirm_code
 * preference, which defaults to 0. Agreeing saves the new code, which clears the pending state for
 * that code, and reports the agreement to the server for the given serial. Confirm, cancel and
 * back are forwarded to an optional listener.
 */
package com.melsatra.insta360.share.model;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.BaseApiResultData;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.network.api.ShareApi;
import com.melsatra.insta360.share.model.network.result.RecordServiceAgreementData;
import com.melsatra.insta360.share.model.network.result.UpgradeServiceAgreementData;

public class ServiceAgreement {
    private static final String DIALOG_SERVICE_AGREEMENT_TAG = "dialog_service_agreement_tag";
    private static Logger sLogger = Logger.getLogger(ServiceAgreement.class);

    /**
     * Returns true only when update data exists and its refresh_code is greater than the stored
     * code. For example, a stored 3 with refresh_code 4 gives true, while refresh_code 3 gives
     * false.
     */
    public static boolean isServiceAgreementUpdated() {
        UpgradeServiceAgreementData upgradeServiceAgreementData = ShareManager.getInstance().getUpgradeServiceAgreementData();
        return upgradeServiceAgreementData != null
                && SharedPreferenceUtils.getInt("service_agreement_confirm_code", 0)
                < upgradeServiceAgreementData.refresh_code;
    }

    public static void showServiceAgreementDialog(FrameworksActivity activity,
                                                  String serial,
                                                  OnServiceAgreementClickListener onServiceAgreementClickListener) {
        UpgradeServiceAgreementData upgradeServiceAgreementData = ShareManager.getInstance().getUpgradeServiceAgreementData();
        // Unlike isServiceAgreementUpdated, no codes are compared here, so any cached update data
        // shows the dialog, even one already confirmed.
        if (upgradeServiceAgreementData == null) {
            sLogger.d("No service agreement update");
            return;
        }
        sLogger.d("Show service agreement update dialog");
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.service_agreement_update)
                .setDescription(upgradeServiceAgreementData.service_agreement)
                .setLink(R.string.click_service_agreement)
                .setBtnPrimaryText(R.string.agree)
                .setButtonSecondary(R.string.cancel)
                .setConfirmDialogLinkClickListener(() -> {
                    // The link opens the agreement URL from the update data, titled with the same
                    // link text.
                    Share.getInstance().getShareDependency().openWebLink(activity, activity.getString(R.string.click_service_agreement),
                            upgradeServiceAgreementData.serviceAgreement_url, false);
                })
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // The listener is told first, then the refresh code is saved and the
                        // server is notified. The code is stored before the network call and
                        // whatever its outcome, so the update stops counting as pending right
                        // away.
                        if (onServiceAgreementClickListener != null) {
                            onServiceAgreementClickListener.onConfirmClick();
                        }
                        SharedPreferenceUtils.setInt("service_agreement_confirm_code", upgradeServiceAgreementData.refresh_code);
                        recordServiceAgreement(serial, upgradeServiceAgreementData.timestamp);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        // Cancel saves nothing, so the update stays pending and
                        // isServiceAgreementUpdated keeps returning true; the back path below
                        // behaves the same.
                        if (onServiceAgreementClickListener != null) {
                            onServiceAgreementClickListener.onCancelClick();
                        }
                    }
                })
                .setConfirmDialogBackCancelClickListener(() -> {
                    if (onServiceAgreementClickListener != null) {
                        onServiceAgreementClickListener.onBackClick();
                    }
                })
                .show(activity.getSupportFragmentManager(), DIALOG_SERVICE_AGREEMENT_TAG);
    }

    /**
     * Sends the serial and the agreement's timestamp to the server. A null or empty serial sends
     * nothing, though the confirm code has already been stored by then.
     */
    private static void recordServiceAgreement(String serial, long timestamp) {
        if (TextUtils.isEmpty(serial)) {
            return;
        }
        RxNetworkHelper.pack(
                ShareApi.recordServiceAgreement(serial, timestamp),
                RecordServiceAgreementData.class
        ).subscribe(new InstaApiSubscriber<BaseApiResultData>() {
            // Results are only logged, and neither success nor failure changes the stored confirm
            // code.
            @Override
            public void onApiSuccess(BaseApiResultData data) {
                sLogger.i("发送相机信息到服务条款 onApiSuccess");
            }

            @Override
            public void onApiError(InstaApiError error) {
                sLogger.i("发送相机信息到服务条款 onApiError" + error);
            }

            @Override
            public void onPlainError(Throwable error) {
                sLogger.i("发送相机信息到服务条款 onPlainError" + error);
            }
        });
    }

    /**
     * Callbacks for the three ways the dialog closes: the back action, the primary agree button
     * and the secondary cancel button.
     */
    public interface OnServiceAgreementClickListener {
        void onBackClick();
        void onConfirmClick();
        void onCancelClick();
    }
}
