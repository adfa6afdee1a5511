/*
 * Merges several captures of one work into a single night-enhanced image, written to the work's
 * optimized output path, as one step of a DAG task. run picks the engine. Without raw URLs, a
 * SuperNight engine merges the work's JPEG frames asynchronously. With raw URLs, an
 * AlgorithmHDRPlus engine is fed DNG files, and when those must be downloaded, a producer thread
 * and a consumer thread share a blocking deque so decoding can start before every download ends.
 * Both branches write a jpg first and then rename it onto the target path; the DNG branch may also
 * rearrange a VR360 image or re-export a fisheye image through ExportManager first. afterRun
 * removes downloaded cache files, and cancel stops the engine, any export and both worker threads.
 */
package com.melsatra.insta360.editor.single.optimize

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri

import com.melsatra.algorithm.AlgorithmHDRPlus
import com.melsatra.arvbmg.supernight.SuperNight
import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.editor.config.fovdis.retrieveRatios
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.asset.WindowCropInfo
import com.melsatra.insta360.frameworks.export.ExportManager
import com.melsatra.insta360.frameworks.export.task.single.ISingleExportListener
import com.melsatra.insta360.frameworks.export.task.single.ImageToImageTask
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.VersionUtils

import java.io.File
import java.io.FileOutputStream
import java.util.Arrays
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingDeque

class SuperNightStep(val work: IWork, task: DagTask) : AbsStep<OptimizeData, OptimizeData>(task) {

    var sLogger = Logger.getLogger(SuperNightStep::class.java)
    /**
     * Path of the jpg the engines write. It differs from the target path when the target does not
     * end in jpg, and after a fisheye export it points at the export's file; cancel deletes
     * whatever it names.
     */
    private var mOutputPath: String? = null
    /**
     * Filled only by downloadWork. The no-DNG branch prefers it over the incoming finalFilePaths
     * as engine input, and afterRun deletes every entry.
     */
    private var mCacheFilePaths: Array<String>? = null
    private var mSuperNight: SuperNight? = null
    private var mAlgorithmHDRPlus: AlgorithmHDRPlus? = null
    /**
     * Non-null only once a fisheye export has started, so cancel knows which export to stop.
     */
    private var mExportEventId: Int? = null
    private var mInputThread: Thread? = null
    private var mDownloadTread: Thread? = null

    override fun getName() = "SuperNightStep_" + work.name

    override fun getStepExecutor(): ExecutorService = StepExecutor.optimizeStepExecutor

    override fun run(data: OptimizeData?): OptimizeData? {

        // A null input from the previous step is replaced by fresh data built from the work.
        val ret = data ?: createOptimizeData(work)
        val superNightPath = getOptimizedFilePath(
            work, ret.hasSeamless, ret.hasHdr, true, ArrayList()
        )[0]
        // A null or empty rawUrls array selects the JPEG engine; any raw URL selects the DNG
        // engine.
        val result =
            if(null == work.rawUrls || work.rawUrls.isEmpty()) superNightWithoutDNG(ret, superNightPath)
            else superNightWithDNG(superNightPath)

        // A false result becomes an exception, so onException's cleanup runs instead of passing on
        // a missing file.
        if (!result) {
            throw Exception("Do superNight fail, result: $result")
        }
        // Later steps see only the merged file, not the individual frames.
        ret.finalFilePaths = arrayOf(superNightPath)
        ret.hasSuperNight = true

        return ret
    }

    /**
     * Both failure hooks cancel in-flight work and return no data.
     */
    override fun onInterrupted(e: InterruptedException): OptimizeData? {
        cancel()

        return null
    }

    override fun onException(e: Exception): OptimizeData? {
        cancel()

        return null
    }

    /**
     * Cache files are removed whether or not the step succeeded, before the base class finishes.
     */
    override fun afterRun(ret: OptimizeData?, isSucceed: Boolean) {
        mCacheFilePaths?.run {
            forEach {
                if(File(it).exists()) File(it).delete()
            }
        }

        super.afterRun(ret, isSucceed)
    }

