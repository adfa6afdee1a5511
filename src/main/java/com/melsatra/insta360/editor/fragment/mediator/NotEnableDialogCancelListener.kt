package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

/**
 * Cancel-button listener for confirm dialogs that deliberately does nothing when cancel is
 * clicked.
 */
internal object NotEnableDialogCancelListener :
        IConfirmDialog.ConfirmDialogCancelButtonClickListener {
    override fun onBtnCancelClicked() {

    }
}
