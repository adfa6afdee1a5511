/*
 * Supplies a vertical ViewPager2 with one page per work, choosing a photo or video editor view by
 * whether the work is a photo. Each view is built with the adapter's local and recycle flags, has
 * its drag helper linked to this pager, and receives the adapter's remove callback. Binding then
 * passes the work at that position to the view.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseItemView
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter.ViewHolder
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

class GoPlayerAdapter(
    activity: FrameworksActivity,
    viewPager: ViewPager2,
    list: ArrayList<IWork>,
    private val isLocal: Boolean,
    private val isRecycle: Boolean
) :
    BaseListAdapter(activity, viewPager, list) {
    companion object {
        const val TYPE_PHOTO = 1
        const val TYPE_VIDEO = 2
    }

    /**
     * By default this removes the current page. It is copied into each view when the view is
     * created, so reassigning it later does not affect views that already exist.
     */
    var removeListener: () -> Unit = {
        removeCurrentItem()
    }

    override fun getViewType(position: Int): Int {
        // Any work that is not a photo is shown in a video view.
        return if (workList[position].isPhoto()) TYPE_PHOTO else TYPE_VIDEO
    }

    override fun onCreateSubViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == TYPE_PHOTO)
            GoPhotoViewHolder(object : GoPhotoEditorView(
                parent.context,
                isLocal,
                isRecycle,
                BaseItemView.ORIENTATION.VERTICAL
            ) {
                // The base setup runs first, and then the drag helper is given this adapter's
                // pager.
                override fun configVerticalDragView() {
                    super.configVerticalDragView()
                    fakeDragView.viewPager2 = this@GoPlayerAdapter.viewPager
                }
            }.apply {
                // The view is built before the shared remove callback is assigned to it.
                createItemView()
                this.removeListener = this@GoPlayerAdapter.removeListener
            })
        else
            GoVideoViewHolder(object : GoVideoEditorView(
                parent.context,
                isLocal,
                isRecycle,
                BaseItemView.ORIENTATION.VERTICAL
            ) {
                override fun configVerticalDragView() {
                    super.configVerticalDragView()
                    fakeDragView.viewPager2 = this@GoPlayerAdapter.viewPager
                }
            }.apply {
                createItemView()
                this.removeListener = this@GoPlayerAdapter.removeListener
            })
    }

    override fun getItemCount(): Int {
        return workList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is GoVideoViewHolder) {
            // A holder of neither type is left unbound.
            holder.goVideoPlayerView.onBind(workList[position])
        } else if (holder is GoPhotoViewHolder) {
            holder.goPhotoPlayerView.onBind(workList[position])
        }
    }

    /**
     * The cast throws if given any other view type. The adapter only pairs this holder with a
     * photo view.
     */
    class GoPhotoViewHolder(itemView: BaseItemView) : ViewHolder(itemView) {
        var goPhotoPlayerView: GoPhotoEditorView

        init {
            goPhotoPlayerView = itemView as GoPhotoEditorView
        }
    }

    class GoVideoViewHolder(itemView: BaseItemView) : ViewHolder(itemView) {
        var goVideoPlayerView: GoVideoEditorView

        init {
            goVideoPlayerView = itemView as GoVideoEditorView
        }
    }
}
