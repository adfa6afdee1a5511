/*
 * Shows a confirmation dialog before a project is deleted. Any open player settings popup is
 * dismissed first, and only the primary button deletes the project through the presenter.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

internal class DeleteProjectDialogAction(
    private val helper: ProjectEditorFragmentUiHelper,
) : Function3<Boolean, () -> Unit, () -> Unit, Unit> {

    override fun invoke(hasPositiveButton: Boolean, accept: () -> Unit, reject: () -> Unit) {
        helper.dismissPlayerSettingPopupWindow()
        // The dialog is shown in the fragment's child fragment manager under a fixed tag, with its
        // checkbox hidden.
        ConfirmDialog()
            .setTitle(FrameworksStringUtils.getInstance().getString(R.string.editor_project_delete_title))
            .setDescription(FrameworksStringUtils.getInstance().getString(R.string.editor_edit_delete_dialog_title))
            .setConfirmDialogButtonClickListener(
                object : IConfirmDialog.ConfirmDialogButtonClickListener {
                    override fun onBtnPrimaryClicked() {
                        helper.mPresenter.deleteProject()
                    }

                    // The secondary button leaves the project as it is.
                    override fun onBtnSecondaryClicked() {

                    }
                }
            )
            .setCheckBoxVisible(false)
            .show(helper.fragment.childFragmentManager, "TAG_SHOW_DELETE_DIALOG")
    }
}
