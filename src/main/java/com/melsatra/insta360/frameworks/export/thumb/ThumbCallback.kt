/*
 * Receives a ThumbResponse, delivered on the UI thread, once a request completes.
 */
package com.melsatra.insta360.frameworks.export.thumb

import androidx.annotation.UiThread

interface ThumbCallback {
    @UiThread
    fun onCallback(thumbResponse : ThumbResponse)
}
