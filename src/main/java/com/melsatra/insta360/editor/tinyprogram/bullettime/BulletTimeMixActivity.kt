package com.melsatra.insta360.editor.tinyprogram.bullettime

import android.content.Context
import android.content.Intent

import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramMultiActivity
import com.melsatra.insta360.editor.tinyprogram.bullettime.task.BulletTimeMixTask
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork

class BulletTimeMixActivity : TinyProgramMultiActivity() {

    private lateinit var bulletTimeMixTask: BulletTimeMixTask

    /**
     * Empty when the activity starts without launch() having set the list, as when the system
     * recreates it after the process died; the screen then closes.
     */
    override fun getWorkList(): List<IWork> = sWorkListTmp ?: emptyList()

    companion object {
        val sLogger = Logger.getLogger(BulletTimeMixActivity::class.java)
        private var sWorkListTmp: List<IWork>? = null

        /**
         * The list is kept in a static field, not passed as Intent extras.
         */
        fun launch(context: Context, workList: List<IWork>) {
            sWorkListTmp = workList
            context.startActivity(Intent(context, BulletTimeMixActivity::class.java))
        }
    }

    override fun shouldStabStill(): Boolean {
        return false
    }

    override fun createTask() {
        bulletTimeMixTask = BulletTimeMixTask(this, getWorkList())
        bulletTimeMixTask.bulletTimeDetectListener = adapter
        bulletTimeMixTask.executeOn(StepExecutor.exportStepExecutor)
    }

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        // Stops the task's steps when the screen is destroyed; a screen closed without a list has
        // none.
        if (::bulletTimeMixTask.isInitialized) bulletTimeMixTask.cancel()
    }
}
