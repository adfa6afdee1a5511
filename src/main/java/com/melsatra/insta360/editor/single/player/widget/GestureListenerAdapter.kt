/*
 * No-op base for GestureDetector.OnGestureListener, so subclasses override only the gestures they
 * need. Every Boolean callback reports the event as not consumed.
 */
package com.melsatra.insta360.editor.single.player.widget

import android.view.GestureDetector
import android.view.MotionEvent

open class GestureListenerAdapter : GestureDetector.OnGestureListener {
    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean = false

    /**
     * If a subclass passes the detector's result back as touch handling, returning false here on
     * ACTION_DOWN can stop the rest of the gesture from being delivered.
     */
    override fun onDown(e: MotionEvent): Boolean = false

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean = false

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean = false

    override fun onLongPress(e: MotionEvent) {
    }
}
