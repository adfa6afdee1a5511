/*
 * Contract for a screen that shows a cancelable loading dialog, changes its text, hides it, shows
 * toasts and finishes.
 */
package com.melsatra.insta360.editor.function

import android.content.DialogInterface

import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

interface ILoadingView {
    fun showLoading(cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener)

    fun updateLoadingText(loadingText: String)

    fun hideLoading()

    fun finish()

    fun showToast(toast: InstaToast)
}
