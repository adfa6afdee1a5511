/*
 * Exports frames of the work as images through a batch thumbnail export, passes each saved frame
 * to BigBoom for explosion cutting and target tracking, and returns the tracked targets as a
 * TargetTraceResult. run() starts a HandlerThread, configures BigBoom, starts the export, then
 * blocks on a latch until the export listener reports complete, cancel or error. The per-frame
 * callback records exported files in exportResult, refreshes the target list on will and updates
 * progress. BigBoom hands tracker data back through onFinishTrack. On success afterRun stores the
 * result on the work's aiModule and saves it, while exceptions and interruptions stop the export
 * through cancel().
 */
package com.melsatra.insta360.editor.single.player.explode.bigboom

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock

import com.melsatra.arvbmg.bigboom.BigBoom
import com.melsatra.arvbmg.bigboom.BigBoomCfg
import com.melsatra.arvbmg.bigboom.TrackerDatas
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.ExportItem
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.ExportResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceResult
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.export.ExportManager
import com.melsatra.insta360.frameworks.export.task.batch.thumb.BatchThumbTask
import com.melsatra.insta360.frameworks.export.task.batch.thumb.IBatchThumbListener
import com.melsatra.insta360.frameworks.export.task.batch.thumb.SimpleExportBatchThumbParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

/**
 * 计算爆炸顺序用的TargetTrace结果 + 保存是否有人物的图片用的拆分图片保存
 */
