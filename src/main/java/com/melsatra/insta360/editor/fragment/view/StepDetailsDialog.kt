/*
 * Dialog fragment that lists the running steps of a BaseStepExecutor in a StepDetailsView. The
 * executor must be set before the view is created, because onCreateView passes it to the view only
 * once. onCreateDialog removes the title bar, and onStart stretches the window to full width over
 * a translucent black background.
 */
package com.melsatra.insta360.editor.fragment.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment

import com.melsatra.insta360.editor.dagtask.task.BaseStepExecutor

class StepDetailsDialog : DialogFragment() {
    var executor: BaseStepExecutor? = null
    lateinit var stepDetailsView: StepDetailsView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is built in code rather than inflated; assigning pool is what fills its list.
        stepDetailsView = StepDetailsView(context!!, null)
        stepDetailsView.pool = executor
        return stepDetailsView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        dialog
            .window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            // Applied after super.onStart(), which shows the dialog, so these settings replace the
            // default window size and background.
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.parseColor("#cc000000")
                )
            )
        }
    }

}
