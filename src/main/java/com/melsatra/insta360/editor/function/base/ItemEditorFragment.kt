/*
 * Base editor fragment. It gives the host activity a back-press hook that declines by default. It
 * can also show an exit-edit confirmation dialog whose primary "sure" button runs the caller's
 * callback and whose "cancel" button only dismisses. Subclasses override onBackPressed to
 * intercept back, often by calling showConfirmDialog.
 */
package com.melsatra.insta360.editor.function.base

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

open class ItemEditorFragment : FrameworksFragment() {

    companion object {
        /**
         * Tag under which the confirmation dialog is shown in the activity's fragment manager.
         */
        private const val TAG_CONFIRM_DIALOG = "item_editor_confirm_dialog"
    }

    /**
     * Return true to consume the back press; false lets ItemEditorActivity fall through to its
     * default handling.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    fun showConfirmDialog(onBtnConfirmClick: () -> Unit) {
        ConfirmDialog()
            .setTitle(
                FrameworksStringUtils.getInstance().getString(
                    R.string.exit_edit
                )
            )
            .setBtnPrimaryText(
                FrameworksStringUtils.getInstance().getString(
                    R.string.sure
                )
            )
            .setButtonSecondary(
                FrameworksStringUtils.getInstance().getString(
                    R.string.cancel
                )
            )
            .setConfirmDialogButtonClickListener(object :
                IConfirmDialog.ConfirmDialogButtonClickListener {
                override fun onBtnPrimaryClicked() {
                    onBtnConfirmClick.invoke()
                }

                override fun onBtnSecondaryClicked() {
                    // 暂时不需要具体实现
                }
            })
            .show(getActivity()!!.supportFragmentManager!!, TAG_CONFIRM_DIALOG)
    }
}
