/*
 * Wraps a StepRunnable as a FutureTask with a null result and orders these tasks by the runnable's
 * own comparison, so priority queues can rank them.
 */
package com.melsatra.insta360.editor.dagtask.task

import java.util.concurrent.FutureTask

class PriorityFutureTask(val stepRunnable :StepRunnable<Any,Any>):
        FutureTask<StepRunnable<Any,Any>>(stepRunnable as Runnable,null),Comparable<PriorityFutureTask>{
    override fun compareTo(other: PriorityFutureTask): Int {
       return this.stepRunnable.compareTo(other.stepRunnable)
    }
}
