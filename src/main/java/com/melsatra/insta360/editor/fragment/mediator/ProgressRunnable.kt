/*
 * Main-thread progress update that sets the helper's progress and, while the option type is
 * ADD_MATERIAL_AFTER, pauses playback at the end of the current clip.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.fragment.adapter.ClickDataOptionType

internal class ProgressRunnable(val listener: PlayerViewListener, val position: Long, val videoTotalDuration: Long) : Runnable {
    override fun run() {
        listener.helper.setCurrentProgress(position, videoTotalDuration)
        if (listener.helper.mCurrentClickDataOptionType == ClickDataOptionType.ADD_MATERIAL_AFTER) {
            val data = listener.helper.mPresenter.data
            if (data != null) {
                // The last node is skipped; otherwise index 1 of the cut scene range is compared,
                // e.g. 5000 with position 5000 pauses.
                if (listener.helper.mCurrentDataIndex != data.projectNodeDataList.size - 1 && listener.helper.mPlayView.getCutScenePositionRange(listener.helper.mCurrentDataIndex)[1] <= position) {
                    listener.helper.mPlayView.pause()
                }
            }
        }
    }
}
