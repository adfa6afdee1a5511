/*
 * Pass-through optimize step that runs on the shared optimize executor and hands the incoming data
 * on unchanged.
 */
package com.melsatra.insta360.editor.single.optimize

import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.frameworks.asset.AssetConstants
import com.melsatra.insta360.frameworks.model.IWork
import java.util.concurrent.ExecutorService

class OffsetOptimizeStep(
    private val work: IWork,
    private val offsetConvertStates: List<AssetConstants.OffsetConvertState>,
    task: DagTask,
) :
    AbsStep<OptimizeData, OptimizeData>(task) {

    /**
     * A null input stays null.
     */
    override fun run(data: OptimizeData?): OptimizeData? {
        return data
    }

    /**
     * Called from both failure callbacks, and with an empty body it does nothing.
     */
    fun cancel(){

    }

    override fun getStepExecutor(): ExecutorService {
        return StepExecutor.optimizeStepExecutor
    }

    override fun getName(): String = "OffsetOptimizeStep_${work.getName()}"

    /**
     * A failure yields null rather than the incoming data.
     */
    override fun onException(e: Exception): OptimizeData? {
        cancel()
        return null
    }

    override fun onInterrupted(e: InterruptedException): OptimizeData? {
        cancel()
        return null
    }


}
