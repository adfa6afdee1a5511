/*
 * Handles the delete button for one segment row. Clicks are ignored unless the screen is in the
 * ready state; otherwise a confirm dialog asks first. Confirming removes the segment from the
 * result list, deletes its cache, writes the result back to the work's AI module and refreshes the
 * generate controls and list.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import android.view.View
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog
import com.melsatra.insta360.frameworks.ui.view.dialog.IConfirmDialog

class SkeletonSegDeleteClickListener(
    private val adapter: SkeletonActivity.SkeletonAdapter,
    private val data: SkeletonActivity.SkeletonSeg
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Segments can only be deleted while the activity is in state 3
        if (adapter.activity.stateController.curStateCode != SkeletonStateController.STATE_CODE_READY) return
        ConfirmDialog()
            .setTitle(FrameworksStringUtils.getInstance().getString(R.string.delete))
            .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.confirm))
            .setButtonSecondary(FrameworksStringUtils.getInstance().getString(R.string.cancel))
            .setConfirmDialogButtonClickListener(object : IConfirmDialog.ConfirmDialogButtonClickListener {
                override fun onBtnPrimaryClicked() {
                    // The steps run in order inside one try, so an exception stops the rest and is
                    // only printed. For example, if deleteCache throws, the segment is already out
                    // of the list but the work and UI are not updated.
                    try {
                        adapter.activity.skeletonAnimResult.segList.remove(data)
                        data.deleteCache()
                        // Assigning the result back keeps the work's stored segments in step with
                        // the edited list.
                        adapter.activity.eWork.aiModule.skeletonAnimResult = adapter.activity.skeletonAnimResult
                        adapter.activity.updateGenerateUIState()
                        adapter.activity.adapter.notifyDataSetChanged()
                    } catch (e : Exception){
                        e.printStackTrace()
                    }

                }

                // The secondary and cancel buttons leave the segment in place.
                override fun onBtnSecondaryClicked() {
                }

            })
            .setConfirmDialogCancelButtonClickListener(object : IConfirmDialog.ConfirmDialogCancelButtonClickListener {
                override fun onBtnCancelClicked() {
                }

            })
            .show(adapter.activity.supportFragmentManager, "DIALOG_DELETE_SKELETON_SEG")
    }
}
