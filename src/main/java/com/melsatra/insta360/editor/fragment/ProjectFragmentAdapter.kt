/*
 * Backs a project list with one header row followed by project rows, filling in each row's text
 * and thumbnail and passing taps on to an OnAdapterItemClick listener. Each content holder is
 * stored as a tag on its container view, with the adapter itself as the click and long-click
 * listener. This lets the shared onClick and onLongClick recover the holder's current position and
 * look up the project id. Header and item taps share a single debounce timestamp.
 */
package com.melsatra.insta360.editor.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.adapter.SingleHeaderRecyclerViewAdapter
import com.melsatra.insta360.editor.fragment.utils.remote.RemoteProjectHelper
import com.melsatra.insta360.editor.model.ProjectConst
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.bumptech.glide.Glide

class ProjectFragmentAdapter(private val context: Context) : SingleHeaderRecyclerViewAdapter<RecyclerView.ViewHolder, ProjectData>(), View.OnClickListener, View.OnLongClickListener {
    /**
     * Time of the last accepted tap, shared by header and item clicks; ignored taps leave it
     * unchanged.
     */
    private var mLastClickTime: Long = 0
    // Clicks arriving within this many milliseconds of the previous one are ignored
    private val INTERVAL = 500L

    /**
     * May stay null, in which case taps are accepted by the debounce but nothing is notified.
     */
    private var mOnAdapterItemClick: OnAdapterItemClick? = null

    fun setOnAdapterItemClick(onAdapterItemClick: OnAdapterItemClick?) {
        this.mOnAdapterItemClick = onAdapterItemClick
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.editor_fragment_project_rv_header, parent, false)
        // onClick only acts on this view if its id matches editor_project_fragment_header.
        view.setOnClickListener(this)
        return ProjectFragmentViewHolderHeader(view)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.editor_fragment_project_rv_item, parent, false)
        val viewHolder = ProjectFragmentViewHolderItem(view)
        val container = view.findViewById<View>(R.id.editor_project_fragment_item_container)
        container.setOnClickListener(this)
        container.setOnLongClickListener(this)
        // The tag key is the container's own id, which is exactly what onClick and onLongClick
        // pass to getTag to get this holder back.
        container.setTag(R.id.editor_project_fragment_item_container, viewHolder)
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position 0 is always bound as the header; every other position is read through
        // getItemData and assumed non-null here.
        if (position == 0) {
            (holder as ProjectFragmentViewHolderHeader).onBind()
        } else {
            val viewHolder = holder as ProjectFragmentViewHolderItem
            val projectData = getItemData(position)
            viewHolder.onBind(projectData!!)

            // When isProjectDataEnable returns false, thumbUrl is loaded as an ordinary Glide
            // source; otherwise a thumbnail is rendered from the project's first node.
            if(!RemoteProjectHelper.isProjectDataEnable(projectData)){
                Glide.with(context)
                    .load(projectData.thumbUrl)
                    .into(viewHolder.thumbIv)
            }else{
                val nodeDataList = projectData.projectNodeDataList
                // A project with no nodes gets no load call, so the ImageView is left as it is.
                if (!nodeDataList.isEmpty()) {
                    val mediaParams = EditorParamUtils.buildVideoParams(nodeDataList[0])
                    val exportParams = SimpleExportImageParams()
                    exportParams.setWidth(ProjectConst.WIDTH_PROJECT_THUMB)
                    exportParams.setHeight(ProjectConst.HEIGHT_PROJECT_THUMB)
                    exportParams.setPath(projectData.thumbUrl)
                    exportParams.setApplyWatermark(false)
                    exportParams.setUseTransform(false)
                    // Wraps the first node's media params and the sizing and output settings so
                    // Glide can take them as its load model.
                    val exportable = SimpleGlideExportable(mediaParams, exportParams)
                    Glide.with(context)
                        .load(exportable)
                        .into(viewHolder.thumbIv)
                }
            }

        }

    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        val currentClickTime = System.currentTimeMillis()
        // Example: an accepted tap at 1000 ms, then taps at 1400 and 1500; 400 < 500 is ignored,
        // and 500 is not less than 500, so it is accepted.
        if (currentClickTime - this.mLastClickTime < INTERVAL) {
            return
        }
        this.mLastClickTime = currentClickTime

        when (v.id) {
            R.id.editor_project_fragment_header -> {
                mOnAdapterItemClick?.onHeaderClick()
            }

            R.id.editor_project_fragment_item_container -> {
                // Only item containers carry this tag, so a missing tag means nothing is reported.
                val tag = v.getTag(v.id)
                if (tag != null) {
                    // If getItemData yields null for the holder's current adapterPosition, the tap
                    // ends without calling the listener.
                    val contentItemData = getItemData((tag as ProjectFragmentViewHolderItem).adapterPosition)
                        ?: return
                    mOnAdapterItemClick?.onItemClick(contentItemData.id)
                }
            }
        }
    }

    override fun onLongClick(v: View?): Boolean {
        if (v != null) {
            val tag = v.getTag(v.id)
            if (tag != null) {
                // Long presses skip the debounce; the method returns true and consumes the event
                // even when there is no tag, no data or no listener.
                val contentItemData = getItemData((tag as ProjectFragmentViewHolderItem).adapterPosition) ?: return true
                if (mOnAdapterItemClick != null) {
                    mOnAdapterItemClick!!.onLongItemClick(contentItemData.id)
                }
            }
        }
        return true
    }

    /**
     * Item callbacks carry the project's id rather than its list position.
     */
    interface OnAdapterItemClick {
        fun onHeaderClick()

        fun onItemClick(projectDataId: Long)

        fun onLongItemClick(projectDataId: Long)

    }
}
