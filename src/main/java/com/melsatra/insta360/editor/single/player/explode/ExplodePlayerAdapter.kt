/*
 * Shows a list of works in a horizontal ViewPager2, with a photo editor view for each work whose
 * isPhoto() is true and a video editor view for every other work. getViewType reports TYPE_PHOTO
 * or TYPE_VIDEO. onCreateSubViewHolder builds the matching view and wires the remove, previous and
 * next callbacks into it. onBindViewHolder passes the work at each position to the view its holder
 * wraps. One DagTaskScheduler tagged with TAG belongs to the adapter and is cancelled when the
 * activity is destroyed.
 */
package com.melsatra.insta360.editor.single.player.explode

import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import com.melsatra.insta360.editor.IEditorApi
import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseItemView
import com.melsatra.insta360.editor.single.player.base.viewPageListView.BaseListAdapter
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

class ExplodePlayerAdapter(
    activity: FrameworksActivity,
    viewPager: ViewPager2,
    list: ArrayList<IWork>,
    val loc: IEditorApi.WorkLocation
) : BaseListAdapter(activity, viewPager, list, true) {


    companion object {

        const val TAG = "ExplodePlayerAdapter"


        const val TYPE_PHOTO = 1
        const val TYPE_VIDEO = 2
    }

    val dagTaskScheduler: DagTaskScheduler = DagTaskScheduler.with(TAG)

    override fun onActivityDestroy() {
        super.onActivityDestroy()

        // This runs after the base class teardown, so the tasks scheduled under this adapter's tag
        // are cancelled once the activity is gone.
        dagTaskScheduler.cancelAll(false)
    }

    var removeListener: () -> Unit = {
        this.removeCurrentItem()
    }

    /**
     * The result is clamped at 0, so on the first page the pager stays at position 0 instead of
     * being sent to -1.
     */
    var previousClick: () -> Unit = {
        viewPager.currentItem = Math.max(0, this.currentPosition - 1)
    }

    /**
     * The result is clamped at the last index, so with 5 works and the pager at position 4, the
     * pager stays at 4.
     */
    var nextClick: () -> Unit = {
        viewPager.currentItem = Math.min(itemCount - 1, this.currentPosition + 1)
    }

    /**
     * Each view gets the values the three lambda properties hold when the view is made, so
     * reassigning those properties later only reaches views created afterwards.
     */
    override fun onCreateSubViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any viewType other than TYPE_PHOTO gets the video view, not just TYPE_VIDEO.
        return if (viewType == TYPE_PHOTO) {

            PhotoViewHolder(
                AkikoExplodePhotoEditorView(
                    parent.context,
                    BaseItemView.ORIENTATION.HORIZONTAL,
                    loc
                ).apply {
                    this.createItemView()

                    this.removeListener = removeListener
                    this.nextClickListener = nextClick
                    this.previousClickListener = previousClick
                })
        } else {
            VideoViewHolder(
                AkikoExplodeEditorView(
                    parent.context,
                    BaseItemView.ORIENTATION.HORIZONTAL,
                    loc
                ).apply {
                    this.createItemView()

                    this.removeListener = removeListener
                    this.nextClickListener = nextClick
                    this.previousClickListener = previousClick
                })
        }
    }

    override fun getItemCount(): Int {
        return workList.size
    }

    override fun getViewType(position: Int): Int {
        // If isPhoto() is true the type is TYPE_PHOTO (1); otherwise it is TYPE_VIDEO (2).
        return (workList.get(position).run {
            isPhoto()
        }).let { if (it) TYPE_PHOTO else TYPE_VIDEO }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The branch depends on the holder's class, and a holder of neither class is left unbound.
        if (holder is VideoViewHolder) {
            holder.videoView.onBind(workList.get(position).run {

                this
            })
        } else if (holder is PhotoViewHolder) {
            holder.photoPlayerView.onBind(workList.get(position).run {

                this
            })
        }
    }

    class VideoViewHolder(itemView: BaseItemView) : ViewHolder(itemView) {

        /**
         * The cast holds because onCreateSubViewHolder only wraps an AkikoExplodeEditorView in
         * this holder.
         */
        var videoView: AkikoExplodeEditorView = itemView as AkikoExplodeEditorView
    }

    class PhotoViewHolder(itemView: BaseItemView) : ViewHolder(itemView) {

        /**
         * The cast holds because onCreateSubViewHolder only wraps an AkikoExplodePhotoEditorView
         * in this holder.
         */
        var photoPlayerView: AkikoExplodePhotoEditorView = itemView as AkikoExplodePhotoEditorView
    }
}
