/*
 * Presents the bullet time player page on top of the shared player presenter. It forwards the
 * settings helper's events to the view: the shell stitch confirm dialog, a progress dialog while
 * an optimisation runs, and the cancel states. When an optimisation finishes, it stores the new
 * offset and convert states on the work, saves the work and pushes the offset into the player.
 * Toggle calls from the view do nothing when they ask for the state already in effect; otherwise
 * they pause playback before the helper starts work.
 */
package com.melsatra.insta360.editor.single.player.bullettime.presenter;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.editor.single.player.PlayerSettingHelper;
import com.melsatra.insta360.editor.single.player.base.PlayerPagePresenterImpl;
import com.melsatra.insta360.editor.single.player.bullettime.IBulletTimeContract;
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils;
import com.melsatra.insta360.frameworks.asset.AssetConstants;
import com.melsatra.insta360.frameworks.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.insta360.frameworks.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.insta360.frameworks.ui.view.progressbar.PlayerProgress;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import java.util.ArrayList;

public class BulletTimePresenter extends PlayerPagePresenterImpl implements IBulletTimeContract.IPresenter {

    private IBulletTimeContract.IView mView;

    public BulletTimePresenter(IBulletTimeContract.IView view, Context context) {
        super(view, context);
        mView = view;
        mView.setPresenter(this);
        // Results from the settings helper reach the view only through this listener, which is
        // installed once for each presenter.
        mPlayerSettingHelper.setPlayerSettingOperationResultListener(new PlayerSettingHelper.IPlayerSettingOperationResultListener() {
            @Override
            public void onShowShellStitchConfirmDialog(DialogFragment dialog) {
                mView.showShellStitchConfirmDialog(dialog);
            }

            @Override
            public void onDoOptimizedStart(PlayerSettingHelper.OperationType type) {
                // The settings popup is dismissed before the progress dialog is shown, so the two
                // are never on screen together.
                mView.dismissPlayerSettingPopupWindow();
                mView.showDoingOptimizedDialog(type);
            }

            @Override
            public void onDoOptimizedFinish(int error, String offset, ArrayList<AssetConstants.OffsetConvertState> states, PlayerSettingHelper.OperationType type) {
                mView.hideOptimizedDialog();
                // Keeps the first offset the work had: originalOffset is filled from the current
                // media offset only when it is null or empty, and a later run leaves it unchanged.
                String mediaOffset = mWork.getMediaOffset();
                String originalOffset = mWork.getOriginalOffset();
                if (originalOffset == null || originalOffset.isEmpty()) {
                    mWork.setOriginalOffset(mediaOffset);
                } else {
                    mWork.setOriginalOffset(originalOffset);
                }
                // The new offset and states are stored and saved whatever the error code, and the
                // player switches to the new offset at once.
                mWork.setMediaOffset(offset);
                mWork.setOffsetConvertStates(states);
                mWork.save();
                mView.setPlayerOffset(offset);
                // The three stitch operations share one result toast, which the helper picks from
                // the error code. Offset optimisation shows a toast only on a non-zero error, and
                // other types show none.
                switch (type) {
                    case OPEN_WATERPROOF_STITCH:
                    case OPEN_DIVING_WATER_STITCH:
                    case OPEN_DIVING_AIR_STITCH: {
                        mView.showToast(mPlayerSettingHelper.getWaterproofCaseStitchResultToast(mView.getContext(), error));
                        break;
                    }
                    case OPEN_VIDEO_OFFSET_OPTIMIZE: {
                        if (error != 0) {
                            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onCanceling() {
                mView.showCancelingOptimizedDialog();
            }

            @Override
            public void onCancelFinish() {
                mView.hideOptimizedDialog();
            }
        });
    }

    @Override
    protected void initPlayerView() {
    }

    @Override
    public void initProgressBar() {
        // Places the progress bar at the trim start; the helper converts that source time to bar
        // time and also takes into account whether editing mode is on.
        mView.initPlayerProgressBar(mPlayerProgressBarHelper.getProgressBarTimeBySrcTime(isEditingMode(), getTrimStartInSrc()));
    }

    @Override
    public void onClearAllSpeedBtnClicked() {
        // A null or empty list means there is nothing to clear, so no dialog appears; otherwise
        // the view asks for confirmation, and clearAllSpeed does the actual clearing.
        if (mPlayerOperationHelper.getSpeedSectionList() == null || mPlayerOperationHelper.getSpeedSectionList().isEmpty()) {
            return;
        }
        mView.showClearSpeedDialog();
    }

    @Override
    public void clearAllSpeed() {
        // Clears the sections and saves the record for the work, then redraws the progress cover
        // and thumbnails in source time so the bar no longer shows the removed sections.
        mPlayerOperationHelper.clearSpeedSectionList();
        RecordUtils.saveRecord(mWork, mPlayerOperationHelper.getSaveData());
        mView.updateProgressCoverView();
        mView.updateProgressThumbnail(true, false);
    }

    @Override
    public boolean isOffsetOptimizeOpen() {
        // Both open states come from the convert states saved on the work, so they reflect the
        // last finished operation.
        return mPlayerSettingHelper.isOffsetOptimizedOn(mWork.getOffsetConvertStates());
    }

    @Override
    public boolean isShellStitchOpen() {
        return mPlayerSettingHelper.isShellStitchOpen(mWork.getOffsetConvertStates());
    }

    @Override
    public void onOffsetOptimizeChanged(boolean isOpen) {
        // Ignored while the player is loading or when the switch already matches; for example,
        // isOpen true with optimisation already on returns without pausing.
        if (mView.isPlayerLoading() || isOpen == isOffsetOptimizeOpen()) {
            return;
        }
        mView.pause();
        if (isOpen) {
            mPlayerSettingHelper.openVideoOffsetOptimized(mWork.getOffset(), mWork.getOffsetConvertStates());
        } else {
            mPlayerSettingHelper.closeVideoOffsetOptimized(mWork.getOffset(), mWork.getOffsetConvertStates());
        }
    }

    @Override
    public void onShellStitchChanged(boolean isOpen) {
        // Only a real change starts work: closing when the stitch is open, or opening when it is
        // closed. Opening goes through tryOpenShellStitch, and any confirm dialog comes back
        // through onShowShellStitchConfirmDialog above.
        if (!isOpen && isShellStitchOpen()) {
            mView.pause();
            mPlayerSettingHelper.closeShellStitch(mWork.getOffset(), mWork.getOffsetConvertStates());
        } else if (isOpen && !isShellStitchOpen()) {
            mView.pause();
            mPlayerSettingHelper.tryOpenShellStitch(mWork.getOffset(), mWork.getOffsetConvertStates());
        }
    }

    @Override
    public void cancelOptimized() {
        // Cancel progress comes back through onCanceling and then onCancelFinish.
        mPlayerSettingHelper.cancelOptimized();
    }

    @Override
    public PlayerProgress.IListener getPlayerProgressBarListener() {
        // Each call returns a new listener instance of the base class's type.
        return new PlayerPagePresenterImpl.PlayerProgressBarListener();
    }

    @Override
    public IBasePlayerViewListener getBasePlayerViewListener() {
        return new PlayerPagePresenterImpl.BasePlayerViewListener();
    }

    @Override
    public IVideoPlayerViewListener getVideoPlayerViewListener() {
        return new PlayerPagePresenterImpl.VideoPlayerViewListener();
    }
}
