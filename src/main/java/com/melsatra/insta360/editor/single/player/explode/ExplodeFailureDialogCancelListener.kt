/*
 * Shared cancel-button handler for a confirm dialog; pressing cancel runs nothing here.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

internal object ExplodeFailureDialogCancelListener : IConfirmDialog.ConfirmDialogCancelButtonClickListener {
    override fun onBtnCancelClicked() = Unit
}
