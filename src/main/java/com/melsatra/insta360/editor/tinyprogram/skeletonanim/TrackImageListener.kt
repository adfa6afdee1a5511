/*
 * Turns tracking callbacks into activity actions. At track start it adds the current segment or
 * cancels, on status types 1 or 3 it saves and stops, and on stop it records the frame count.
 * Activity changes from the first two are posted with runOnUiThread.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

import com.melsatra.insta360.frameworks.ui.player.listener.ITrackImageListener

internal class TrackImageListener(val activity: SkeletonActivity) : ITrackImageListener {

    override fun onTrackStart(obj: String?, isDetectSkeleton: Boolean) {
        if (!isDetectSkeleton) {
            // 未检测到骨骼，取消并停止
            activity.runOnUiThread(CancelAndStopRunnable(this))
        } else {
            // 检测到骨骼，添加当前片段
            activity.runOnUiThread(TrackSegAddRunnable(this))
        }
    }

    override fun onTrackStatusNotify(type: Int, fov: Float, rotate: FloatArray?, unsmoothRoatate: FloatArray?) {
        // 保存并停止
        if (type == 1 || type == 3) {
            SkeletonActivity.sLogger.fi("[onTrackStatusNotify] type=$type")
            activity.runOnUiThread(SaveAndStopRunnable(this))
        }
    }

    override fun onStopTrack(skeletonCount: Long) {
        SkeletonActivity.sLogger.fi("[onStopTrack] skeletonCount=$skeletonCount")
        // With no current segment the count is dropped, but the result is still stored on the
        // work's AI module.
        activity.curTrackSeg?.frameCount = skeletonCount
        activity.eWork.aiModule.skeletonAnimResult = activity.skeletonAnimResult
    }
}
