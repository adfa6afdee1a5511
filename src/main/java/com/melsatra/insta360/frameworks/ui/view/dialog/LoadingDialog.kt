/*
 * Shows a non-cancellable progress dialog whose bar is fed by the host, by a self-rescheduling
 * fake tick or by an OverAllFakeProgressRunnable, all of which post to one main-thread handler.
 * show starts the chosen tick source, and onDismiss stops both sources after running confirmCb.
 * The bar is refreshed only through updateProgress, which also reports the percent to progressCb,
 * so the handler may update the view only after onCreateView has bound it.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.melsatra.insta360.frameworks.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.util.OverAllFakeProgressRunnable

class LoadingDialog(
    private val fakeProgress: Boolean,
    private val realFakeProgress: Boolean,
    val title: String,
    val desc: String,
    val confirmCb: (() -> Unit)? = null,
    val progressCb: ((Int) -> Unit)? = null,
) : DialogFragment() {

    companion object {
        /**
         * Delay in milliseconds between fake progress ticks (what 2).
         */
        const val MSG_INTERVAL = 1000L
    }

    /**
     * No-argument form for system recreation: both progress modes are off and the texts are empty.
     */
    constructor() : this(false, false, "", "")

    lateinit var titleView: TextView
    lateinit var descView: TextView
    lateinit var progressBar: ProgressBar
    /**
     * Percent from 0 to 100, shared by the handler, setProgress and setP.
     */
    private var progressPercent: Int = 0

    lateinit var confirmBtn: TextView

    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // MSG_UPDATE_PROGRESS carries a real progress value; any other message advances the fake progress
            if (msg.what == OverAllFakeProgressRunnable.MSG_UPDATE_PROGRESS) {
                progressPercent = (msg.obj as Float).toInt()
                updateProgress()
                return
            }
            // Each tick adds 2 and limits the result with 90, so 88 becomes 90 and later ticks
            // stay at 90 until a real value arrives.
            progressPercent = com.melsatra.insbase.joml.Math.min(90, progressPercent + 2)
            updateProgress()
            // Reschedules only if no tick is already queued, so ticks that arrive close together
            // keep a single 1 s chain.
            if (!hasMessages(2)) {
                sendEmptyMessageDelayed(2, MSG_INTERVAL)
            }
        }
    }

    val fakeProgressRunnable = OverAllFakeProgressRunnable(handler)

    /**
     * Must run only after onCreateView, since progressBar is lateinit and reading it earlier
     * throws.
     */
    fun updateProgress() {
        progressBar.progress = progressPercent
        progressCb?.also { it(progressPercent) }
    }

    fun getP() = progressPercent

    /**
     * Does not redraw; the new value appears on the next updateProgress.
     */
    fun setP(p: Int) {
        progressPercent = p
    }

    /**
     * pf is a fraction, so 0.42 becomes 42 on the direct path; in real-fake mode the value goes to
     * the runnable instead.
     */
    fun setProgress(pf: Float) {
        if (realFakeProgress) {
            fakeProgressRunnable.setRealProgress(pf)
        } else {
            progressPercent = (pf * 100).toInt()
            updateProgress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The texts and callbacks live only in fields the host sets, so a copy the system
        // recreates closes itself.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Outside touches do not dismiss the dialog, so it closes only through the button or a
        // dismiss call.
        return Dialog(activity!!, R.style.dialog_confirm).apply {
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(
            R.layout.dialog_progress, container, true
        ) as FrameLayout
        titleView = view.findViewById(R.id.tv_title)
        titleView.text = title
        descView = view.findViewById(R.id.tv_description)
        descView.text = desc
        progressBar = view.findViewById(R.id.progressbar)
        confirmBtn = view.findViewById(R.id.cancel_btn)
        // Dismissing here also fires confirmCb through onDismiss.
        confirmBtn.setOnClickListener {
            dismiss()
        }
        confirmBtn.text = FrameworksStringUtils.getInstance().getString(R.string.cancel)
        return view
    }

    /**
     * Ticks start after the dialog is shown; fakeProgress wins when both flags are set.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        if (fakeProgress) {
            handler.sendEmptyMessageDelayed(2, MSG_INTERVAL)
        } else if (realFakeProgress){
            handler.post(fakeProgressRunnable)
        }
    }

    /**
     * confirmCb runs on every dismissal, whether from the button or from host code, and queued
     * ticks are dropped so the handler stops touching the view.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        confirmCb?.also { it() }
        handler.removeMessages(2)
        handler.removeCallbacks(fakeProgressRunnable)
    }

    override fun dismiss() {
        super.dismiss()
    }
}
