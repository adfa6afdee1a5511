/*
 * Renders thumbnail frames for one segment of a work into the segment's folder by running a batch
 * thumbnail export and blocking until it ends. call() resumes from the newest timestamp-named file
 * already in that folder, builds player params whose view records, stabilization and camera facing
 * depend on the segment's capture type, then starts the export and waits on a latch released by
 * the listener's complete, cancel or error callback. A "complete_indicator" directory marks a
 * finished segment, so later calls return at once. cancel() can run on another thread; it sets a
 * volatile flag and stops the running export.
 */
package com.melsatra.insta360.editor.smart.choose.ai.export

import com.melsatra.arvbmg.bigboom.TrackerData
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.data.MemoryResourceEditor
import com.melsatra.insta360.editor.abseditor.explode.toPoints
import com.melsatra.insta360.editor.abseditor.freecapture.convertToRecords
import com.melsatra.insta360.editor.single.utils.ParamsCreator
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.smart.choose.ai.getCameraFaceRecord
import com.melsatra.insta360.editor.smart.choose.ai.getDirRecord
import com.melsatra.insta360.editor.smart.choose.ai.getRecord
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackSegment
import com.melsatra.insta360.editor.utils.kotlind.utils.listFilesSafe
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.ExportManager
import com.melsatra.insta360.frameworks.export.task.batch.thumb.BatchThumbTask
import com.melsatra.insta360.frameworks.export.task.batch.thumb.IBatchThumbListener
import com.melsatra.insta360.frameworks.export.task.batch.thumb.SimpleExportBatchThumbParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.util.FileUtils

import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

