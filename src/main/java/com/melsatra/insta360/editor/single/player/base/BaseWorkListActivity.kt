/*
 * Hosts a non-swipeable ViewPager2 of works. launch passes the works as serialized keys, and
 * onCreate rebuilds them through WorkManager, lets the subclass create the adapter in
 * configAdapter, and opens the chosen work. Activity results, lifecycle calls, back presses and
 * work-validity events are forwarded to the adapter. UI events go to the current page along with a
 * callback that finishes the activity. When the works come from the camera, pausing puts the
 * camera into low-energy standby and resuming wakes it.
 */
package com.melsatra.insta360.editor.single.player.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorApi.WorkLocation
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseWorkListActivity : FrameworksActivity() {

    companion object {

        val sLogger: Logger = Logger.getLogger("BaseWorkListActivity")

        const val KEY_WORK_LIST_SERIALIZED_KEY = "key_work_list_serialized_key"

        const val KEY_WORK_SERIALIZED_KEY = "key_work_serialized_key"

        const val KEY_IS_FROM_RECYCLE_BIN = "key_is_from_recycle_bin"

        const val WORK_LOCATION = "work_location"

        const val UI_BACK_PRESS: Int = 1

        const val EVENT_WORK_VALID: Int = 2

        /**
         * Only keys go into the intent. The list order is kept, and the shown work is found again
         * by its key.
         */
        fun <T> launch(
            context: Context,
            albumLocation: WorkLocation,
            work: IWork,
            workList: List<IWork>,
            isFromRecycleBin: Boolean,
            cls: Class<T>
        ) {
            sLogger.fi("[launch] work = $work, workList size = ${workList.size}")
            val workListSerializedKey = mutableListOf<String>()
            workList.forEach {
                workListSerializedKey.add(it.serializedKey)
            }
            val intent = Intent(context, cls).apply {
                putExtra(KEY_WORK_LIST_SERIALIZED_KEY, workListSerializedKey.toTypedArray())
                putExtra(KEY_WORK_SERIALIZED_KEY, work.serializedKey)
                putExtra(KEY_IS_FROM_RECYCLE_BIN, isFromRecycleBin)
                putExtra(WORK_LOCATION, albumLocation)
            }
            context.startActivity(intent)
        }
    }

    val workList = ArrayList<IWork>()

    var loc = WorkLocation.LOCAL

    lateinit var adapter: BaseListAdapter

    val viewPager by lazy { findViewById<ViewPager2>(R.id.go_player_view_pager) }

    /**
     * A page change selects it in the adapter with the flag false. The removal observer passes
     * true instead.
     */
    var callback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            workList.also {
                adapter.onSelect(position, false)
            }
        }
    }

    /**
     * The dashboard's result reaches the pages through this call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        adapter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        sLogger.fi("[onCreate], " + " this=" + this)
        setContentView(R.layout.activity_player_go)
        val isFromRecycleBin = intent.getBooleanExtra(KEY_IS_FROM_RECYCLE_BIN, false)
        val arr = intent.getStringArrayExtra(KEY_WORK_LIST_SERIALIZED_KEY)
        val curId = intent.getStringExtra(KEY_WORK_SERIALIZED_KEY)
        // createByKey rebuilds the works. A null result leaves workList empty.
        WorkManager.getInstance().createByKey(arr).also { it ->
            loc = intent.getSerializableExtra(WORK_LOCATION) as WorkLocation
            sLogger.fi("[onCreate], " + " curId=" + "$curId" + ", arr = ${arr.joinToString()}" + "}, loc=${loc}")
            if (it != null) {
                workList.addAll(it)
            }
            // finish() does not end onCreate. The remaining setup still runs on the empty list.
            if (workList.isNullOrEmpty() || TextUtils.isEmpty(curId)) {
                sLogger.fe("[onCreate], " + " sWorkList=null or curId=" + "$curId" + ",  finish")
                finish()
            }
        }
        val curWork = WorkManager.getInstance().createByKey(curId)
        // Pages change only through code, never by swiping.
        viewPager.isUserInputEnabled = false
        // configAdapter must assign adapter. The code just after this line reads it, and reading
        // it unassigned throws.
        configAdapter(isFromRecycleBin)
        // When items are removed, the current page is re-selected. The flag says whether that page
        // was among the removed items. Example: removing 2 items at 3 with page 4 current gives 4
        // in 3 until 5, so the flag is true.
        adapter.registerAdapterDataObserver(object :
            RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                adapter.onSelect(
                    viewPager.currentItem,
                    (viewPager.currentItem in positionStart until (positionStart + itemCount))
                )
            }
        })
        viewPager.adapter = adapter
        val indexOf = workList.indexOf(curWork)
        // The callback is registered before the jump, so a jump that changes the page is reported
        // through it.
        viewPager.registerOnPageChangeCallback(callback)
        viewPager.setCurrentItem(indexOf, false)
    }

    abstract fun configAdapter(isFromRecycleBin: Boolean)

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        sLogger.fi("[onDestroy], " + " this=" + this)
        viewPager.unregisterOnPageChangeCallback(callback)
        adapter.onActivityDestroy()
    }

    /**
     * The current page decides whether to close the activity, and it is given finish as the
     * callback.
     */
    override fun onBackPressed() {
        adapter.sendUIEventToCurrent(
            BaseListAdapter.UiEvent(
                UI_BACK_PRESS,
                null,
                r = { finish() })
        )
    }

    override fun onStop() {
        super.onStop()
        adapter.onActivityStop()
    }

    override fun onPause() {
        super.onPause()
        if (loc == WorkLocation.CAMERA) {
            Editor.getInstance().dependency
                .setStandByMode(IEditorDependency.CameraStandByMode.STANDBY_MODE_LOW_ENERGY)
        }
    }

    override fun onResume() {
        super.onResume()
        adapter.onActivityResume()
        if (loc == WorkLocation.CAMERA) {
            Editor.getInstance().dependency
                .setStandByMode(IEditorDependency.CameraStandByMode.STANDBY_MODE_WAKE_UP)
        }
    }

    /**
     * Called on the main thread for each validity change. The current page receives the event and
     * may finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWorkValidChangeEvent(event: WorkValidChangeEvent) {
        val eventId = event.eventId
        val errorCode = event.errorCode
        val wk = event.work
        sLogger.fi(
            "[onWorkValidChangeEvent] eventId=" + eventId + " errorCode = " + errorCode + ", " +
                    "work=" + wk.toString() + " ,isVideo=" + wk.isVideo + " "
        )
        adapter.sendUIEventToCurrent(
            BaseListAdapter.UiEvent(
                EVENT_WORK_VALID,
                event,
                r = { finish() })
        )
    }

}