    private fun superNightWithoutDNG(ret: OptimizeData,
                                     superNightPath: String): Boolean {
        sLogger.fd("superNightWithoutDNG, urls: ${Arrays.toString(work.rawUrls)}")
        var result = false
        // An existing output file counts as success and skips all processing.
        if (File(superNightPath).exists()) {
            result = true
        } else {
            // downloadWork fills mCacheFilePaths, which the input selection below then prefers
            // over ret.finalFilePaths.
            if (!work.containLocalWork()) {
                downloadWork(work.urls)
            }

            // The latch turns the asynchronous callback into a blocking wait; the callback thread
            // writes result before counting down, and this thread reads it after await.
            val countDownLatch = CountDownLatch(1)
            mSuperNight = SuperNight()
            mSuperNight?.setSuperNightCallback(object : SuperNight.ISuperNightCallback {
                override fun onSuperNightCallback(isSuccess: Boolean, message: String?) {
                    result = isSuccess
                    countDownLatch.countDown()
                }
            })

            // A target with any other extension gets a jpg path to write to; that file is renamed
            // onto the target only after success.
            if (FileUtils.getFileExtension(superNightPath) != "jpg") {
                mOutputPath = FileUtils.replaceFileExtension(superNightPath, "jpg")
            } else {
                mOutputPath = superNightPath
            }

            val filePaths = mCacheFilePaths ?: ret.finalFilePaths
            // The !! throws if neither cached downloads nor earlier final paths exist.
            mSuperNight?.doSuperNightAsync(filePaths!!.asList(), mOutputPath)
            try {
                countDownLatch.await()
                if(result && mOutputPath != superNightPath) {
                    File(mOutputPath).renameTo(File(superNightPath))
                }
            } catch (e: InterruptedException) {
                // Rethrown with a step-specific message, still as an InterruptedException.
                throw InterruptedException("Interrupted when doing seamless")
            }
        }

        return result
    }

