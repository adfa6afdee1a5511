/*
 * Shows live scheduler state on a debug screen: counts of tasks by state across all groups, plus
 * one row per step executor pool with its queue and thread figures. The fragment attaches itself
 * to DagTaskScheduler and adds itself as a lifecycle listener on every known task. Task and step
 * callbacks post delayed messages to a main-looper Handler, which then refreshes the summary text
 * or rebinds the pool list. The refresh methods touch lateinit views, so they need onCreateView to
 * have run first.
 */
package com.melsatra.insta360.editor.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.AddTaskEvent
import com.melsatra.insta360.editor.dagtask.task.BaseStepExecutor
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.ITaskDebugger
import com.melsatra.insta360.editor.dagtask.task.RemoveTaskEvent
import com.melsatra.insta360.editor.dagtask.task.StepExecutor
import com.melsatra.insta360.editor.fragment.view.StepDetailsDialog
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment

class StepVisualFragment : FrameworksFragment(), ITaskDebugger, DagTask.ITaskLifeCycleListener {

    lateinit var tasksState: TextView
    lateinit var group: TextView
    lateinit var poolInfo: RecyclerView
    /**
     * Bound to the main looper, so view updates run on the UI thread whichever thread posts the
     * message.
     */
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_TASK_STATE_CHANGE -> {
                    refreshTaskSummary()
                }
                MSG_STEP_STATE_CHANGE -> {
                    refreshPoolsInfo()
                }
            }
        }

    }
    /**
     * Assigned in onCreateView; calling refreshPoolsInfo before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: Adapter

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null parent, layout parameters declared on the XML root are not applied.
        val content = inflater.inflate(R.layout.fragment_step_visual, null)
        tasksState = content.findViewById(R.id.tasks_state)
        group = content.findViewById(R.id.group)
        poolInfo = content.findViewById(R.id.pool_listView)
        poolInfo.layoutManager = LinearLayoutManager(context)
        adapter = Adapter()
        poolInfo.adapter = adapter
        return content
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Callbacks only report changes, so the current state is drawn once here after listeners
        // are registered.
        registerAllListeners()
        refreshTaskSummary()
        refreshPoolsInfo()
        DagTaskScheduler.attachDebugger(this)
    }

    /**
     * Tasks added after startup are only picked up here, by walking the full task list again. The
     * pool list is not refreshed because it does not depend on the set of tasks.
     */
    override fun onEvent(e: Any) {
        if (e is AddTaskEvent || e is RemoveTaskEvent) {
            registerAllListeners()
            refreshTaskSummary()
        }
    }

    private fun registerAllListeners() {
        // Only covers tasks the scheduler holds at the moment of the call.
        DagTaskScheduler.getAllTasks().forEach {
            it.addLifeCycleListener(this)
        }
    }

    // Debounced: a pending refresh is replaced so bursts of events cause a single update
    fun sendTaskChangeEvent() {
        if (handler.hasMessages(MSG_TASK_STATE_CHANGE)) {
            handler.removeMessages(MSG_TASK_STATE_CHANGE)
        }
        // Example: events at 0, 100 and 300 ms leave one message, which fires at 800 ms, 500 ms
        // after the last event.
        handler.sendMessageDelayed(Message.obtain(handler, MSG_TASK_STATE_CHANGE), 500L)
    }

    /**
     * Uses its own message code, so a pending task-summary refresh and a pending pool refresh
     * never cancel each other.
     */
    fun sendStepChangeEvent() {
        if (handler.hasMessages(MSG_STEP_STATE_CHANGE)) {
            handler.removeMessages(MSG_STEP_STATE_CHANGE)
        }
        handler.sendMessageDelayed(Message.obtain(handler, MSG_STEP_STATE_CHANGE), 500L)
    }

    /**
     * Each task state transition changes the per-state counts, so it schedules a summary refresh.
     */
    override fun beforeRun(task: DagTask) {
        super<DagTask.ITaskLifeCycleListener>.beforeRun(task)
        sendTaskChangeEvent()
    }

    override fun onTaskCancel(task: DagTask) {
        super<DagTask.ITaskLifeCycleListener>.onTaskCancel(task)
        sendTaskChangeEvent()
    }

    override fun onTaskError(task: DagTask) {
        super<DagTask.ITaskLifeCycleListener>.onTaskError(task)
        sendTaskChangeEvent()
    }

    override fun onTaskSucceed(task: DagTask) {
        super<DagTask.ITaskLifeCycleListener>.onTaskSucceed(task)
        sendTaskChangeEvent()
    }

    /**
     * Step transitions change pool queue and thread figures, so they schedule a pool-list refresh
     * rather than a summary refresh.
     */
    override fun onStepCancel(step: AbsStep<Any, Any>, task: DagTask) {
        super<DagTask.ITaskLifeCycleListener>.onStepCancel(step, task)
        sendStepChangeEvent()
    }

    override fun onStepComplete(step: AbsStep<Any, Any>, task: DagTask) {
        super<DagTask.ITaskLifeCycleListener>.onStepComplete(step, task)
        sendStepChangeEvent()
    }

    override fun onStepError(
        step: AbsStep<Any, Any>,
        task: DagTask,
        reason: AbsStep.StepException?
    ) {
        super<DagTask.ITaskLifeCycleListener>.onStepError(step, task, reason)
        sendStepChangeEvent()
    }

    /**
     * Progress, step-start and task-stop callbacks schedule no refresh; only the default behaviour
     * runs.
     */
    override fun onStepProgress(progress: Float, step: AbsStep<Any, Any>, task: DagTask) {
        super<DagTask.ITaskLifeCycleListener>.onStepProgress(progress, step, task)
    }

    override fun onStepStartRun(step: AbsStep<Any, Any>, task: DagTask) {
        super<DagTask.ITaskLifeCycleListener>.onStepStartRun(step, task)
    }

    override fun onTaskStop(task: DagTask) {
        super<DagTask.ITaskLifeCycleListener>.onTaskStop(task)
    }

    override fun onTaskProgress(progress: Float) {
        super<DagTask.ITaskLifeCycleListener>.onTaskProgress(progress)
    }

    fun refreshTaskSummary() {
        tasksState.text = getTasksStateStr()
    }

    fun refreshPoolsInfo() {
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        // After this call the scheduler no longer reports to this fragment.
        DagTaskScheduler.detachDebugger(this)
    }

    /**
     * Flattens the task map of every group into one list and counts four states. Tasks in any
     * other state appear only in the total. Example: running, succeeded and one other-state task
     * give total 3, running 1, success 1, cancel 0, error 0.
     */
    fun getTasksStateStr(): String {
        val taskGroup = DagTaskScheduler.groupMap
        val tasks = taskGroup.flatMap { it.value.tasks.map { mag -> mag.value }.toList() }
        var runningCount = 0
        var calnceled = 0
        var success = 0
        var error = 0
        tasks.forEach {
            when (it.state) {
                DagTask.STATE_RUNNING -> {
                    runningCount++
                }
                DagTask.STATE_CANCEL -> {
                    calnceled++
                }
                DagTask.STATE_SUCCEED -> {
                    success++
                }
                DagTask.STATE_ERROR -> {
                    error++
                }
            }
        }
        // The group count is the number of entries in groupMap, not the number of non-empty
        // groups.
        return "任务组：${taskGroup.size}，task总数量：${tasks.size}\n成功:$success，运行中:$runningCount，取消:$calnceled，错误:$error"
    }

    /**
     * Reads pools on every call, so notifyDataSetChanged rebinds each row with the executors'
     * current figures.
     */
    inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(
                LayoutInflater.from(context).inflate(R.layout.item_thread_pool, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return pools.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = pools[position]
            holder.bind(item)
            // Set again on every bind, replacing the previous listener. The dialog receives the
            // executor bound to this row at that time.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    StepDetailsDialog().apply {
                        executor = item
                        // requireFragmentManager throws if the fragment is no longer attached when
                        // the row is tapped.
                        show(this@StepVisualFragment.requireFragmentManager(), "Step_info")
                    }
                }
            })
        }
    }

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val nameAndDesc: TextView = v.findViewById(R.id.name_and_desc)
        val coreAndMax: TextView = v.findViewById(R.id.core_and_max)
        val inQueue: TextView = v.findViewById(R.id.step_in_queue)
        val activeThread: TextView = v.findViewById(R.id.active_threads)
        val climax: TextView = v.findViewById(R.id.climax_threads)
        /**
         * Copies the pool values once per bind; the text stays as-is until the next step-change
         * refresh rebinds the row.
         */
        fun bind(pool: BaseStepExecutor) {
            nameAndDesc.text = "名称：${pool.name}    描述：${pool.desc}"
            coreAndMax.text = "核心：${pool.corePoolSize}     最大：${pool.maximumPoolSize}"
            inQueue.text = "队列中：${pool.queue.size}"
            activeThread.text = "活跃线程：${pool.activeCount}"
            // The peak label shows largestPoolSize, not the current thread count.
            climax.text = "峰值线程：${pool.largestPoolSize}"
        }
    }

    val pools: Array<BaseStepExecutor>
        get() = StepExecutor.POOLS

    companion object {
        /**
         * Used as Message.what to tell the handler which refresh to run.
         */
        const val MSG_TASK_STATE_CHANGE = 3
        const val MSG_STEP_STATE_CHANGE = 4
    }
}
