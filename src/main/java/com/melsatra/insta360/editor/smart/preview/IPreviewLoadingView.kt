/*
 * Callbacks the preview screen offers for its loading indicator and toasts.
 */
package com.melsatra.insta360.editor.smart.preview

import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

interface IPreviewLoadingView {
    fun showLoadingView()
    fun hideLoadingView()
    fun showToast(toast: InstaToast)
}
