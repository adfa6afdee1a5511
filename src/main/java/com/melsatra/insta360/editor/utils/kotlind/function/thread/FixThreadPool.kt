package com.melsatra.insta360.editor.utils.kotlind.function.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * A fixed pool whose submitted tasks can all be cancelled at once; the pool stays usable after
 * release, so a new batch can follow.
 */
class FixThreadPool(private val size: Int) {
    private var executor: ExecutorService = Executors.newFixedThreadPool(size)
    private val futures = ArrayList<Future<*>>()

    @Synchronized
    fun submit(runnable: Runnable): Future<*> {
        futures.removeAll { it.isDone }
        return executor.submit(runnable).also { futures.add(it) }
    }

    /** Cancels every task not yet finished, interrupting running ones. */
    @Synchronized
    fun release() {
        futures.forEach { it.cancel(true) }
        futures.clear()
        executor.shutdownNow()
        executor = Executors.newFixedThreadPool(size)
    }
}
