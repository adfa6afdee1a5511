/*
 * Implements ILoadingView by forwarding loading and toast calls to a nullable FrameworksActivity,
 * so each call is silently dropped when the activity is null. finish instead runs the supplied
 * lambda, letting the owner decide what finishing means.
 */
package com.melsatra.insta360.editor.function.base.view

import android.content.DialogInterface
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast

class ILoadingViewImp(
    private val activity: FrameworksActivity?,
    private val finishAction: () -> Unit
) : ILoadingView {
    override fun showLoading(
        cancelable: Boolean,
        onCancelListener: DialogInterface.OnCancelListener
    ) {
        activity?.showLoading(cancelable, onCancelListener)
    }

    override fun hideLoading() {
        activity?.hideLoading()
    }

    override fun showToast(toast: InstaToast) {
        activity?.showToast(toast)
    }

    override fun updateLoadingText(loadingText: String) {
        activity?.updateLoadingText(loadingText)
    }

    /**
     * Runs the owner's lambda rather than calling finish on the activity.
     */
    override fun finish() {
        finishAction.invoke()
    }

}
