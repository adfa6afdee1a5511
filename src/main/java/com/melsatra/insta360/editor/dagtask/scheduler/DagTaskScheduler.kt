/*
 * Keeps one scheduler per group name in a shared map, each holding its tasks keyed by genTaskId.
 * Submissions are handled on the main thread. A task flagged runImmediately becomes the shared
 * exclusiveTask: running tasks in every group are cancelled and marked waiting. While it runs,
 * ordinary submissions are stored as waiting. When it stops, onTaskStop clears it and every group
 * resubmits those waiting tasks, and attached debuggers receive an AddTaskEvent each time a task
 * is run or stored.
 */
package com.melsatra.insta360.editor.dagtask.scheduler

import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import com.melsatra.insta360.editor.dagtask.task.AddTaskEvent
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.ITaskDebugger
import com.melsatra.insta360.frameworks.log.Logger
import java.util.concurrent.ConcurrentHashMap

/**
 * DAG任务调度器，按 group 区分实例
 * 1，管理进行中任务
 * 2，管理完成任务
 * 3，管理待执行任务
 */
class DagTaskScheduler private constructor(val group: String) : DagTask.ITaskLifeCycleListener {

    val sLogger = Logger.getLogger("DagTaskScheduler_$group")

    /** 维护当前任务列表，STATE_WAITTING 和 执行状态 都保留*/
    val tasks = ConcurrentHashMap<String, DagTask>()

    /** 销毁当前 group下的 tasks内的所有任务*/
    @Synchronized
    fun destroy() {
        sLogger.fe("[destroy] running and finished tasks size = ${tasks.size}")
        // A forced cancel runs first, then the group is dropped from groupMap, so a later
        // with(group) builds a fresh scheduler.
        cancelAll(true)
        synchronized(Companion) { groupMap.remove(group) }
    }

    fun cancelSingle(task: DagTask, forceStopSteps: Boolean = false) {
        sLogger.fi("[cancelSingle] group=$group,forceStopSteps=$forceStopSteps, task=$task")
        // Lookup is by generated id, so a different instance with the same id cancels the stored
        // task.
        val id = task.genTaskId()
        tasks[id]?.let {
            sLogger.fe("[cancelSingle] cancel current task $it")
            it.cancelTask(forceStopSteps)
        }
    }

    fun cancelAll(forceStopSteps: Boolean = false) {
        sLogger.fi("[cancelAll] group=$group, forceStopSteps=$forceStopSteps")
        // Waiting tasks lose their cancelByImmediateTask flag here, so reSubmitAllTask will not
        // revive them after this cancel.
        tasks.forEach { it ->
            if (it.value.isWaitingResource()) {
                it.value.badgeCanceled()
                it.value.cancelByImmediateTask = false
            }
        }
        tasks.forEach {
            //这里并没有区分任务是否执行中
            it.value.cancelTask(forceStopSteps)
        }
    }

    /**
     * 独占任务结束后，重新提交因独占而等待的任务
     */
    private fun reSubmitAllTask() {
        // Only tasks that are both waiting and flagged by an exclusive task are picked up.
        val list = tasks
            .asSequence()
            .map { it.value }
            .filter { it.isWaitingResource() && it.cancelByImmediateTask }
            .toList()
        sLogger.fe("[reSubmitAllTask] group=$group, toResumeTasks = $list ")
        for (task in list) {
            // Both flags are reset so that submit treats the task as ordinary and it cannot become
            // exclusive again.
            task.runImmediately = false
            task.cancelByImmediateTask = false
            submit(task)
        }
    }

    fun findTask(task: DagTask): DagTask? {
        val id = task.genTaskId()
        return synchronized(this) { tasks[id] }
    }

