/*
 * Posted to the UI thread by TrackImageListener when no skeleton is detected at track start, and
 * calls the activity's cancelAndStop.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

internal class CancelAndStopRunnable(private val listener: TrackImageListener): Runnable {
    override fun run() {
        listener.activity.cancelAndStop()
    }
}
