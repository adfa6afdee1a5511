/*
 * Receives tracked rectangles, publishes them through objectRect and schedules the width and
 * height text update on the UI thread.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import com.melsatra.arvbmg.dollyzoom.DollyZoom

class DollyZoomRectCallback(val activity: DollyZoomActivity, val rect: FloatArray) : DollyZoom.IDollyzoomRectCallback {
    override fun updateRect(rects: Any?) {
        activity.objectRect.postValue(rects as FloatArray)
        activity.runOnUiThread(RatioUpdateRunnable(this, rects))
    }
}