    /**
     * 任务运行时则拒绝覆盖
     */
    @MainThread
    fun submit(task: DagTask): DagTask {
        sLogger.fi("[submit] group=$group,submit new task: $task")
        val id = task.genTaskId()
        synchronized(this) {
            // A running task with the same id wins: it is returned and the new one is dropped. A
            // stored task that is not running is replaced further on.
            tasks[id]?.let {
                if (it.isRunning()) {
                    sLogger.fe("[submit] old is running, rejected submit task=$task")
                    return it
                }
            }
        }

        // Off the main thread the work is posted, so the task is returned before it is stored or
        // run.
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            uiHandler.post { submitInner(id, task) }
        } else {
            submitInner(id, task)
        }
        return task
    }

    override fun onTaskStop(task: DagTask) {
        sLogger.fi("[onTaskStop] group=$group,task=$task,exclusiveTask=$exclusiveTask")
        // Only the exclusive task's stop wakes waiting tasks. The listener is only added to
        // runImmediately tasks.
        if (exclusiveTask == task) {
            exclusiveTask = null
            reSubmitAllTask()
            // The group list is copied under the Companion lock so the resubmits run outside it.
            synchronized(Companion) { groupMap.values.toList() }.forEach { taskDispatcher ->
                if (taskDispatcher != this) {
                    taskDispatcher.reSubmitAllTask()
                }
            }
        }
    }

    private fun submitInner(id: String, task: DagTask) {
        sLogger.fi("[submitInner] group=$group,task=$task")
        //立即执行的任务独占：取消所有分组中正在运行的任务
        if (task.runImmediately) {
            synchronized(Companion) { groupMap.values.toList() }.forEach { taskDispatcher ->
                val runningTask = taskDispatcher.tasks.filter { it.value.isRunning() }
                runningTask.forEach {
                    it.value.cancelByImmediateTask = true
                    it.value.cancelTask(true)
                    //强行置 非RUNNING 状态
                    it.value.state = DagTask.STATE_WAITTING
                }
            }
            //add lifeCycleListener
            task.addLifeCycleListener(this)
            // Set before runTask so submissions made during the run see the pool as exclusive.
            exclusiveTask = task
            runTask(id, task)
        } else {
            // Exclusivity holds only while exclusiveTask is running. A stopped but uncleared task
            // does not block new work.
            if (isPoolExclusive()) {
                sLogger.fe("任务被独占 ，独占task=$exclusiveTask，置状态cancel，$task 等待被唤起")
                task.state = DagTask.STATE_WAITTING
                task.cancelByImmediateTask = true
                tasks[id] = task
                emitEvent(AddTaskEvent())
            } else {
                runTask(id, task)
            }
        }
    }

    private fun isPoolExclusive(): Boolean {
        return exclusiveTask?.isRunning() ?: false
    }

    private fun runTask(id: String, task: DagTask) {
        task.run()
        // The task is stored after run() returns, so findTask cannot see it during that call.
        tasks[id] = task
        emitEvent(AddTaskEvent())
    }

    companion object {

        /**
         * Accessed under the Companion lock by with, destroy and the cross-group loops.
         */
        val groupMap = hashMapOf<String, DagTaskScheduler>()

        /** 独占任务，执行时其他任务等待其结束*/
        @Volatile
        var exclusiveTask: DagTask? = null

        private val debuggers = arrayListOf<ITaskDebugger>()

        val uiHandler: Handler = Handler(Looper.getMainLooper())

        @Synchronized fun with(group: String): DagTaskScheduler {
            var dispatcher = groupMap[group]
            if (dispatcher == null) {
                dispatcher = DagTaskScheduler(group)
                groupMap[group] = dispatcher
            }
            return dispatcher
        }

        fun attachDebugger(debugger: ITaskDebugger) {
            // Adding the same debugger twice has no effect.
            if (!debuggers.contains(debugger)) {
                debuggers.add(debugger)
            }
        }

        fun detachDebugger(debugger: ITaskDebugger) {
            debuggers.remove(debugger)
        }

        private fun emitEvent(e: Any) {
            debuggers.forEach { it.onEvent(e) }
        }

        fun getAllTasks(): List<DagTask> {
            val list = arrayListOf<DagTask>()
            groupMap.forEach { (_, taskScheduler) ->
                list.addAll(taskScheduler.tasks.values)
            }
            return list
        }
    }

    fun findTask(id: String) {
    }

}
