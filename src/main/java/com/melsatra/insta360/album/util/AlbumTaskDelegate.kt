/*
 * Runs one background looper thread that queues thumbnail exports for album works, removes
 * duplicate requests and runs one export at a time through ThumbnailGenerator on a single-thread
 * executor. The public methods post Messages whose arg1 picks the action, and the handler changes
 * its queue, its current task and its failure counts from handleMessage. The thread must be
 * started before any other method is called, because mHandler is created in onLooperPrepared.
 * Export callbacks report to the registered callbacks and post TASK_FINISH back to the looper,
 * which counts failures and starts the next queued task. A 10-second timeout stops a running
 * export.
 */
package com.melsatra.insta360.album.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock

import com.melsatra.insta360.album.Album
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.export.ThumbnailGenerator
import com.melsatra.insta360.frameworks.export.ThumbnailNameUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.IMediaParams

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.jvm.JvmStatic

object AlbumTaskDelegate : HandlerThread("AlbumTask") {

    private val sLogger = Logger.getLogger(AlbumTaskDelegate::class.java)
    /**
     * Assigned on the new thread in onLooperPrepared, so any call made before the looper is
     * prepared throws an uninitialized lateinit error.
     */
    private lateinit var mHandler: AlbumTaskHandler

    private const val THUMBNAIL_WIDTH = 256
    private const val THUMBNAIL_HEIGHT = 256

    /**
     * Action codes carried in Message.arg1 while what stays 0; handleMessage ignores any other
     * arg1 value.
     */
    const val LOAD_THUMBNAIL = 2
    const val TRY_TASK = 4
    const val TASK_FINISH = 3
    const val PAUSE = 5
    const val RESUME = 6

    /**
     * Returns a new 256 by 256 object on each call, so the path that a task sets on it never leaks
     * into another task.
     */
    fun getThumbnailExportParams(): SimpleExportImageParams {
        return SimpleExportImageParams().apply {
            width = THUMBNAIL_WIDTH
            height = THUMBNAIL_HEIGHT

            applyWatermark = false
            useTransform = false
        }
    }

