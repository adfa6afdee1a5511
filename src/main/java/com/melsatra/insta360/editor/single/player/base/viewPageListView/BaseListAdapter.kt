/*
 * Adapts a list of IWork items into pages of a ViewPager2, with subclasses supplying the view
 * types and holders. When needFakeItem is set, a FakeWork placeholder is appended to the list and
 * shown as an empty FakeItemView. onSelect posts delayed partial rebinds carrying the STOP and
 * PLAY payloads. The payload branch of onBindViewHolder then stops the old page, plays the new
 * one, records currentHolder and refreshes its navigation. UiEvents reach the current page through
 * the same payload path, and activity callbacks are forwarded to currentHolder only.
 */
package com.melsatra.insta360.editor.single.player.base.viewPageListView

import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import android.content.Context
import android.util.AttributeSet

abstract class BaseListAdapter(var activity: FrameworksActivity,
                               var viewPager: ViewPager2,
                               list: ArrayList<IWork>,
                               val needFakeItem: Boolean = false)
    : RecyclerView.Adapter<BaseListAdapter.ViewHolder>() {

    /**
     * Holds the same ArrayList the caller passed in, so appending the FakeWork also changes the
     * caller's list.
     */
    val workList: ArrayList<IWork> = list

    init {
        if (needFakeItem) {
            workList.add(FakeWork())
        }
    }

    //fixme 用于刷新Recycleview 里面的子视图
    data class UiEvent(
            var event: Int,
            var data: Any?,
            var r: (() -> Unit)?
    )

    //当前的显示的ViewHolder
    var currentHolder: ViewHolder? = null

    //当前显示的是哪个
    var currentPosition: Int = -1
    val sLogger: Logger = Logger.getLogger(this.javaClass)

    /**
     * Until the first PLAY payload is bound, currentHolder is null and these forwarding calls do
     * nothing.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        currentHolder?.contentView?.onActivityResult(requestCode, resultCode, data)
    }

    fun prepareChangeOrientation(to: Int): Boolean {
        return currentHolder?.contentView?.prepareChangeOrientation(to) ?: false
    }

    fun onActivityStop() {
        currentHolder?.contentView?.onActivityStop()
    }

    fun onActivityResume() {
        currentHolder?.contentView?.onActivityResume()
    }

    /**
     * 当前选中
     *
     */
    fun onSelect(position: Int, force: Boolean) {
        // The work runs 200 ms later on the pager's handler, and currentPosition changes only
        // then. For example, selecting 1 from 0 sends STOP to item 0 and PLAY to item 1.
        if (force || this.currentPosition != position) {
            viewPager.postDelayed({
                val oldPosition = currentPosition
                currentPosition = position
                // On the first selection oldPosition is -1, so no STOP is sent.
                if (oldPosition >= 0) {
                    notifyItemChanged(oldPosition, PAY_LOAD_STOP)
                }
                if (currentPosition >= 0) {
                    notifyItemChanged(currentPosition, PAY_LOAD_PLAY)
                }
            }, 200)
        }
    }

    open fun onActivityDestroy() {}

    /**
     *
     * 刷新当前的item
     *
     */
    fun sendUIEventToCurrent(event: UiEvent) {
        if (event.event == 1) {
            sLogger.fi("[sendUIEventToCurrent] event= $event , currentPosition=$currentPosition, " +
                    "listSize=${workList.size}")
        }
        // An empty list finishes the activity instead of sending the event.
        if (workList.size == 0) {
            activity.finish()
            return
        }

        notifyItemChanged(currentPosition, event)
    }

    /**
     * Stale payloads are ignored. STOP is applied only if the position is no longer current, and
     * PLAY only if it still is, which covers a selection that changed again before the bind ran.
     * UiEvents are delivered only to the current position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNullOrEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (payloads.contains(PAY_LOAD_STOP)) {
                if (currentPosition != position) {
                    holder.contentView.stop()
                }
            }
            if (payloads.contains(PAY_LOAD_PLAY)) {
                if (currentPosition == position) {
                    //当前选中
                    holder.contentView.play()
                    currentHolder = holder
                    //通知换了窗口
                    currentHolder?.contentView?.updateNavigation(currentPosition == 0, currentPosition == lastItemIndex())
                }
            }
            if (currentPosition == position) {
                sLogger.fi("[onBindViewHolder] payloads=$payloads")
                payloads.filterIsInstance<UiEvent>().forEach {
                    holder.contentView.onGlobalUIEvent(it)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any viewType equal to VIEW_TYPE_FAKE gets a FakeViewHolder, so getViewType must return
        // other values.
        return if (viewType == VIEW_TYPE_FAKE) {
            FakeViewHolder()
        } else {
            onCreateSubViewHolder(parent, viewType)
        }
    }

    /**
     * workList.last() throws on an empty list. For example, 5 entries ending in a FakeWork give 4.
     */
    private fun realSize(): Int {
        val last = workList.last()
        return if (last is FakeWork) {
            workList.size - 1
        } else {
            workList.size
        }
    }

    /**
     * Checks the item at this position, so a FakeWork placed anywhere in the list is shown as the
     * placeholder.
     */
    override fun getItemViewType(position: Int): Int {
        val last = workList[position]
        return if (last is FakeWork) {
            VIEW_TYPE_FAKE
        } else {
            getViewType(position)
        }
    }

    abstract fun getViewType(position: Int): Int

    abstract fun onCreateSubViewHolder(parent: ViewGroup, viewType: Int): ViewHolder

    private fun lastItemIndex(): Int {
        return realSize() - 1
    }

    /**
     *
     * 移除当前的item
     *
     */
    fun removeCurrentItem() {
        // The bounds come from lastItemIndex, so the fake item is never removed. Removing the last
        // real item finishes the activity. currentPosition is left unchanged and no PLAY is sent
        // here.
        if (currentPosition <= lastItemIndex() && currentPosition >= 0) {
            val isLast = (currentPosition == lastItemIndex())
            workList.removeAt(currentPosition)
            notifyItemRemoved(currentPosition)
            if (isLast) {
                activity.finish()
            }
        }
    }

    // 用于占位的
    inner class FakeViewHolder : ViewHolder(FakeItemView(activity, null).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
    }
    )

    open class ViewHolder(val contentView: BaseItemView)
        : RecyclerView.ViewHolder(contentView)

    /**
     * Keeps orientation NONE, so no navigation overlay is created and updateNavigation has no
     * buttons to change.
     */
    class FakeItemView(context: Context, attrs: AttributeSet?)
        : BaseItemView(context, attrs) {
        override fun initView() {

        }

        override fun onActivityStop() {
        }

        override fun onActivityResume() {
        }

        override fun onGlobalUIEvent(event: UiEvent): Boolean {
            return false
        }

    }

    companion object {
        const val VIEW_TYPE_FAKE = 100
        const val PAY_LOAD_STOP = "PAY_LOAD_STOP"
        const val PAY_LOAD_PLAY = "PAY_LOAD_PLAY"
    }
}
