/*
 * Binds one clip cell of the editor's content list, showing the clip's duration and, depending on
 * the adapter's current SelectMode, an add-material or transition icon plus a selection cover.
 * onBind picks one mode-specific method, and each of those first calls onBaseBind for the duration
 * text. Each mode then sets the visibility and selected state of both overlay views on every bind,
 * so a recycled holder does not keep state from its previous row.
 */
package com.melsatra.insta360.editor.fragment.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.model.data.MaterialTransition
import com.melsatra.insta360.editor.model.data.ProjectNodeData

class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Public, and not set by any bind path in this class, so the thumbnail comes from elsewhere.
     */
    val mContentIv: ImageView = view.findViewById(R.id.content_iv)
    private val mVideoDurationTv: TextView = view.findViewById(R.id.video_duration_tv)
    private val mAddMaterialIv: ImageView = view.findViewById(R.id.add_material_iv)
    private val mSelectCoverView: View = view.findViewById(R.id.content_cover_view)

    /**
     * selectedPosition, size and isEndPosition are read only by the modes that need them; any mode
     * without a branch leaves the views as they were last bound.
     */
    fun onBind(projectNodeData: ProjectNodeData, position: Int, selectedPosition: Int, size: Int, selectMode: EditorFragmentContentAdapter.SelectMode, isEndPosition: Boolean) {
        when (selectMode) {
            EditorFragmentContentAdapter.SelectMode.NO_SELECT -> {
                onBindInNoSelectMode(projectNodeData, position, size)
            }
            EditorFragmentContentAdapter.SelectMode.SELECT_ADD_MATERIAL_HEADER -> {
                onBindInSelectAddMaterialHeaderMode(projectNodeData)
            }
            EditorFragmentContentAdapter.SelectMode.SELECT_CONTENT -> {
                onBindInSelectContentMode(projectNodeData, position, selectedPosition)
            }
            EditorFragmentContentAdapter.SelectMode.SELECT_ADD_MATERIAL -> {
                onBindInSelectAddMaterialMode(projectNodeData, position, selectedPosition, isEndPosition)
            }
            EditorFragmentContentAdapter.SelectMode.SELECT_DRAG -> {
                onBindInDragSelectMode(projectNodeData)
            }
            else -> {
            }
        }
    }

    private fun onBaseBind(projectNodeData: ProjectNodeData) {
        // Every mode goes through here, so the duration label is refreshed for each bound row.
        mVideoDurationTv.text = DurationUtils.getShowTimeText(projectNodeData.duration)
    }

    private fun onBindInDragSelectMode(projectNodeData: ProjectNodeData) {
        onBaseBind(projectNodeData)
        mAddMaterialIv.visibility = View.GONE
        mSelectCoverView.visibility = View.GONE
    }

    /**
     * The icon shows the transition stored in cutScene. For size 5, rows 0 to 3 show it and row 4,
     * the last, hides it, as it has no following clip.
     */
    private fun onBindInNoSelectMode(projectNodeData: ProjectNodeData, position: Int, size: Int) {
        onBaseBind(projectNodeData)
        mSelectCoverView.visibility = View.GONE
        mAddMaterialIv.visibility = View.GONE
        mAddMaterialIv.setImageResource(MaterialTransition.getMaterialTransition(projectNodeData.cutScene).icon)
        mAddMaterialIv.isSelected = false
        if (position == size - 1) {
            mAddMaterialIv.visibility = View.GONE
        } else {
            mAddMaterialIv.visibility = View.VISIBLE
        }
    }

    private fun onBindInSelectAddMaterialHeaderMode(projectNodeData: ProjectNodeData) {
        onBaseBind(projectNodeData)
        mAddMaterialIv.visibility = View.VISIBLE
        mSelectCoverView.visibility = View.GONE
        mAddMaterialIv.setImageResource(R.drawable.editor_project_editor_add_material_selector)
        mAddMaterialIv.isSelected = false
    }

    /**
     * Every row shows the plain add icon, and only the row equal to selectedPosition gets the
     * cover; for selectedPosition 2, only row 2 is covered.
     */
    private fun onBindInSelectContentMode(projectNodeData: ProjectNodeData, position: Int, selectedPosition: Int) {
        onBaseBind(projectNodeData)
        mAddMaterialIv.visibility = View.VISIBLE
        mAddMaterialIv.setImageResource(R.drawable.editor_project_editor_add_material_selector)
        mAddMaterialIv.isSelected = false
        if (position == selectedPosition) {
            mSelectCoverView.visibility = View.VISIBLE
        } else {
            mSelectCoverView.visibility = View.GONE

        }
    }

    /**
     * At the end position the add icon is selected only if this row is the selected one. Elsewhere
     * the selected row swaps in its transition icon marked selected, and other rows show the
     * unselected add icon.
     */
    private fun onBindInSelectAddMaterialMode(projectNodeData: ProjectNodeData, position: Int, selectedPosition: Int, isEndPosition: Boolean) {
        onBaseBind(projectNodeData)
        mAddMaterialIv.visibility = View.VISIBLE
        mSelectCoverView.visibility = View.GONE
        if (isEndPosition) {
            mAddMaterialIv.setImageResource(R.drawable.editor_project_editor_add_material_selector)
            mAddMaterialIv.isSelected = position == selectedPosition
        } else {
            if (position == selectedPosition) {
                mAddMaterialIv.setImageResource(MaterialTransition.getMaterialTransition(projectNodeData.cutScene).icon)
                mAddMaterialIv.isSelected = true
            } else {
                mAddMaterialIv.setImageResource(R.drawable.editor_project_editor_add_material_selector)
                mAddMaterialIv.isSelected = false
            }

        }
    }
}
