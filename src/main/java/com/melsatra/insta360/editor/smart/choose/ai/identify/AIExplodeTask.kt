/*
 * Builds a dependency graph of steps that take 360 videos from a gallery, export frames, turn them
 * into segments, transfer the segment images and run identification on them. Each work that
 * qualifies gets its own chain, joined through dependsOn, and the steps are appended to the shared
 * list in dependency order. The first step is chosen per work: a JPEG export followed by a
 * target-trace step when the stored export result is usable, otherwise a single combined explode
 * export. After building, the finished list goes to the caller's callback.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.abseditor.data.NormalData
import com.melsatra.insta360.editor.abseditor.explode.BigBoomDbStruct
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.player.explode.bigboom.ExplodeCombineStep
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.editor.smart.choose.ai.export.ExplodeSegmentGenStep
import com.melsatra.insta360.editor.smart.choose.ai.export.SegmentImgTransferStep
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.ExportResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.JpegExportStep
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceStep
import com.melsatra.insta360.editor.utils.kotlind.utils.parseJson
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.task.batch.thumb.SimpleExportBatchThumbParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.listener.IOptimizationRunnable
import com.google.gson.Gson

/**
 * galleryList is the candidate pool, filtered in buildSteps; afterBuildSteps defaults to a no-op
 * and receives the built step list.
 */
