/*
 * Builds named thread pools whose work queue orders runnables by step priority, and holds the
 * shared pools as companion properties. create returns a BaseStepExecutor whose submit wraps each
 * StepRunnable in a PriorityFutureTask before calling execute, so queued work can be ordered by
 * priorityComparator. Rejected tasks are only logged. POOLS groups the export, algorithm and
 * optimize pools; the identify pool is not in it.
 */
package com.melsatra.insta360.editor.dagtask.task

import com.melsatra.insta360.frameworks.log.Logger
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.TimeUnit

class StepExecutor {

    companion object {
        private val sLogger = Logger.getLogger(StepExecutor::class.java.simpleName)

        /**
         * Only two PriorityFutureTask instances are compared; any other pair counts as equal (0),
         * so it gets no priority order.
         */
        val priorityComparator = Comparator<Runnable> { l, r ->
            if (l is PriorityFutureTask && r is PriorityFutureTask) l.compareTo(r) else 0
        }

        fun create(corePoolSize: Int,
                   maximumPoolSize: Int,
                   keepAliveTime: Long,
                   unit: TimeUnit,
                   runnableComparator: Comparator<Runnable>,
                   name: String,
                   desc: String): BaseStepExecutor {
            // PriorityBlockingQueue is unbounded, so corePoolSize + maximumPoolSize only sets its
            // initial capacity. For example, it is 2 for the single-thread pools and 8 for the
            // algorithm pool.
            return object : BaseStepExecutor(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                PriorityBlockingQueue(corePoolSize + maximumPoolSize, runnableComparator),
                Executors.defaultThreadFactory(),
                RejectedExecutionHandler { r, executor -> sLogger.fe("rejectedExecution r=$r, executor=$executor") },
                name,
                desc) {
                override fun submit(r: Runnable?): Future<*> {
                    sLogger.fi("singleExecutor before [submit] task = $r, executor=$this")
                    // The cast requires a non-null StepRunnable; any other argument throws here
                    // before anything is queued. The wrapper is returned, so the caller's Future
                    // is the queued task.
                    val task = PriorityFutureTask(r as StepRunnable<Any, Any>)
                    execute(task)
                    sLogger.fi("singleExecutor after [submit] task = $r, executor=$this")
                    return task
                }
            }
        }

        val exportStepExecutor = create(1, 1, 10L, TimeUnit.SECONDS,
            priorityComparator, "export", "export jpeg")

        val identifyStepExecutor = create(1, 1, 10L, TimeUnit.SECONDS,
            priorityComparator, "identify", "execute identify")

        /**
         * Four threads run AI steps in parallel; the other pools have one thread each, so their
         * steps run one at a time in queue order.
         */
        val algorithmStepExecutor = create(4, 4, 10L, TimeUnit.SECONDS,
            priorityComparator, "algorithm", "execute ai algorithms")

        val optimizeStepExecutor = create(1, 1, 10L, TimeUnit.SECONDS,
            priorityComparator, "optimize", "execute hdr tasks")

        val POOLS = arrayOf(exportStepExecutor, algorithmStepExecutor, optimizeStepExecutor)
    }
}
