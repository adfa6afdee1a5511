/*
 * A final step of the DAG task that takes no data and returns none. It runs on the export step
 * executor and only logs when it executes. Its run method and its exception and interrupt handlers
 * all return null.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import java.util.concurrent.ExecutorService

class FinishStep(task: DagTask) : AbsStep<Unit, Unit>(task) {
    override fun getStepExecutor(): ExecutorService = StepExecutor.exportStepExecutor

    override fun toString(): String {
        return "FinishStep, ${super.toString()}"
    }

    override fun onException(e: java.lang.Exception): Unit? {
        return null
    }

    override fun onInterrupted(e: java.lang.InterruptedException): Unit? {
        return null
    }

    override fun run(data: Unit?): Unit? {
        sLogger.i("FinishStep [execute]")
        return null
    }
}
