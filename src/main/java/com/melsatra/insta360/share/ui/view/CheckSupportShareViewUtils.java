/*
 * Turns a share-check result code into matching user feedback and reports the outcome through
 * IOnCheckSupportViewListener. showView is the single entry point. Code 0 continues at once, two
 * codes show a toast and cancel at once, and the other listed codes open a ConfirmDialog whose
 * button handlers later call onContinue or onCancel. Each dialog is shown on the activity's
 * support fragment manager under its own tag constant. Every listener call is null-checked, so a
 * null listener simply receives nothing. Only the introduction dialog writes shared state: a
 * preference flag that is cleared when the user continues.
 */
package com.melsatra.insta360.share.ui.view;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;

public class CheckSupportShareViewUtils {

    /**
     * Shared static logger, used only to report codes that match no case.
     */
    private static Logger sLogger = Logger.getLogger(CheckSupportShareViewUtils.class);

    /**
     * Fragment tags passed with each dialog's show call, one constant per dialog; the two codes
     * routed to the without-GPS dialog share one tag.
     */
    private static final String DIALOG_GOOGLE_STREET_VIEW_INTRODUCTION = "dialog_google_street_view_introduction";
    private static final String DIALOG_SHARE_GOOGLE_STREET_VIEW_LESS_THAN_3K = "dialog_share_google_street_view_less_than_3k";
    private static final String DIALOG_SHARE_GOOGLE_STREET_VIEW_WITHOUT_GPS = "dialog_share_google_street_view_without_gps";
    private static final String DIALOG_SHARE_GOOGLE_STREET_VIEW_PHOTO_LESS_THAN_4K = "dialog_share_google_street_view_photo_less_than_4k";
    private static final String DIALOG_SHARE_GOOGLE_STREET_VIEW_GPS_DATA_INCOMPLETE = "dialog_share_google_street_view_gps_data_incomplete";

    /**
     * Outcome callback. onContinue means the check passed or the user chose to proceed; onCancel
     * carries the code that ended the flow.
     */
    public interface IOnCheckSupportViewListener {
        void onCancel(int errorCode);

        void onContinue();
    }

