/*
 * Declares what a view offers for a cancelable loading dialog, its text, toasts and finishing;
 * ILoadingViewImp implements it.
 */
package com.melsatra.insta360.editor.function.base.view

import android.content.DialogInterface
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

interface ILoadingView {
    fun finish()

    fun showLoading(
        cancelable: Boolean,
        onCancelListener: DialogInterface.OnCancelListener
    )

    fun updateLoadingText(loadingText: String)

    fun hideLoading()

    fun showToast(toast: InstaToast)
}
