/*
 * Turns the player's setting toggles for seamless, HDR, offset optimization and shell stitch into
 * one optimize request to WorkOptimizeManager, and passes the outcome on to a single listener.
 * Each toggle reads the work's current status from WorkStatusManager, keeps every flag it is not
 * changing, and calls doOptimized with the offset states from before the change and the new
 * states. On success the new seamless and HDR flags are saved for photos only. setWork should come
 * before any toggle or query, because they all read mWork. The class also reports whether HDR
 * output exists on disk and builds a file info dialog.
 */
package com.melsatra.insta360.editor.single.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.WorkOptimizeManager;
import com.melsatra.insta360.editor.single.model.WorkStatusManager;
import com.melsatra.insta360.editor.single.utils.EditorPathUtils;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.asset.AssetConstants;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PlayerSettingHelper {

    private static final Logger sLogger = Logger.getLogger(PlayerSettingHelper.class);

    /**
     * Read when a callback runs, not when the request starts, so a work cleared by destroy while
     * optimizing skips saving the flags while the listener is still told the result.
     */
    private IWork mWork;
    /**
     * Every notification is null-checked, so without a listener the optimization still runs but
     * nobody hears of its result.
     */
    private IPlayerSettingOperationResultListener mPlayerSettingOperationResultListener;
    /**
     * Built on the first tryOpenShellStitch call and reused for later ones.
     */
    private PlayerShellStitchConfirmDialog mPlayerShellStitchConfirmDialog;

    public void setWork(IWork work) {
        mWork = work;
    }

    public void setPlayerSettingOperationResultListener(IPlayerSettingOperationResultListener listener) {
        mPlayerSettingOperationResultListener = listener;
    }

    public void destroy() {
        // Only the work is cleared; the listener and the dialog stay in place.
        mWork = null;
    }

    /**
     * The listener gets onDoOptimizedStart before the request goes out. Only the new states go to
     * the manager; curOffset and the old states are kept so a failure reports the values from
     * before the change.
     */
    private void doOptimized(final boolean isSeamlessOn, final boolean isHDROn, final String curOffset,
                             final ArrayList<AssetConstants.OffsetConvertState> oldOffsetConvertStates,
                             final ArrayList<AssetConstants.OffsetConvertState> newOffsetConvertStates,
                             final OperationType operationType) {
        if (mPlayerSettingOperationResultListener != null) {
            sLogger.d("start optimized");
            mPlayerSettingOperationResultListener.onDoOptimizedStart(operationType);
        }
        WorkOptimizeManager.getInstance().doOptimized(mWork, isSeamlessOn, isHDROn, newOffsetConvertStates, new WorkOptimizeManager.IWorkOptimizeListener() {

            @Override
            public void onWorkOptimizeSuccess(String result, String newOffset,
                                              ArrayList<AssetConstants.OffsetConvertState> newOffsetConvertStates) {
                // Runs on success only, and only for photos, using the flags captured when the
                // request was made; video status is not written here.
                if (mWork != null && mWork.isPhoto()) {
                    WorkStatusManager.getInstance().setWorkSeamlessOn(mWork, isSeamlessOn);
                    WorkStatusManager.getInstance().setWorkHDROn(mWork, isHDROn);
                }
                if (mPlayerSettingOperationResultListener != null) {
                    // An error code of 0 marks success, the same value
                    // getWaterproofCaseStitchResultToast treats as success.
                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(0, newOffset, newOffsetConvertStates, operationType);
                }
            }

            @Override
            public void onWorkOptimizeFail(int errorCode) {
                if (mPlayerSettingOperationResultListener != null) {
                    // On failure the listener gets curOffset and the old states back, not anything
                    // from the manager.
                    mPlayerSettingOperationResultListener.onDoOptimizedFinish(errorCode, curOffset, oldOffsetConvertStates, operationType);
                }
            }

            @Override
            public void onCancel() {
                if (mPlayerSettingOperationResultListener != null) {
                    // A cancel ends with onCancelFinish alone; onDoOptimizedFinish is not sent.
                    mPlayerSettingOperationResultListener.onCancelFinish();
                }
            }

        });
    }

    public void cancelOptimized() {
        // onCanceling goes out before the manager is asked to cancel, and the end of the cancel
        // arrives later through the onCancel callback.
        if (mPlayerSettingOperationResultListener != null) {
            mPlayerSettingOperationResultListener.onCanceling();
        }
        WorkOptimizeManager.getInstance().cancelOptimized();
    }

    public void openPhotoSeamless(String curOffset, ArrayList<AssetConstants.OffsetConvertState> offsetConvertStates) {
        // Only the seamless flag changes; HDR is kept from the stored status, and the same list is
        // passed as both old and new states.
        doOptimized(true, WorkStatusManager.getInstance().queryWorkStatus(mWork).isHdrOn(), curOffset,
                offsetConvertStates, offsetConvertStates, OperationType.OPEN_SEAMLESS);
    }

    public void closePhotoSeamless(String curOffset, ArrayList<AssetConstants.OffsetConvertState> offsetConvertStates) {
        doOptimized(false, WorkStatusManager.getInstance().queryWorkStatus(mWork).isHdrOn(), curOffset,
                offsetConvertStates, offsetConvertStates, OperationType.CLOSE_SEAMLESS);
    }

    public void openVideoOffsetOptimized(String curOffset, ArrayList<AssetConstants.OffsetConvertState> offsetConvertStates) {
        // Both flags are kept and the list is passed as given, so this method adds no
        // StitchOptimization entry of its own.
        WorkStatusManager.WorkStatus workStatus = WorkStatusManager.getInstance().queryWorkStatus(mWork);
        doOptimized(workStatus.isSeamlessOn(), workStatus.isHdrOn(), curOffset,
                offsetConvertStates, offsetConvertStates, OperationType.OPEN_VIDEO_OFFSET_OPTIMIZE);
    }

    public void closeVideoOffsetOptimized(String curOffset, ArrayList<AssetConstants.OffsetConvertState> offsetConvertStates) {
        // A copy keeps the caller's list unchanged, so it can still serve as the old states on
        // failure.
        ArrayList<AssetConstants.OffsetConvertState> newOffsetConvertStates = new ArrayList<>(offsetConvertStates);
        // remove drops only the first StitchOptimization entry. Seamless and HDR are both forced
        // off below.
        newOffsetConvertStates.remove(AssetConstants.OffsetConvertState.StitchOptimization);

        doOptimized(false, false, curOffset, offsetConvertStates, newOffsetConvertStates, OperationType.CLOSE_VIDEO_OFFSET_OPTIMIZE);
    }

    public void closeShellStitch(String curOffset, ArrayList<AssetConstants.OffsetConvertState> offsetConvertStates) {
        ArrayList<AssetConstants.OffsetConvertState> newOffsetConvertStates = new ArrayList<>(offsetConvertStates);
        // the last removed shell state decides the operation type
        OperationType operationType = null;
        if (newOffsetConvertStates.remove(AssetConstants.OffsetConvertState.WaterProof)) {
            operationType = OperationType.CLOSE_WATERPROOF_STITCH;
        }
        if (newOffsetConvertStates.remove(AssetConstants.OffsetConvertState.DivingWater)) {
            operationType = OperationType.CLOSE_DIVING_WATER_STITCH;
        }
        if (newOffsetConvertStates.remove(AssetConstants.OffsetConvertState.DivingAir)) {
            operationType = OperationType.CLOSE_DIVING_AIR_STITCH;
        }

        WorkStatusManager.WorkStatus workStatus = WorkStatusManager.getInstance().queryWorkStatus(mWork);
        doOptimized(workStatus.isSeamlessOn(), workStatus.isHdrOn(), curOffset,
                offsetConvertStates, newOffsetConvertStates, operationType);
    }

    public void openHDR(String curOffset, ArrayList<AssetConstants.OffsetConvertState> offsetConvertStates) {
        doOptimized(WorkStatusManager.getInstance().queryWorkStatus(mWork).isSeamlessOn(), true, curOffset,
                offsetConvertStates, offsetConvertStates, OperationType.OPEN_HDR);
    }

    public void closeHDR(String curOffset, ArrayList<AssetConstants.OffsetConvertState> offsetConvertStates) {
        doOptimized(WorkStatusManager.getInstance().queryWorkStatus(mWork).isSeamlessOn(), false, curOffset,
                offsetConvertStates, offsetConvertStates, OperationType.CLOSE_HDR);
    }

    public void tryOpenShellStitch(String curOffset, ArrayList<AssetConstants.OffsetConvertState> offsetConvertStates) {
        // The listener is attached only once, when the dialog is built.
        if (mPlayerShellStitchConfirmDialog == null) {
            mPlayerShellStitchConfirmDialog = new PlayerShellStitchConfirmDialog();
            mPlayerShellStitchConfirmDialog.setShellStitchConfirmListener(new PlayerShellStitchConfirmDialog.IShellStitchConfirmListener() {
                @Override
                public void onWaterproofConfirmClick() {
                    mPlayerShellStitchConfirmDialog.dismiss();
                }

                @Override
                public void onSubmersibleConfirmClick() {
                    // Moves the same dialog to its submersible step instead of closing it; the
                    // other clicks close it.
                    mPlayerShellStitchConfirmDialog.setType(PlayerShellStitchConfirmDialog.Type.SELECTED_SUBMERSIBLE_TYPE);
                }

                @Override
                public void onSubmersibleOutOfWaterConfirmClick() {
                    mPlayerShellStitchConfirmDialog.dismiss();
                }

                @Override
                public void onSubmersibleInWaterConfirmClick() {
                    mPlayerShellStitchConfirmDialog.dismiss();
                }

                @Override
                public void onCancelClick() {
                    mPlayerShellStitchConfirmDialog.dismiss();
                }
            });
        }
        // The dialog is shown by the listener as a DialogFragment, so without a listener it is
        // built but never shown.
        if (mPlayerSettingOperationResultListener != null) {
            // Resets the dialog to the shell step each time, so reopening it after the submersible
            // step starts from the first step again.
            mPlayerShellStitchConfirmDialog.setType(PlayerShellStitchConfirmDialog.Type.SELECTED_SHELL_TYPE);
            mPlayerSettingOperationResultListener.onShowShellStitchConfirmDialog(mPlayerShellStitchConfirmDialog);
        }
    }

    public boolean isSeamlessOn() {
        return WorkStatusManager.getInstance().queryWorkStatus(mWork).isSeamlessOn();
    }

    public boolean isHDROn() {
        return WorkStatusManager.getInstance().queryWorkStatus(mWork).isHdrOn();
    }

    /**
     * contains compares with equals, so any StitchOptimization entry counts.
     */
    public boolean isOffsetOptimizedOn(ArrayList<AssetConstants.OffsetConvertState> offsetConvertStates) {
        return offsetConvertStates.contains(AssetConstants.OffsetConvertState.StitchOptimization);
    }

    /**
     * True if any of the three shell states is present, the same three that closeShellStitch
     * removes.
     */
    public boolean isShellStitchOpen(ArrayList<AssetConstants.OffsetConvertState> offsetConvertStates) {
        return offsetConvertStates.contains(AssetConstants.OffsetConvertState.DivingAir) ||
                offsetConvertStates.contains(AssetConstants.OffsetConvertState.DivingWater) ||
                offsetConvertStates.contains(AssetConstants.OffsetConvertState.WaterProof);
    }

    public InstaToast getWaterproofCaseStitchResultToast(Context context, int errorCode) {
        // A non-zero code gives an error toast with the failure string passed to setErrorCode; 0
        // gives an info toast.
        if (errorCode != 0) {
            return new InstaToast().setType(InstaToast.Type.Error)
                    .setErrorCode(R.string.setting_waterproof_stitch_fail);
        } else {
            return new InstaToast().setType(InstaToast.Type.Info)
                    .setInfoText(R.string.waterproof_stitch_finish);
        }
    }

    public boolean isHDRGenerated() {
        // Both HDR folders are found from the work's name, so mWork must be set.
        File fileUnused = new File(EditorPathUtils.getHDRUnusedFolder(mWork.getName()));
        File fileUsed = new File(EditorPathUtils.getHDRUsingFolder(mWork.getName()));
        // True when either folder exists, is a directory and holds at least one entry.
        if ((fileUnused.exists() && fileUnused.isDirectory() && fileUnused.listFiles().length != 0) ||
                (fileUsed.exists() && fileUsed.isDirectory() && fileUsed.listFiles().length != 0)) {
            return true;
        }
        return false;
    }

    public AlertDialog getFileInfoAlert(Activity act) {
        // Medium date style and short time style in English, replaced below by Chinese formatting
        // when the current language is Simplified Chinese.
        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH);
        String time = dateFormat.format(mWork.getCreationTime());
        if (LanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
            DateFormat dateFormat1 = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE);
            time = dateFormat1.format(mWork.getCreationTime());
        }
        // Each message line is a localized label, a colon and the value, ending in a newline. Size
        // goes through formatFileSize, resolution is width x height, and the play paths are shown
        // in Arrays.toString form, such as "[a, b]". The close button has a null listener, so the
        // button only dismisses the dialog.
        return new AlertDialog.Builder(act, R.style.PlayerFileInfoDialog).setTitle(R.string.player_set_file_info)
                .setMessage(FrameworksStringUtils.getInstance().getString(R.string.live_date) + ":"
                        + time + "\n"
                        + FrameworksStringUtils.getInstance().getString(R.string.player_file_info_size) + ":"
                        + FrameworksSystemUtils.formatFileSize(mWork.getTotalSize()) + "\n"
                        + FrameworksStringUtils.getInstance().getString(R.string.resolution) + ":"
                        + mWork.getWidth() + "x" + mWork.getHeight() + "\n"
                        + FrameworksStringUtils.getInstance().getString(R.string.player_file_info_path) + ":"
                        + Arrays.toString(mWork.getUrlsForPlay()) + "\n")
                .setPositiveButton(R.string.close_btn, null).create();
    }


    /**
     * Passed through doOptimized to both the start and the finish callbacks, so the listener can
     * tell which toggle a result belongs to.
     */
    public enum OperationType {
        OPEN_SEAMLESS,
        CLOSE_SEAMLESS,
        OPEN_VIDEO_OFFSET_OPTIMIZE,
        CLOSE_VIDEO_OFFSET_OPTIMIZE,
        OPEN_HDR,
        CLOSE_HDR,
        OPEN_WATERPROOF_STITCH,
        OPEN_DIVING_WATER_STITCH,
        OPEN_DIVING_AIR_STITCH,
        CLOSE_WATERPROOF_STITCH,
        CLOSE_DIVING_WATER_STITCH,
        CLOSE_DIVING_AIR_STITCH
    }

    /**
     * For one request the order is onDoOptimizedStart, then either onDoOptimizedFinish or
     * onCancelFinish; onCanceling comes from cancelOptimized in between.
     */
    public interface IPlayerSettingOperationResultListener {

        void onDoOptimizedStart(OperationType operationType);

        /**
         * errorCode 0 means success. On success the offset and states are the manager's new ones;
         * on failure they are the values from before the request.
         */
        void onDoOptimizedFinish(int errorCode, String newOffset,
                                 ArrayList<AssetConstants.OffsetConvertState> newOffsetConvertStates,
                                 OperationType operationType);

        void onCanceling();

        void onCancelFinish();

        void onShowShellStitchConfirmDialog(DialogFragment dialog);
    }

}
