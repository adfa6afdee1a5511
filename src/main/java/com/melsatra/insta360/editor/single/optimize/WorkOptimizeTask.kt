/*
 * Builds and runs a linear chain of image optimization steps for one work. The offset step always
 * runs first; HDR, super-night and seamless steps are appended in that order when enabled, each
 * depending on the step before it. The task remembers the last step in the chain and, on success,
 * hands that step's finalFilePaths to the listener with code 0. On failure it reports the code
 * captured from the failing step. It registers itself as its own lifecycle listener while building
 * the steps.
 */
package com.melsatra.insta360.editor.single.optimize

import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.asset.AssetConstants.OffsetConvertState
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork

class WorkOptimizeTask private constructor(
    private val work: IWork,
    private val isSeamlessOn: Boolean,
    private val isHDROn: Boolean,
    private val isSuperNightOn: Boolean,
    private val offsetConvertStates: List<OffsetConvertState>,
    private val listener: IListener?
): DagTask(), DagTask.ITaskLifeCycleListener {

    val log: Logger = Logger.getLogger("WorkOptimizeTask")

    /**
     * Read once at construction, so genTaskId returns the same id for the whole life of the task.
     */
    private val mEventId = FrameworksApplication.getInstance().eventId

    override val logger: Logger?
        get() = log

    private var mOffsetOptimizeStep: OffsetOptimizeStep? = null
    private var mHDRStep: HDRStep? = null
    private var mSuperNightStep: SuperNightStep? = null
    private var mSeamlessStep: SeamlessStep? = null
    /**
     * The tail of the chain whose output is the task's output; with HDR and seamless on and
     * super-night off the chain is offset → HDR → seamless, so this is the seamless step.
     */
    private var mFinialStep: AbsStep<OptimizeData, OptimizeData>? = null

    override fun buildSteps(steps: MutableList<AbsStep<*, *>>) {
        val offsetOptimizeStep = OffsetOptimizeStep(work, offsetConvertStates, this).also {
            steps.add(it)
            mOffsetOptimizeStep = it
        }
        // Tracks the current tail so each enabled step depends on the one added just before it.
        var preStep: AbsStep<OptimizeData, OptimizeData> = offsetOptimizeStep

        if (isHDROn) {
            mHDRStep = HDRStep(work, this).also {
                it.dependsOn(preStep)
                steps.add(it)
            }
            preStep = mHDRStep!!
        }
        if (isSuperNightOn) {
            mSuperNightStep = SuperNightStep(work, this).also {
                it.dependsOn(preStep)
                steps.add(it)
            }
            preStep = mSuperNightStep!!
        }
        if (isSeamlessOn) {
            mSeamlessStep = SeamlessStep(work, this).also {
                it.dependsOn(preStep)
                steps.add(it)
            }
            preStep = mSeamlessStep!!
        }
        mFinialStep = preStep

        // Without this registration the overridden onTaskSucceed, onTaskError and onStepError
        // callbacks would not reach this object, and the listener would never hear the result.
        addLifeCycleListener(this)
    }

    /**
     * Holds the code from the last onStepError; it stays null if no step reported an error or the
     * reason was null.
     */
    private var mErrorCode: Int? = null

    override fun onTaskSucceed() {
        // super<DagTask> is required because both DagTask and the listener interface declare this
        // method.
        super<DagTask>.onTaskSucceed()
        if (isSucceed()) {
            // If the final step has no result, the listener still gets code 0, but with null
            // paths.
            val finalFilePaths = mFinialStep?.result?.finalFilePaths
            listener?.onResult(0, finalFilePaths)
        }
    }

    override fun onTaskError() {
        super<DagTask>.onTaskError()
        // The code may be null when no step reported a reason.
        listener?.onResult(mErrorCode, null)
    }

    override fun onStepError(step: AbsStep<Any, Any>, task: DagTask, reason: AbsStep.StepException?) {
        // Each call overwrites the previous code, so the last reported step error is the one
        // delivered.
        mErrorCode = reason?.code
    }

    override fun genTaskId(): String {
        return mEventId.toString()
    }

    override fun calcRunningTaskProgress(): Float {
        // Progress comes only from the super-night step; with that step off it is always 0.
        return mSuperNightStep?.progress ?: 0f
    }

    interface IListener {
        fun onResult(errorCode: Int?, filePaths: Array<String>?)
    }

    /**
     * Every feature defaults to off, with no listener and an empty offset-state list; build() does
     * no validation, so with every flag off only the offset step runs.
     */
    class Builder(val work: IWork) {
        private var isSeamlessOn = false
        private var isHDROn = false
        private var isSuperNightOn = false
        private var listener: IListener? = null
        private var offsetConvertStates: List<OffsetConvertState> = mutableListOf()

        fun setSeamlessOn(seamlessOn: Boolean): Builder {
            isSeamlessOn = seamlessOn
            return this
        }

        fun setHDROn(hdrOn: Boolean): Builder {
            isHDROn = hdrOn
            return this
        }

        fun setSuperNightOn(superNightOn: Boolean): Builder {
            isSuperNightOn = superNightOn
            return this
        }

        fun setOffsetConvertStates(offsetConvertStates: List<OffsetConvertState>): Builder {
            this.offsetConvertStates = offsetConvertStates
            return this
        }

        fun setListener(listener: IListener?): Builder {
            this.listener = listener
            return this
        }

        fun build(): WorkOptimizeTask {
            return WorkOptimizeTask(
                work,
                isSeamlessOn,
                isHDROn,
                isSuperNightOn,
                offsetConvertStates,
                listener
            )
        }
    }
}