    /**
     * Callbacks fire synchronously for 0 and the toast codes, but for dialog codes they fire only
     * after a button press, so callers must not assume either callback has run when this returns.
     * A code with no case is only logged, and neither callback fires. frameworksActivity is used
     * by every branch except 0 and the unmatched one.
     */
    public static void showView(FrameworksActivity frameworksActivity, int errorCode, IOnCheckSupportViewListener listener) {
        switch (errorCode) {
            // Nothing to report, so this continues at once without showing any UI.
            case 0:
                if (listener != null) {
                    listener.onContinue();
                }
                break;
            // Routed to the without-GPS dialog, which can only cancel; -12030 uses the same dialog
            // with a different title and description.
            case -12025:
                CheckSupportShareViewUtils.showWithoutGpsDialog(frameworksActivity,
                        FrameworksStringUtils.getInstance().getString(R.string.album_share_video_google_street_view_with_gps_title),
                        FrameworksStringUtils.getInstance().getString(R.string.album_share_video_google_street_view_with_gps_desc),
                        errorCode, listener);
                break;
            case -12026:
                CheckSupportShareViewUtils.show3KDialog(frameworksActivity, errorCode, listener);
                break;
            // Toast branch: shows the info text, then cancels immediately, with no dialog and no
            // way to continue.
            case -12027:
                frameworksActivity.showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.share_video_google_street_view_load_gps_data_fail)));
                if (listener != null) {
                    listener.onCancel(errorCode);
                }
                break;
            case -12028:
                // One of the two dialogs whose primary button continues rather than cancels; the
                // introduction dialog is the other.
                CheckSupportShareViewUtils.showGPSDataIncompleteDialog(frameworksActivity, errorCode, listener);
                break;
            case -12030:
                CheckSupportShareViewUtils.showWithoutGpsDialog(frameworksActivity,
                        FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_gps_title),
                        FrameworksStringUtils.getInstance().getString(R.string.dialog_goolge_street_view_gps_desc),
                        errorCode, listener);
                break;
            case -12031:
                CheckSupportShareViewUtils.show4KDialog(frameworksActivity, errorCode, listener);
                break;
            // No errorCode is passed because the introduction dialog's handlers never call
            // onCancel.
            case -12032:
                CheckSupportShareViewUtils.showGoogleStreetViewIntroductionDialog(frameworksActivity, listener);
                break;
            // Same toast-then-cancel pattern as -12027, with a different message.
            case -12033:
                frameworksActivity.showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.share_video_instagram_only_support_1_1_ratio)));
                if (listener != null) {
                    listener.onCancel(errorCode);
                }
                break;
            default:
                sLogger.e("No match errorCode!");
                break;
        }
    }

    /**
     * Two-button dialog with only a title. Primary continues, and secondary cancels with the
     * original errorCode so the caller can tell which check stopped the flow.
     */
    private static void showGPSDataIncompleteDialog(FrameworksActivity frameworksActivity, int errorCode, IOnCheckSupportViewListener onCheckSupportViewListener) {
        new ConfirmDialog().setTitle(FrameworksStringUtils.getInstance()
                .getString(R.string.album_share_video_google_street_view_gps_data_incomplete_title))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {

                    @Override
                    public void onBtnPrimaryClicked() {
                        if (null != onCheckSupportViewListener) {
                            onCheckSupportViewListener.onContinue();
                        }
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        if (null != onCheckSupportViewListener) {
                            onCheckSupportViewListener.onCancel(errorCode);
                        }
                    }
                }).show(frameworksActivity.getSupportFragmentManager(), DIALOG_SHARE_GOOGLE_STREET_VIEW_GPS_DATA_INCOMPLETE);
    }

    /**
     * Shared by two error codes, with the caller supplying the title and description. The
     * secondary button is set invisible, so the primary button is the only visible choice, and it
     * cancels with errorCode.
     */
    private static void showWithoutGpsDialog(FrameworksActivity frameworksActivity, String title, String description, int errorCode, IOnCheckSupportViewListener onCheckSupportViewListener) {
        new ConfirmDialog().setTitle(title)
                .setDescription(description)
                .setSecondaryBtnVisible(false)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {

                    @Override
                    public void onBtnPrimaryClicked() {
                        if (null != onCheckSupportViewListener) {
                            onCheckSupportViewListener.onCancel(errorCode);
                        }
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                }).show(frameworksActivity.getSupportFragmentManager(), DIALOG_SHARE_GOOGLE_STREET_VIEW_WITHOUT_GPS);
    }

    /**
     * Warning dialog with a single visible button that cancels; unlike the GPS-incomplete dialog,
     * the user cannot continue from it.
     */
    private static void show3KDialog(FrameworksActivity frameworksActivity, int errorCode, IOnCheckSupportViewListener onCheckSupportViewListener) {
        new ConfirmDialog().setTitle(FrameworksStringUtils.getInstance()
                .getString(R.string.share_video_google_street_view_3k_warning_title))
                .setDescription(FrameworksStringUtils.getInstance()
                        .getString(R.string.share_video_google_street_view_3k_warning_desc))
                .setSecondaryBtnVisible(false)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {

                    @Override
                    public void onBtnPrimaryClicked() {
                        if (null != onCheckSupportViewListener) {
                            onCheckSupportViewListener.onCancel(errorCode);
                        }
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                }).show(frameworksActivity.getSupportFragmentManager(), DIALOG_SHARE_GOOGLE_STREET_VIEW_LESS_THAN_3K);
    }

    /**
     * Same single-button cancel pattern as show3KDialog, but with a problem icon and no
     * description.
     */
    private static void show4KDialog(FrameworksActivity frameworksActivity, int errorCode, IOnCheckSupportViewListener onCheckSupportViewListener) {
        new ConfirmDialog().setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_4K_title))
                .setSecondaryBtnVisible(false)
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {

                    @Override
                    public void onBtnPrimaryClicked() {
                        if (null != onCheckSupportViewListener) {
                            onCheckSupportViewListener.onCancel(errorCode);
                        }
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                }).show(frameworksActivity.getSupportFragmentManager(), DIALOG_SHARE_GOOGLE_STREET_VIEW_PHOTO_LESS_THAN_4K);
    }

    /**
     * Primary clears the first-share preference flag and then continues. Secondary does nothing,
     * so in that case the listener hears neither callback. The link click only opens a web page
     * and calls no listener method.
     */
    private static void showGoogleStreetViewIntroductionDialog(FrameworksActivity frameworksActivity, IOnCheckSupportViewListener onCheckSupportViewListener) {
        new ConfirmDialog().setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_introduction_title))
                .setLink(FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_introduction_link))
                .setConfirmDialogButtonClickListener(new IConfirmDialog.ConfirmDialogButtonClickListener() {

                    @Override
                    public void onBtnPrimaryClicked() {
                        // Written before onContinue, so code run from the listener already sees
                        // the flag as false.
                        SharedPreferenceUtils.setBoolean("is_google_street_view_first_share", false);
                        if (null != onCheckSupportViewListener) {
                            onCheckSupportViewListener.onContinue();
                        }

                    }

                    // Leaves the listener uncalled, so a caller waiting on this flow gets no
                    // outcome from this button.
                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .setConfirmDialogLinkClickListener(() -> {
                    // Opens the page through the share module's dependency, passing the activity,
                    // the introduction link string, a fixed help page address and true.
                    Share.getInstance().getShareDependency().openWebLink(frameworksActivity, FrameworksStringUtils.getInstance().getString(R.string.dialog_google_street_view_introduction_link), "https://support.google.com/contributionpolicy/answer/7422880", true);
                })
                .show(frameworksActivity.getSupportFragmentManager(), DIALOG_GOOGLE_STREET_VIEW_INTRODUCTION);

    }
}
