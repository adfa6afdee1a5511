/*
 * Pairs the bullet time page's presenter and view. The presenter adds speed clearing, offset
 * optimisation, shell stitch toggles and cancelling to the base player presenter. The view adds
 * the dialogs those actions show, including the running and cancelling states of an optimisation.
 */
package com.melsatra.insta360.editor.single.player.bullettime;

import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.editor.single.player.PlayerSettingHelper;
import com.melsatra.insta360.editor.single.player.base.IPlayerPagePresenter;
import com.melsatra.insta360.editor.single.player.base.IPlayerPageView;

public interface IBulletTimeContract {
    interface IPresenter extends IPlayerPagePresenter {
        void onClearAllSpeedBtnClicked();

        void clearAllSpeed();

        boolean isOffsetOptimizeOpen();

        boolean isShellStitchOpen();

        void onOffsetOptimizeChanged(boolean isOpen);

        void onShellStitchChanged(boolean isOpen);

        void cancelOptimized();
    }

    interface IView extends IPlayerPageView<IPresenter> {
        void showClearSpeedDialog();

        void showShellStitchConfirmDialog(DialogFragment dialog);

        void showDoingOptimizedDialog(PlayerSettingHelper.OperationType operationType);

        void hideOptimizedDialog();

        void showCancelingOptimizedDialog();
    }
}
