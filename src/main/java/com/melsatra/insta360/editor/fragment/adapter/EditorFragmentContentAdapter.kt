/*
 * Shows a project's nodes as a list behind one header row and tracks one selection as a pair of
 * mode and adapter position. Clicks and long clicks find their holder through a view tag and all
 * pass through updateSelectUi. That method decides whether a tap starts a selection, moves it or
 * is ignored. It then redraws the affected rows and reports a data index and an option type to the
 * listener. setData carries the selection across list changes by shifting the old position and
 * replaying it through the same path.
 */
package com.melsatra.insta360.editor.fragment.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.fragment.mediator.IItemContentsPartViewImp
import com.melsatra.insta360.editor.fragment.utils.remote.RemoteProjectHelper
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.frameworks.export.glide.SimpleGlideExportable
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.thread.ThreadManager
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.bumptech.glide.Glide
import java.util.Collections

class EditorFragmentContentAdapter(lifecycle: Lifecycle) :
    SingleHeaderRecyclerViewAdapter<RecyclerView.ViewHolder, ProjectNodeData>(), View.OnClickListener,
    View.OnLongClickListener {
    companion object {
        /**
         * The key is a resource id, as View.setTag(int, Object) requires. The header root, the
         * content image and the add button all carry the holder under it, so onClick can recover
         * the holder from whichever view was tapped.
         */
        private val TAG_VIEW_HOLDER: Int = R.id.content_iv
        private const val NO_POSITION = -1
    }

    private var mContentItemClickListener: IItemContentsPartViewImp.ContentItemClickListener? = null
    private var mSelectMode = SelectMode.NO_SELECT
    /**
     * This is an adapter position, not a data index: 0 is the header, data index i sits at i + 1,
     * and -1 means nothing is selected.
     */
    private var mSelectPosition = NO_POSITION
    val selectPosition: Int
        get() = mSelectPosition
    /**
     * Null both when nothing is selected and when the header is selected, because getItemData
     * returns null for position 0.
     */
    val selectItem: ProjectNodeData?
        get() = if (selectPosition == NO_POSITION) null else getItemData(selectPosition)

    enum class SelectMode {
        NO_SELECT,
        SELECT_CONTENT,
        SELECT_ADD_MATERIAL,
        SELECT_ADD_MATERIAL_HEADER,
        SELECT_DRAG
    }

    /**
     * When the size changes, the old selection is turned into a content selection and the mode is
     * cleared. The final updateSelectUi call then takes its nothing-selected path, which selects
     * the row again and notifies the listener. When the size is unchanged, the current mode and
     * position are replayed, and the already-selected path mostly ignores them.
     */
    override fun setData(data: List<ProjectNodeData>) {
        var localMode = mSelectMode
        var localSelectPosition = mSelectPosition

        // 数据结构被修改时
        if (data.size != dataCount) {
            // An item added before the first one lands at position 1, right after the header, and
            // becomes the edited content.
            if (mSelectMode == SelectMode.SELECT_ADD_MATERIAL_HEADER) {
                localMode = SelectMode.SELECT_CONTENT
                localSelectPosition = 1
            } else if (mSelectMode == SelectMode.SELECT_ADD_MATERIAL) {
                // Adding after the item at position 3 puts the new item at position 4, so the
                // selection moves there as content.
                localSelectPosition += 1
                localMode = SelectMode.SELECT_CONTENT
            } else if (mSelectMode == SelectMode.SELECT_CONTENT) {
                // A drag selection matches no branch and keeps its mode, so after the reset it is
                // replayed as a new drag.
                if (data.size > dataCount) {
                    localMode = SelectMode.SELECT_CONTENT
                    localSelectPosition += 1
                } else if (data.size < dataCount) {
                    localMode = SelectMode.SELECT_CONTENT
                    if (localSelectPosition >= data.size) {
                        // data.size - 1 is the last data index, and + 1 turns it into its adapter
                        // position. Shrinking from 5 to 4 items with position 5 selected gives 4.
                        // An empty list leaves nothing to select.
                        localSelectPosition = data.size - 1 + 1
                    }
                    // With only the header left, the selection is dropped, and updateSelectUi
                    // returns at once on NO_SELECT.
                    if (data.isEmpty()) {
                        localMode = SelectMode.NO_SELECT
                    }
                }
            }

            // 重置选择样式
            mSelectMode = SelectMode.NO_SELECT
            mSelectPosition = NO_POSITION
        }

        super.setData(data)

        // 重新设置选择样式
        updateSelectUi(localSelectPosition, localMode)
    }


    /**
     * Does nothing when the mode is unchanged. A full refresh follows because the header and every
     * content row bind from the mode.
     */
    fun setSelectMode(selectMode: SelectMode) {
        if (mSelectMode == selectMode) {
            return
        }
        mSelectMode = selectMode

        // 如果模式更新为无选择，同步清除点击位置
        if (mSelectMode == SelectMode.NO_SELECT && selectPosition != NO_POSITION) {
            mSelectPosition = NO_POSITION
        }

        notifyDataSetChanged()
    }

    /**
     * Unlike setSelectMode, this also tells the listener, with position -1 and NONE, but only when
     * a selection was actually active.
     */
    fun setNoSelectMode() {
        if (mSelectMode == SelectMode.NO_SELECT) {
            return
        }
        mSelectMode = SelectMode.NO_SELECT

        // 如果模式更新为无选择，同步清除点击位置
        if (mSelectMode == SelectMode.NO_SELECT && selectPosition != NO_POSITION) {
            mSelectPosition = NO_POSITION
        }

        notifyDataSetChanged()

        mContentItemClickListener?.onItemClick(NO_POSITION, ClickDataOptionType.NONE)
    }

    fun setContentItemClickListener(contentItemClickListener: IItemContentsPartViewImp.ContentItemClickListener) {
        this.mContentItemClickListener = contentItemClickListener
    }

    /**
     * Takes adapter positions and swaps the matching data indices: moving position 2 to 3 swaps
     * indices 1 and 2.
     */
    fun onItemMoved(fromPosition: Int, toPosition: Int) {
        Collections.swap(mDataList, getItemDataPosition(fromPosition), getItemDataPosition(toPosition))
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.editor_content_recycler_view_header, parent, false)
        val viewHolder = HeaderViewHolder(view)
        view.setOnClickListener(this)
        view.setTag(TAG_VIEW_HOLDER, viewHolder)
        return viewHolder
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.editor_content_recycler_view_item, parent, false)
        // Both buttons share one listener and carry the holder as a tag. Only the content image
        // takes long clicks, which start dragging.
        view.findViewById<View>(R.id.content_iv).setOnClickListener(this)
        view.findViewById<View>(R.id.add_material_iv).setOnClickListener(this)
        view.findViewById<View>(R.id.content_iv).setOnLongClickListener(this)
        val contentViewHolder = ContentViewHolder(view)
        view.findViewById<View>(R.id.content_iv).setTag(TAG_VIEW_HOLDER, contentViewHolder)
        view.findViewById<View>(R.id.add_material_iv).setTag(TAG_VIEW_HOLDER, contentViewHolder)
        return contentViewHolder
    }

    /**
     * Any other id leaves NO_SELECT, which updateSelectUi ignores.
     */
    override fun onClick(v: View) {
        var selectMode = SelectMode.NO_SELECT

        // 设置操作类型
        val id = v.id
        if (id == R.id.add_material_header) {
            selectMode = SelectMode.SELECT_ADD_MATERIAL_HEADER
        } else if (id == R.id.content_iv) {
            selectMode = SelectMode.SELECT_CONTENT
        } else if (id == R.id.add_material_iv) {
            selectMode = SelectMode.SELECT_ADD_MATERIAL
        }

        val target = v.getTag(TAG_VIEW_HOLDER)
        if (target is HeaderViewHolder) {
            updateSelectUi(HEADER_POSITION, selectMode)
        } else {
            val contentViewHolder = target as ContentViewHolder
            // adapterPosition is -1 when the row has no current position, for example after
            // removal, so the tap is dropped.
            if (contentViewHolder.adapterPosition == NO_POSITION) {
                return
            }
            updateSelectUi(contentViewHolder.adapterPosition, selectMode)
        }
    }

    /**
     * Returning true consumes the long press so no click follows it. While a selection exists,
     * false lets the normal click run.
     */
    override fun onLongClick(v: View): Boolean {
        if (mSelectMode == SelectMode.NO_SELECT) {
            // The change is posted, so the row's position is read when the task runs rather than
            // at the moment of the press.
            ThreadManager.getMainExecutor().execute(object : Runnable {
                override fun run() {
                    // 设置操作类型和点击位置
                    val target = v.getTag(TAG_VIEW_HOLDER)
                    val contentViewHolder = target as ContentViewHolder
                    if (contentViewHolder.adapterPosition == NO_POSITION) {
                        return
                    }
                    updateSelectUi(contentViewHolder.adapterPosition, SelectMode.SELECT_DRAG)
                }
            })
            return true
        }
        return false
    }

    /**
     * With nothing selected, every mode except NO_SELECT starts a selection, refreshes all rows
     * and reports it. Once a selection is active, drag requests are ignored. Other requests move
     * the selection and redraw only the old and new rows. A request is dropped when both position
     * and mode are unchanged. The listener gets data indices, so position 3 is reported as 2 and
     * the header as 0.
     */
    private fun updateSelectUi(position: Int, selectMode: SelectMode) {
        Log.e("ContentAdapter", "position:$position, selectMode:$selectMode")
        if (mSelectMode == SelectMode.NO_SELECT) {
            when (selectMode) {
                SelectMode.NO_SELECT -> {
                    // do nothing
                    return
                }

                SelectMode.SELECT_CONTENT -> {
                    // 设置操作类型和点击位置
                    mSelectPosition = position
                    // setSelectMode sees a change from NO_SELECT and calls notifyDataSetChanged,
                    // so the header appears and every row rebinds with the new position.
                    setSelectMode(selectMode)
                    mContentItemClickListener?.onItemClick(
                        getDataIndex(position),
                        ClickDataOptionType.EDIT_CONTENT_ITEM
                    )
                    return
                }

                SelectMode.SELECT_DRAG -> {
                    // 设置操作类型和点击位置
                    mSelectPosition = position
                    mSelectMode = selectMode
                    mContentItemClickListener?.onItemClick(getDataIndex(position), ClickDataOptionType.DRAG)
                    notifyDataSetChanged()
                }

                SelectMode.SELECT_ADD_MATERIAL -> {
                    // 设置操作类型和点击位置
                    mSelectPosition = position
                    setSelectMode(selectMode)
                    mContentItemClickListener?.onItemClick(getDataIndex(position), ClickDataOptionType.ADD_MATERIAL_AFTER)
                }

                SelectMode.SELECT_ADD_MATERIAL_HEADER -> {
                    // 设置操作类型和点击位置
                    mSelectPosition = 0
                    setSelectMode(selectMode)
                    mContentItemClickListener?.onItemClick(0, ClickDataOptionType.ADD_MATERIAL_BEFORE)
                    return
                }
            }
            return
        }

        when (selectMode) {
            SelectMode.NO_SELECT -> return

            SelectMode.SELECT_DRAG -> return

            SelectMode.SELECT_CONTENT -> {
                // 判断如果重复点击同一个位置，但是模式切换了状态
                if (selectPosition == 0) {
                    // 之前选中的是头部
                    mSelectPosition = 0
                    notifyItemChanged(0)
                } else if (selectPosition != NO_POSITION && selectPosition != position) {
                    // 旧的模式改变了，要通知ui更新
                    notifyItemChanged(selectPosition)
                }
                // Switching mode on the same row passes this check, and the notify below redraws
                // that row.
                if (selectPosition == position && mSelectMode == selectMode) {
                    // 相同模式同一个位置点击无效
                    return
                }

                // 设置操作类型和点击位置
                mSelectPosition = position
                mSelectMode = selectMode
                mContentItemClickListener?.onItemClick(
                    getDataIndex(position),
                    ClickDataOptionType.EDIT_CONTENT_ITEM
                )
                notifyItemChanged(selectPosition)
                return
            }

            SelectMode.SELECT_ADD_MATERIAL -> {
                // 判断如果重复点击同一个位置，但是模式切换了状态
                if (selectPosition == 0) {
                    // 之前选中的是头部
                    mSelectPosition = 0
                    notifyItemChanged(0)
                } else if (selectPosition != NO_POSITION && selectPosition != position) {
                    // 旧的模式改变了，要通知ui更新
                    notifyItemChanged(selectPosition)
                }
                if (selectPosition == position && mSelectMode == selectMode) {
                    // 相同模式同一个位置点击无效
                    return
                }

                // 设置操作类型和点击位置
                mSelectPosition = position
                mSelectMode = selectMode
                mContentItemClickListener?.onItemClick(getDataIndex(position), ClickDataOptionType.ADD_MATERIAL_AFTER)
                notifyItemChanged(selectPosition)
                return
            }

            // Selecting the header while a content row is selected redraws both that row and the
            // header.
            SelectMode.SELECT_ADD_MATERIAL_HEADER -> {
                // 头部已选中时点击无效
                if (selectPosition == 0) {
                    return
                }

                // 旧的位置改变了，要通知ui更新
                if (selectPosition != NO_POSITION) {
                    notifyItemChanged(selectPosition)
                }
                // 设置操作类型和点击位置
                mSelectPosition = 0
                mSelectMode = selectMode
                notifyItemChanged(0)
                mContentItemClickListener?.onItemClick(0, ClickDataOptionType.ADD_MATERIAL_BEFORE)
                return
            }
        }

    }

    /**
     * The header binds from the mode alone. Content rows also get the selected position, the item
     * count and whether they are the last row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                holder.onBind(mSelectMode)
            }
            is ContentViewHolder -> {
                val bean = getItemData(position) ?: return
                holder.onBind(
                    bean,
                    position,
                    selectPosition,
                    itemCount,
                    mSelectMode,
                    position == itemCount - 1
                )
                // Nodes that RemoteProjectHelper reports as not enabled show a fixed placeholder
                // image instead of a rendered frame.
                if (!RemoteProjectHelper.isProjectNodeDataEnable(bean)) {
                    Glide.with(holder.itemView).load(EditorPathUtils.getFakeProjectNodeDataPath())
                        .into(holder.mContentIv)
                } else {
                    val videoParams: IVideoParams = EditorParamUtils.buildVideoParams(bean)
                    // The export asks for a 256 by 256 still with no watermark or transform, and
                    // the path generator gets the same size.
                    val exportImageParams = SimpleExportImageParams()
                    exportImageParams.setHeight(256)
                    exportImageParams.setWidth(256)
                    exportImageParams.setRenderModelType(0)
                    exportImageParams.setApplyWatermark(false)
                    exportImageParams.setUseTransform(false)
                    val path = AppThumbPathGenerator.generateAlbumThumbPath(
                        ThumbPathParams(
                            bean.iWork as IWork,
                            90,
                            0,
                            256,
                            256,
                            videoParams, exportImageParams
                        )
                    )
                    exportImageParams.setPath(path)
                    // Loading into the same ImageView replaces any earlier request, so a recycled
                    // row does not show its old thumbnail.
                    Glide.with(holder.itemView).load(SimpleGlideExportable(videoParams, exportImageParams))
                        .into(holder.mContentIv)
                }
            }
        }
    }
}
