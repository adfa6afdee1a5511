/*
 * Shows a live list of the scheduler's tasks with per-task state, timing and step info, kept
 * current while the fragment's view exists. The fragment registers as a debugger with
 * DagTaskScheduler and rebuilds its list when tasks are added or removed. Each row's Holder
 * listens to its task's lifecycle and redraws only that row when steps or the task change. The
 * adapter must exist before refreshList runs, so onCreateView has to run before onViewCreated
 * does.
 */
package com.melsatra.insta360.editor.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.dagtask.task.ITaskDebugger
import com.melsatra.insta360.editor.dagtask.task.RemoveTaskEvent
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment

class TaskVisualFragment : FrameworksFragment(), ITaskDebugger {

    lateinit var recyclerView: RecyclerView
    /**
     * Snapshot of the scheduler's tasks backing the adapter, changed only in refreshList.
     */
    val taskList = ArrayList<DagTask>()
    lateinit var adapter: Adapter
    val handler = Handler(Looper.getMainLooper())

    /**
     * Replaces the whole snapshot and redraws every row, so it must run on the main thread after
     * onCreateView has set adapter.
     */
    fun refreshList() {
        taskList.clear()
        taskList.addAll(DagTaskScheduler.getAllTasks())
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list is filled once before attaching, so tasks that already exist show up even if no
        // add event follows.
        refreshList()
        DagTaskScheduler.attachDebugger(this)
    }

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        DagTaskScheduler.detachDebugger(this)
    }

    /**
     * Only add and remove events rebuild the list. Step and state progress reach the rows through
     * each Holder's lifecycle listener instead. Posting to the main-looper handler runs
     * refreshList on the UI thread, whatever thread delivered the event.
     */
    override fun onEvent(e: Any) {
        if (e is AddTaskEvent || e is RemoveTaskEvent) {
            handler.post {
                refreshList()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_task_visual, null)
        recyclerView = root.findViewById(R.id.task_step_list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = Adapter()
        recyclerView.adapter = adapter
        return root
    }

    /**
     * Implements the task lifecycle listener so one row can redraw itself without a full list
     * refresh.
     */
    inner class Holder(view: View) : RecyclerView.ViewHolder(view), DagTask.ITaskLifeCycleListener {

        /**
         * The task this row currently shows. The guards in the callbacks compare against it.
         */
        var curBindTask: DagTask? = null
        val nameTv = view.findViewById<TextView>(R.id.name)
        val stateTv = view.findViewById<TextView>(R.id.state)
        val timeInfoTv = view.findViewById<TextView>(R.id.time_info)
        val stepStateTv = view.findViewById<TextView>(R.id.step_state)

        /**
         * curBindTask is set before the listener is added, so a callback arriving right away
         * already matches. A recycled Holder stays registered on tasks it showed earlier, and the
         * task == curBindTask guards make it ignore their callbacks.
         */
        fun bindTask(task: DagTask) {
            curBindTask = task
            refreshItem()
            task.addLifeCycleListener(this)
        }

        fun refreshItem() {
            if (curBindTask != null) {
                nameTv.text = curBindTask!!.genTaskId()
                val state = curBindTask!!.statistics.getState()
                // States other than these four show no state text.
                if (state == DagTask.STATE_RUNNING) {
                    stateTv.text = "运行中"
                    stateTv.setTextColor(Color.GREEN)
                } else if (state == DagTask.STATE_SUCCEED) {
                    stateTv.text = "已完成"
                    stateTv.setTextColor(Color.BLUE)
                } else if (state == DagTask.STATE_CANCEL) {
                    stateTv.text = "已取消"
                    stateTv.setTextColor(Color.GRAY)
                } else if (state == DagTask.STATE_ERROR) {
                    stateTv.text = "异常中止"
                    stateTv.setTextColor(Color.RED)
                } else {
                    stateTv.text = ""
                }

                // Both times are divided by 1000f and labelled as seconds. For example, totalTime
                // 2500 and stepRunTime 1200 display as 2.5 and 1.2.
                timeInfoTv.text = "总时间：" + curBindTask!!.statistics.totalTime/1000f + "s, 线程时间：" + curBindTask!!.statistics.stepRunTime/1000f + "s"

                stepStateTv.text = curBindTask!!.statistics.getStepsInfo()
            }
        }

        /**
         * Each callback keeps the interface's default behaviour through super, then redraws only
         * if the event is for the task currently bound here.
         */
        override fun onStepCancel(step: AbsStep<Any, Any>, task: DagTask) {
            super.onStepCancel(step, task)
            if (task == curBindTask) {
                refreshItem()
            }
        }

        override fun onStepComplete(step: AbsStep<Any, Any>, task: DagTask) {
            super.onStepComplete(step, task)
            if (task == curBindTask) {
                refreshItem()
            }
        }

        override fun onStepError(step: AbsStep<Any, Any>, task: DagTask, reason: AbsStep.StepException?) {
            super.onStepError(step, task, reason)
            if (task == curBindTask) {
                refreshItem()
            }
        }

        override fun beforeRun(task: DagTask) {
            super.beforeRun(task)
            if (task == curBindTask) {
                refreshItem()
            }
        }

        override fun onTaskCancel(task: DagTask) {
            super.onTaskCancel(task)
            if (task == curBindTask) {
                refreshItem()
            }
        }

        override fun onTaskError(task: DagTask) {
            super.onTaskError(task)
            if (task == curBindTask) {
                refreshItem()
            }
        }

        override fun onTaskSucceed(task: DagTask) {
            super.onTaskSucceed(task)
            if (task == curBindTask) {
                refreshItem()
            }
        }
    }

    inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // Inflating against parent without attaching keeps the row's layout params from the
            // RecyclerView, which attaches the view itself.
            val view = LayoutInflater.from(context).inflate(R.layout.item_dag_task, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int {
            return taskList.size
        }

        /**
         * Rebinding on every bind registers this Holder again on the task at this position.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val task = taskList[position]
            holder.bindTask(task)
        }
    }
}
