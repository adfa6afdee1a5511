package com.melsatra.insta360.editor.tinyprogram.runningplanet

import android.content.Context
import android.content.Intent

import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramSingleActivity
import com.melsatra.insta360.editor.tinyprogram.runningplanet.task.RunningPlanetDetectTask
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork

class RunningPlanetActivity : TinyProgramSingleActivity() {

    // Set by launch before the activity starts. Starting the activity any other way throws
    // here, so createTask closes a screen started without it.
    override val work: IWork
        get() = sWorkTmp!!

    private lateinit var runningPlanetDetectTask: RunningPlanetDetectTask

    override fun createTask() {
        // The work is set only by launch, so a screen the system recreates after the process
        // died has none and closes.
        if (sWorkTmp == null) {
            finish()
            return
        }
        runningPlanetDetectTask = RunningPlanetDetectTask(work)
        runningPlanetDetectTask.runningPlanetDetectListener = this
        runningPlanetDetectTask.executeOn(StepExecutor.exportStepExecutor)
    }

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        // A screen closed without a work has no task.
        if (::runningPlanetDetectTask.isInitialized) runningPlanetDetectTask.cancel()
    }

    companion object {

        val sLogger: Logger = Logger.getLogger(RunningPlanetActivity::class.java)

        private var sWorkTmp: IWork? = null

        /**
         * The work goes through a static field, not the intent, and only the first entry is used.
         * An empty list throws.
         */
        fun launch(context: Context, workList: List<IWork>) {
            sWorkTmp = workList[0]
            context.startActivity(Intent(context, RunningPlanetActivity::class.java))
        }

    }
}