    private fun superNightWithDNG(superNightPath: String): Boolean {
        sLogger.fd("superNightWithDNG, urls: ${Arrays.toString(work.rawUrls)}")
        var result = false
        if (File(superNightPath).exists()) {
            result = true
        } else {
            // 先初始化SDK
            mAlgorithmHDRPlus = AlgorithmHDRPlus()

            if (!work.containLocalWork()) {
                // Stays null unless the producer finished (0) or failed with a StepException (its
                // code); a null value is reported as a RuntimeException below.
                var downloadResult: Int? = null
                val countDownLatch = CountDownLatch(1)
                val queue = LinkedBlockingDeque<String>()
                // Producer: downloads raw files one at a time and pushes each finished local path
                // into the queue in URL order.
                mDownloadTread = Thread(Runnable {
                    try {
                        downloadWork(work.rawUrls) {filePath ->
                            queue.put(filePath)
                        }
                        downloadResult = 0
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                        if (exception is AbsStep.StepException) {
                            downloadResult = exception.code
                        }
                        // Counting down here releases the waiting step thread on failure, because
                        // the consumer will not receive every file.
                        countDownLatch.countDown()
                    }

                }).also { it.start() }

                // 边下载边添加
                mInputThread = Thread(Runnable {
                    // Consumer: takes exactly one path per raw URL, blocking on take until the
                    // producer supplies it.
                    for (i in work.rawUrls.indices) {
                        val path = try {
                            queue.take()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // An interrupted take ends the consumer without counting down; cancel
                            // interrupts it this way.
                            return@Runnable
                        }
                        mAlgorithmHDRPlus?.inputImage(path)
                        sLogger.fd("inputImage success, url: $path")
                        // Feeding inputs covers progress 0 to 0.73. For example, with 3 files, the
                        // second input gives 0.73 / 3 * 2 ≈ 0.487.
                        progress = 0.73f / (work.rawUrls.size) * (i + 1)
                        notifyProgress()
                    }
                    countDownLatch.countDown()
                }).also { it.start() }

                // join after await ensures the producer's write to downloadResult is visible
                // before it is checked.
                countDownLatch.await()
                mDownloadTread?.join()
                // 0 continues; a nonzero code is stored in errorReason and thrown as a
                // StepException; null means the download never reported an outcome.
                downloadResult?.run {
                    if (this != 0) {
                        errorReason = AbsStep.StepException(this, null)
                        throw errorReason!!
                    }
                } ?: throw RuntimeException("superNightWithDNG but download fail")
            } else {
                // 已经下载好的文件直接解码
                work.rawUrls.forEachIndexed { i, url ->
                    mAlgorithmHDRPlus?.inputImage(url)
                    // Files already on the device are fed directly in URL order, with the same
                    // 0.73 progress scale.
                    sLogger.fd("inputImage success, url: $url")
                    this@SuperNightStep.progress = 0.73f / (work.rawUrls.size) * (i + 1)
                    this@SuperNightStep.notifyProgress()
                }
            }

            if (FileUtils.getFileExtension(superNightPath) != "jpg") {
                mOutputPath = FileUtils.replaceFileExtension(superNightPath, "jpg")
            } else {
                mOutputPath = superNightPath
            }
            // outputJpg returning 0 means success; a missing engine counts as failure.
            result = mAlgorithmHDRPlus != null && mAlgorithmHDRPlus?.outputJpg(mOutputPath) == 0

            if (result) {
                // Splits an image twice as tall as it is wide into two squares placed side by
                // side. For example, 3000x6000 becomes 6000x3000, with the top 3000x3000 square on
                // the left and the bottom square at x = 3000.
                if (work.fileType == FileType.VR360) {
                    val originBitmap = BitmapFactory.decodeFile(mOutputPath)
                    val targetBitmap =
                        Bitmap.createBitmap(originBitmap.height, originBitmap.width, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(targetBitmap)
                    val front = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.width, targetBitmap.height)
                    canvas.drawBitmap(front, 0f, 0f, Paint())
                    front.recycle()
                    val back =
                        Bitmap.createBitmap(originBitmap, 0, targetBitmap.height, originBitmap.width, targetBitmap.height)
                    canvas.drawBitmap(back, originBitmap.width.toFloat(), 0f, Paint())
                    back.recycle()
                    // The old file is deleted and the rearranged bitmap is written to the same
                    // path as a quality 100 JPEG.
                    File(mOutputPath).delete()
                    FileOutputStream(File(mOutputPath)).use {
                        targetBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    }
                    originBitmap.recycle()
                    targetBitmap.recycle()
                } else if (intArrayOf(34, 35).contains(work.cameraLensType)) {
                    // 兼容新鱼眼时，需要做pixelCrop
                    var fwVersion: String = work.fwVersion
                    // Drops any suffix after the first underscore, so "1.0.6_beta" becomes "1.0.6"
                    // before the comparison with "1.0.7".
                    if (work.fwVersion.contains("_")) {
                        fwVersion = work.fwVersion.substring(0, work.fwVersion.indexOf("_"))
                    }

                    if (VersionUtils.compare(fwVersion, "1.0.7") < 0) {
                        // The crop export runs only when this work yields at least one ratio
                        // entry; otherwise the HDR+ jpg is used as is.
                        val fovRatio = work.retrieveRatios()
                        fovRatio?.run {
                            if (isNotEmpty()) {
                                val fovType = work.fovType
                                val type: String
                                // fovType 1 to 4 maps to a view-mode name; any other value falls
                                // back to "Wide".
                                when(fovType)
                                {
                                    1 -> type = "Wide"
                                    2 -> type = "Linear"
                                    3 -> type = "Super"
                                    4 -> type = "Narrow"
                                    else -> type = "Wide"
                                }

                                // The first ratio entry and the view-mode name give the default
                                // fov and distance for the export transform.
                                val constraint = ViewModeUtils.getConstraint(work, first().toArray(), type)
                                val transform = Transform()
                                transform.fov = constraint.defaultFov
                                transform.distance = constraint.defaultDistance

                                // The merged jpg is played back as a fisheye source without
                                // rotation, cropped from the lens's source size to the work's
                                // size.
                                val imageParams = SimpleImageParams(work).apply {
                                    setUrlsForPlay(mOutputPath)
                                    fileType = FileType.FISH_EYE
                                    offsetForPlay = work.mediaOffset
                                    setRotateEnabled(false)
                                    setRotateScreenRatioEnabled(false)
                                    val windowCropInfo = WindowCropInfo();
                                    when(work.cameraLensType)
                                    {
                                        // Only lens types 34 and 35 reach this branch, so one of
                                        // these sizes is always set.
                                        34 -> { windowCropInfo.srcWidth = 4056; windowCropInfo.srcHeight = 3040 }
                                        35 -> { windowCropInfo.srcWidth = 5312; windowCropInfo.srcHeight = 3542 }
                                    }

                                    windowCropInfo.desWidth = work.width
                                    windowCropInfo.desHeight = work.height
                                    setWindowCropInfo(windowCropInfo)
                                }

                                val exportParams = SimpleExportImageParams().apply {
                                    width = work.width
                                    height = work.height
                                    // Derives the export file name by replacing ".jpg" with
                                    // "tmp.jpg", so "/x/a.jpg" becomes "/x/atmp.jpg".
                                    path = mOutputPath?.replace(".jpg","tmp.jpg")
                                    this.transform = transform
                                    setUseTransform(true)
                                }

                                // The event id is kept in a field so cancel can stop this export.
                                mExportEventId = FrameworksApplication.getInstance().eventId
                                sLogger.fd("start export.")
                                val countDownLatch = CountDownLatch(1)
                                // The listener sets result and releases the latch on completion or
                                // error; the step thread waits on the latch below.
                                val task = ImageToImageTask(
                                    mExportEventId!!, imageParams, exportParams,
                                    object : ISingleExportListener {
                                        override fun onComplete(eventId: Int) {
                                            sLogger.fd("export success.")
                                            result = true
                                            countDownLatch.countDown()
                                        }

                                        override fun onCancel(eventId: Int) {
                                        }

                                        override fun onError(eventId: Int, errorCode: Int, message: String?) {
                                            sLogger.fd("export failed, errorCode: $errorCode, msg: $message")
                                            result = false
                                            countDownLatch.countDown()
                                        }

                                        override fun onFileSizeChanged(eventId: Int, path: String?, fileSize: Long) {
                                        }

                                        override fun onProgress(eventId: Int, progress: Float) {
                                        }
                                    }
                                )
                                ExportManager.getInstance().startExport(task)
                                countDownLatch.await()
                                // The HDR+ jpg is deleted and the exported file becomes the
                                // output, which is renamed onto the target below.
                                File(mOutputPath).delete();
                                mOutputPath = exportParams.path

                                // A failed export returns at once, skipping the rename.
                                if(result == false)
                                    return result
                            }
                        }
                    }
                }

                // The final rename moves the jpg output, or the exported file, onto the target
                // path.
                if(mOutputPath != superNightPath) {
                    File(mOutputPath).renameTo(File(superNightPath))
                }
            }
        }

        return result
    }

