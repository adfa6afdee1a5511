/*
 * Queues thumbnail requests and runs at most mCount of them at once through a single
 * ThumbnailGenerator. put adds a task to a priority queue, and runTask starts the head when a slot
 * is free, keying it by the event id the generator returns. Each generator callback posts to the
 * main executor, drops the finished, failed or cancelled task from the running map and calls
 * runTask again. Each ending therefore frees a slot for the next pending task, and map and queue
 * changes stay on the same thread as the @UiThread methods.
 */
package com.melsatra.insta360.frameworks.export.thumb

import androidx.annotation.UiThread
import com.melsatra.insta360.frameworks.export.ThumbnailGenerator
import com.melsatra.insta360.frameworks.export.thumb.request.ThumbRequestTask
import com.melsatra.insta360.frameworks.log.PrefixLog
import java.util.PriorityQueue

class ThumbDispatcher(private val mCount : Int) {

    internal val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.THUMB, "ThumbDispatcher")

    private val mThumbnailGenerator = ThumbnailGenerator()

    //key eventId value(request)
    internal val mRunningTasks = HashMap<Int, ThumbRequestTask>()

    /**
     * Has no comparator, so it uses ThumbRequestTask's natural ordering; poll returns the head.
     */
    private val mPendingTasks = PriorityQueue<ThumbRequestTask>()

    internal val mMainThreadExecutor = ThumbMainExecutor.getInstance()

    @UiThread
    fun put(request: ThumbRequestTask) {
        // contains uses equals, so an equal task that is already waiting is dropped; running tasks
        // are not checked here.
        if (mPendingTasks.contains(request)) {
            return
        }
        mPrefixLog.d("put request:$request")
        mPendingTasks.add(request)
        runTask()
    }

    internal fun runTask() {
        // Example: with mCount 2 and two tasks running, a new task waits until a callback frees a
        // slot and calls runTask again.
        if (mRunningTasks.size >= mCount) {
            return
        }
        // Starts at most one task for each call.
        val task = mPendingTasks.poll()
        if (task != null) {
            mPrefixLog.d("runTask request:$task")
            // Stays null when the type matches neither branch, so the polled task is never
            // tracked.
            var id: Int? = null
            if (task.thumbRequestOptions.getType() == ThumbRequestOptionsEnum.ORIGINAL) {
                val options = task.thumbRequestOptions as ThumbOriginalRequestOptions
                id = mThumbnailGenerator.startExport(
                    task.iWork, task.filPath, options.width, options.height,
                    options.pitch, options.fov, options.distance,
                    createThumbnailCallback()
                )
            } else if (task.thumbRequestOptions.getType() == ThumbRequestOptionsEnum.VIDEO_FRAME) {
                val options = task.thumbRequestOptions as ThumbVideoFrameRequestOptions
                id = mThumbnailGenerator.startExport(
                    options.videoParams, options.exportImageParams,
                    createThumbnailCallback()
                )
            }
            // Callbacks report only the event id, so this map is how they find the task.
            id?.let { mRunningTasks[it] = task }
        }
    }

    private fun createThumbnailCallback(): ThumbnailGenerator.IGenerateThumbnailCallback {
        return object : ThumbnailGenerator.IGenerateThumbnailCallback {
            override fun onComplete(eventId: Int) {
                mMainThreadExecutor.execute(object : Runnable {
                    override fun run() {
                        // Null when remove or clear has already dropped the task; runTask still
                        // runs.
                        var task = mRunningTasks[eventId]
                        mPrefixLog.d("onComplete thumbRequestWrapper:$task")
                        if (task != null) {
                            val request = task.thumbRequest
                            val response = ThumbResponse.Builder(request).build()
                            // The entry is removed before the callback runs, and the next task
                            // starts only after the callback returns.
                            mRunningTasks.remove(eventId)
                            task.thumbCallback.onCallback(response)
                        }
                        runTask()
                    }
                })
            }

            override fun onProgress(eventId: Int, progress: Float) {
            }

            /**
             * On errors the task is dropped without its callback being told.
             */
            override fun onError(eventId: Int, errorCode: Int) {
                mMainThreadExecutor.execute(object : Runnable {
                    override fun run() {
                        mPrefixLog.d("onError eventId:$eventId errorCode:$errorCode")
                        val task = mRunningTasks[eventId]
                        if (task != null) {
                            mRunningTasks.remove(eventId)
                        }
                        runTask()
                    }
                })
            }

            override fun onCancel(eventId: Int) {
                mMainThreadExecutor.execute(object : Runnable {
                    override fun run() {
                        mPrefixLog.d("onCancel eventId:$eventId")
                        val task = mRunningTasks[eventId]
                        if (task != null) {
                            mRunningTasks.remove(eventId)
                        }
                        runTask()
                    }
                })
            }
        }
    }

    @UiThread
    fun remove(request: ThumbRequestTask) {
        var keyEventId: Int? = null
        // Compares every running entry with equals; if more than one matches, the last match wins.
        for (eventId in mRunningTasks.keys) {
            if (mRunningTasks[eventId] == request) {
                keyEventId = eventId
            }
        }
        if (keyEventId != null) {
            // The entry is dropped right away, so a later onCancel for this id finds nothing and
            // only calls runTask.
            mThumbnailGenerator.stopExport(keyEventId)
            val wrapper = mRunningTasks.remove(keyEventId)
            if (wrapper != null) {
                wrapper.thumbCallback = null
            }
        } else {
            // The request is not running, so it is removed from the queue if it is there;
            // otherwise nothing happens.
            mPendingTasks.remove(request)
        }

    }

    @UiThread
    fun clear() {
        mPrefixLog.d("clear")
        // Tracking is cleared before the generator is destroyed, so late callbacks find no task
        // and runTask finds an empty queue.
        mRunningTasks.clear()
        mPendingTasks.clear()
        mThumbnailGenerator.destroy()
    }

}
