/*
 * Cancel-button listener for a confirm dialog; clicking cancel runs no extra action.
 */
package com.melsatra.insta360.editor.single.player.explode.playstate

import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

object ScreenShootCancelListener : IConfirmDialog.ConfirmDialogCancelButtonClickListener {
    override fun onBtnCancelClicked() {}
}
