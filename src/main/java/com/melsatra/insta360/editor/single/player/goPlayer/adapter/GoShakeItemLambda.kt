/*
 * Clears the stored red-dot flag and then builds a multi-button dialog with three mode buttons and
 * a cancel row. The player settings popup is dismissed right after the dialog is shown. The first
 * two buttons pass 2 and 4 to changeShakeModeConfirm. The third sets the work's stabType to -1,
 * and when free-capture records exist it asks for confirmation first. reject is called only when
 * the user cancels that confirmation.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.EmptyDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.MultiButtonDialogView
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils
import kotlin.jvm.internal.Lambda

/**
 * Shows the dialog for choosing the stabilization mode (on, FPV, off).
 */
internal class GoShakeItemLambda(private val editorView: GoVideoEditorView) : Lambda<Unit>(3),(Boolean, () -> Unit, () -> Unit) -> Unit{

    override fun invoke(flag: Boolean, accept: () -> Unit, reject: () -> Unit) {
        // The flag is cleared every time the dialog opens, before any button is chosen.
        SharedPreferenceUtils.setBoolean("FPV_RED_DOT_KEY", false)
        val dialog = EmptyDialog()
        val dialogView = MultiButtonDialogView(editorView.context)
        dialog.title = FrameworksStringUtils.getInstance().getString(R.string.editor_choose_shake_mode)
        dialogView.setButtons(arrayListOf(
            MultiButtonDialogView.ButtonItem(IConfirmDialog.BtnBgStyle.GradientYellow, FrameworksStringUtils.getInstance().getString(R.string.editor_player_shake_mode_on),
                View.OnClickListener {
                    // Each button dismisses the mode dialog before acting, so the confirmation
                    // dialog opened by the third button stands on its own.
                    dialog.dismiss()
                    editorView.changeShakeModeConfirm(2)
                }
            ),
            MultiButtonDialogView.ButtonItem(IConfirmDialog.BtnBgStyle.GradientYellow, FrameworksStringUtils.getInstance().getString(R.string.editor_shake_mode_fpv),
                View.OnClickListener {
                    dialog.dismiss()
                    editorView.changeShakeModeConfirm(4)
                }
            ),
            MultiButtonDialogView.ButtonItem(IConfirmDialog.BtnBgStyle.Gray, FrameworksStringUtils.getInstance().getString(R.string.editor_player_shake_mode_off),
                View.OnClickListener {
                    dialog.dismiss()
                    // Turning stabilization off asks for confirmation only when the work has
                    // free-capture records; with none, stabType is set to -1 directly and reject
                    // is not called.
                    if (!editorView.editableWork.curFreeCaptureRecords.isEmpty()) {
                        ConfirmDialog()
                            .setTitle(FrameworksStringUtils.getInstance().getString(R.string.close_stabilization_confirm_title))
                            .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                            .setButtonSecondary(
                                FrameworksStringUtils.getInstance().getString(R.string.cancel)
                            )
                            .setConfirmDialogButtonClickListener(object :
                                IConfirmDialog.ConfirmDialogButtonClickListener {
                                override fun onBtnPrimaryClicked() {
                                    // Confirming applies the same -1 stabType as the path without
                                    // records.
                                    editorView.editableWork.edit().stabType = -1
                                }

                                override fun onBtnSecondaryClicked() {
                                    // Cancelling leaves stabType unchanged and tells the caller
                                    // through reject.
                                    reject()
                                }
                            })
                            .show((editorView.context as FragmentActivity).getSupportFragmentManager(), "DIALOG_ANTI_SHAKE_CANCEL")
                    } else {
                        editorView.editableWork.edit().stabType = -1
                    }
                }
            )
        ))
        // The horizontal row holds a single cancel button that closes the dialog without changing
        // any mode.
        dialogView.setHorizontalButtons(arrayListOf(MultiButtonDialogView.ButtonItem(IConfirmDialog.BtnBgStyle.Light, FrameworksStringUtils.getInstance().getString(R.string.editor_edit_item_delete_confirm_dialog_cancel), View.OnClickListener {
            dialog.dismiss()
        })))
        dialog.contentView = dialogView
        // The context must be a FragmentActivity; otherwise the cast throws ClassCastException
        // before the dialog appears.
        dialog.show((editorView.context as FragmentActivity).supportFragmentManager, "DIALOG_SHAKE_ITEM")
        editorView.dismissPlayerSettingPopupWindow()
    }
}
