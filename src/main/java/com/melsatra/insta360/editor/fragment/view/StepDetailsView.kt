/*
 * Frame layout that shows a title above a 300dp-high list of steps from an executor's running
 * tasks. Setting pool takes a one-time snapshot of runningTasks into steps and refreshes the
 * adapter. The list does not follow later changes in the executor. Each row shows a step's name
 * and the id of the task it belongs to.
 */
package com.melsatra.insta360.editor.fragment.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.dagtask.task.AbsStep
import com.melsatra.insta360.editor.dagtask.task.BaseStepExecutor
import com.melsatra.insta360.editor.dagtask.task.PriorityFutureTask
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

class StepDetailsView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var pool: BaseStepExecutor? = null
        set(value) {
            field = value
            // Cleared first so the list only holds the latest executor's steps. runningTasks is
            // copied under its own lock before mapping, and each entry is cast to
            // PriorityFutureTask, so any other task type throws ClassCastException.
            steps.clear()
            // Steps of the executor's currently running tasks; nothing to show without them
            steps.addAll(value?.runningTasks?.let { synchronized(it) { it.toList() } }?.map { (it as PriorityFutureTask).stepRunnable.step }
                ?: return)
            // A full refresh is used because the whole list is replaced at once.
            adapter.notifyDataSetChanged()
        }
    /**
     * Backing list that the adapter reads directly; only the pool setter fills it.
     */
    val steps = arrayListOf<AbsStep<*, *>>()
    var adapter: Adapter
    init {
        val title = TextView(context)
        title.text = "正在运行"
        val titleLayoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        titleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        addView(title, titleLayoutParams)

        val rv = RecyclerView(context)
        // Fixed 300dp height with 16dp side and top margins, each converted to pixels by dp2px.
        val rvLayoutParams =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameworksSystemUtils.dp2px(300f))
        rvLayoutParams.leftMargin = FrameworksSystemUtils.dp2px(16f)
        rvLayoutParams.rightMargin = FrameworksSystemUtils.dp2px(16f)
        rvLayoutParams.topMargin = FrameworksSystemUtils.dp2px(16f)
        addView(rv, rvLayoutParams)
        rv.layoutManager = LinearLayoutManager(context)
        adapter = Adapter()
        rv.adapter = adapter

    }

    /**
     * Inner class, so it reads the outer steps list and context, and shows whatever the list held
     * at the last notify.
     */
    inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_step, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return steps.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(steps[position])
        }

    }

    inner class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val stepName: TextView = v.findViewById(R.id.step_name)
        val belongTask: TextView = v.findViewById(R.id.belong_task)

        /**
         * Fills the two labels from the step's name and the id its task generates.
         */
        fun bind(step: AbsStep<*, *>) {
            stepName.text = "名称：${step.getName()}"
            belongTask.text = "task：${step.task.genTaskId()}"
        }
    }
}