open class ExplodeCombineStep(
    val context: Context
    //可编辑的作品
    , val eWork: EditableWork
    //从外部传进来的videoParams
    , val videoParams: IVideoParams
    , val exportImageParams: SimpleExportBatchThumbParams
    , task: DagTask
) : AbsStep<Unit,TargetTraceResult>(task) , BigBoom.IFinishTrackCallback {

    val sLogger: Logger = Logger.getLogger("ExplodeCombineStep_${eWork.name}")
    /**
     * The model is loaded into this instance in init, before run can use it.
     */
    val bigBoom = BigBoom()


    /**
     * Written by onFinishTrack and read from the export listener and after the latch, so it is
     * volatile for visibility across threads.
     */
    @Volatile
    var trackData: TrackerDatas ?= null

    /**
     * Set in run; before that, cancel has nothing to stop.
     */
    var currentTask: BatchThumbTask?= null
    /**
     * Initialised in run; onCancel and onError quit its looper, and onComplete quits the same
     * looper through handler.
     */
    lateinit var thread :HandlerThread
    lateinit var handler: Handler

    init {
        ModelLoader.loadBigBoom(bigBoom)
    }

    override fun getStepExecutor(): ExecutorService {
        return StepExecutor.exportStepExecutor
    }

    val exportResult = ExportResult()

    override fun getName(): String {
        return "ExplodeCombineStep_${eWork.name}"
    }


    /**
     * This step takes no input from earlier steps.
     */
    override fun getDataFromPreSteps(preSteps: List<AbsStep<*, *>>): Unit? {
        return null
    }
    /**
     * The single result object, filled during the export and returned from run.
     */
    val will = TargetTraceResult()
    /**
     * Released exactly once by onComplete, onCancel or onError; run waits on it.
     */
    val latch = CountDownLatch(1)

    override fun afterRun(ret: TargetTraceResult?, isSucceed: Boolean) {
        super.afterRun(ret, isSucceed)
        // Only a successful run stores the target trace on the work and persists it.
        if(isSucceed){
            //赋值
            eWork.aiModule.targetTraceResult = ret
            //将targetTrace写进去
            eWork.aiModule.saveSingle(target = true)
        }
    }

    override fun onException(e: Exception): TargetTraceResult? {
        // Stops the running export before the step reports no result.
        cancel()
        return null
    }

    override fun onInterrupted(e: InterruptedException): TargetTraceResult? {
        cancel()
        return null
    }
    override fun run(data: Unit?): TargetTraceResult? {
        thread = HandlerThread("CombineStep_${eWork.name}")
        thread.start()
        sLogger.fd("[execute] start , work : ${eWork.name}")
        // Stamps the BigBoom algorithm version onto the result before any frame is processed.
        will.getVersionStruct().algorithmVersion = bigBoom.getVersion()
        // With result pointing at will, the final return of result gives back the same object
        // unless it is reassigned meanwhile.
        result = will

        // index drives the one-in-50 log throttle, and effectIndex drives the 50-frame timing
        // logs; each goes up once per frame.
        var index = 0
        var effectIndex = 0

        //自己的参数全部不要设
        val config = BigBoomCfg()
        // Only fps is set; if fps is fractional, toInt truncates it, e.g. 29.97 becomes 29.
        config.fps = eWork.fps.toInt()

        // thread.looper is only available after start(), so the thread must be started first.
        handler = Handler(thread.looper)
        exportResult.exportImageParams = exportImageParams
        val folder = exportImageParams.folder
        File(folder).mkdirs()
        val exportEventId = FrameworksApplication.getInstance().eventId
        videoParams.loadExtraData()

        // Video info, readVideo and the finish callback are set up before the export starts
        // feeding frames.
        bigBoom.setVideoInfo(eWork.width,eWork.height, eWork.durationInMs)
        bigBoom.readVideo(config)
        bigBoom.setFinsihCallback(this@ExplodeCombineStep)
        var exportStartTime = SystemClock.uptimeMillis()

        exportImageParams.handler = handler
        sLogger.fe("ExplodeCombineStep eventId=$exportEventId")
        // This changes the caller's videoParams object, not a copy.
        videoParams.isImageFusion = false
        videoParams.isDynamicStitch = false
        currentTask = BatchThumbTask(exportEventId, videoParams, exportImageParams, object : IBatchThumbListener {
            override fun onComplete(exportEventId: Int) {
                sLogger.fi("[onComplete] exportEventId=$exportEventId")
                // After an error or cancel, the export data is not recorded.
                if(isError() || canceled())
                    return
                sLogger.fi("[记录导出数据]")
                eWork.aiModule.bigBoomJpegExportResult = exportResult
                eWork.aiModule.saveSingle(true)

                // Quitting the looper and counting down lets run continue past latch.await().
                handler.looper.quit()
                latch.countDown()
            }

            // 每50帧只打印一次日志
            fun intervalLog(str:String){
                // Logs on frames 0, 50, 100 and so on.
                if(index % 50 == 0){
                    sLogger.fi(str)
                }
            }

            override fun onNext(exportTime: Long, frameTime: Long, fileName: String) {
                intervalLog("[exportOnNext] exportTime=$exportTime, frameTime=$frameTime, fileName=$fileName, costTime=${SystemClock.uptimeMillis() - exportStartTime} ms")
                // fileName is appended directly, so folder must already end with a path separator.
                val fullPath = exportImageParams.folder + fileName
                val exportItem = ExportItem(fullPath, exportTime, frameTime)
                exportResult.picList.add(exportItem)

                //执行爆炸切块。
                val startTime = SystemClock.uptimeMillis()
                bigBoom.processBigBoom(fullPath, frameTime)
                val combineTime = SystemClock.uptimeMillis()

                var refreshTarget = false
                //目标追踪
                val trackerList = trackData?.trackerDataList?.toList()
                if(trackerList != null && trackerList.isNotEmpty()){
                    val content = will.targetList
                    // For example, 3 known targets followed by 4 tracked ones sets refreshTarget
                    // and forces the timing logs.
                    if(content != null && content.isNotEmpty() && trackerList.size != content.size){
                        refreshTarget = true
                    }
                }

                //直接赋值，而非add进去。
                will.targetList = trackerList

                // For example, frameTime 2500 in a 10000 ms work gives progress 0.25, assuming
                // both use the same time base.
                progress = exportItem.frameTime / eWork.durationInMs.toFloat()
                effectIndex++
                if(effectIndex % 20 == 0){
                    bigBoom.currentBigBoom
                }
                if( refreshTarget ||  effectIndex % 50 == 0){
                    sLogger.fi("[processBigBoom] costTime=${SystemClock.uptimeMillis() - startTime}ms, index=$index,frameTime=$frameTime")
                    sLogger.fi("[processOther] costTime=${SystemClock.uptimeMillis() - combineTime}ms , index=$index,frameTime=$frameTime")
                }
                // Reset so the next costTime measures only the gap between frames.
                exportStartTime = SystemClock.uptimeMillis()
                index++

                notifyProgressInterval()

            }

            override fun onCancel(exportEventId: Int) {
                sLogger.fi("[onCancel] exportEventId=$exportEventId")
                // Releasing the latch lets run finish BigBoom and return what has been collected.
                latch.countDown()
                thread.looper.quit()
            }

            override fun onError(exportEventId: Int, errorCode: Int, errorMsg: String?) {
                sLogger.fi("[onError] exportEventId=$exportEventId, errorCode=$errorCode, errorMsg=$errorMsg")
                // Marks the step failed with code 2 before releasing the latch.
                stepError(StepException(2, errorMsg))
                latch.countDown()
                thread.looper.quit()
            }
        })
        ExportManager.getInstance().startExport(currentTask)
        try {
            // Blocks the step executor thread until one of the listener callbacks counts down.
            latch.await()
            // finish() runs after the export; trackData is read only after this call, so it holds
            // whatever onFinishTrack has set by then.
            bigBoom.finish()
            val finishedTrackData = trackData
            will.targetList = trackData?.trackerDataList?.toList()
            if(null != finishedTrackData ){
                sLogger.fi("[execute] targetTrace complete , targetSize=${finishedTrackData.trackerDataList?.size}")
                return will
            }
            sLogger.fi("[execute] targetTrace complete , trackData null")
            // Returns the result field, which was set to will at the start of run.
            return result
        } catch (e: InterruptedException) {
            throw InterruptedException("ExplodeCombineStep interrupted, ${e.message}")
        }
    }


    override fun onFinishTrack(trackerDatas: TrackerDatas?) {
       // Stores the tracker data, which run and the per-frame callback read.
       trackData =  trackerDatas
    }

    fun cancel(){
        sLogger.fi("[cancel]")
        // Does nothing if run has not yet created the export task.
        currentTask?.apply {
            ExportManager.getInstance().stopExport(eventId)
        }
    }

    override fun toString(): String {
        return "ExplodeCombineStep(work=$eWork)"
    }

}
