/*
 * Shows the project's materials in a RecyclerView below one add-material header and tracks a
 * single selection. It reports each selection change to a ContentItemClickListener. Taps and long
 * presses on a row find that row's holder through a view tag. They then pass through
 * updateSelectUi, which updates mSelectMode and mSelectPosition and refreshes only the rows whose
 * look changed. When one material is added or removed, setData works out which row should now be
 * selected. Binding a row also requests its missing thumbnail frame and rebinds the row when the
 * frame arrives.
 */
package com.melsatra.insta360.editor.fragment.apapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.mediator.IItemContentsPartViewImp
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.params.EditorVideoParams
import com.melsatra.insta360.frameworks.export.SimpleExportImageParams
import com.melsatra.insta360.frameworks.export.thumb.IThumbRequestOptions
import com.melsatra.insta360.frameworks.export.thumb.ThumbCallback
import com.melsatra.insta360.frameworks.export.thumb.ThumbClient
import com.melsatra.insta360.frameworks.export.thumb.ThumbResponse
import com.melsatra.insta360.frameworks.export.thumb.ThumbVideoFrameRequestOptions
import com.melsatra.insta360.frameworks.thread.ThreadManager

import java.io.File
import java.util.Collections

/**
 * Selection is kept as an adapter position, so listener calls convert it with getDataIndex. The
 * header's position 0 is passed through unchanged, so the listener tells it apart from material
 * index 0 by the option type alone.
 */
