/*
 * Callback for progress changes, with touch-tracking hooks that default to doing nothing.
 */
package com.melsatra.insta360.editor.widget

interface OnProgressChangeListener {
    fun onProgressChanged(progress: Long, fromUser: Boolean)

    fun onStartTrackingTouch() {

    }

    fun onStopTrackingTouch() {

    }
}