    /**
     * Each URL maps to the optimized cache folder plus the text after its last "/". Files download
     * one at a time, each blocking on a latch until the listener reports.
     */
    internal fun downloadWork(urls: Array<String>, callback: ((filePath: String) -> Unit)? = null){
        mCacheFilePaths = Array(urls.size) { index ->
            EditorPathUtils.getWorkOptimizedCacheFolder() + urls[index].substring(
                urls[index].lastIndexOf(
                    "/"
                ) + 1
            )
        }
        mCacheFilePaths?.forEachIndexed { index, filePath ->
            if (File(filePath).exists()) {
                File(filePath).delete()
            }
            val downloadParams = DownloadParams()
            downloadParams.mFilePath = filePath
            downloadParams.mUri = Uri.parse(urls[index])
            val countDownLatch = CountDownLatch(1)
            var downloadResult: Int? = null
            sLogger.fd("start download. $downloadParams")
            val downloadId =
                DownloadManager2.getInstance().startDownload(downloadParams, object : DownloadManager2.OnDownloadListener {
                    override fun progress(downloadId: Int, soFar: Long, total: Long) {
                    }

                    override fun completed(downloadId: Int) {
                        sLogger.fd("download success. $downloadParams")
                        downloadResult = 0
                        countDownLatch.countDown()
                    }

                    override fun error(downloadId: Int, errorCode: Int) {
                        sLogger.fe("download fail. $downloadParams")
                        downloadResult = errorCode
                        countDownLatch.countDown()
                    }
                })
            // A positive id means the download started; any other id is used as the result code
            // directly.
            if (downloadId > 0) {
                try {
                    countDownLatch.await()
                } catch (e: InterruptedException) {
                    throw InterruptedException("interrupted when download work.")
                }
            } else {
                downloadResult = downloadId
            }

            // Only 0 continues. A nonzero code is stored in errorReason and thrown as a
            // StepException, and a null code becomes a RuntimeException.
            downloadResult?.let {
                if (it != 0) {
                    errorReason = AbsStep.StepException(it, null)
                    throw errorReason!!
                }
            } ?: throw RuntimeException("do super night, but download work fail. url: ${urls[index]}")

            // Called only after each file succeeds, in URL order; the DNG branch uses it to feed
            // its queue.
            callback?.invoke(filePath)
        }
    }

    /**
     * Stops the JPEG engine, deletes any partial output, stops a running export, then interrupts
     * whichever worker threads are still alive.
     */
    fun cancel() {
        mSuperNight?.cancel()
        mSuperNight = null
        mOutputPath?.takeIf { File(it).exists() }?.run {
            File(this).delete()
        }
        mExportEventId?.run {
            ExportManager.getInstance().stopExport(this)
        }

        mInputThread?.run {
            if(isAlive) {
                interrupt()
            }
        }

        mDownloadTread?.run {
            if(isAlive) {
                interrupt()
            }
        }
    }
}
