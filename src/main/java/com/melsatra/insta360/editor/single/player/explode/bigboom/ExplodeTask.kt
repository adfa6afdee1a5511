/*
 * Builds and weighs the step graph that turns a work into exploded frames, then runs direction
 * detection and tracking. buildSteps picks one of two frame paths. When a cached JPEG export
 * result on the work's aiModule is usable, it runs a JpegExportStep, optionally followed by a
 * TargetTraceStep. Otherwise a single ExplodeCombineStep does the frame work. A DirAutoDetectStep
 * then DirectTrackStep pair is always added, and whether the work already has a time-shift result
 * decides which side runs first; calcRunningTaskProgress scans the same step list to blend both
 * sides into one value.
 */
package com.melsatra.insta360.editor.single.player.explode.bigboom

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.DirAutoDetectStep
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.ExportResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.JpegExportStep
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceStep
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackStep
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.task.batch.thumb.SimpleExportBatchThumbParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

class ExplodeTask(val eWork: EditableWork, val videoParams: IVideoParams, val needBigboom: Boolean = true) : DagTask() {
    val sLogger: Logger = Logger.getLogger("ExplodeTask_${eWork.name}")
    /**
     * Set to 2 only when buildSteps takes the cached-frame path; stays 1 on the combined-step
     * path.
     */
    var explodeStepCount = 1

    /**
     * Non-null only on the path without a usable cached export; buildSteps also checks it to
     * choose which frame step waits on tracking.
     */
    var combineStep: ExplodeCombineStep? = null

    /**
     * Non-null only when the cached export is usable and needBigboom is true.
     */
    var targetTrace: TargetTraceStep? = null

    override val logger: Logger?
        get() = sLogger

    override fun buildSteps(steps: MutableList<AbsStep<*, *>>) {
        val jpegExportStep = object : JpegExportStep(eWork, videoParams, getExportParams(eWork), this@ExplodeTask) {
            // The cache is the export result stored on the work's aiModule; afterRun writes it
            // back on success and saves it, so a later build can take the cached path.
            override fun loadCache(): ExportResult? {
                return eWork.aiModule.bigBoomJpegExportResult
            }

            override fun afterRun(ret: ExportResult?, isSucceed: Boolean) {
                super.afterRun(ret, isSucceed)
                if (isSucceed) {
                    eWork.aiModule.bigBoomJpegExportResult = ret
                    eWork.aiModule.saveSingle(true)
                }
            }
        }
        val frameStep: AbsStep<*, *>

        if (jpegExportStep.isCacheUsable(jpegExportStep.loadCache())) {
            steps.add(jpegExportStep)
            if (needBigboom) {
                targetTrace = TargetTraceStep(eWork, FrameworksApplication.getInstance(), this)
                setStepCallback()
                targetTrace!!.dependsOn(jpegExportStep)
                steps.add(targetTrace!!)
            }
            explodeStepCount = 2
            // Detection hangs off the last frame step: the trace step when it exists, else the
            // export step.
            frameStep = targetTrace ?: jpegExportStep
            sLogger.fi("[buildSteps] frame exist, use segregate steps")
        } else {
            sLogger.fi("[buildSteps] use ExplodeCombineStep")
            combineStep = ExplodeCombineStep(FrameworksApplication.getInstance(), eWork, ParamsCreator.createVideoParams(eWork), getExportParams(eWork), this)
            setStepCallback()
            steps.add(combineStep!!)
            frameStep = combineStep!!
        }

        val detectStep = DirAutoDetectStep(eWork, this)
        steps.add(detectStep)

        val dirStep = DirectTrackStep(eWork, this)
        dirStep.dependsOn(detectStep)
        steps.add(dirStep)

        // With a time-shift result, the frame producer waits for direction tracking; without one,
        // detection waits for frames, so detect then track runs last.
        if (eWork.aiModule.hasTimeshiftResult()) {
            if (combineStep != null) {
                combineStep!!.dependsOn(dirStep)
            } else {
                jpegExportStep.dependsOn(dirStep)
            }
        } else {
            detectStep.dependsOn(frameStep)
        }
    }

    private fun setStepCallback() {}

    override fun calcRunningTaskProgress(): Float {
        var base: Float

        val directionList = ArrayList<AbsStep<*, *>>()
        steps.forEach {
            when (it) {
                is DirAutoDetectStep, is DirectTrackStep -> directionList.add(it)
            }
        }
        // Direction side: detection counts 0.2 and tracking 0.8 of its share.
        base = directionList.sumByDouble {
            when (it) {
                is DirAutoDetectStep -> it.progress * 0.2
                is DirectTrackStep -> it.progress * 0.8
                else -> 0.0
            }
        }.toFloat()

        // 预处理 0.45f
        val expolodeList = ArrayList<AbsStep<*, *>>()
        steps.forEach {
            when (it) {
                is ExplodeCombineStep, is JpegExportStep, is TargetTraceStep -> expolodeList.add(it)
            }
        }
        // Frame side: the combined step counts fully, while export and trace each count half; the
        // sum is capped at 1.0 below.
        val explodeProgress = expolodeList.sumByDouble {
            when (it) {
                is ExplodeCombineStep -> it.progress * 1.0
                is JpegExportStep -> it.progress * 0.5
                is TargetTraceStep -> it.progress * 0.5
                else -> 0.0
            }
        }

        // direction detection and tracking weigh 0.55
        base = explodeProgress.coerceAtMost(1.0).toFloat() * 0.45f + base * 0.55f

        // For example, export 1.0 and trace 0.5 give frame progress 0.75, and detection 1.0 and
        // tracking 0.5 give direction 0.6, so the result is 0.75*0.45 + 0.6*0.55 = 0.6675.
        return base
    }

    override fun onTaskSucceed() {
        super.onTaskSucceed()
    }

    companion object {
        const val EXPORT_WIDTH = 640
        const val EXPORT_HEIGHT = 320

        /**
         * Both frame paths in buildSteps share these params: 640x320 frames, a frameInterval of 1,
         * written into the work's explode frame folder.
         */
        fun getExportParams(work: IWork): SimpleExportBatchThumbParams {
            val params = SimpleExportBatchThumbParams()
            params.renderModelType = 10
            params.height = EXPORT_HEIGHT
            params.width = EXPORT_WIDTH
            params.frameInterval = 1
            params.frameType = 0
            params.folder = EditorPathUtils.getExplodeFrameDir(work)
            return params
        }

        fun getVersion(): Int {
            return 1
        }
    }

    override fun genTaskId(): String {
        // The id embeds getVersion(), so a work named A gets ExplodeTask_1_A; raising the version
        // changes the id for every work.
        return "ExplodeTask_${Companion.getVersion()}_${eWork.name}"
    }

    override fun toString(): String {
        return "ExplodeTask(${super.toString()}, eWork=$eWork, needBigboom=$needBigboom)})"
    }
}
