package com.melsatra.insta360.editor.tinyprogram.jumpplanet

import android.content.Context
import android.content.Intent

import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramMultiActivity
import com.melsatra.insta360.editor.tinyprogram.jumpplanet.task.JumpPlanetMixTask
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork

/**
 * Detection for the whole list runs in the background and reports to the adapter; the screen holds
 * no per-work state of its own.
 */
class JumpPlanetActivity : TinyProgramMultiActivity() {

    companion object {
        val sLogger: Logger = Logger.getLogger(JumpPlanetActivity::class.java)

        /**
         * Holds the list between launch and getWorkList; only the most recent launch is kept.
         */
        private var sWorkListTmp: List<IWork>? = null

        fun launch(context: Context, workList: List<IWork>) {
            sWorkListTmp = workList
            context.startActivity(Intent(context, JumpPlanetActivity::class.java))
        }
    }

    private lateinit var jumpPlanetMixTask: JumpPlanetMixTask

    override fun getWorkList(): List<IWork> {
        // Empty if launch was not called in this process before this screen is created, as when
        // the system recreates it after the process died; the screen then closes.
        return sWorkListTmp ?: emptyList()
    }

    override fun createTask() {
        jumpPlanetMixTask = JumpPlanetMixTask(this, getWorkList())
        jumpPlanetMixTask.jumpPlanetDetectListener = adapter
        jumpPlanetMixTask.executeOn(StepExecutor.exportStepExecutor)
    }

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()

        // Stops the mix task before its next work; a detection already running still finishes. A
        // screen closed without a list has none.
        if (::jumpPlanetMixTask.isInitialized) jumpPlanetMixTask.cancel()
    }

}
