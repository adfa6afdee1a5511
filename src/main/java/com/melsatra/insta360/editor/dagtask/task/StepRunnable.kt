/*
 * Runs one AbsStep with its input on a pool thread and reports to the callback. It reports start
 * and initial progress, then the result, based on the step's state after execute. At most one of
 * complete, error or cancel is called.
 */
package com.melsatra.insta360.editor.dagtask.task

import com.melsatra.insta360.frameworks.log.Logger

/**
 * it support cancel
 * it use by StepExecutor execute
 */
class StepRunnable<IN, OUT>(val step: AbsStep<IN, OUT>, val data: IN?, val cb: AbsStep.Callback<OUT>) : Runnable, Comparable<StepRunnable<*, *>> {
    override fun compareTo(other: StepRunnable<*, *>): Int {
        // Orders by the difference of step priorities. For example, priorities 3 and 1 give 2, so
        // the first compares as greater.
        return (step.priority - (other.step).priority)
    }

    override fun run() {
        sLogger.fi("start execute step : $step data class ${(data as Any?)?.javaClass?.name ?: "null"}")
        cb.onStartRun()
        cb.onProgress(step.progress)
        val out = step.execute(data)
        sLogger.fi("end execute step : ${this.step}")
        // The states are checked in order: succeed, then error, then canceled. The first match
        // wins, and if none holds no final callback is made.
        when {
            step.isSucceed() -> {
                cb.onProgress(step.progress)
                cb.onComplete(out)
            }
            step.isError() -> cb.onError(this.step.errorReason)
            step.canceled() -> cb.onCancel()
        }
    }

    override fun toString(): String {
        return "${this.step}"
    }

    companion object {
        val sLogger = Logger.getLogger("StepRunnable")
    }
}
