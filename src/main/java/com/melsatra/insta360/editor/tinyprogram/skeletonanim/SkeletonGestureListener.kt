/*
 * Turns player gestures into skeleton actions: a tap toggles playback, and a long press starts
 * smart tracking of a new segment at the current frame. A long press is rejected with a toast when
 * three segments exist or the frame lies inside one. Otherwise it stores the pending segment,
 * switches to tracking and sets the limit that SkeletonVideoPlayerListener stops at.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import android.view.MotionEvent
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener

class SkeletonGestureListener(
    private val activity: SkeletonActivity
) : IGestureListener {
    override fun onTap(e: MotionEvent?): Boolean {
        if (activity.playerView.isPlaying) {
            activity.playerView.pause()
        } else {
            activity.playerView.resume()
        }
        return true
    }

    override fun onLongPress(e: MotionEvent?) {
        // At most three segments are allowed, so a fourth long press only shows a toast.
        if (activity.skeletonAnimResult.segList.size >= 3) {
            activity.showToast(FrameworksStringUtils.getInstance().getString(R.string.editor_skeleton_maximum_segs))
            return
        }
        val currentFrameTime = activity.playerView.getCurrentFrameTime()
        // Both bounds are inclusive, so with a segment from 1000 to 3000 ms a press at 3000 is
        // rejected while one at 3001 passes.
        val exist = activity.skeletonAnimResult.segList.any {
            it.trackStartTime <= currentFrameTime && it.trackEndTime >= currentFrameTime
        }
        if (exist) {
            activity.showToast(FrameworksStringUtils.getInstance().getString(R.string.editor_skeleton_exist_target))
            return
        }
        // Without a camera transform nothing happens and the state is left unchanged.
        activity.playerView.cameraTransform?.also {
            val cacheFileName = EditorPathUtils.getSkeletonCacheFilePath(activity.eWork, activity.playerView.currentFrameTime)
            activity.curTrackSeg = SkeletonActivity.SkeletonSeg(
                activity.playerView.currentFrameTime, it, cacheFileName
            )
            activity.stateController.switchToState(SkeletonActivity.STATE_TRACKING)
            // Tracking stops at the start of the next segment, or at the end of the work
            activity.limitPosition = activity.skeletonAnimResult.segList.filter { it.trackStartTime > activity.playerView.getCurrentFrameTime() }.minByOrNull { it.trackStartTime }?.trackStartTime ?: activity.eWork.durationInMs
            SkeletonActivity.sLogger.fi("limitPosition = ${activity.limitPosition}")
            val models = ModelLoader.getSmartTrackModel()
            activity.playerView.startSmartTrack(
                null, floatArrayOf(0.5f, 0.5f), models[0], models[1], models[2], models[3], 0.3f, true,
                cacheFileName, 0, 0.7f
            )
        }
    }

}
