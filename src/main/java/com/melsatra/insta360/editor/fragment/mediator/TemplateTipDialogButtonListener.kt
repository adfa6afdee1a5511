/*
 * Button listener for a confirm dialog: the primary button dismisses the dialog it was built with,
 * and the secondary button does nothing.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

class TemplateTipDialogButtonListener(
    private val dialog: ConfirmDialog
) : IConfirmDialog.ConfirmDialogButtonClickListener {
    override fun onBtnPrimaryClicked() {
        dialog.dismiss()
    }

    override fun onBtnSecondaryClicked() {

    }
}
