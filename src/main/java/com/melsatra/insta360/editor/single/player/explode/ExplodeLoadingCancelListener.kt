/*
 * Finishes the given activity when the dialog this listener is attached to is cancelled.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.content.DialogInterface

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

internal class ExplodeLoadingCancelListener(
    private val activity: FrameworksActivity
) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface) {
        activity.finish()
    }
}
