/*
 * Builds a step graph that prepares frames for each gallery work still lacking enough identify
 * results, then runs identification on them. Each work gets its own chain, which starts from the
 * previous work's FinishStep, so works are processed one after another. Works that are VR360, have
 * an offset and are not bullet time go through direction detection, segment generation and segment
 * image transfer. Other works get a JPEG frame export followed by NormalVideoTransformStep. Every
 * chain then ends with IdentifyStep and FinishStep. JPEG export results are cached as JSON in the
 * work status, so a later run can reuse them.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

import com.melsatra.arvbmg.aieditor.AIEditor
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.editor.smart.choose.ai.export.SegmentGenStep
import com.melsatra.insta360.editor.smart.choose.ai.export.SegmentImgTransferStep
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.ExportResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.JpegExportStep
import com.melsatra.insta360.frameworks.export.task.batch.thumb.SimpleExportBatchThumbParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils
import com.google.gson.Gson
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.DirAutoDetectStep
import java.io.File

class AIIdentifyTask(
    private val galleryList: List<IWork>,
    private val afterBuildSteps: (steps: List<AbsStep<*, *>>) -> Unit = {}
) : DagTask() {

    val log: Logger = Logger.getLogger("AIIdentifyTask")

    override val logger: Logger?
        get() = log

    // The version check runs only when the stored app version differs from the running one, so
    // AiMgr.curVersion is set here only on the first build after an app update.
    override fun buildSteps(steps: MutableList<AbsStep<*, *>>) {
        if (SharedPreferenceUtils.getString(
                "last_version",
                ""
            ) != FrameworksSystemUtils.getAppVersionName()
        ) {
            SharedPreferenceUtils.setString(
                "last_version",
                FrameworksSystemUtils.getAppVersionName()
            )
            val identifyResultaVersion =
                SharedPreferenceUtils.getString("identify_result_version", "")
            // The AIEditor instance exists only to read its version and is released at once.
            val aiEditor = AIEditor()
            val curVersion = aiEditor.version
            aiEditor.release()
            AiMgr.curVersion = curVersion
            if (identifyResultaVersion != curVersion) {
                //版本号变更，更新SP中记录的版本号
                SharedPreferenceUtils.setString(
                    "identify_result_version",
                    curVersion
                )
            }
        }


        val identifyResultRepository = IdentifyResultRepository()
        // Works that already have enough identify results are dropped; if none remain, no steps
        // are added.
        val works = galleryList.filter { judgeIsNeedIdentify(it, identifyResultRepository) }
        works.forEach {
            // The cast holds because each earlier iteration ends by adding a FinishStep, so the
            // new chain waits for the previous work to finish. The first work has no dependency.
            var lastStep: AbsStep<*, *>? = if (steps.isEmpty()) null else steps.last() as FinishStep
            val aiExportStep: AbsStep<*, *> =
                if (it.isVR360() && it.hasOffset() && !it.isBulletTime) {
                    val dirAutoDetectStep = object : DirAutoDetectStep(it, this@AIIdentifyTask) {}
                    lastStep?.let { last -> dirAutoDetectStep.dependsOn(last) }
                    steps.add(dirAutoDetectStep)

                    val segmentGenStep = SegmentGenStep(it, this)
                    segmentGenStep.dependsOn(dirAutoDetectStep)
                    steps.add(segmentGenStep)

                    val segmentTransferStep = SegmentImgTransferStep(it, this)
                    segmentTransferStep.dependsOn(segmentGenStep)
                    segmentTransferStep
                } else {
                    val aiExportStep = getAIExportStep(it)
                    lastStep?.let { last -> aiExportStep.dependsOn(last) }
                    steps.add(aiExportStep)

                    val normalVideoTransformStep = NormalVideoTransformStep(it, this)
                    normalVideoTransformStep.dependsOn(aiExportStep)
                    normalVideoTransformStep
                }
            // The branch yields the last frame-preparing step, and it is added here in both
            // branches.
            steps.add(aiExportStep)
            lastStep = aiExportStep

            val identifyStep = IdentifyStep(it, this)
            identifyStep.dependsOn(lastStep)
            steps.add(identifyStep)
            lastStep = identifyStep

            // FinishStep closes this work's chain and becomes the anchor that the next work's
            // first step depends on.
            val finishStep = FinishStep(this)
            finishStep.dependsOn(lastStep)
            steps.add(finishStep)
        }
    }

    override fun afterBuildSteps(steps: MutableList<AbsStep<*, *>>) {
        super.afterBuildSteps(steps)
        // The caller's callback runs after the base class has processed the built list.
        afterBuildSteps.invoke(steps)
    }

    override fun genTaskId(): String {
        // The id depends only on the list size, e.g. three works give "AIIdentifyTask3auto
        // identify", so two lists of equal size share an id.
        return AIIdentifyTask::class.java.simpleName + galleryList.size + "auto identify"
    }

    private fun judgeIsNeedIdentify(
        iWork: IWork,
        identifyResultRepository: IdentifyResultRepository
    ): Boolean {
        val list = identifyResultRepository.getIdentifyResultKeysNormal(iWork)
        // Segmented works need at least four result keys, so a work with three keys is identified
        // again. Other works need only one key.
        return if (iWork.isVR360() && iWork.hasOffset() && !iWork.isBulletTime) {
            list.isNullOrEmpty() || list.size < 4
        } else {
            list.isNullOrEmpty()
        }
    }

    private fun getAIExportStep(work: IWork): JpegExportStep {
        val videoParams = ParamsCreator.createVideoParams(work)
        if (work.isInstaMedia) {
            // Insta media gets a 1:1 "narrow" constraint. When none is found, a fixed fallback
            // constraint is built, and the screen ratio is set to 1:1 as well.
            var constraint = ViewModeUtils.getConstraint(work, intArrayOf(1, 1), "narrow")
            if (constraint == null) {
                constraint = Constraint(
                    "",
                    1,
                    1,
                    48f,
                    48f,
                    48f,
                    800f,
                    800f,
                    800f,
                    0f
                )
            }
            videoParams.constraint = constraint
            videoParams.setScreenRatio(intArrayOf(1, 1))
        }
        val params = SimpleExportBatchThumbParams()
        params.setUseOriginalOutput(work.isDualStream)
        // VR360 and FISH_EYE map to 1, UNPANORAMA maps to 10, and every other file type maps to 0.
        params.renderModelType = work.fileType.let {
            when (it) {
                FileType.VR360 -> 1
                FileType.UNPANORAMA -> 10
                FileType.FISH_EYE -> 1
                else -> 0
            }
        }
        params.setHeight(608)
        // With height 608, VR360 frames are 1216 wide and all others are 608 wide.
        params.setWidth(if (work.isVR360()) params.height * 2 else params.height)
        // Static time-lapse works use an interval of 600 instead of 1.
        params.setTimeInterval(if (work.isStaticTimeLapse) 10 * 60L
        else 1L)
        params.setFrameType(1)
        params.setFolder(EditorPathUtils.getAiExportFramePath(work))
        return object : JpegExportStep(work, videoParams, params, this@AIIdentifyTask) {

            // A cached result lets the step skip the export; getWorkExportResult returns null on
            // any failure, and then the export runs.
            override fun loadCache(): ExportResult? {
                return getWorkExportResult(work)
            }

            override fun beforeRun(inData: Unit?) {
                super.beforeRun(inData)
                // The frame folder is emptied before exporting, so frames left from an earlier run
                // cannot mix with the new ones.
                FileUtils.fullDelete(File(EditorPathUtils.getAiExportFramePath(work)))
            }

            override fun afterRun(ret: ExportResult?, isSucceed: Boolean) {
                super.afterRun(ret, isSucceed)
                if (isSucceed) {
                    // Only successful runs are cached, so a failed export is retried next time.
                    saveWorkExportResult(work, ret)
                }
            }
        }
    }

    private fun getWorkExportResult(work: IWork): ExportResult? {
        return try {
            val status =
                WorkStatusController.getInstance().queryWorkStatus(work)
            // Any exception, whether from the status query or from parsing, is turned into null,
            // which means no cache.
            Gson().fromJson(status.aiExportJson, ExportResult::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun saveWorkExportResult(work: IWork, ret: ExportResult?) {
        // A null result leaves the stored status untouched.
        if (ret == null) return
        val status =
            WorkStatusController.getInstance().queryWorkStatus(work)
        // If serialization throws, the stored JSON is set to null, which clears any earlier cached
        // result for this work.
        status.aiExportJson = try {
            Gson().toJson(ret)
        } catch (e: Exception) {
            null
        }
        WorkStatusController.getInstance().saveWorkStatus(work, status)
    }

}
