/*
 * In the preview state, copies the preview work's file to a new MP4 in the DCIM folder through the
 * editor dependency. Loading is shown during the copy, and a toast reports completion or failure.
 * In any other state, or with no preview work, a click does nothing.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import android.view.View
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.choose.ai.getFilePath
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils
import java.io.File

class SkeletonShareClickListener(
    private val activity: SkeletonActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (activity.stateController.curStateCode == SkeletonStateController.STATE_CODE_PREVIEW) {
            activity.previewWork?.also { iWork ->
                val copyTargetPath = FrameworksPathUtils.getDCIMFolder() +
                    FileUtils.removeFileExtension(iWork.getName()) + "_" +
                    System.currentTimeMillis() + ".mp4"
                activity.showLoading()
                // Loading is hidden only in onError and onComplete, after the toast is shown.
                Editor.getInstance().dependency.shareCopyWork(File(iWork.getFilePath), copyTargetPath, object : IEditorDependency.ICopyListener {
                    override fun onError(errorCode: Int, message: String?) {
                        activity.showToast(message)
                        activity.hideLoading()
                    }

                    override fun onComplete() {
                        activity.showToast(FrameworksStringUtils.getInstance().getString(
                            R.string.editor_starlapse_export_complete))
                        activity.hideLoading()
                    }

                    override fun onCancel() {
                    }

                    override fun onCopyProgress(progress: Float) {
                    }
                })
            }
        }
    }
}
