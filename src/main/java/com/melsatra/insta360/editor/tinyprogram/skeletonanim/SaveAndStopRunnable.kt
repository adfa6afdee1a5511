/*
 * Posted to the UI thread by TrackImageListener on status types 1 or 3, and calls the activity's
 * saveAndStop.
 */
package com.melsatra.insta360.editor.tinyprogram.skeletonanim

internal class SaveAndStopRunnable(private val listener: TrackImageListener): Runnable {
    override fun run() {
        listener.activity.saveAndStop()
    }
}
