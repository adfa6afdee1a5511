/*
 * Declares the two sides of the video player page's presenter/view contract. IPresenter receives
 * user actions from the view and answers its state queries. IView exposes the UI operations the
 * presenter drives. Each extends a base player-page interface, and IView is typed with IPresenter,
 * which ties the pair together.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.editor.single.player.PlayerSettingHelper;
import com.melsatra.insta360.editor.single.player.base.IPlayerPagePresenter;
import com.melsatra.insta360.editor.single.player.base.IPlayerPageView;
import com.melsatra.insta360.frameworks.ui.player.params.Record;
import com.melsatra.insta360.frameworks.ui.player.params.UnitSystem;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress;

import java.util.List;

public interface IVideoPlayerContract {
    /**
     * Adds video-specific actions and queries on top of IPlayerPagePresenter.
     */
    interface IPresenter extends IPlayerPagePresenter {
        void onVRModeClicked();

        void onSnapshotResult(int result, final String path);

        void onZoomChanged();

        void onDrifterOptimizeClicked(boolean check);

        void onOffsetOptimizeChanged(boolean check);

        void onTutorialClicked();

        PlayerProgress.IFreeCaptureListener getFreeCaptureListener();

        void makePoint();

        boolean isCurrentPositionFreeCaptured();

        boolean supportDashboard();

        boolean isOffsetOptimizeOn();

        List<Record> getRecordList();

        void onDashBoardClicked();

        void cancelOptimized();

        boolean isDrifterOptimize();

        boolean isShellStitchOpen();

        void onShellStitchChanged(boolean open);

        int getDownloadProgress();

        void onDownloadCameraWorkClicked();

        boolean isViewFinderAndSmartTrackEnabled();

        void startViewFinder();

        void onViewFinderControlBarValueChanged(float value);

        void stopViewFinder();

        void startSmartTrack();

        void stopSmartTrack();

        /**
         * This leaveViewFinder takes a useFov flag, while IView's leaveViewFinder takes none, so
         * an implementer must provide both signatures.
         */
        void leaveViewFinder(boolean useFov);

        void enterViewFinder();

        void snapshot();

        void onResetVideoClicked();

        void resetVideo();

        void launchDashBoardActivity();

        void clearAllFreeCapture();

        /**
         * This is a plain interface method, not an Activity override, so activity results reach it
         * only when something forwards them explicitly.
         */
        void onActivityResult2(int requestCode, int resultCode, Intent data);

        boolean isMotionBlurEdited();

        void abandonMotionBlur();

        void saveMotionBlur();
    }

    /**
     * Parameterising the base view with IPresenter binds this view to the presenter above.
     */
    interface IView extends IPlayerPageView<IPresenter> {

        void showCancelingOptimizedDialog();

        void setViewFinderEnable(boolean enable);

        void setGestureDistance(double distance);

        void setGestureFov(double fov);

        void enterViewFinderLittleStarMode(double yaw, double pitch);

        void leaveViewFinderLittleStarMode();

        void leaveViewFinder();

        void enterViewFinder();

        void hideOptimizedDialog();

        void resetViewAngle();

        void hidePlayerMenu();

        void hideThumbnail();

        void resetStyleFilter();

        void resetBeautyFilter();

        void updateDebugText();

        float[] getLongPressEventAxis();

        /**
         * Gives the presenter an Activity for operations that need one.
         */
        Activity getActivity();

        void showDoingOptimizedDialog(PlayerSettingHelper.OperationType type);

        /**
         * IPresenter declares the same two signatures, so a single class implementing both
         * interfaces would have one method serving each pair.
         */
        void startSmartTrack();

        void stopSmartTrack();

        void updatePlayerSettingPopupWindowCameraWorkDownloadStatus();

        /**
         * Takes one flag per dashboard metric, plus the unit system to display them in.
         */
        void editDashBoard(boolean showGpsSpeed, boolean showGpsAltitude, boolean showGpsDistance, boolean showHeartRate, boolean showCadence, boolean showPower, UnitSystem unitSystem);

        /**
         * Takes the same Record list type that IPresenter.getRecordList returns.
         */
        void editRecordList(List<Record> recordList);

        void showResetVideoDialog();

        void clearProgressDelete();

        void hideFreeCapture();

        void showShellStitchConfirmDialog(DialogFragment dialog);

        void showDashBoardGpsDataMissingDialog();

        void showLongPressMenu();

        void setViewFinderControllerValue(float value);

        void export(String path, int screenWidth, int screenHeight);

        @Override
        void showLoading(boolean show, DialogInterface.OnCancelListener listener);
    }
}