class EditorFragmentContentAdapter(lifecycle: Lifecycle) : SingleHeaderRecyclerViewAdapter<RecyclerView.ViewHolder,ProjectNodeData?>(),
    View.OnClickListener, View.OnLongClickListener {

    companion object {
        /**
         * Tag key that links a clicked view back to its holder. It is set on the header row and on
         * both clickable children of a content row. Any id resource can serve as a tag key.
         */
        private val TAG_VIEW_HOLDER = R.id.content_iv

        /**
         * Same value as RecyclerView.NO_POSITION. It therefore matches what getAdapterPosition
         * returns for a holder with no current position, and it also marks an empty selection.
         */
        private const val NO_POSITION = -1
    }

    /**
     * Apart from the reset in setData, this changes only through updateSelectUi, setSelectMode and
     * setNoSelectMode. Both holders read it when they bind.
     */
    private var mSelectMode = SelectMode.NO_SELECT

    /**
     * Adapter position of the selection: 0 is the header, material i sits at i + 1, and
     * NO_POSITION means nothing is selected.
     */
    private var mSelectPosition = NO_POSITION

    private var mContentItemClickListener :IItemContentsPartViewImp.ContentItemClickListener? = null

    /**
     * Built once per adapter with the constructor's lifecycle and shared by every bound row.
     */
    private val mThumbRequestManager = ThumbClient.Builder()
        .build()
        .with(lifecycle)


    /**
     * Both arguments are adapter positions and must be material rows, because the header maps to
     * data index -1 and Collections.swap rejects that. The data is swapped before notifyItemMoved
     * so that later binds read the moved order.
     */
    fun onItemMoved(fromPosition: Int, toPosition: Int) {
        Collections.swap(mDataList, getItemDataPosition(fromPosition), getItemDataPosition(toPosition))
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * 刷新数据
     *
     * 注意：调用setData只能增加或者删除某个素材
     *
     * >>> mSelectPosition初始用 ( -1 ) 表示未选择
     *
     * >>> mSelectMode初始用 ( NO_SELECT ) 表示未选择
     *
     * 数据数量变化时，根据上次的选中状态推算新的选中位置，并改为选择条目
     */
    override fun setData(data: List<ProjectNodeData?>) {
        // 备份上个位置
        val lastMode: SelectMode = mSelectMode
        // The old selection is copied here, before the reset below, so the new selection can be
        // worked out from it.
        val lastPosition: Int = mSelectPosition

        var newMode: SelectMode = lastMode
        var newPosition: Int = lastPosition

        // Only a change in count moves the selection. With the same count, updateSelectUi receives
        // the old values and leaves the selection as it is.
        if (data.size != getDataCount()) {
            if (lastMode == SelectMode.SELECT_ADD_MATERIAL_HEADER) {
                // A material added from the header goes first, so row 1 is selected as content.
                newPosition = HEADER_POSITION + 1
                newMode = SelectMode.SELECT_CONTENT
            } else if (lastMode == SelectMode.SELECT_ADD_MATERIAL) {
                // A material added after row n lands at row n + 1. For example, adding after row 3
                // selects the new row 4.
                newPosition = lastPosition + 1
                newMode = SelectMode.SELECT_CONTENT
            } else if (lastMode == SelectMode.SELECT_CONTENT) {
                // 两种情况 1. 加  2. 删
                if (data.size > getDataCount()) {
                    // 如果是增加了某个素材
                    newMode = SelectMode.SELECT_CONTENT
                    // A material added while a row is selected is taken to land right after it, so
                    // the selection moves one row down.
                    newPosition = lastPosition + 1
                } else if (data.size < getDataCount()) {
                    // 如果是减少了某个数据
                    newMode = SelectMode.SELECT_CONTENT
                    // After a removal the last material sits at adapter position data.size. For
                    // example, with 5 items and row 5 selected, removing one selects row 4.
                    // Otherwise the same position stays selected. An empty list leaves nothing to
                    // select.
                    if (lastPosition >= data.size) {
                        // 如果操作到最后一个
                        newPosition = data.size - 1 + 1
                    }
                    // Removing the last material clears the selection. newPosition is then 0, and
                    // updateSelectUi ignores it for NO_SELECT.
                    if (data.isEmpty()) {
                        newMode = SelectMode.NO_SELECT
                    }
                }
            }
            // 默认设置为未选择位置
            mSelectMode = SelectMode.NO_SELECT
            // Clearing the state makes updateSelectUi take its first-selection path, which stores
            // the new values, redraws the list and fires the listener. SELECT_DRAG keeps its mode
            // and row, so that path reports DRAG again. NO_SELECT stays unselected.
            mSelectPosition = NO_POSITION
        }
        // The new data must be stored before updateSelectUi, because the rebinds it triggers read
        // the new list.
        super.setData(data)
        updateSelectUi(newPosition, newMode)
    }




    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.editor_content_recycler_view_header, parent, false)
        val viewHolder = HeaderViewHolder(itemView)
        // A tap anywhere on the header row goes to onClick, which finds this holder through the
        // tag.
        itemView.setOnClickListener(this)
        itemView.setTag(TAG_VIEW_HOLDER, viewHolder)
        return viewHolder
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.editor_content_recycler_view_item, parent, false)
        // Only content_iv gets a long-press listener. Both children carry the holder tag so
        // onClick can look up the row's position.
        itemView.findViewById<View>(R.id.content_iv).setOnClickListener(this)
        itemView.findViewById<View>(R.id.add_material_iv).setOnClickListener(this)
        itemView.findViewById<View>(R.id.content_iv).setOnLongClickListener(this)
        val viewHolder = ContentViewHolder(itemView)
        itemView.findViewById<View>(R.id.content_iv).setTag(TAG_VIEW_HOLDER, viewHolder)
        itemView.findViewById<View>(R.id.add_material_iv).setTag(TAG_VIEW_HOLDER, viewHolder)
        return viewHolder
    }

    /**
     * The view id picks the mode. An id not listed gives NO_SELECT, which updateSelectUi ignores.
     */
    override fun onClick(v: View) {
        var selectMode = SelectMode.NO_SELECT
        when (v.getId()) {
            R.id.add_material_header -> selectMode = SelectMode.SELECT_ADD_MATERIAL_HEADER
            R.id.content_iv -> selectMode = SelectMode.SELECT_CONTENT
            R.id.add_material_iv -> selectMode = SelectMode.SELECT_ADD_MATERIAL
            else -> {}
        }
        val viewHolder = v.getTag(TAG_VIEW_HOLDER)
        if (viewHolder is HeaderViewHolder) {
            // The header is always at adapter position 0.
            updateSelectUi(0, selectMode)
        } else {
            val contentViewHolder = viewHolder as ContentViewHolder
            val position: Int = contentViewHolder.getAdapterPosition()
            // The tap is ignored if RecyclerView has no current position for this holder.
            if (position == NO_POSITION) {
                return
            }
            updateSelectUi(position, selectMode)
        }
    }

    /**
     * A drag can start only when nothing is selected. Returning true consumes the press so no
     * click follows it. Returning false lets the normal click run.
     */
    override fun onLongClick(v: View): Boolean {
        if (mSelectMode == SelectMode.NO_SELECT) {

            // The mode change is posted to the main executor rather than run inline. The row's
            // position is read when the task runs, and a holder with no position by then is
            // skipped.
            ThreadManager.getMainExecutor().execute(Runnable {
                val viewHolder = v.getTag(TAG_VIEW_HOLDER)
                val contentViewHolder = viewHolder as ContentViewHolder
                val position: Int = contentViewHolder.getAdapterPosition()
                if (position == NO_POSITION) {
                    return@Runnable
                }
                updateSelectUi(position, SelectMode.SELECT_DRAG)
            })
            return true
        }
        return false
    }


    /**
     * Returns the material at the selected row. A selected header, or no selection, gives null. In
     * add-after mode this is the material the new one follows.
     */
    fun getSelectItem(): ProjectNodeData? {
        return if (getSelectPosition() == NO_POSITION) {
            null
        } else getItemData(getSelectPosition())
    }

    /**
     * 选择条目
     *
     * 正常点击：NO_SELECT -> SELECT_CONTENT / SELECT_ADD_MATERIAL_HEADER / SELECT_ADD_MATERIAL
     *
     * 拖动：NO_SELECT -> SELECT_DRAG ->  SELECT_CONTENT
     *
     */
    private fun updateSelectUi(position: Int, selectMode: SelectMode) {
        Log.e("editor_dev", "position:$position, selectMode:$selectMode")
        // 未选择 <- 选定第一次
        if (mSelectMode == SelectMode.NO_SELECT) {
            // From NO_SELECT, every new mode ends in notifyDataSetChanged, either through
            // setSelectMode or directly. The header's visibility and every row's binding depend on
            // the mode.
            when (selectMode) {
                SelectMode.NO_SELECT -> {}
                // 选择条目
                SelectMode.SELECT_CONTENT -> {
                    mSelectPosition = position
                    setSelectMode(selectMode)
                    if(mContentItemClickListener!=null){
                        // The listener gets a data index, so row 3 is reported as 2.
                        mContentItemClickListener?.onItemClick(getDataIndex(position), ClickDataOptionType.EDIT_CONTENT_ITEM)
                    }
                }
                SelectMode.SELECT_ADD_MATERIAL_HEADER -> {
                    // The position argument is not used here; this mode always selects position 0.
                    mSelectPosition = HEADER_POSITION
                    setSelectMode(selectMode)
                    notifyItemChanged(HEADER_POSITION)
                    if (mContentItemClickListener!=null){
                        mContentItemClickListener?.onItemClick(HEADER_POSITION, ClickDataOptionType.ADD_MATERIAL_BEFORE)
                    }
                }
                SelectMode.SELECT_ADD_MATERIAL -> {
                    mSelectPosition = position
                    setSelectMode(selectMode)
                    if (mContentItemClickListener!=null){
                        mContentItemClickListener?.onItemClick(getDataIndex(position), ClickDataOptionType.ADD_MATERIAL_AFTER)
                    }
                }
                SelectMode.SELECT_DRAG ->{
                    // 拖动条目
                    mSelectPosition = position
                    // The mode is set directly rather than through setSelectMode, so the whole
                    // list is redrawn only once, after the listener has been told.
                    mSelectMode = selectMode
                    if (mContentItemClickListener != null){
                        mContentItemClickListener?.onItemClick(getDataIndex(position), ClickDataOptionType.DRAG)
                    }
                    notifyDataSetChanged()
                }
            }
        } else {
            // 不是选定第一次了！
            when (selectMode) {
                SelectMode.NO_SELECT -> {}
                // After the first selection, only the old and new rows are refreshed. The header
                // stays visible in all three of these modes, so a full redraw is not needed.
                SelectMode.SELECT_CONTENT -> {
                    // Leaving the header selection redraws the header, because only
                    // SELECT_ADD_MATERIAL_HEADER tints it yellow.
                    if (getSelectPosition() == HEADER_POSITION) {
                        // 上次已经选了头部！
                        mSelectPosition = HEADER_POSITION
                        notifyItemChanged(HEADER_POSITION)
                    } else if (getSelectPosition() != NO_POSITION && getSelectPosition() != position) {
                        // 上次选中了其他条目，刷新它
                        notifyItemChanged(getSelectPosition())
                    }
                    // 上次就是选中的点，那么就不刷新该条目了！
                    if (getSelectPosition() == position && mSelectMode === selectMode) {
                        // Tapping the selected row again in the same mode does nothing and does
                        // not call the listener. The same row in another mode, for example after
                        // add-after, is still reported.
                        return
                    }
                    mSelectPosition = position
                    mSelectMode = selectMode
                    if(mContentItemClickListener!=null){
                        mContentItemClickListener?.onItemClick(getDataIndex(position), ClickDataOptionType.EDIT_CONTENT_ITEM)
                    }
                    // 刷新当前选中的位置
                    notifyItemChanged(getSelectPosition())
                }
                SelectMode.SELECT_ADD_MATERIAL_HEADER -> {
                    // Selecting the header again is ignored.
                    if (getSelectPosition() == HEADER_POSITION) {
                        return
                    }
                    if (getSelectPosition() != NO_POSITION) {
                        // The old row is redrawn so it binds against the new selection.
                        notifyItemChanged(getSelectPosition())
                    }
                    mSelectPosition = HEADER_POSITION
                    mSelectMode = selectMode
                    notifyItemChanged(HEADER_POSITION)
                    if (mContentItemClickListener!=null){
                        mContentItemClickListener?.onItemClick(HEADER_POSITION, ClickDataOptionType.ADD_MATERIAL_BEFORE)
                    }
                }
                SelectMode.SELECT_ADD_MATERIAL -> {
                    // The refresh rules match SELECT_CONTENT. Switching between content and
                    // add-after on one row refreshes only that row.
                    if (getSelectPosition() == HEADER_POSITION) {
                        // 上次已经选了头部，刷新头部
                        mSelectPosition = HEADER_POSITION
                        notifyItemChanged(HEADER_POSITION)
                    } else if (getSelectPosition() == NO_POSITION || getSelectPosition() == position) {
                        // 未选择或选中的就是当前点，不需要刷新上个条目
                    } else {
                        notifyItemChanged(getSelectPosition())
                    }
                    if (getSelectPosition() == position && mSelectMode === selectMode) {
                        return
                    }
                    mSelectPosition = position
                    mSelectMode = selectMode
                    if (mContentItemClickListener!=null){
                        mContentItemClickListener?.onItemClick(getDataIndex(position), ClickDataOptionType.ADD_MATERIAL_AFTER)
                    }
                    notifyItemChanged(getSelectPosition())
                }
                // A drag starts only from NO_SELECT. A long press whose posted task runs after
                // another selection has been made ends here and is dropped.
                SelectMode.SELECT_DRAG ->{
                    // do nothing
                }
            }
        }
    }

    /**
     * Public mode switch that keeps the position unless the new mode is NO_SELECT. It redraws the
     * whole list but never calls the listener. Repeating the current mode does nothing.
     */
    fun setSelectMode(selectMode: SelectMode) {
        if (mSelectMode === selectMode) {
            return
        }
        mSelectMode = selectMode
        if (mSelectMode == SelectMode.NO_SELECT && getSelectPosition() != NO_POSITION) {
            if (getSelectPosition() != NO_POSITION) {
                mSelectPosition = NO_POSITION
            }
        }
        notifyDataSetChanged()
    }

    fun getSelectPosition(): Int {
        return mSelectPosition
    }

    /**
     * Clears the selection like setSelectMode(NO_SELECT), then tells the listener with NO_POSITION
     * and NONE. If nothing was selected, nothing happens, not even the callback.
     */
    fun setNoSelectMode() {
        if (mSelectMode === SelectMode.NO_SELECT) {
            return
        }
        mSelectMode = SelectMode.NO_SELECT
        if (mSelectMode == SelectMode.NO_SELECT && getSelectPosition() != NO_POSITION) {
            if (getSelectPosition() != NO_POSITION) {
                mSelectPosition = NO_POSITION
            }
        }
        notifyDataSetChanged()
        if(mContentItemClickListener!=null){
            mContentItemClickListener?.onItemClick(NO_POSITION,ClickDataOptionType.NONE)
        }
    }

    /**
     * Only one listener is kept, so a later call replaces it.
     */
    fun setContentItemClickListener(contentItemClickListener: IItemContentsPartViewImp.ContentItemClickListener) {
        mContentItemClickListener = contentItemClickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.onBind(mSelectMode)
        } else if (holder is ContentViewHolder) {
            // Only the header maps to null through getItemData, so null here means a null entry in
            // the list, and that row is left unbound.
            val nodeData: ProjectNodeData =
                getItemData(position) as ProjectNodeData?
                    ?: return
            // Each row gets the selected position and the mode so it can draw its own state. The
            // last flag is true only for the final material.
            holder.onBind(
                nodeData, position, getSelectPosition(), itemCount, mSelectMode,
                position == itemCount - 1
            )

            // A missing thumbnail file triggers a frame request that writes to that same path. The
            // callback rebinds the row, which then finds the file and skips the request. The
            // position is read from the holder at callback time because the row may have moved or
            // been recycled since binding.
            if (!File(nodeData.getThumbUrl()).exists()) {
                mThumbRequestManager
                    .load(nodeData.getIWork(), nodeData.getThumbUrl())
                    .apply(createThumbRequestOption(nodeData))
                    .bind(holder.itemView, object :
                        ThumbCallback {
                        override fun onCallback(thumbResponse: ThumbResponse) {
                            val currentPosition = holder.getAdapterPosition()
                            if (currentPosition != RecyclerView.NO_POSITION) {
                                notifyItemChanged(currentPosition)
                            }
                        }
                    })
            }
        }
    }

    /**
     * Requests a 256 x 256 frame saved to the material's thumbnail path, the same file
     * onBindViewHolder checks for. Transform and watermark are both turned off.
     */
    private fun createThumbRequestOption(projectNodeData: ProjectNodeData) : IThumbRequestOptions{
            val param = EditorVideoParams(projectNodeData)
            val exportImageParams = SimpleExportImageParams()
            exportImageParams.setWidth(256)
            exportImageParams.setHeight(256)
            exportImageParams.setPath(projectNodeData.getThumbUrl())
            exportImageParams.setUseTransform(false)
            exportImageParams.setApplyWatermark(false)
            return ThumbVideoFrameRequestOptions(param, exportImageParams)
    }

    /**
     * SELECT_DRAG is entered only from NO_SELECT, by a long press. The header is hidden in
     * NO_SELECT and SELECT_DRAG and shown in the other three modes.
     */
    enum class SelectMode{
        /**
         * 未选择
         */
        NO_SELECT,

        /**
         * 选择条目
         */
        SELECT_CONTENT,

        /**
         * 条目后添加素材
         */
        SELECT_ADD_MATERIAL,

        /**
         * 头部添加素材
         */
        SELECT_ADD_MATERIAL_HEADER,

        /**
         * 拖动条目
         */
        SELECT_DRAG,
    }

}
