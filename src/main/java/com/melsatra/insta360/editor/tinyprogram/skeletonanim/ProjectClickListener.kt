package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import android.view.View
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.smart.choose.ai.getFilePath
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils
import java.io.File

/**
 * Copies the previewed video into DCIM, then opens the copy as a new project. Does nothing outside
 * the preview state or without a preview work.
 */
class ProjectClickListener(
    private val activity: SkeletonActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (activity.stateController.curStateCode != SkeletonStateController.STATE_CODE_PREVIEW) return
        val work = activity.previewWork ?: return
        val copyTargetPath = FrameworksPathUtils.getDCIMFolder() +
            FileUtils.removeFileExtension(work.getName()) + "_" + System.currentTimeMillis() + ".mp4"
        activity.showLoading()
        Editor.getInstance().dependency.shareCopyWork(File(work.getFilePath), copyTargetPath,
            SkeletonCopyCompleteListener(copyTargetPath, activity, SkeletonProjectOpener(activity)))
    }
}