class SegmentImageTransformRunnable(
    private val work: IWork,
    private val segmentData: SegmentData
) : Callable<SegmentData?> {

    private val logger = Logger.getLogger(javaClass)

    /**
     * Written by call() and read by cancel() from another thread; it stays null until call()
     * creates the task.
     */
    @Volatile
    private var batchThumbTask: BatchThumbTask? = null
    /**
     * Set by cancel(); when it is true, onComplete does not count as success and writes no marker.
     */
    @Volatile
    var isCancel = false

    override fun call(): SegmentData? {
        // 图片生成地址
        val file = FileUtils.createDirectoryIfNeeded(segmentData.path)

        // 标记完成文件地址
        val completeFile = File(file, "complete_indicator/")
        // An existing marker means an earlier run finished, so the segment is returned without
        // exporting again.
        if (completeFile.exists()) {
            return segmentData
        }

        // A count of one means whichever of onComplete, onCancel or onError fires first releases
        // the waiting call().
        val countDownLatch = CountDownLatch(1)

        // 从该文件夹下查找时间戳最大的文件作为批量转码执行的起始时间，没有则使用片段的起始时间
        val segmentFiles = File(segmentData.path).listFilesSafe()
        // Each file name without its extension is parsed as a Long timestamp and sorted ascending,
        // so the last one is the newest frame. For example, files 1000.jpg and 3000.jpg give
        // startTime 3000, and an empty folder gives timeRange.lower.
        val timeStamps = segmentFiles.map { it.nameWithoutExtension.toLong() }.sortedBy { it }
        val startTime = if (timeStamps.isNotEmpty()) timeStamps[timeStamps.size - 1] else segmentData.timeRange.lower
        val endTime = segmentData.timeRange.upper

        val frameworksApplication = FrameworksApplication.getInstance()
        val eventId = frameworksApplication.eventId

        val editableWork: EditableWork = work as? EditableWork ?: EditableWork(work, MemoryResourceEditor())
        val params = ParamsCreator.createVideoParams(work, true, false, true)
        // This 1x1 resolution feeds both the view constraint and every record builder below.
        val resolution = intArrayOf(1, 1)
        val videoConstraint = ViewModeUtils.getConstraint(work, resolution, "narrow")
        params.constraint = videoConstraint

        //派生操作
        val recordList = when (segmentData.captureType) {
            // Capture types 1, 2, 4 and 7 derive view records from the auto-detect result, the
            // camera face result, tracker points or a direct track segment. Any other type, or a
            // missing or differently typed source, leaves recordList null.
            1 -> {
                editableWork.aiModule.autoDetectResult?.let {
                    it.getDirRecord(videoConstraint, resolution)
                }
            }

            2 -> {
                editableWork.aiModule.autoDetectResult?.let {
                    it.getCameraFaceRecord(videoConstraint, resolution)
                }
            }

            4 -> {
                val trackerData = segmentData.originalData as? TrackerData
                trackerData?.let { it.toPoints() }?.let {
                    it.convertToRecords(
                        Ratio(resolution[0], resolution[1]),
                        videoConstraint,
                        Record.Type.VIEWFINDER,
                        true
                    )
                }
            }

            7 -> {
                val trackerData = segmentData.originalData as? DirectTrackSegment
                trackerData?.let { it.getRecord(videoConstraint, resolution) }
            }

            else -> null
        }
        params.recordList = recordList

        // Types 5 and 6 use stabType 2 and all others 0. The same two types also select camera
        // facing 1 and 0, while every other type gets -1.
        val stabType = if (segmentData.captureType == 5 ||
            segmentData.captureType == 6
        ) {
            2
        } else {
            0
        }
        params.stabType = stabType
        // 镜头方向
        val cameraFacing = when (segmentData.captureType) {
            5 -> {
                1
            }

            6 -> {
                0
            }

            else -> -1
        }
        params.cameraFacing = cameraFacing
        params.isImageFusion = false
        params.isDynamicStitch = false
        // TODO: 1x1 还是9x16
        val exportParams = SimpleExportBatchThumbParams().apply {
            // The export covers the segment from startTime to its upper bound as 608x608 frames
            // written into the segment folder. timeInterval is 600 for a static time-lapse work
            // and 1 otherwise.
            this.startTime = startTime
            this.endTime = endTime
            this.renderModelType = 1
            this.height = 608
            this.width = 608
            this.timeInterval = if (work.isStaticTimeLapse) 600L else 1L
            this.frameType = 1
            this.folder = file
        }

        // Set on the callback thread and read after await(); the latch's countDown/await pairing
        // makes that write visible here.
        var isSuccess = false
        batchThumbTask = BatchThumbTask(eventId, params, exportParams, object : IBatchThumbListener {
            override fun onComplete(exportEventId: Int) {
                logger.fi("[onComplete] exportEventId=$exportEventId")
                // A cancel before completion leaves isSuccess false and writes no marker, so a
                // later call resumes from the last frame written.
                if(!isCancel) {
                    isSuccess = true
                    try {
                        completeFile.mkdirs()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                // The task is released before the latch opens, so call() returns only after
                // cleanup.
                batchThumbTask?.release()
                countDownLatch.countDown()
            }

            override fun onNext(exportTime: Long, frameTime: Long, fileName: String) {
                logger.fi("[onNext] exportTime=$exportTime  frameTime=$frameTime  fileName=$fileName")
            }

            override fun onCancel(exportEventId: Int) {
                logger.fi("[onCancel] exportEventId=$exportEventId")
                batchThumbTask?.release()
                countDownLatch.countDown()
            }

            override fun onError(exportEventId: Int, errorCode: Int, errorMsg: String?) {
                logger.fi("[onError] exportEventId=$exportEventId, errorCode=$errorCode, errorMsg=$errorMsg")
                batchThumbTask?.release()
                countDownLatch.countDown()
            }

        })

        // The export runs asynchronously; the await below blocks this thread until one of the
        // callbacks fires.
        ExportManager.getInstance().startExport(batchThumbTask)

        try {
            countDownLatch.await()
        } catch (e: InterruptedException) {
            throw InterruptedException("SegmentImageTransformRunnable interrupted, ${e.message}")
        }
        // Null covers cancel, error, and completion after cancel alike.
        return if (isSuccess) segmentData else null
    }

    /**
     * If this runs before call() creates the task, only the flag is set.
     */
    fun cancel() {
        logger.d("cancel")
        isCancel = true
        batchThumbTask?.let {
            ExportManager.getInstance().stopExport(it.eventId)
        }
    }
}
