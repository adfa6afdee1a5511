/*
 * Shares the preview, but only in the preview state. It shows loading, then asks the editor
 * dependency to copy the file into the DCIM folder under a fresh name, and the result goes to
 * ShareCopyListener.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import android.view.View
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.smart.choose.ai.getGetFilePath
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils
import java.io.File

internal class ShareClickListener(val activity: SkeletonActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val helper = ShareClickHelper(this)
        if (activity.stateController.curStateCode == SkeletonStateController.STATE_CODE_PREVIEW) {
            // With no preview work nothing happens, and loading is not shown.
            activity.previewWork?.apply {
                activity.showLoading()
                // The work name without its extension, an underscore, the current milliseconds and
                // .mp4; for example clip.mp4 at 1000 gives clip_1000.mp4.
                val sharePath = FrameworksPathUtils.getDCIMFolder() + FileUtils.removeFileExtension(name) + "_" + System.currentTimeMillis() + ".mp4"
                Editor.getInstance().dependency.shareCopyWork(File(getGetFilePath()), sharePath,
                        ShareCopyListener(sharePath, this@ShareClickListener, helper)
                )
            }

        }
    }
}
