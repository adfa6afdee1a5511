/*
 * Runs jump-planet detection for each work in turn on one executor thread and reports the number
 * of failures. cancel sets a flag that run checks, under the same lock, before each work.
 */
package com.melsatra.insta360.editor.tinyprogram.jumpplanet.task

import android.content.Context

import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramDetectListener
import com.melsatra.insta360.frameworks.model.IWork

import java.util.concurrent.ExecutorService

class JumpPlanetMixTask(private val context: Context, private val workList: List<IWork>) : Runnable {

    private var cancelTask = false

    var jumpPlanetDetectListener: TinyProgramDetectListener? = null

    fun executeOn(executor: ExecutorService) {
        executor.execute(this)
    }

    @Synchronized
    fun cancel() {
        cancelTask = true
    }

    override fun run() {
        var failCount = 0
        workList.forEach { work ->
            synchronized(this) {
                if (cancelTask) {
                    // Returns from run itself, since forEach is inline, so onComplete is not
                    // called after a cancel.
                    return
                }
            }
            val jumpPlanetDetectTask = JumpPlanetDetectTask(context, work)
            jumpPlanetDetectTask.jumpPlanetDetectListener = this.jumpPlanetDetectListener
            val jumpPlanetDetectResult = jumpPlanetDetectTask.call()
            // A null result or any non-zero code counts as a failure, e.g. three works with one
            // failure report onComplete(1).
            if (jumpPlanetDetectResult?.code != 0) {
                failCount++
            }
        }
        jumpPlanetDetectListener?.onComplete(failCount)
    }

}
