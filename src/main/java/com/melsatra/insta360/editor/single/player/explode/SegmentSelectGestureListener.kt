/*
 * Turns a tap on the player into a pause or resume of the activity's playerView, and returns true
 * to mark the tap as handled.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.view.MotionEvent

import com.melsatra.insta360.frameworks.ui.player.listener.IGestureListener

class SegmentSelectGestureListener(private val activity: SegmentSelectActivity) : IGestureListener {

    override fun onTap(e: MotionEvent?): Boolean {
        if (activity.playerView.isPlaying) {
            activity.playerView.pause()
        } else {
            activity.playerView.resume()
        }
        return true
    }
}
