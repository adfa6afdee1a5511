/*
 * When the blocking loading dialog is cancelled, finishes the helper's loading view.
 */
package com.melsatra.insta360.editor.fragment.mediator

import android.content.DialogInterface

internal class BlockCancelListener(val listener: PlayerViewListener) : DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        listener.helper.mILoadingView.finish()
    }
}
