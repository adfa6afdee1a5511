/*
 * A cancel-button listener for a confirm dialog that takes no action when cancel is clicked.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

internal object ExportCancelClickListener : IConfirmDialog.ConfirmDialogCancelButtonClickListener {

    override fun onBtnCancelClicked() {

    }
}