class AIExplodeTask(
    private val galleryList: List<IWork>,
    private val afterBuildSteps: (List<AbsStep<*, *>>) -> Unit = {}
) : DagTask() {

    companion object {
        /**
         * Frame size passed to every export through makeSimpleExportBatchThumbParams; 640 by 320
         * gives a 2:1 frame.
         */
        const val EXPORT_WIDTH = 640
        const val EXPORT_HEIGHT = 320
    }

    private val boomCb: (EditableWork) -> Unit = { work ->
    }

    val sLogger = Logger.getLogger(javaClass.simpleName)
    override val logger: Logger
        get() = sLogger

    override fun buildSteps(steps: MutableList<AbsStep<*, *>>) {
        val identifyResultRepository = IdentifyResultRepository()
        // A work needs to be VR360, have an offset, not be bullet time and pass
        // judgeIsNeedExplode. Any work that is not already an EditableWork is wrapped with a
        // DefaultResourceEditor, so the later edit() and aiModule calls act on an EditableWork.
        val toExplodeList = galleryList.filter { it.isVR360() && it.hasOffset() && !it.isBulletTime() }.filter {
            judgeIsNeedExplode(it, identifyResultRepository)
        }.map { if (it is EditableWork) it else EditableWork(it, DefaultResourceEditor()) }
        // With no qualifying work, no steps are added and steps stays as the caller passed it.
        if (toExplodeList.isEmpty()) return

        toExplodeList.forEach { work ->
            val params = makeSimpleExportBatchThumbParams(work)

            // The cast expects NormalData persistence data; any other type throws
            // ClassCastException.
            val videoParams = EditorParamUtils.buildVideoParams(work, (work.edit().persistenceData as NormalData).playSaveData)

            var iOptimizationRunnable: IOptimizationRunnable? = null
            // When videoParams has no optimization runnable, it stays null at the assignment
            // below. Otherwise it is replaced by a chain that holds only the default
            // protect-offset runnable, if one exists.
            if (videoParams.optimizationRunnable != null) {
                val chainList: MutableList<IOptimizationRunnable> = ArrayList()
                val runnable = ParamsCreator.getDefaultProtectOffsetRunnable(work, videoParams)
                if (runnable != null) {
                    chainList.add(runnable)
                }
                // Runs the chain in order and stops at the first non-zero code. For example, codes
                // 0 then 3 return 3. An empty chain returns 0.
                iOptimizationRunnable = object : IOptimizationRunnable {
                    override fun run(): Int {
                        for (rBL in chainList) {
                            val code = rBL.run()
                            if (code != 0) {
                                return code
                            }
                        }
                        return 0
                    }
                }
            }
            videoParams.optimizationRunnable = iOptimizationRunnable
            // The same videoParams object is then handed to whichever export step is built.
            videoParams.stabType = 0

            val jpegExportStep = object : JpegExportStep(
                work, videoParams, params, this@AIExplodeTask
            ) {
                // The cached result lives on the work's aiModule, so it outlasts this task.
                override fun loadCache(): ExportResult? {
                    return work.aiModule.bigBoomJpegExportResult
                }

                // Only a successful run overwrites and saves the stored result; a failure keeps
                // the previous one.
                override fun afterRun(ret: ExportResult?, isSucceed: Boolean) {
                    super.afterRun(ret, isSucceed)

                    if (isSucceed) {
                        work.aiModule.bigBoomJpegExportResult = ret
                        work.aiModule.saveSingle(true)
                    }
                }
            }

            val context = FrameworksApplication.getInstance()

            // The cache is read here, before any step runs, so that it can pick the path for this
            // work.
            val cache: ExportResult? = jpegExportStep.loadCache()

            val explodeSegmentGenStep = ExplodeSegmentGenStep(
                work,
                this
            )

            // table is the step that segment generation waits on. That is TargetTraceStep on the
            // JPEG path and ExplodeCombineStep on the other.
            val canUseCache = jpegExportStep.isCacheUsable(cache)
            val table = if (canUseCache) {
                steps.add(jpegExportStep)

                val segmentImageGenStep = TargetTraceStep(
                    work,
                    context,
                    this
                )
                segmentImageGenStep.dependsOn(jpegExportStep)

                steps.add(segmentImageGenStep)

                segmentImageGenStep
            } else {
                val exportStep = ExplodeCombineStep(
                    context,
                    work,
                    videoParams,
                    params,
                    this
                )

                steps.add(exportStep)

                exportStep
            }

            explodeSegmentGenStep.dependsOn(table)

            steps.add(explodeSegmentGenStep)

            val segmentImgTransferStep =
                SegmentImgTransferStep(work, this)
            segmentImgTransferStep.dependsOn(explodeSegmentGenStep)

            steps.add(segmentImgTransferStep)

            // Identification runs last and depends only on the image transfer step.
            val identifyStep = IdentifyStep(work, this)
            identifyStep.dependsOn(segmentImgTransferStep)

            steps.add(identifyStep)
        }
    }

    // Compares the identify result keys already stored with the segments selected in the work
    // status. With 3 selected segments and 2 keys it returns true. With no selected segments it
    // returns true only if keys is null or empty.
    private fun judgeIsNeedExplode(
        it: IWork,
        identifyResultRepository: IdentifyResultRepository
    ): Boolean {
        val keys: List<String>? =
            identifyResultRepository.getIdentifyResultKeysExplode(it)

        val workStatus = WorkStatusController.getInstance().queryWorkStatus(it)
        val selectedSegments = workStatus.bigBoomSelectedSegments
        // A null parse result and an empty array both take the no-segments branch.
        val segments: Array<BigBoomDbStruct>? =
            parseJson(gson, selectedSegments, Array<BigBoomDbStruct>::class.java)

        return if (!segments.isNullOrEmpty()) {
            (keys?.size ?: 0) < segments.size
        } else {
            keys.isNullOrEmpty()
        }
    }

    // The base class handles the list first, and then the constructor callback sees it.
    override fun afterBuildSteps(steps: MutableList<AbsStep<*, *>>) {
        super.afterBuildSteps(steps)
        afterBuildSteps.invoke(steps)
    }

    override fun genTaskId(): String {
        // Built from the class name, the gallery size and a fixed suffix, for example
        // "AIExplodeTask3explode identify". Two tasks whose galleries have the same size get the
        // same id.
        return javaClass.simpleName + galleryList.size + "explode identify"
    }

    private fun makeSimpleExportBatchThumbParams(work: IWork): SimpleExportBatchThumbParams {
        val simpleExportBatchThumbParams = SimpleExportBatchThumbParams()
        val exportWidth = EXPORT_WIDTH
        val exportHeight = EXPORT_HEIGHT
        simpleExportBatchThumbParams.renderModelType = 10
        simpleExportBatchThumbParams.height = exportHeight
        simpleExportBatchThumbParams.width = exportWidth
        simpleExportBatchThumbParams.frameInterval = 1
        simpleExportBatchThumbParams.frameType = 0
        // Frames go to a folder that is specific to each work.
        simpleExportBatchThumbParams.folder = EditorPathUtils.getExplodeFrameDir(work)
        return simpleExportBatchThumbParams
    }

    // Created on the first judgeIsNeedExplode call and then reused for every later parse.
    private val gson by lazy { Gson() }
}
