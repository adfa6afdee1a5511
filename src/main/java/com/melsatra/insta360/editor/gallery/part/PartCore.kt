/*
 * Holds one process-wide IO thread pool, created lazily on first access and shared by every
 * caller. It runs three fixed threads, named with an increasing counter.
 */
package com.melsatra.insta360.editor.gallery.part

import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

class PartCore {

    companion object {
        val sIOExecutors by lazy {
            val threadFactory = object : ThreadFactory {
                private val threadNameStem = "task_executors_D_io_%d"
                // Atomic so that threads created concurrently get distinct numbers, starting from
                // 0.
                private val mThreadId = AtomicInteger(0)

                override fun newThread(r: Runnable): Thread {
                    return Thread(r).apply { name = String.format(threadNameStem, mThreadId.getAndIncrement()) }
                }
            }
            // The cast holds because newFixedThreadPool builds a ThreadPoolExecutor.
            Executors.newFixedThreadPool(3, threadFactory) as ThreadPoolExecutor
        }
    }
}
