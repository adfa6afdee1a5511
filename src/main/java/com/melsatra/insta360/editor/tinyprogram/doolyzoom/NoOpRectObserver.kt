/*
 * A RectF observer that ignores every change, for places that need an Observer but no reaction.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import android.graphics.RectF
import androidx.lifecycle.Observer

internal object NoOpRectObserver : Observer<RectF> {
    override fun onChanged(t: RectF) {
        /* 什么也不做 */
    }
}
