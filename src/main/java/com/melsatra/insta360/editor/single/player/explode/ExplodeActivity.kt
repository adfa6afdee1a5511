/*
 * An activity that pages through workList horizontally with an ExplodePlayerAdapter, logs the DAG
 * tasks still running when it is created, and lets the adapter refuse orientation changes.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.editor.single.player.base.BaseWorkListActivity
import com.melsatra.insta360.frameworks.log.Logger

class ExplodeActivity : BaseWorkListActivity() {

    val sLogger: Logger = Logger.getLogger("ExplodeActivity")

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        // Only diagnostics: each running task and its steps are logged at error level, and nothing
        // is cancelled.
        val runningTask = DagTaskScheduler.getAllTasks().filter { it.isRunning() }
        sLogger.fi("runningTask size=${runningTask.size}")
        runningTask.forEach { task ->
            sLogger.e(task.toString())
            sLogger.e(task.printStepsInfo())
        }
    }

    /**
     * isFromRecycleBin is not used here; the adapter gets this activity's workList and loc.
     */
    override fun configAdapter(isFromRecycleBin: Boolean) {
        adapter = ExplodePlayerAdapter(this, findViewById<ViewPager2>(R.id.go_player_view_pager), workList, loc)
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
    }

    private fun canChangeOrientation(to:Int) = adapter.prepareChangeOrientation(to)

    /**
     * requestedOrientation changes only when adapter.prepareChangeOrientation returns true;
     * currentOri is not consulted.
     */
    override fun onChangeOrientation(currentOri: Int, orientation: Int) {
        if (canChangeOrientation(orientation)){
            requestedOrientation = orientation
        }
    }
}