    fun getThumbnailMediaParams(work: IWork, useEdit: Boolean): IMediaParams {
        return Album.getInstance().dependency.getMediaParam(work, useEdit)
    }

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        mHandler = AlbumTaskHandler(looper)
    }

    /**
     * The name is built from the media params chosen by useEdit and the fixed export params, and
     * the export task writes to this same path.
     */
    @JvmStatic
    fun getAlbumThumbnailPath(work: IWork, useEdit: Boolean): String {
        val path = Album.getInstance().dependency.getAlbumThumbnailPath(
            work,
            ThumbnailNameUtils.getMediaParamsThumbnailName(
                getThumbnailMediaParams(work, useEdit),
                getThumbnailExportParams() as IExportImageParams
            )
        )
        return path
    }

    /**
     * Only checks that the file exists on disk, not that an export writing it has finished.
     */
    @JvmStatic
    fun isAlbumThumbnailExist(work: IWork, useEdit: Boolean): Boolean {
        return File(getAlbumThumbnailPath(work, useEdit)).exists()
    }

    /**
     * The list is a CopyOnWriteArrayList, so registering or removing a callback while another
     * thread loops over the callbacks does not disturb that loop.
     */
    fun registerCallback(inCallBack: AlbumTaskHandler.AlbumTaskCallBack) {
        mHandler.callbacks.add(inCallBack)
    }

    fun unRegisterCallback(inCallBack: AlbumTaskHandler.AlbumTaskCallBack) {
        mHandler.callbacks.remove(inCallBack)
    }

    /**
     * Clears the handler state directly on the calling thread, then quits the looper once the
     * messages already due have been handled.
     */
    fun Destroy() {
        mHandler.destroy()
        quitSafely()
    }

    /**
     * Pause and resume go through the message queue, so they take effect in order with the load
     * requests posted before them.
     */
    fun pauseTask() {
        val message = Message()
        message.arg1 = PAUSE
        mHandler.sendMessage(message)
    }

    fun resumeTask() {
        val message = Message()
        message.arg1 = RESUME
        mHandler.sendMessage(message)
    }

    fun addLoadThumbnailTask(work: IWork, useEdit: Boolean) {
        val message = Message()
        message.obj = work
        message.arg1 = LOAD_THUMBNAIL
        // useEdit travels as 1 or 0 in arg2, and the work itself travels in obj.
        message.arg2 = if (useEdit) 1 else 0
        mHandler.sendMessage(message)
    }

    class AlbumTaskHandler(looper: Looper) : Handler(looper) {
        var callbacks: CopyOnWriteArrayList<AlbumTaskCallBack> = CopyOnWriteArrayList()
        /**
         * With a single thread the executor runs one runnable at a time, and mWorkingLoadThumbTask
         * keeps tryRunTask from submitting a second task while one is in progress.
         */
        private var mLoadThumbThreadExecutor: ExecutorService? = Executors.newSingleThreadExecutor()
        private var mThumbnailGenerator: ThumbnailGenerator = ThumbnailGenerator()
        /**
         * Non-null from the moment tryRunTask submits a task until a TASK_FINISH for that same
         * task arrives, or until destroy runs.
         */
        var mWorkingLoadThumbTask: AlbumLoadTask? = null
        private var mLoadThumbTasks: MutableList<AlbumLoadTask> = ArrayList()
        /**
         * Failure counts are keyed by work alone, so failures with and without useEdit add to the
         * same count.
         */
        private var mBlackTasksMap: MutableMap<IWork, Int> = HashMap()
        /**
         * While paused, new requests are dropped instead of being queued.
         */
        private var isPause = false
        /**
         * A null msg gives a null task, which matches no branch.
         */
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val task = msg?.arg1
            when (task) {
                LOAD_THUMBNAIL -> {
                    addLoadThumbnailTask(msg!!.obj as IWork, msg.arg2 == 1)
                }
                TASK_FINISH -> {
                    // Only arg2 equal to 0 counts as success, and onCancel also sends 0, so a
                    // cancelled or timed-out export is never counted toward the failure limit.
                    taskFinish(msg!!.obj as AlbumLoadTask, msg.arg2 == 0)
                }
                TRY_TASK -> {
                    tryRunTask()
                }
                PAUSE -> {
                    pause()
                }
                RESUME -> {
                    resume()
                }
            }
        }

        fun destroy() {
            // Passing null removes every pending message and runnable, including the timeout.
            removeCallbacksAndMessages(null)
            if (mWorkingLoadThumbTask != null) {
                mThumbnailGenerator.stopExport(mWorkingLoadThumbTask!!.thumbId)
            }
            mThumbnailGenerator.destroy()
            mWorkingLoadThumbTask = null
            mLoadThumbTasks.clear()
            mBlackTasksMap.clear()
            mLoadThumbThreadExecutor!!.shutdownNow()
        }

        /**
         * Checks run in this order: paused, over the failure limit, same request already running,
         * same request already queued (which only refreshes its priority).
         */
        private fun addLoadThumbnailTask(work: IWork, useEdit: Boolean) {
            if (isPause) {
                return
            }
            // 如果这个任务已经进入了黑名单，就不再新增这个任务
            if (isBlackList(work)) {
                return
            }
            // 如果这个任务正在执行，就过滤掉这个任务
            if (mWorkingLoadThumbTask != null &&
                mWorkingLoadThumbTask!!.work == work &&
                mWorkingLoadThumbTask!!.useEdit == useEdit
            ) {
                return
            }
            val existingTask = findTask(work, useEdit, mLoadThumbTasks)
            if (existingTask == null) {
                sLogger.i("addLoadThumbnailTask " + work.urlForParse)
                mLoadThumbTasks.add(AlbumLoadTask(work, useEdit, object : TaskRunnable() {
                    override fun run() {
                        // Runs on the executor thread, not on the looper.
                        val exportParams = getThumbnailExportParams()
                        val mediaParams = getThumbnailMediaParams(task.work, task.useEdit)
                        val thumbnailPath = getAlbumThumbnailPath(task.work, task.useEdit)
                        exportParams.path = thumbnailPath
                        // The returned id is what cancelTask and destroy pass to stopExport; until
                        // this assignment it is 0, and cancelTask then stops nothing.
                        task.thumbId = mThumbnailGenerator.startExport(
                            mediaParams,
                            exportParams as IExportImageParams,
                            false,
                            object : ThumbnailGenerator.IGenerateThumbnailCallback {
                                override fun onProgress(eventId: Int, progress: Float) {
                                    for (back in callbacks) back.onTaskProgress(task, progress)
                                }

                                override fun onComplete(eventId: Int) {
                                    for (back in callbacks) back.onSuccess(task, thumbnailPath)
                                    sLogger.i(
                                        "LoadThumbnailTask success " + work.urlForParse + " ,time:" + (System.currentTimeMillis() - task.executeStartTime)
                                    )
                                    // An errorCode of 0 marks the task as a success in taskFinish.
                                    sendMessageFinish(task, 0)
                                }

                                override fun onError(eventId: Int, errorCode: Int) {
                                    for (back in callbacks) back.onFail(task)
                                    sLogger.i(
                                        "LoadThumbnailTask fail " + work.urlForParse + " ,errorCode:" + errorCode + " ,time:" + (System.currentTimeMillis() - task.executeStartTime)
                                    )
                                    // Any non-zero errorCode, such as 5, counts as one failure for
                                    // this work; an errorCode of 0 here would count as a success.
                                    sendMessageFinish(task, errorCode)
                                }

                                override fun onCancel(eventId: Int) {
                                    sLogger.i(
                                        "LoadThumbnailTask cancel " + work.urlForParse + " ,time:" + (System.currentTimeMillis() - task.executeStartTime)
                                    )
                                    sendMessageFinish(task, 0)
                                }
                            })
                    }
                }))
            } else {
                // A fresh update time sorts this task to the front the next time tryRunTask sorts
                // the queue.
                existingTask.updateTime()
            }
            // Posted instead of called directly, so the attempt runs after this message has
            // finished.
            sendMessageTry()
        }

        private fun pause() {
            isPause = true
            cancelTask()
        }

        private fun resume() {
            isPause = false
            tryRunTask()
        }

        private fun tryRunTask() {
            // When nothing is running, this removes a timeout left over from the finished task, so
            // that it cannot cancel the task about to start.
            if (mWorkingLoadThumbTask == null) removeCallbacks(timeoutRunnable)
            if (isPause) return
            if (mLoadThumbTasks.size == 0 || mWorkingLoadThumbTask != null) {
                return
            }
            // compareTo puts the most recently requested or refreshed task first.
            mLoadThumbTasks.sort()
            val runTask = mLoadThumbTasks[0]
            mLoadThumbTasks.remove(runTask)
            mWorkingLoadThumbTask = runTask
            runTask.executeStartTime = System.currentTimeMillis()
            mLoadThumbThreadExecutor!!.execute(runTask.mRunnable)
            for (back in callbacks)
                back.onTaskRunStart(runTask)
            // 1000 * 10 gives a 10000 ms limit measured from submission, not from the moment
            // startExport is called.
            postDelayed(timeoutRunnable, 1000 * 10)
        }

        /**
         * Clearing thumbId keeps a second cancel from calling stopExport again.
         * mWorkingLoadThumbTask stays set and is cleared only by TASK_FINISH or destroy.
         */
        private fun cancelTask() {
            if (mWorkingLoadThumbTask != null) {
                if (mWorkingLoadThumbTask!!.thumbId != 0) {
                    mThumbnailGenerator.stopExport(mWorkingLoadThumbTask!!.thumbId)
                    mWorkingLoadThumbTask!!.thumbId = 0
                }
            }
        }

        private var timeoutRunnable = Runnable {
            cancelTask()
            sLogger.i("cancel Task cause timeout")
        }

        private fun taskFinish(task: AlbumLoadTask, isSuccess: Boolean) {
            // A finish message from a task that is not the current one leaves the current task in
            // place.
            if (mWorkingLoadThumbTask == task) {
                mWorkingLoadThumbTask = null
            }
            if (!isSuccess) {
                // A missing or zero count becomes 1, otherwise it is increased; the third failure
                // sets it to 3, and isBlackList then rejects the work.
                val count = mBlackTasksMap[task.work]
                if (count == null || count == 0) {
                    mBlackTasksMap[task.work] = 1
                } else {
                    mBlackTasksMap[task.work] = count + 1
                }
            }
            tryRunTask()
        }

        internal fun sendMessageFinish(task: AlbumLoadTask, errorCode: Int) {
            val message = Message()
            message.obj = task
            message.arg1 = TASK_FINISH
            message.arg2 = errorCode
            sendMessage(message)
        }

        private fun sendMessageTry() {
            val message = Message()
            message.arg1 = TRY_TASK
            sendMessage(message)
        }

        /**
         * Matches by IWork equality plus useEdit, so the same work with a different useEdit is a
         * separate task.
         */
        private fun findTask(
            work: IWork,
            useEdit: Boolean,
            taskList: MutableList<AlbumLoadTask>
        ): AlbumLoadTask? {
            if (taskList.size == 0) {
                return null
            }
            for (task in taskList) {
                if (task.work == work && task.useEdit == useEdit) {
                    return task
                }
            }
            return null
        }

        /**
         * A work is refused once it has failed 3 or more times; a work that has never failed has
         * no entry and passes.
         */
        private fun isBlackList(work: IWork): Boolean {
            val count = mBlackTasksMap[work] ?: return false
            if (count >= 3) {
                return true
            }
            return false
        }

        class AlbumLoadTask(work: IWork, useEdit: Boolean, runnable: TaskRunnable) :
            Comparable<AlbumLoadTask> {
            val work: IWork
            val useEdit: Boolean
            var executeStartTime: Long = 0
            val mRunnable: TaskRunnable
            var thumbId = 0
            private var mTaskUpdateTime: Long = 0

            /**
             * Links the runnable back to this task before the task can be queued, so task is set
             * before run() reads it.
             */
            init {
                this.work = work
                this.useEdit = useEdit
                mRunnable = runnable
                mRunnable.task = this
                mTaskUpdateTime = SystemClock.uptimeMillis()
            }

            fun updateTime() {
                mTaskUpdateTime = SystemClock.uptimeMillis()
            }

            /**
             * The comparison is reversed so that a larger update time sorts first; tasks refreshed
             * at 100 and 200 run in the order 200, then 100.
             */
            override fun compareTo(other: AlbumLoadTask): Int {
                return other.mTaskUpdateTime.compareTo(mTaskUpdateTime)
            }
        }

        abstract class TaskRunnable : Runnable {
            lateinit var task: AlbumLoadTask
        }

        /**
         * onTaskRunStart is called from the looper thread; the other three methods are called from
         * inside the ThumbnailGenerator callback methods.
         */
        interface AlbumTaskCallBack {
            fun onTaskRunStart(task: AlbumLoadTask)
            fun onTaskProgress(task: AlbumLoadTask, progress: Float)
            fun onSuccess(task: AlbumLoadTask, targetPath: String)
            fun onFail(task: AlbumLoadTask)
        }
    }
}
