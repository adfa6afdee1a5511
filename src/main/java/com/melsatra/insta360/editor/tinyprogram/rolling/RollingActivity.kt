package com.melsatra.insta360.editor.tinyprogram.rolling

import android.content.Context
import android.content.Intent
import android.view.View

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramMultiActivity
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData
import com.melsatra.insta360.editor.tinyprogram.rolling.task.RollingMixTask
import com.melsatra.insta360.editor.widget.SimplePlayerViewContainer
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork

class RollingActivity : TinyProgramMultiActivity() {

    /**
     * Empty if the activity was started without going through launch(), which fills the static
     * list, as when the system recreates it after the process died; the screen then closes.
     */
    override fun getWorkList() = sWorkListTmp ?: emptyList()

    override fun createTask() {
        // Player and seek bar stay locked while mixing; the task's finish callback unlocks them on
        // the UI thread.
        findViewById<SimplePlayerViewContainer>(R.id.v_playerContainer).showPlayIcon = false
        videoPlayControl.lockPlayer = true
        findViewById<View>(R.id.v_progressBar).isEnabled = false
        rollingMixTask = RollingMixTask(
            this,
            intArrayOf(16, 9),
            "Super",
            videoPlayControl,
            getWorkList(),
            programData!!
        ) {
            // Unlock the player once mixing has finished
            runOnUiThread {
                findViewById<View>(R.id.v_progressBar).isEnabled = true
                findViewById<SimplePlayerViewContainer>(R.id.v_playerContainer).showPlayIcon = true
                videoPlayControl.lockPlayer = false
            }
        }.apply {
            rollingDetectListener = this@RollingActivity.adapter
            executeOn(StepExecutor.exportStepExecutor)
        }
    }

    private lateinit var rollingMixTask: RollingMixTask

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        // rollingMixTask is lateinit and unset if createTask() has not run, as on a screen closed
        // without a list.
        if (::rollingMixTask.isInitialized) rollingMixTask.cancel()
    }

    companion object {
        fun launch(context: Context, workList: List<IWork>, data: TinyProgramData) {
            // The new activity reads these static fields, so they must be set before
            // startActivity.
            sWorkListTmp = workList
            programData = data
            context.startActivity(Intent(context, RollingActivity::class.java))
        }

        val sLogger: Logger = Logger.getLogger(RollingActivity::class.java)
        private var sWorkListTmp: List<IWork>? = null
        private var programData: TinyProgramData? = null
    }
}
