/*
 * Produces one HDR image for a work as a step of a DAG task, on the shared optimize executor. run
 * computes the output path from the incoming flags and skips all work if that file exists.
 * Otherwise non-local works are first downloaded into the optimized cache folder. Hdr.doHdr then
 * merges the source files on a separate thread while the step thread waits on a latch. The
 * downloaded paths in mCacheFilePaths serve as HDR sources and are deleted in afterRun.
 */
package com.melsatra.insta360.editor.single.optimize

import android.net.Uri
import com.melsatra.arvbmg.hdr.Hdr
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams
import com.melsatra.insta360.frameworks.util.FileUtils
import java.io.File
import java.util.ArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import kotlin.concurrent.thread

class HDRStep(
    private val work: IWork,
    task: DagTask,
) : AbsStep<OptimizeData, OptimizeData>(task) {

    /**
     * Null unless downloadWork ran, and when null the incoming finalFilePaths are the HDR sources.
     */
    private var mCacheFilePaths: Array<String>? = null

    override fun run(data: OptimizeData?): OptimizeData? {
        // Without upstream data the step starts from createOptimizeData(work).
        val optimizeData = data ?: createOptimizeData(work)
        optimizeData.apply {
            val finalFilePaths = getOptimizedFilePath(
                work, hasSeamless, true, hasSuperNight,
                ArrayList()
            )
            // Only the first returned path is used as the output.
            val filePath = finalFilePaths[0]
            val file = File(filePath)
            // An existing output is reused without running HDR, yet the result is still marked
            // hasHdr.
            if (file.exists().not()) {
                if (work.containLocalWork().not()) {
                    // 非本地作品需要先下载原始文件，再根据这些文件做hdr
                    downloadWork()
                }
                var ret: Boolean? = null
                val countDownLatch = CountDownLatch(1)
                // ret is written on the worker and read after await, and the latch's
                // countDown/await pair makes that write visible to this thread.
                thread {
                    try {
                        val srcPaths = mCacheFilePaths ?: optimizeData.finalFilePaths
                        // 非jpg文件先输出为jpg，成功后再改回原名
                        if (FileUtils.getFileExtension(filePath) != "jpg") {
                            val jpgFilePath = FileUtils.replaceFileExtension(filePath, "jpg")
                            ret = Hdr.doHdr(srcPaths, jpgFilePath)
                            if (ret == true) {
                                File(jpgFilePath).renameTo(File(filePath))
                            }
                        } else {
                            ret = Hdr.doHdr(srcPaths, filePath)
                        }
                    } catch (e: Throwable) {
                        // Any throwable, errors included, becomes null and is treated as a failure
                        // below.
                        ret = null
                    } finally {
                        // Released in finally so the waiting thread is not left blocked, whatever
                        // doHdr does.
                        countDownLatch.countDown()
                    }
                }
                try {
                    countDownLatch.await()
                } catch (e: InterruptedException) {
                    throw InterruptedException("Interrupted when doing hdr")
                }
                // Both a false and a null result end in this exception.
                if (ret != true) {
                    throw Exception("Do hdr fail")
                }
            }
            optimizeData.finalFilePaths = arrayOf(filePath)
            optimizeData.hasHdr = true
            return optimizeData
        }
    }

    override fun getStepExecutor(): ExecutorService {
        return StepExecutor.optimizeStepExecutor
    }

    override fun getName(): String = "HDRStep_${work.getName()}"

    override fun onException(e: Exception): OptimizeData? {
        return null
    }

    override fun onInterrupted(e: InterruptedException): OptimizeData? {
        return null
    }

    /**
     * Cache files are removed whether or not the step succeeded.
     */
    override fun afterRun(ret: OptimizeData?, isSucceed: Boolean) {
        super.afterRun(ret, isSucceed)
        mCacheFilePaths?.forEach {
            if (File(it).exists()) {
                File(it).delete()
            }
        }
    }

    private fun downloadWork() {
        // Each cache path is the cache folder plus the URL's text after its last slash, so a URL
        // ending in /VID_1.insv maps to the folder path followed by VID_1.insv.
        mCacheFilePaths = Array(work.getUrls().size) {
            EditorPathUtils.getWorkOptimizedCacheFolder() +
                    work.getUrls()[it].substring(work.getUrls()[it].lastIndexOf("/") + 1)
        }
        mCacheFilePaths?.forEachIndexed { index, lStr ->
            if (File(lStr).exists()) {
                File(lStr).delete()
            }
            val params = DownloadParams().apply {
                mFilePath = lStr
                mUri = Uri.parse(work.getUrls()[index])
            }
            val latch = CountDownLatch(1)
            var isSuccess = false
            sLogger.fd("start download. $params")
            // A return value of 0 or below counts as not started, so there is no wait and the file
            // is treated as failed.
            if (DownloadManager2.getInstance().startDownload(
                    params,
                    object : DownloadManager2.OnDownloadListener {
                        override fun progress(
                            downloadId: Int,
                            soFarBytes: Long,
                            totalBytes: Long
                        ) {
                        }

                        override fun completed(downloadId: Int) {
                            sLogger.fd("download success. $params")
                            isSuccess = true
                            latch.countDown()
                        }

                        override fun error(downloadId: Int, errorCode: Int) {
                            sLogger.fe("download fail. $params")
                            isSuccess = false
                            latch.countDown()
                        }
                    }) > 0
            ) {
                try {
                    // Downloads run one after another, and each file is awaited before the next
                    // starts.
                    latch.await()
                } catch (e: InterruptedException) {
                    throw InterruptedException("interrupted when download work.")
                }
            } else {
                isSuccess = false
            }
            if (isSuccess.not()) {
                // The first failure aborts the step, but all cache paths were already assigned, so
                // afterRun still deletes whichever files exist.
                throw RuntimeException("do hdr, but download work fail. url: ${work.getUrls()[index]}")
            }
        }
    }
}
