/*
 * Runs a two-step DAG job for one editable work: direction detection first, then direction
 * tracking, which is declared to depend on it. Each step's progress callback is rescaled before
 * reaching the optional listener, so detection fills 0 to 0.1 and tracking fills 0.1 to 1.0.
 * Terminal task events are passed on to the listener after the base class handles them.
 */
package com.melsatra.insta360.editor.tinyprogram.time_shift.task

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.DirAutoDetectStep
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

class TimeShiftTask(private val mWork: EditableWork,
                    private val mVideoParams: IVideoParams,
                    private val mListener: ITimeShiftTaskListener? = null) : DagTask() {

    interface ITimeShiftTaskListener {
        fun onProgressChanged(progress: Float) {}
        fun onSuccess() {}
        fun onError() {}
        fun onCancel() {}
    }

    /**
     * The logger name carries the work name, so log lines from jobs on different works can be told
     * apart.
     */
    val log: Logger = Logger.getLogger("TimeShiftTask_${mWork.name}")

    override val logger: Logger?
        get() = log

    override fun buildSteps(steps: MutableList<AbsStep<*, *>>) {
        // 方向检测占总进度的前 10%
        val step1 = DirAutoDetectStep(mWork, this, { progress ->
            mListener?.onProgressChanged(0.1f * progress)
        })
        steps.add(step1)

        // 方向跟踪占剩余的 90%，依赖方向检测
        val step2 = DirectTrackStep(mWork, this, {progress ->
            mListener?.onProgressChanged(0.1f + 0.9f * progress)
        }).apply {
            dependsOn(step1)
        }
        steps.add(step2)
    }

    /**
     * Weights detection at 0.2 and tracking at 0.8, unlike the 10/90 split sent to the listener;
     * any other step type adds zero. Example: detection 1.0 and tracking 0.5 give 0.2 + 0.4 = 0.6.
     */
    override fun calcRunningTaskProgress(): Float {
        return steps.fold(0.0) { result, step ->

            result + when (step) {
                is DirAutoDetectStep -> 0.2 * step.progress

                is DirectTrackStep -> 0.8 * step.progress

                else -> 0.0
            }
        }.toFloat()
    }

    /**
     * Each terminal hook runs the base handling before notifying the listener.
     */
    override fun onTaskSucceed() {
        super.onTaskSucceed()
        mListener?.onSuccess()
    }

    override fun onTaskError() {
        super.onTaskError()
        mListener?.onError()
    }

    override fun onTaskCancel() {
        super.onTaskCancel()
        mListener?.onCancel()
    }

    /**
     * Two jobs on works with the same name get the same id.
     */
    override fun genTaskId(): String {
        return "TimeShift_${mWork.name}"
    }
}
