/*
 * Shows each content slot as a row with a thumbnail, its original duration, a lock icon and a
 * cover that marks the one selected row. Selection lives in mSelectedPosition, where -1 means
 * none. It changes through row taps or through updateSelectedPosition called from outside, and
 * only taps reach the listener; onItemSelectedBefore fires first when a tap moves the selection to
 * another row. Thumbnails load through Glide from each slot's original media, with transforms off
 * and the video trim start applied. The shield flag hides the cover on every row while keeping the
 * selected index.
 */
package com.melsatra.insta360.editor.smart.choose.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.smart.choose.data.genSmartThumbPath
import com.melsatra.insta360.editor.smart.choose.utils.SmartChooseTimeTypeface
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.editor.utils.recyclerview.notifyItemChangedSafe
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.bumptech.glide.Glide

class ContentsPartAdapter(private val mLifecycle: Lifecycle) : RecyclerView.Adapter<ContentsPartAdapter.ContentsPartViewHolder>() {
    private var mIsInSelecting = false
    /**
     * Index into mDataList of the selected row, or -1 after setData or before any selection.
     */
    private var mSelectedPosition = -1
    private var mItemSelectedListener: ContentsPartAdapter.ItemSelectedListener? = null
    private var mDataList: List<ProjectNodeDataProxy> = ArrayList()
    private var isShieldSelection = false

    interface ItemSelectedListener {
        fun onItemSelected(position: Int, projectNodeDataProxy: ProjectNodeDataProxy?)
        fun onItemSelectedBefore()
    }

    /**
     * Keeps the given list by reference and clears the selection, so callers must reselect after
     * swapping data.
     */
    fun setData(dataList: List<ProjectNodeDataProxy>) {
        mDataList = dataList
        mSelectedPosition = -1
        notifyDataSetChanged()
    }

    /**
     * Moves the selection and refreshes the old and new rows so the cover follows it. It first
     * clears the selecting flag, then ignores any position at or past the list size.
     */
    fun updateSelectedPosition(position: Int, operationByUser: Boolean) {
        resetSelectionStatus()
        if (position >= mDataList.size) {
            return
        }
        val oldSelectedPosition = mSelectedPosition
        mSelectedPosition = position
        notifyItemChangedSafe(oldSelectedPosition, mSelectedPosition)
        val selectedItemData = getSelectedItemData(mSelectedPosition)
        // Only user-driven changes notify the listener; calls with false update the rows without a
        // callback.
        if (operationByUser) {
            mItemSelectedListener?.onItemSelected(mSelectedPosition, selectedItemData)
        }
    }

    fun setItemSelectedListener(itemSelectedListener: ItemSelectedListener) {
        mItemSelectedListener = itemSelectedListener
    }

    fun getSelectedPosition() = mSelectedPosition

    fun getSelectedData(): ProjectNodeDataProxy? {
        if (mSelectedPosition != -1 && mSelectedPosition < itemCount) {
            return mDataList[mSelectedPosition]
        }
        return null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentsPartViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.editor_smart_choose_file_fill_in_contents_item,
                        parent, false)
        val viewHolder = ContentsPartViewHolder(view)
        viewHolder.itemView.click {
            // adapterPosition is negative while the holder has no bound position, so such taps are
            // dropped.
            if (viewHolder.adapterPosition < 0) return@click
            mIsInSelecting = true
            // Re-tapping the selected row skips onItemSelectedBefore but still reaches
            // onItemSelected.
            if (viewHolder.adapterPosition != mSelectedPosition) {
                mItemSelectedListener?.onItemSelectedBefore()
            }
            updateSelectedPosition(viewHolder.adapterPosition, true)
        }
        return viewHolder
    }

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ContentsPartViewHolder, position: Int) {
        val dataProxy = mDataList[position]
        if (dataProxy.projectNodeData?.iWork != null && dataProxy.originalData != null) {
            holder.onBind(dataProxy, position, mSelectedPosition, isEndPosition(position))
        } else {
            holder.onBind(dataProxy, position, mSelectedPosition, isEndPosition(position))
        }
    }

    private fun isEndPosition(position: Int): Boolean {
        return position == mDataList.size - 1
    }

    fun isInSelecting() = mIsInSelecting

    private fun getSelectedItemData(position: Int): ProjectNodeDataProxy? {
        return if (position == -1 || position >= mDataList.size) {
            null
        } else {
            mDataList[position]
        }
    }

    inner class ContentsPartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mDurationTv: TextView = itemView.findViewById(R.id.duration_tv)
        val mThumbIv: ImageView = itemView.findViewById(R.id.thumb_iv)
        private val mCoverView: View = itemView.findViewById(R.id.content_cover_view)
        private val mLockView: View = itemView.findViewById(R.id.lock_iv)

        fun onBind(data: ProjectNodeDataProxy, position: Int, selectedPosition: Int, isEndPosition: Boolean) {
            // Clears the recycled holder's old image so it is not shown while the new load runs.
            mThumbIv.setImageBitmap(null)
            mDurationTv.typeface = SmartChooseTimeTypeface.timeTextTypeface
            mDurationTv.text = DurationUtils.getShowTimeText(data.originalDuration)
            data.originalData?.let { it ->
                val mediaParams = it.getMediaParamsInternal()
                val exportParams = it.getExportParamsInternal()
                // The thumbnail is built from untransformed media, so the transform is switched
                // off on the export params taken from originalData.
                exportParams.isUseTransform = false
                exportParams.transform = null
                data.projectNodeData?.playSaveData?.let {
                    // For video, sets trimStart from the saved play data before the thumbnail
                    // params are passed on.
                    if (mediaParams is IVideoParams) {
                        mediaParams.trimStart = it.trimStart
                    }
                }
                exportParams.path = genSmartThumbPath(it.iWork, mediaParams, exportParams)
                Glide.with(mThumbIv)
                    .load(SimpleGlideExportable(mediaParams, exportParams))
                        .into(mThumbIv)
            } ?: Glide.with(mThumbIv).clear(mThumbIv)
            // With shielding on, no row shows the cover; otherwise only the row whose position
            // equals the selected index shows it.
            mCoverView.setVisible(if (isShieldSelection) false else position == selectedPosition)
            mLockView.visibility = if (data.isLock) View.VISIBLE else View.GONE
        }
    }

    fun setShieldSelection(shieldSelection: Boolean) {
        // Repeating the current value does nothing. A change refreshes only the selected row, the
        // one row whose cover depends on the flag.
        if (this.isShieldSelection == shieldSelection) {
            return
        }
        this.isShieldSelection = shieldSelection
        notifyItemChangedSafe(getSelectedPosition())
    }

    fun resetSelectionStatus() {
        mIsInSelecting = false
    }
}
