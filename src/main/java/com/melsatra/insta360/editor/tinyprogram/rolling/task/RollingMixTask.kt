/*
 * Runs a rolling detection for each work in turn and reports how many failed. run creates each
 * RollingDetectTask while holding the instance lock. cancel takes the same lock, so it either
 * stops the loop before the next task is created or reaches the task just stored in currentTask.
 * After the loop, the listener receives the failure count and then callback runs, but neither
 * happens once cancel has been called.
 */
package com.melsatra.insta360.editor.tinyprogram.rolling.task

import android.content.Context

import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramDetectListener
import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData
import com.melsatra.insta360.editor.utils.VideoPlayControl
import com.melsatra.insta360.frameworks.model.IWork

import java.util.concurrent.ExecutorService

class RollingMixTask(
        private val context: Context,
        val ratio: IntArray,
        val constraintName: String,
        val videoPlayControl: VideoPlayControl,
        private val workList: List<IWork>,
        val programData: TinyProgramData,
        val callback: () -> Unit
) : Runnable {

    var rollingDetectListener: TinyProgramDetectListener? = null
    private var cancelTask = false
    private var currentTask: RollingDetectTask? = null

    fun executeOn(executor: ExecutorService) {
        executor.execute(this)
    }

    @Synchronized
    fun cancel() {
        cancelTask = true
        currentTask?.cancel()
    }

    override fun run() {
        var failCount = 0
        for (work in workList) {
            val task = synchronized(this) {
                if (cancelTask) {
                    return
                }
                RollingDetectTask(work, ratio, constraintName, videoPlayControl, programData).also { currentTask = it }
            }
            task.rollingDetectListener = rollingDetectListener
            val result = task.call()
            // Any non-zero code counts as one failure; codes 0, 3, 0 give failCount 1.
            if (result.code != 0) {
                failCount += 1
            }
            Thread.sleep(300)
        }
        synchronized(this) {
            if (cancelTask) {
                return
            }
        }
        rollingDetectListener?.onComplete(failCount)
        callback()
    }

}
