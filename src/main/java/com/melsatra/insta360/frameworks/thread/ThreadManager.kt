/*
 * Hands out shared executors, each built lazily the first time its private holder object is
 * touched. The main executor posts work to a Handler on the main looper. The three bounded pools
 * drop the oldest waiting task when their queue is full, and let even core threads die after 1000
 * ms idle. The database executor is one HandlerThread that getDbOperationThread starts on its
 * first call.
 */
package com.melsatra.insta360.frameworks.thread

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.annotation.UiThread
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object ThreadManager {
    /**
     * 主线程，无论哪个线程用一行用此调用，都会在主线程执行
     */
    val mainExecutor: Executor
        /**
         * Renamed for the JVM because the property getter would otherwise get the same signature
         * as getMainExecutor().
         */
        @JvmName("mainExecutorValue") get() = Holder.INSTANCE

    @JvmStatic
    fun getMainExecutor(): Executor = Holder.INSTANCE

    private object Holder {
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Every command is queued on the main looper and runs later, even when posted from the
         * main thread itself.
         */
        val INSTANCE = Executor { command -> mainHandler.post(command) }
    }

    /**
     * 生成正片使用的异步线程池
     */
    fun getCreateSolidPictureThread(): Executor {
        return SolidPictureThreadHolder.INSTANCE
    }

    /**
     * 模板拉取线程池
     */
    fun getTemplateNetThread(): ExecutorService = TemplateNetThreadHolder.INSTANCE

    /**
     * Glide下载图片的磁盘IO线程
     */
    fun getGlideIOThread(): Executor {
        return GlideIOThreadHolder.INSTANCE
    }

    /**
     * 操作数据库的线程
     */

    @JvmStatic
    @UiThread
    fun getDbOperationThread(): Executor {
        // The HandlerThread is built when the holder loads but started only here; the flag stops a
        // second start(), which HandlerThread rejects with an exception.
        if (!DbOperationThreadHolder.isInited) DbOperationThreadHolder.start()
        return DbOperationThreadHolder.INSTANCE
    }

    private object TemplateNetThreadHolder {
        /**
         * Threads beyond the single core one are added only once the 15-slot queue is full; with 3
         * running and 15 waiting, a new task evicts the oldest waiting one.
         */
        val INSTANCE =
            ThreadPoolExecutor(1, 3, 1000, TimeUnit.MILLISECONDS, LinkedBlockingQueue(15), NameThreadFactory("TemplateNetThread"),
                ThreadPoolExecutor.DiscardOldestPolicy() as RejectedExecutionHandler?
            ).apply { allowCoreThreadTimeOut(true) }
    }

    private object SolidPictureThreadHolder {
        /**
         * One worker in order; with one running and 10 waiting, the next submission drops the
         * oldest waiting task.
         */
        val INSTANCE = ThreadPoolExecutor(1, 1, 1000, TimeUnit.MILLISECONDS, LinkedBlockingQueue(10), NameThreadFactory("SolidPictureThread"),
            ThreadPoolExecutor.DiscardOldestPolicy() as RejectedExecutionHandler?
        ).apply { allowCoreThreadTimeOut(true) }
    }

    private object GlideIOThreadHolder {
        val INSTANCE = ThreadPoolExecutor(2, 2, 1000, TimeUnit.MILLISECONDS, LinkedBlockingQueue(10), NameThreadFactory("GlideIOThreadHolder"),
            ThreadPoolExecutor.DiscardOldestPolicy() as RejectedExecutionHandler?
        ).apply { allowCoreThreadTimeOut(true) }
    }

    private object DbOperationThreadHolder {
        @JvmStatic
        private val mHandlerThread: HandlerThread = HandlerThread("DbOperationThread")
        @JvmStatic
        private lateinit var mHandler: Handler

        @JvmStatic
        val INSTANCE = Executor { command -> mHandler.post(command) }
        var isInited = false

        @UiThread
        fun start() {
            mHandlerThread.start()
            // getLooper() on a started HandlerThread waits until its looper is ready.
            mHandler = Handler(mHandlerThread.looper)
            isInited = true
        }
    }

    private class NameThreadFactory(private val mNamePrefix: String) : ThreadFactory {
        private val threadNumber = AtomicInteger(1)
        private val group: ThreadGroup

        init {
            val s = System.getSecurityManager()
            group = if (s != null) s.threadGroup else Thread.currentThread().threadGroup
        }

        override fun newThread(r: Runnable): Thread {
            val t = Thread(
                group, r,
                "$mNamePrefix-thread-${threadNumber.getAndIncrement()}",
                0L
            )
            // New threads inherit daemon state and priority from the creating thread, so both are
            // reset to fixed values.
            if (t.isDaemon)
                t.isDaemon = false
            if (t.priority != Thread.NORM_PRIORITY)
                t.priority = Thread.NORM_PRIORITY
            return t
        }
    }
}
