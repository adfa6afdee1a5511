/*
 * Fills one list row from a ProjectNodeData: thumbnail, duration label, a cover overlay, and a
 * side icon that shows the node's transition or an add-material button. onBind picks one of five
 * binders by the adapter's SelectMode; each calls onBaseBind for thumbnail and duration, then sets
 * the icon and overlay for its mode, always assigning both visibilities, which a recycled row
 * needs.
 */
package com.melsatra.insta360.editor.fragment.apapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.model.data.MaterialTransition
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val mContentIv: ImageView = view.findViewById(R.id.content_iv)
    private val mVideoDurationTv: TextView = view.findViewById(R.id.video_duration_tv)
    private val mAddMaterialIv: ImageView = view.findViewById(R.id.add_material_iv)
    /**
     * Visible only on the chosen row in SELECT_CONTENT mode; every other mode hides it.
     */
    private val mSelectCoverView: View = view.findViewById(R.id.content_cover_view)

    /**
     * size is read only in NO_SELECT mode, isEndPosition only in SELECT_ADD_MATERIAL mode, and
     * selectedPosition only in SELECT_CONTENT and SELECT_ADD_MATERIAL modes.
     */
    fun onBind(projectNodeData: ProjectNodeData, position: Int, selectedPosition: Int, size: Int, selectMode: EditorFragmentContentAdapter.SelectMode, isEndPosition: Boolean) {
        when (selectMode) {
            EditorFragmentContentAdapter.SelectMode.NO_SELECT -> onBindInNoSelectMode(projectNodeData, position, size)
            EditorFragmentContentAdapter.SelectMode.SELECT_CONTENT -> onBindInSelectContentMode(projectNodeData, position, selectedPosition)
            EditorFragmentContentAdapter.SelectMode.SELECT_ADD_MATERIAL -> onBindInSelectAddMaterialMode(projectNodeData, position, selectedPosition, isEndPosition)
            EditorFragmentContentAdapter.SelectMode.SELECT_ADD_MATERIAL_HEADER -> onBindInSelectAddMaterialHeaderMode(projectNodeData)
            EditorFragmentContentAdapter.SelectMode.SELECT_DRAG -> onBindInDragSelectMode(projectNodeData)
        }
    }

    /**
     * 默认绑定——最基本、通用的绑定行为，显示数据的基本信息，不做选中或者点击等对应行为。
     */
    private fun onBaseBind(projectNodeData: ProjectNodeData) {
        mVideoDurationTv.text = DurationUtils.getShowTimeText(projectNodeData.duration)

        // Disk and memory caching are both off, so a thumbnail rewritten under the same thumbUrl
        // is never served from cache, at the cost of reloading on each bind.
        val requestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)

        // applyDefaultRequestOptions sets defaults on the RequestManager from Glide.with, so they
        // also reach other loads through it; into() replaces any earlier request on this recycled
        // ImageView.
        Glide.with(mContentIv.context).applyDefaultRequestOptions(requestOptions).load(projectNodeData.thumbUrl).into(mContentIv)
    }

    /**
     * 无选中模式绑定
     */
    private fun onBindInNoSelectMode(projectNodeData: ProjectNodeData, position: Int, realSize: Int) {
        onBaseBind(projectNodeData)

        mSelectCoverView.visibility = View.GONE
        mAddMaterialIv.visibility = View.GONE

        mAddMaterialIv.setImageResource(MaterialTransition.getMaterialTransition(projectNodeData.cutScene).icon)
        mAddMaterialIv.isSelected = false


        //最后一项不显示转场icon
        if (position == realSize - 1) {
            // Example: with realSize 4, rows 0 to 2 show the transition icon and row 3 hides it.
            mAddMaterialIv.visibility = View.GONE
        } else {
            mAddMaterialIv.visibility = View.VISIBLE
        }

    }

    /**
     * 内容选中模式绑定
     */
    private fun onBindInSelectContentMode(projectNodeData: ProjectNodeData, position: Int, selectedPosition: Int) {
        onBaseBind(projectNodeData)

        mAddMaterialIv.visibility = View.VISIBLE
        mAddMaterialIv.setImageResource(R.drawable.editor_project_editor_add_material_selector)
        mAddMaterialIv.isSelected = false

        // Example: selectedPosition 2 shows the overlay only on row 2; a selectedPosition matching
        // no row hides every overlay.
        if (position == selectedPosition) {
            mSelectCoverView.visibility = View.VISIBLE
        } else {
            mSelectCoverView.visibility = View.GONE
        }
    }

    /**
     * End rows always show the add-material drawable, selected only on the chosen row; other rows
     * show their own transition icon, selected, when chosen, and the unselected add-material
     * drawable otherwise.
     */
    private fun onBindInSelectAddMaterialMode(projectNodeData: ProjectNodeData, position: Int, selectedPosition: Int, isEndPosition: Boolean) {
        onBaseBind(projectNodeData)

        mAddMaterialIv.visibility = View.VISIBLE
        mSelectCoverView.visibility = View.GONE

        if(isEndPosition){
            mAddMaterialIv.setImageResource(R.drawable.editor_project_editor_add_material_selector)
            mAddMaterialIv.isSelected = position == selectedPosition
        }else{
            // Example with selectedPosition 1: a non-end row 1 shows its transition selected, row
            // 0 shows add-material unselected.
            if (position == selectedPosition) {
                mAddMaterialIv.setImageResource(MaterialTransition.getMaterialTransition(projectNodeData.cutScene).icon)
                mAddMaterialIv.isSelected = true
            } else {
                mAddMaterialIv.setImageResource(R.drawable.editor_project_editor_add_material_selector)
                mAddMaterialIv.isSelected = false
            }
        }
    }

    /**
     * Takes no position, so every row looks the same: unselected add-material icon and no overlay.
     */
    private fun onBindInSelectAddMaterialHeaderMode(projectNodeData: ProjectNodeData) {
        onBaseBind(projectNodeData)

        mAddMaterialIv.visibility = View.VISIBLE
        mSelectCoverView.visibility = View.GONE

        mAddMaterialIv.setImageResource(R.drawable.editor_project_editor_add_material_selector)
        mAddMaterialIv.isSelected = false
    }

    /**
     * Leaves the icon's image and selected state untouched, so each other binder sets both itself.
     */
    private fun onBindInDragSelectMode(projectNodeData: ProjectNodeData) {
        onBaseBind(projectNodeData)

        mAddMaterialIv.visibility = View.GONE
        mSelectCoverView.visibility = View.GONE
    }

}
