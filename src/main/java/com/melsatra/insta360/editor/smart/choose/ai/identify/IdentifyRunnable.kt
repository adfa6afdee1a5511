/*
 * Runs one identification job for a directory of frame images. It loads and prepares an AIEditor
 * with the video info, then visits the files in ascending numeric order of their names. Each frame
 * that processFrame accepts gets face detection on a separate HandlerThread, and this thread
 * blocks until that result arrives. After the last frame it registers a callback, calls finshVideo
 * and waits for onAiEditor. The outcome, a JSON string or an Exception, goes to onResult, and any
 * thrown exception (including cancellation) goes there as well before cleanup.
 */
package com.melsatra.insta360.editor.smart.choose.ai.identify

import android.os.HandlerThread

import com.melsatra.arvbmg.aieditor.AIEditor
import com.melsatra.arvbmg.aieditor.FaceInfo
import com.melsatra.arvbmg.aieditor.MatchInfo
import com.melsatra.insta360.editor.smart.choose.ai.AI_LOG_PATH
import com.melsatra.insta360.editor.smart.choose.ai.AI_LOG_SHOW
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr
import com.melsatra.insta360.editor.smart.choose.ai.copyFromFaceResult
import com.melsatra.insta360.editor.smart.choose.ai.getFilePath
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.editor.utils.kotlind.utils.listFilesSafe
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.util.FileUtils
import com.google.gson.Gson
import com.cyvenor.sdk.FaceResult

import java.io.File
import java.util.concurrent.CountDownLatch

class IdentifyRunnable(
    private val work: IWork,
    private val identifyData: IdentifyInfo,
    private val onStart: (IWork) -> Unit = {},
    private val onResult: (IWork, IdentifyInfo, Any) -> Unit = { _, _, _ -> }
) : Runnable {

    private val logger = Logger.getLogger(javaClass)
    // Both are lateinit and checked with isInitialized in the catch block, so a failure before
    // creation releases only what was actually built.
    private lateinit var aiEditor: AIEditor
    private lateinit var faceHandler: FaceDetectHandler

    /**
     * 按时间戳顺序逐帧识别目录中的图片，识别结束后通过onResult回调结果或异常
     */
    override fun run() {

        logger.d("thread : ${Thread.currentThread().name}")

        try {
            onStart(work)
            val start = System.currentTimeMillis()
            //照片文件夹
            val path = identifyData.path
            logger.d("${work.getFilePath} start identify dir path is: ${path} ")
            //识别前写入log
            if (AI_LOG_SHOW) {
                val logPath = AI_LOG_PATH + "identifyLog/"
                FileUtils.createDirectoryIfNeeded(logPath)
                val logFile = File(logPath, "IdentifyWork${work.name}${identifyData.key}.txt")
                if (logFile.exists()) {
                    logFile.delete()
                }
                logFile.writeText("EditInfo:${Gson().toJson(identifyData.videoInfo)}")
            }

            //识别前准备
            aiEditor = AIEditor()
            ModelLoader.loadAiEditor(aiEditor)
            aiEditor.loadModel()
            aiEditor.prepare(identifyData.videoInfo)

            //创建handler
            val handlerThread = HandlerThread("face")
            handlerThread.start()
            faceHandler = FaceDetectHandler(handlerThread.looper)

            // Names must parse as Long or toLong throws NumberFormatException, which is reported
            // through onResult; numeric sorting puts "900" before "1000", unlike string order.
            File(path).listFilesSafe().sortedBy { it.nameWithoutExtension.toLong() }.forEach { file ->
                if (file.isFile) {
                    //方便线程安全取消
                    if (Thread.currentThread().isInterrupted || AiMgr.isLock) {
                        if (Thread.currentThread().isInterrupted)
                        else logger.d("interrupted by AiMgr.isLock")
                        throw InterruptedException("IdentifyRunnable interrupted")
                    }
                    val timeStamp = file.nameWithoutExtension.toLong()
                    // Only frames for which processFrame returns true get face detection; other
                    // files are skipped silently.
                    if (aiEditor.processFrame(file.absolutePath, timeStamp)) {
                        logger.d("detectFace path ${file.absolutePath}")
                        // The latch turns the handler's asynchronous callback into a blocking
                        // call; values written on the handler thread before countDown are visible
                        // here after await.
                        val latch = CountDownLatch(1)
                        var faceResults: List<FaceResult>? = null
                        var frameStartTime = 0L
                        faceHandler.detectFace(file.absolutePath, timeStamp, 608, 608, object :
                            FaceDetectHandler.IHandleFinishListener {
                            override fun onComplete(result: List<FaceResult>?, endStamp: Long) {
                                faceResults = result
                                frameStartTime = endStamp
                                latch.countDown()
                            }
                        })
                        latch.await()
                        // A null result skips processFace entirely, while an empty list still
                        // calls it with no faces.
                        faceResults?.run {
                            val faceList = mutableListOf<FaceInfo>()
                            forEach {
                                faceList += FaceInfo().copyFromFaceResult(it)
                            }
                            // The stamp passed is the one delivered by the listener, not the
                            // timestamp parsed from the file name.
                            aiEditor.processFace(faceList, frameStartTime)
                        }
                        logger.d("detectFace path complete ${file.absolutePath}")
                    }
                }
            }

            // await below has no timeout, so this thread waits until onAiEditor counts the latch
            // down.
            val identifyLatch = CountDownLatch(1)
            aiEditor.setAiEditorCallback(object : AIEditor.IAiEditorCallback {
                override fun onPrepareFile(code: Int, filePath: String?) {}
                override fun onAiEditor(code: Int, jsonStr: String?) {
                    logger.d("onAiEditor $code")
                    // Success needs code 0 and non-blank JSON; for example code 0 with blank JSON
                    // is reported as Exception("0").
                    if (code == 0 && !jsonStr.isNullOrBlank()) {
                        onResult(work, identifyData, jsonStr)
                    } else {
                        onResult(work, identifyData, Exception(code.toString()))
                    }
                    identifyLatch.countDown()
                }

                override fun onFinishAllEditor(code: String?, matchInfo: MatchInfo?) {
                }
            })

            aiEditor.finshVideo()
            identifyLatch.await()
            aiEditor.release()
            faceHandler.finish()

            // The frame directory is deleted only on this success path; the catch block leaves it
            // in place.
            File(path).deleteRecursively()
            logger.d("${work.getFilePath} finish identify video ${System.currentTimeMillis() - start}")
        } catch (e: Exception) {
            onResult(work, identifyData, e)
            logger.d("identify failed ${e.message}")
            if (::aiEditor.isInitialized) {
                // Clearing the callback before release keeps a late onAiEditor from calling
                // onResult a second time.
                aiEditor.setAiEditorCallback(null)
                aiEditor.release()
            }
            if (::faceHandler.isInitialized) {
                faceHandler.finish()
            }
        }

    }

    // Equality and hashCode depend only on work.getFilePath, so two runnables for the same path
    // compare equal even with different identifyData.
    override fun equals(other: Any?): Boolean {
        return other?.let {
            if (other !is IdentifyRunnable) false
            else work.getFilePath == other.work.getFilePath
        } ?: super.equals(other)
    }

    override fun hashCode(): Int {
        return work.getFilePath.hashCode()
    }
}
