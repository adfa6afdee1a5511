/*
 * Confirm dialog button listener that takes no action on either the primary or the secondary
 * button click.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

class ExplodeFailureDialogButtonListener : IConfirmDialog.ConfirmDialogButtonClickListener {

    override fun onBtnPrimaryClicked() {
    }

    override fun onBtnSecondaryClicked() {
    }
}
