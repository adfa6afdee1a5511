/*
 * Posted by GeneratePreviewAction when analysis yields under 15 points; it shows an error toast
 * and returns to ready, and since it leaves generating, ReadyState replays the source work.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

internal class ShowNotEnoughFramesRunnable(private val action: GeneratePreviewAction) : Runnable {
    override fun run() {
        action.activity.showToast(InstaToast()
                .setType(InstaToast.Type.Error)
                .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.editor_skeleton_frame_not_enough))
        )
        action.activity.stateController.switchToState(SkeletonStateController.STATE_CODE_READY)
    }
}
