/*
 * Appends the current track segment to the result list and notifies the adapter of the new last
 * row; it does nothing when there is no current segment.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

internal class TrackSegAddRunnable(private val listener: TrackImageListener): Runnable {
    override fun run() {
        listener.activity.curTrackSeg?.let {
            listener.activity.skeletonAnimResult.segList.add(it)
            // size - 1 is the index just appended; for example, with 3 segments it notifies
            // position 2.
            listener.activity.adapter.notifyItemInserted(listener.activity.skeletonAnimResult.segList.size - 1)
        }
    }
}
