/*
 * Runs BulletTimeDetectTask on each work in the list, one after another on one executor thread,
 * and counts the results whose code is not 0. cancel() marks the whole batch as cancelled and
 * stops the task that is running. Creating a task and cancelling share this object's monitor, so
 * no new task can start after cancel() returns.
 */
package com.melsatra.insta360.editor.tinyprogram.bullettime.task

import android.content.Context
import com.melsatra.insta360.editor.tinyprogram.base.TinyProgramDetectListener
import com.melsatra.insta360.frameworks.model.IWork
import java.util.concurrent.ExecutorService

class BulletTimeMixTask(private val context: Context, private val workList: List<IWork>) : Runnable {

    var bulletTimeDetectListener: TinyProgramDetectListener? = null
    private var cancelTask = false
    private var runningTask: BulletTimeDetectTask? = null

    fun executeOn(executor: ExecutorService) {
        executor.execute(this)
    }

    @Synchronized
    fun cancel() {
        cancelTask = true
        runningTask?.cancel()
    }

    override fun run() {
        var failed = 0
        workList.forEach { work ->
            synchronized(this) {
                if (cancelTask) {
                    // This returns from run() itself, because forEach is inline, so onComplete is
                    // not called for a cancelled batch.
                    return
                }
                runningTask = BulletTimeDetectTask(context, work)
            }
            // Every task reports to the same listener, so its per-work callbacks come before
            // onComplete.
            runningTask!!.bulletTimeDetectListener = bulletTimeDetectListener
            runningTask!!.call().also { bulletTime ->
                if (bulletTime.code != 0) {
                    failed++
                }
            }
        }
        // For example, three works with one failure give onComplete(1).
        bulletTimeDetectListener?.onComplete(failed)
    }
}
