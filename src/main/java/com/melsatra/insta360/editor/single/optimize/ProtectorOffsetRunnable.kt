/*
 * Decides once per work whether protect offset should be on, for VR360 works from the AKIKO camera
 * type that carry an offset. It builds two candidate offsets, samples frames from the work, and
 * asks ProtectorsOffset which candidate fits better. A photo yields one exported image file and a
 * video yields up to three decoded key frames. The result is written to the work's record params,
 * to the editable work if there is one, and to the work status, and is then announced by an
 * EventBus event and the callback. All of this runs synchronously on the calling thread, which
 * blocks while frames are exported.
 */
package com.melsatra.insta360.editor.single.optimize

import com.melsatra.algorithm.ProtectorsOffset
import com.melsatra.arvbmg.exporter.FrameExporter
import com.melsatra.arvbmg.exporter.FrameExporterSample
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.camera.CameraType
import com.melsatra.insta360.frameworks.export.ExportManager
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener
import com.melsatra.insta360.frameworks.export.task.single.ImageToImageTask
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams
import com.melsatra.insta360.frameworks.ui.player.listener.IOptimizationRunnable
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.concurrent.CountDownLatch

class ProtectorOffsetRunnable(
    val work: IWork,
    var callback: ICallback?
) : IOptimizationRunnable {

    val sLogger = Logger.getLogger("ProtectorOffsetRunnable")

    /**
     * Returns 0 on every path, so callers learn the outcome only through the saved state, the
     * event and the callback.
     */
    override fun run(): Int {
        // Any work that is not VR360, has no offset, or has a camera type other than AKIKO's is
        // left untouched.
        if (work.fileType != FileType.VR360 ||
            !work.hasOffset() ||
            CameraType.AKIKO.type != work.cameraType
        ) {
            return 0
        }

        val workStatus = com.melsatra.insta360.editor.single.model.WorkStatusController.getInstance().queryWorkStatus(work)
        // The flag is set only at the end of a completed decision, so each work is analysed once,
        // while an early return leaves it unset so a later run retries.
        if (workStatus.hasOptimizeProtectOffset) {
            return 0
        }

        val assetInfo = work.assetInfo

        val offset = work.mediaOffset

        val convertCropOffset = PlayerOffsetUtils.convertCropOffset(assetInfo, offset)
        // This repeats the crop conversion on the same media offset and then maps it by camera
        // type, so both candidates start from the same resolved offset.
        val convertProtectOffset = PlayerOffsetUtils.convertProtectOffset(
            work.assetInfo,
            work.cameraType,
            work.mediaOffset
        )

        val protectorOffset = ProtectorsOffset()

        val offsets =
            arrayOf<String>(
                convertCropOffset,
                convertProtectOffset,
            )

        val optimalOffset: String = if (work.isPhoto) {
            val framePaths = exportImage(work)
            // An empty list means the image export failed or was cancelled, and nothing is saved.
            if (framePaths.isEmpty()) {
                return 0
            }
            protectorOffset.getOptimalOffset(
                listOf(*offsets),
                framePaths
            )
        } else {
            val frameExporterSamples = exportVideo(work)
            // An empty list means the exporter could not be prepared or no key frame was found at
            // any of the three positions.
            if (frameExporterSamples.isEmpty()) {
                return 0
            }
            ProtectorsOffset.getOptimalOffset2(
                offsets,
                frameExporterSamples.toTypedArray()
            )
        }

        val imageRecordParams = com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils.resumeRecord(work)
        // Protect offset is on only when the chosen offset differs from the crop offset. If both
        // candidates are equal strings, this is always false.
        val mISOlocking = optimalOffset != convertCropOffset
        imageRecordParams.isProtectOffsetOn = mISOlocking
        // The two flags are always written as opposites, so after a decision protect offset and
        // image fusion are never both on.
        imageRecordParams.isImageFusionOn = !mISOlocking
        com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils.saveRecord(work, imageRecordParams)
        if (work is com.melsatra.insta360.editor.abseditor.EditableWork) {
            work.edit().setProtectOffsetOn(mISOlocking)
            work.edit().setImageFusionOn(!mISOlocking)
        }
        workStatus.hasOptimizeProtectOffset = true
        com.melsatra.insta360.editor.single.model.WorkStatusController.getInstance().saveWorkStatus(work, workStatus)
        EventBus.getDefault().post(ProtectOffsetEvent(work, mISOlocking))
        callback?.isProtectorOffsetOn(mISOlocking)
        // Clearing the callback after one delivery stops the runnable from holding on to the
        // listener.
        callback = null

        return 0
    }

    private fun exportImage(work: IWork): List<String> {
        // The latch is released by the error, cancel and complete callbacks. Only complete adds
        // the path, so any other ending returns an empty list.
        var latch = CountDownLatch(1)
        val imageFile = File(
            com.melsatra.insta360.editor.single.utils.EditorPathUtils.getWorkOptimizedFileFolder(work.name),
            "protect_offset_image_1.jpg"
        )

        val framePath: ArrayList<String> = ArrayList()

        val imageParams = SimpleExportImageParams()

        imageParams.setUseOriginalOutput(true)
        imageParams.setAccurateSeek(false)
        imageParams.setRenderModelType(20)
        imageParams.setWidth(work.width)
        imageParams.setHeight(work.height)
        imageParams.setPath(imageFile.absolutePath)

        // The file is rendered at the work's own width and height into the work's optimized
        // folder.
        val task = object : ImageToImageTask(
            FrameworksApplication.getInstance().eventId,
            SimpleImageParams(work).apply {
                setStabType(-1)
            },
            imageParams,
            object : ISingleExportListener {
                override fun onProgress(task: Int, progress: Float) {
                }

                override fun onError(task: Int, errorCode: Int, error: String?) {
                    latch.countDown()
                }

                override fun onComplete(task: Int) {
                    framePath.add(imageFile.absolutePath)
                    latch.countDown()
                }

                override fun onFileSizeChanged(task: Int, path: String?, fileSize: Long) {
                }

                override fun onCancel(task: Int) {
                    latch.countDown()
                }
            }
        ) {
            override fun getRunningQueueName(): String {
                return "queue_background" // run on background queue
            }
        }
        ExportManager.getInstance().startExport(task)
        // Blocks until one of the terminal callbacks fires, and the task is released only after
        // that.
        latch.await()
        task.release()
        return framePath
    }


    private fun exportVideo(work: IWork): List<FrameExporterSample> {
        val start0 = System.currentTimeMillis()
        val frameExporterSamples = ArrayList<FrameExporterSample>()
        val frameExporter = FrameExporter(
            work.getUrlsForPlay(),
            work.getExtraInfoPos()
        )
        val result =
            frameExporter.prepare(false, true, 4)
        // A nonzero prepare result releases the exporter and returns an empty list, which makes
        // run stop without saving anything.
        if (result != 0) {
            frameExporter.release()
            return ArrayList()
        }
        sLogger.i("offset prepare " + (System.currentTimeMillis() - start0))
        val startTime1 = System.currentTimeMillis()
        // Key frames are taken near 10%, 50% and 90% of the duration. For example, a 20000 ms
        // video seeks to 2000, 10000 and 18000 ms.
        frameExporter.seek(work.durationInMs * 0.1f, false)
        val frameExporterSample0 = frameExporter.nextVideoKeyFrame()
        // A null frame is skipped, so the list holds zero to three samples, and only an empty list
        // aborts run.
        if (frameExporterSample0 != null) {
            frameExporterSamples.add(frameExporterSample0)
        }
        sLogger.i("offset frame1 " + (System.currentTimeMillis() - startTime1))
        val startTime2 = System.currentTimeMillis()
        frameExporter.seek(work.durationInMs * 0.5f, false)
        val frameExporterSample1 = frameExporter.nextVideoKeyFrame()
        if (frameExporterSample1 != null) {
            frameExporterSamples.add(frameExporterSample1)
        }
        sLogger.i("offset frame2 " + (System.currentTimeMillis() - startTime2))
        val startTime3 = System.currentTimeMillis()
        frameExporter.seek(work.durationInMs * 0.9f, false)
        val frameExporterSample2 = frameExporter.nextVideoKeyFrame()
        if (frameExporterSample2 != null) {
            frameExporterSamples.add(frameExporterSample2)
        }
        sLogger.i("offset frame3 " + (System.currentTimeMillis() - startTime3))
        // The exporter is released only after all three seeks. The returned samples are used after
        // this release.
        frameExporter.release()
        return frameExporterSamples
    }

    /**
     * The listener receives the same decision that is posted in the event.
     */
    interface ICallback {
        fun isProtectorOffsetOn(isProtectorOffsetOn: Boolean)
    }
}
