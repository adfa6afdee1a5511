/*
 * Wraps one work in a DAG task whose only step is DirAutoDetectStep, which is given the optional
 * progress callback. On cancel, error and success, the task first runs the base handling and then
 * notifies the listener with itself.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.DirAutoDetectStep
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork

/**
 * 单个作品的处理任务,执行方向自动检测步骤
 */
class SinglePovTask(
    val work: IWork,
    private val listener: DagTask.ITaskLifeCycleListener,
    private val progressCallback: ((Float) -> Unit)? = null
) : DagTask() {

    override val logger: Logger? = Logger.getLogger("SinglePovTask")

    override fun buildSteps(steps: MutableList<AbsStep<*, *>>) {
        steps.add(DirAutoDetectStep(work, this, progressCallback))
    }

    /**
     * The id is built from the work name alone, so tasks for two works with the same name share an
     * id.
     */
    override fun genTaskId(): String = "SinglePovTask${work.name}"

    override fun onTaskCancel() {
        super.onTaskCancel()
        listener.onTaskCancel(this)
    }

    override fun onTaskError() {
        super.onTaskError()
        listener.onTaskError(this)
    }

    override fun onTaskSucceed() {
        super.onTaskSucceed()
        listener.onTaskSucceed(this)

    }
}
