/*
 * A single shared click listener whose handler takes no action.
 */
package com.melsatra.insta360.editor.function.freecapture

import android.view.View

internal object FreeCaptureMenuClickListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
