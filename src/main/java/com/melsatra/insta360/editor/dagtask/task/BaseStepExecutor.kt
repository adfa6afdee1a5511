/*
 * A ThreadPoolExecutor that carries a name and a description and keeps a list of the runnables
 * currently executing. The pool's before and after hooks add and remove each runnable while
 * holding the lock on that list. toString joins the fixed configuration with live counts of active
 * threads, queued work and the largest pool size reached.
 */
package com.melsatra.insta360.editor.dagtask.task

import java.util.ArrayList
import java.util.concurrent.BlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 申请的线程池
 */
open class BaseStepExecutor(
        corePoolSize: Int,
        maximumPoolSize: Int,
        keepAliveTime: Long,
        unit: TimeUnit,
        workQueue: BlockingQueue<Runnable>,
        threadFactory: ThreadFactory,
        handler: RejectedExecutionHandler,
        val name: String,
        val desc: String)
    : ThreadPoolExecutor(
        corePoolSize,
        maximumPoolSize,
        keepAliveTime,
        unit,
        workQueue,
        threadFactory,
        handler) {

    fun getBasicInfo() = "name:$name,desc:$desc,core:$corePoolSize,max:$maximumPoolSize"

    fun getTaskInfo() = "activeThread:$activeCount,inQueue:${queue.size},largestThreadsEver:$largestPoolSize"

    // 监听正在执行的任务
    val runningTasks = ArrayList<Runnable>()

    /**
     * The runnable is added on the worker thread just before it runs. afterExecute removes it even
     * when the task threw, so the list holds only in-flight work.
     */
    override fun beforeExecute(t: Thread?, r: Runnable) {
        super.beforeExecute(t, r)
        synchronized(runningTasks) { runningTasks.add(r) }
    }

    override fun afterExecute(r: Runnable, t: Throwable?) {
        super.afterExecute(r, t)
        synchronized(runningTasks) { runningTasks.remove(r) }
    }


    override fun toString(): String {
        return getBasicInfo() + "\n" + getTaskInfo()
    }
}
