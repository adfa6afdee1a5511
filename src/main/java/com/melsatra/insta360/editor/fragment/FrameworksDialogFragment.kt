/*
 * Base dialog fragment that logs lifecycle steps and reports page start and end to MobclickAgent
 * under the subclass's simple name. Its dialog has no window title. A back key release is routed
 * to dismissDialog, and onDismissCallback runs from onDismiss.
 */
package com.melsatra.insta360.editor.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.melsatra.insta360.frameworks.log.Logger
import com.umeng.analytics.MobclickAgent

/**
 * base dialog fragment that logs its lifecycle and reports page start/end.
 */
abstract class FrameworksDialogFragment : DialogFragment() {

    /**
     * Logger is keyed by the runtime subclass, not by this base class.
     */
    private val logger = Logger.getLogger(javaClass)

    var onDismissCallback: (() -> Unit)? = null

    override fun onResume() {
        super.onResume()
        logger.d("onResume")
        MobclickAgent.onPageStart(this.javaClass.simpleName)
    }

    override fun onPause() {
        // Page end is reported before super.onPause, mirroring onResume, which reports the start
        // after super.onResume.
        MobclickAgent.onPageEnd(this.javaClass.simpleName)
        super.onPause()
        logger.d("onPause")
    }

    override fun onStart() {
        super.onStart()
        logger.d("onStart")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = super.onCreateDialog(savedInstanceState)
        logger.d("onCreateDialog")
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Only the back key's ACTION_UP is consumed by returning true; its down event and all
        // other keys return false and are handled normally.
        dialog.setOnKeyListener { dialogInterface, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {   //中间的参数，标识要监听点击的按键
                logger.d("back key call")
                dismissDialog()
                true
            } else {
                false
            }
        }
        return dialog
    }

    /**
     * The default of true uses dismissAllowingStateLoss, so back-key dismissal skips the
     * state-saved check.
     */
    open fun dismissDialog(allowingStateLoss: Boolean = true) {
        if (allowingStateLoss) {
            dismissAllowingStateLoss()
        } else {
            dismiss()
        }
    }

    /**
     * Marked final, so subclasses can't override it; they customize dismissal through the open
     * dismissDialog instead.
     */
    final override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        logger.d("dismissAllowingStateLoss")
    }

    final override fun dismiss() {
        super.dismiss()
        logger.d("dismiss")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        logger.d("onDismiss")
        // The callback runs after super.onDismiss, on every dismissal path.
        onDismissCallback?.invoke()
    }
}
