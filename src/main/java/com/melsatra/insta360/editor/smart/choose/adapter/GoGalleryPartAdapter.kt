/*
 * Feeds a three-column RecyclerView grid of gallery items grouped under sticky day headers (today,
 * yesterday, or a formatted date). setData clears every cache. updateHeaderGroupMap then walks the
 * list once, comparing getHeaderId of neighbouring items, and gives each item a cell in a virtual
 * grid where the last item of a group stretches to the end of its row. getSpanSize,
 * getItemIndexInRow and getItemLayoutParams read that mapping. onBindViewHolder binds each cell
 * with a cached 256x256 thumbnail; when the file is missing it asks ThumbClient to build it and
 * rebinds the item from the callback.
 */
package com.melsatra.insta360.editor.smart.choose.adapter

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insbase.arlog.Log
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.utils.SmartChooseTimeTypeface
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.export.thumb.ThumbCallback
import com.melsatra.insta360.frameworks.export.thumb.ThumbClient
import com.melsatra.insta360.frameworks.export.thumb.ThumbResponse
import com.melsatra.insta360.frameworks.export.thumb.ThumbVideoFrameRequestOptions
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.Language
import com.melsatra.insta360.frameworks.model.manager.LanguageManager
import com.melsatra.insta360.frameworks.ui.player.IMediaParams
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams
import com.melsatra.insta360.frameworks.ui.player.video.SimpleVideoParams
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import com.melsatra.insta360.frameworks.util.IWorkUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * The adapter is its own click listener for every item view. The view holder is stored as a view
 * tag so onClick can recover the adapter position.
 */
class GoGalleryPartAdapter constructor(private val mLifecycle: Lifecycle) : RecyclerView.Adapter<GoGalleryPartAdapter.GoGalleryPartViewHolder>(), StickyRecyclerHeadersAdapter<GoGalleryPartAdapter.GoGalleryPartViewHolder>, View.OnClickListener {
    /**
     * Videos shorter than this are shown disabled. With 0, no duration counts as too short.
     */
    private var mMinDuration: Long = 0
    /**
     * When true, time-lapse videos are also shown disabled.
     */
    private var mHasSlowDownSpeed: Boolean = false
    private var mDataList: List<SmartGalleryItemData> = ArrayList()
    private var mOnItemSelectedListener: OnItemSelectedListener? = null
    // key 位置 value 此位置占据的span值
    private val mHeaderGroupMap: HashMap<Int, Int> = HashMap()
    // key position  value 在布局中的实际位置
    private val mCalculatePositionGroupMap: HashMap<Int, Int> = HashMap()

    /**
     * 每个分组中 该分组占据第一行 包括最后一个没有分组
     */
    private val mGroupFistRowList: MutableList<Int> = ArrayList()

    /**
     * 每个分组中 该分组占据最后一行 包括最后一个没有分组
     */
    private val mGroupLastRowList: MutableList<Int> = ArrayList()


    /**
     * Last id handed out by getHeaderId. It is incremented before use, so ids start at 1 and 0 can
     * mean not cached.
     */
    private var mLastHeaderId: Long = 0

    /**
     * Maps a header title to its id, so every item whose date formats to the same title gets the
     * same header id.
     */
    private val mHeaderIdsCacheMap: HashMap<String, Long> = HashMap()


    /**
     * One thumbnail client is shared by all bindings; each request is tied to the adapter's
     * lifecycle in onBindViewHolder.
     */
    private val mThumbClient = ThumbClient.Builder()
            .setMaxCount(COUNT_MAX)
            .build()

    /**
     * Returns the span stored for the last item of a group (1 to 3, filling out its row), and 1
     * for any other or unknown position. Example: a group ending at grid column 1 gets 3 - 1 = 2.
     */
    fun getSpanSize(position: Int): Int {
        return mHeaderGroupMap[position]?.let {
            if (it > 0) {
                return@getSpanSize it
            }
            return@let 1
        } ?: 1
    }


    /**
     * Rebinds every item because the disabled cover depends on both values.
     */
    fun setLimitParams(minDuration: Long, hasSlowDownSpeed: Boolean = false) {
        mHasSlowDownSpeed = hasSlowDownSpeed
        mMinDuration = minDuration
        notifyDataSetChanged()
    }


    /********************************
     *                                         图库数据
     ******************************** */

    fun setData(galleryItemDataList: List<SmartGalleryItemData>) {
        // All these caches derive from the list order, so they are cleared before the new list is
        // stored and recomputed; otherwise stale header ids would group the new items wrongly.
        mLastHeaderId = 0
        mHeaderIdsCacheMap.clear()
        mHeaderGroupMap.clear()
        mCalculatePositionGroupMap.clear()
        mGroupFistRowList.clear()
        mGroupLastRowList.clear()
        mDataList = galleryItemDataList
        // An old selection index has no meaning in the new list.
        mSelectedPosition = -1
        // Must run after mDataList is replaced and before notifyDataSetChanged, because binding
        // reads the computed grid positions.
        updateHeaderGroupMap()
        notifyDataSetChanged()
    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener
    }

    /********************************
     *                                         itemView 创建
     ******************************** */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoGalleryPartViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.editor_smart_gallery_item_layout, parent, false)
        val goGalleryContentPartViewHolder = GoGalleryContentPartViewHolder(inflate)
        // The tag lets onClick find this holder from the clicked view.
        inflate.setTag(R.id.gallery_item_container, goGalleryContentPartViewHolder)
        inflate.setOnClickListener(this)
        return goGalleryContentPartViewHolder
    }

    /**
     * 布局参数
     */
    private fun getItemLayoutParams(position: Int, itemSize: Int): ViewGroup.LayoutParams? {
        val layoutParams = ConstraintLayout.LayoutParams(itemSize, itemSize)
        // Returns null when the position has no grid cell yet; the caller then assigns null layout
        // params.
        val calculatePosition = mCalculatePositionGroupMap[position] ?: return null
        // Gives the column 0..2 and the row of the item in the virtual grid, after group-end items
        // have used up their spare cells. Example: cell 4 is row 1, column 1.
        val lineIndex = calculatePosition % 3
        val rowIndex = calculatePosition / 3
        // Rows that open a group get no top gap; all other rows are separated by 8dp.
        if (mGroupFistRowList.contains(rowIndex)) {
            layoutParams.topMargin = 0
        } else {
            layoutParams.topMargin = dp8
        }
        // Left margins are 16dp, 8dp and 0 for columns 0, 1 and 2.
        if (lineIndex == 0) {
            layoutParams.leftMargin = dp8 * 2
        } else if (lineIndex == 2) {
            layoutParams.leftMargin = 0
        } else {
            layoutParams.leftMargin = dp8
        }
        layoutParams.width = itemSize
        layoutParams.height = itemSize
        return layoutParams
    }

    /********************************
     *                                         item点击选中
     ******************************** */

    override fun onClick(v: View?) {
        v?.let {
            // adapterPosition is -1 when the holder is no longer bound to a position, and
            // updateSelectPosition treats -1 as clearing the selection.
            val tag = it.getTag(R.id.gallery_item_container) as GoGalleryContentPartViewHolder
            updateSelectPosition(tag.adapterPosition, true)
        }
    }


    /**
     * Finds the first item whose url list has the same length as the target's and contains the
     * target's first url. Returns -1 for a null work, an empty list, a target with no urls, or no
     * match.
     */
    fun getSelectPositionByIWork(iWork: IWork?): Int {
        iWork?.let {
            if (mDataList.isNullOrEmpty()) return -1
            // 待对比数据iWork
            val targetUrlsList = mutableListOf<String>()
            val targetUrls = iWork.urls
            targetUrls.forEach { url ->
                targetUrlsList.add(url)
            }
            // 待查找id
            val fileUrlId = mutableListOf<String>()
            for (index in 0 until mDataList.size) {
                fileUrlId.clear()
                val fileUrls = mDataList[index].iWork.urls
                fileUrls.forEach { url ->
                    fileUrlId.add(url)
                }
                if (fileUrlId.size != targetUrlsList.size)
                    continue
                // 只比较第一个url
                val firstUrl = targetUrlsList.firstOrNull() ?: continue
                if (fileUrlId.contains(firstUrl))
                    return index
            }
        }
        return -1
    }

    /**
     * 选中状态更新
     */
    private var mSelectedPosition = -1
    /**
     * Refreshes the old and the new row so only one shows the selected cover. Passing -1 clears
     * the selection without calling the listener. Any other position must be in range, because
     * getItemData reads it directly. The listener is called only when isUserOperation is true, so
     * a call with false only updates the display.
     */
    fun updateSelectPosition(position: Int, isUserOperation: Boolean) {
        if (position == -1) {
            val tempPosition = mSelectedPosition
            mSelectedPosition = position
            // The old index is refreshed only while it still lies inside the list.
            if (tempPosition != -1 && tempPosition < itemCount) notifyItemChanged(tempPosition)
            return
        }
        val tempPosition = mSelectedPosition
        mSelectedPosition = position
        if (tempPosition != -1 && tempPosition < itemCount) notifyItemChanged(tempPosition)
        notifyItemChanged(mSelectedPosition)
        getItemData(position).let {
            if (isUserOperation) {
                mOnItemSelectedListener?.onItemSelected(it)
            }
        }
    }

    /********************************
     *                                         其它
     ******************************** */
    private fun getItemData(position: Int): SmartGalleryItemData {
        return mDataList[position]
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: GoGalleryPartViewHolder, position: Int) {
        val contentPartViewHolder = holder as GoGalleryContentPartViewHolder
        val itemData = getContentItemData(position)

        // These params only feed the cache path. The params sent with the request are built below
        // with the same size and flags, plus the target path.
        val simpleExportImageParams = SimpleExportImageParams()
        simpleExportImageParams.height = 256
        simpleExportImageParams.width = 256
        simpleExportImageParams.setApplyWatermark(false)
        simpleExportImageParams.setUseTransform(false)
        val thumbPathGenerator = ThumbPathParams(itemData.iWork, 90, 0,
                256, 256, getMediaParams(itemData.iWork), simpleExportImageParams)
        // The path is derived from the work and these settings, so the same item and settings
        // point at the same cached file on every binding.
        val targetPath = AppThumbPathGenerator.generateAlbumThumbPath(thumbPathGenerator)
        val windowManager = contentPartViewHolder.itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        // Cell width is the screen width minus six 8dp gaps, split in three. Example: a 1080 px
        // screen with dp8 = 24 px gives (1080 - 48 - 96) / 3 = 312 px.
        val itemWidth = (point.x - 2 * dp8 - 4 * dp8) / 3
        contentPartViewHolder.itemView.layoutParams = getItemLayoutParams(position, itemWidth)
        /* 判断缩略图本地是否存在*/
        if (!(File(targetPath)).exists()) {
            // Binds with a null path first, so the placeholder shows while the thumbnail is
            // generated.
            contentPartViewHolder.onBind(itemData, mMinDuration, mHasSlowDownSpeed, mSelectedPosition, position, null)

            val simpleParams = SimpleExportImageParams()
            simpleParams.height = 256
            simpleParams.width = 256
            simpleParams.setPath(targetPath)
            simpleParams.setApplyWatermark(false)
            simpleParams.setUseTransform(false)

            itemData.iWork.loadExtraData()

            // The request is bound to the item view and the lifecycle. Its callback looks the item
            // up again by work instead of reusing the captured position, since the list may have
            // changed by then.
            mThumbClient.with(mLifecycle)
                    .load(itemData.iWork, targetPath)
                    .apply(ThumbVideoFrameRequestOptions(getMediaParams(itemData.iWork), simpleParams))
                    .bind(contentPartViewHolder.itemView, object : ThumbCallback {
                        override fun onCallback(response: ThumbResponse) {
                            // A work no longer in the list gives -1 and is ignored. Otherwise the
                            // rebind finds the file and takes the else branch with its path.
                            val position = getItemPositionByIWork(response.getRequest().iWork)
                            if (position == -1) return
                            notifyItemChanged(position)
                        }
                    })
        } else {
            contentPartViewHolder.onBind(itemData, mMinDuration, mHasSlowDownSpeed, mSelectedPosition, position, targetPath)
        }

    }

    /**
     * Picks video or image params, so the thumbnail path and the request describe the right kind
     * of media.
     */
    private fun getMediaParams(iWork: IWork): IMediaParams {
        return if (iWork.isVideo) {
            SimpleVideoParams(iWork)
        } else {
            SimpleImageParams(iWork)
        }
    }

    private fun getContentItemData(position: Int): SmartGalleryItemData {
        return mDataList[position]
    }


    /**
     * Linear search using IWorkUtils.equal; returns -1 when the work is absent.
     */
    private fun getItemPositionByIWork(iWork: IWork): Int {
        mDataList.size.let {
            for (i in 0 until it) {
                if (IWorkUtils.equal(iWork, mDataList[i].iWork)) {
                    return i
                }
            }
        }
        return -1
    }


    /********************************
     *                                         滑动标题
     ******************************** */
    override fun getHeaderId(position: Int): Long {
        // Ids are assigned in the order titles are first seen: the first title gets 1, the next
        // new title 2, and so on. Consecutive items with equal ids share one header, and
        // updateHeaderGroupMap compares these ids to find where groups end.
        val title = getHeaderForPosition(position)
        var id: Long? = mHeaderIdsCacheMap[title]
        if (id == null || id == 0L) {
            ++mLastHeaderId
            id = mLastHeaderId
            mHeaderIdsCacheMap[title] = id
        }
        return id
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): GoGalleryPartViewHolder {
        return GoGalleryStickerHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.smart_go_gallery_part_sticker_header, parent, false))
    }

    override fun getItemIndexInRow(position: Int): Int {
        // Relies on setData having filled the grid map, because the !! throws for an unmapped
        // position. Returns the column 0..2.
        val calculatePosition = mCalculatePositionGroupMap[position]!!
        return calculatePosition % 3
    }

    override fun onBindHeaderViewHolder(viewHolder: GoGalleryPartViewHolder, headerPosition: Int) {
        val stickerForPosition = getHeaderForPosition(headerPosition)
        val holder = viewHolder as GoGalleryStickerHeaderViewHolder
        Log.e("devlog", "onBindHeaderViewHolder :$stickerForPosition")
        holder.onBind(stickerForPosition)
    }


    /********************************
     *                                         header计算分组
     ******************************** */
    private fun getHeaderForPosition(headerPosition: Int): String {
        // Titles are resolved in this order: today, then yesterday, then a date format chosen by
        // the app language.
        val creationTime = getContentItemData(headerPosition).iWork.creationTime
        val cal = Calendar.getInstance()
        cal.timeInMillis = creationTime
        val today = today()
        val yesterday = yesterday()
        if (isSameDay(cal, today)) {
            return FrameworksStringUtils.getInstance().getString(R.string.editor_album_header_today)
        } else if (isSameDay(cal, yesterday)) {
            return FrameworksStringUtils.getInstance().getString(R.string.editor_album_header_yesterday)
        } else if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            // In simplified Chinese the date is yyyy-MM-dd. When the year is the current one, the
            // year and its dash are cut off, leaving MM-dd.
            val format = SimpleDateFormat("yyyy-MM-dd").format(cal.time)
            if (today[Calendar.YEAR] == cal[Calendar.YEAR]) {
                return format.substring(format.indexOf("-") + 1)
            }
            return format
        } else {
            // All other languages get the English medium date style, which includes the year.
            return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).format(cal.time)
        }
    }

    /**
     * Compares only year, month and day, so the time fields set by today and yesterday do not
     * affect the result.
     */
    private fun isSameDay(cal: Calendar, regDate: Calendar): Boolean {
        return (cal[Calendar.YEAR] == regDate[Calendar.YEAR]
                && cal[Calendar.MONTH] == regDate[Calendar.MONTH]
                && cal[Calendar.DAY_OF_MONTH] == regDate[Calendar.DAY_OF_MONTH])
    }

    private fun today(): Calendar {
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        return cal
    }

    private fun yesterday(): Calendar {
        val cal = Calendar.getInstance()
        // Calendar.add rolls the month and year over, so on the first of a month this yields the
        // last day of the previous month.
        cal.add(Calendar.DAY_OF_MONTH, -1)
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        return cal
    }


    /**
     * Walks the list once, tracking poorSize, the number of grid cells skipped so far by stretched
     * group-end items. Each item's cell is its index plus poorSize. When the next item has a
     * different header id, this item gets the rest of its row as span, and every later cell shifts
     * by span - 1.
     */
    private fun updateHeaderGroupMap() {
        var poorSize = 0
        val size = mDataList.size
        for (index in 0 until size) {
            val calculatePosition = index + poorSize
            mCalculatePositionGroupMap[index] = calculatePosition
            if (index < mDataList.size - 1 && getHeaderId(index) != getHeaderId(index + 1)) {
                // 总结规律 如果是第一个位置 占几个position 就小几
                val availableCount = COUNT_MAX - calculatePosition % 3
                mHeaderGroupMap[index] = availableCount

                // 算差值的时候记得 第一个按1处理 它并不改变current数 后续items 要各减去1
                poorSize += availableCount - 1
                mGroupLastRowList.add(calculatePosition / 3)
                mGroupFistRowList.add((calculatePosition + availableCount) / 3)
            }
            if (index == mDataList.size - 1) {
                mCalculatePositionGroupMap[index] = index + poorSize
            }
        }
        if (mDataList.isNotEmpty()) {

            // Row 0 always opens the first group, so it is added when no group end produced it.
            if (!mGroupFistRowList.contains(0)) {
                mGroupFistRowList.add(0)
            }
            // The row holding the last item closes the final group.
            mCalculatePositionGroupMap[mDataList.size - 1] ?: return
            (mCalculatePositionGroupMap[mDataList.size - 1])?.let {
                if (!mGroupLastRowList.contains((it / 3))) {
                    mGroupLastRowList.add(it / 3)
                }
            }
        }
    }

    fun destroy() {

    }


    /********************************
     *                                         ViewHolder
     ******************************** */
    open class GoGalleryPartViewHolder constructor(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Header view; it shows only the title string.
     */
    class GoGalleryStickerHeaderViewHolder constructor(view: View) : GoGalleryPartViewHolder(view) {
        private val mTitleTextView: TextView = view.findViewById(R.id.title_tv)
        fun onBind(titleText: String) {
            mTitleTextView.text = titleText
        }
    }


    /**
     * Content cell with a thumbnail, a duration label, a selected cover, a disabled cover and a
     * type badge.
     */
    class GoGalleryContentPartViewHolder constructor(view: View) : GoGalleryPartViewHolder(view) {
        private val mThumbView: ImageView = view.findViewById(R.id.gallery_item_thumb_iv)
        private val mDurationTime: TextView = view.findViewById(R.id.gallery_item_duration_tv)
        private val mSelectedCoverView: View = view.findViewById(R.id.gallery_selected_cover_view)
        private val mGalleryNotEnableCoverView: View = view.findViewById(R.id.gallery_not_enable_cover)
        private val mGalleryItemTypeIv: ImageView = view.findViewById(R.id.gallery_item_type_iv)

        fun onBind(smartGalleryItemData: SmartGalleryItemData, minDuration: Long, hasSlowDownSpeed: Boolean, selectPosition: Int, position: Int, thumbUrl: String?) {
            val requestOptions = RequestOptions()
                    .placeholder(R.drawable.editor_smart_gallery_content_item_default_logo)
                    .error(R.drawable.editor_smart_gallery_content_item_default_logo)
            // A null thumbUrl makes Glide show the error drawable, which is the same default logo
            // as the placeholder.
            Glide.with(mThumbView).applyDefaultRequestOptions(requestOptions).load(thumbUrl).into(mThumbView)

            if (smartGalleryItemData.iWork.isVideo) {
                // && binds tighter than ||. The cell is disabled when the clip is shorter than
                // minDuration, or when it is a time-lapse and hasSlowDownSpeed is set.
                if (smartGalleryItemData.getDuration() < minDuration || smartGalleryItemData.iWork.isTimeLapse && hasSlowDownSpeed) {
                    // A disabled view does not perform clicks, so tapping it does not reach the
                    // adapter's onClick.
                    itemView.isEnabled = false
                    mGalleryNotEnableCoverView.visibility = View.VISIBLE
                } else {
                    itemView.isEnabled = true
                    mGalleryNotEnableCoverView.visibility = View.GONE
                }
            } else {
                itemView.isEnabled = true
                mGalleryNotEnableCoverView.visibility = View.GONE
            }

            // Duration text is shown for videos only, in the shared time typeface.
            if (smartGalleryItemData.iWork.isVideo) {
                mDurationTime.visibility = View.VISIBLE
                mDurationTime.typeface = SmartChooseTimeTypeface.timeTextTypeface
                mDurationTime.text = DurationUtils.getShowTime(smartGalleryItemData.getDuration())
            } else {
                mDurationTime.visibility = View.GONE
            }

            // The selected cover follows the selection index passed in by the adapter, so a rebind
            // is needed whenever the selection changes.
            if (selectPosition == position) {
                mSelectedCoverView.visibility = View.VISIBLE
            } else {
                mSelectedCoverView.visibility = View.GONE
            }

            setItemType(smartGalleryItemData)
        }

        private fun setItemType(galleryItemData: SmartGalleryItemData) {

            // Photo badges are checked in the order HDR, raw, interval, and the first match wins.
            if (galleryItemData.iWork.isPhoto) {
                if (galleryItemData.iWork.isHDRPhoto) {
                    mGalleryItemTypeIv.visibility = View.VISIBLE
                    mGalleryItemTypeIv.setImageResource(R.drawable.editor_gallery_ic_hdr)
                } else if (galleryItemData.iWork.isRaw) {
                    mGalleryItemTypeIv.visibility = View.VISIBLE
                    mGalleryItemTypeIv.setImageResource(R.drawable.editor_gallery_ic_raw)
                } else if (galleryItemData.iWork.isIntervalShooting) {
                    mGalleryItemTypeIv.visibility = View.VISIBLE
                    mGalleryItemTypeIv.setImageResource(R.drawable.editor_gallery_ic_interval)
                } else {
                    mGalleryItemTypeIv.visibility = View.GONE
                }
            }
            if (galleryItemData.iWork.isVideo) {
                // Video badges are set only for clips that are not bullet time, checked in the
                // order slow-mo, static time-lapse, time-lapse, log.
                if (!galleryItemData.iWork.isBulletTime) {
                    if (galleryItemData.iWork.isSlowMo) {
                        mGalleryItemTypeIv.visibility = View.VISIBLE
                        mGalleryItemTypeIv.setImageResource(R.drawable.editor_gallery_ic_slowmo)
                    } else if (galleryItemData.iWork.isStaticTimeLapse) {
                        mGalleryItemTypeIv.visibility = View.VISIBLE
                        mGalleryItemTypeIv.setImageResource(R.drawable.editor_gallery_ic_timelapse)
                    } else if (galleryItemData.iWork.isTimeLapse) {
                        mGalleryItemTypeIv.visibility = View.VISIBLE
                        mGalleryItemTypeIv.setImageResource(R.drawable.editor_gallery_ic_hyperlapse)
                    } else if (galleryItemData.iWork.isLog) {
                        mGalleryItemTypeIv.visibility = View.VISIBLE
                        mGalleryItemTypeIv.setImageResource(R.drawable.editor_gallery_ic_log)
                    } else {
                        mGalleryItemTypeIv.visibility = View.GONE
                    }
                }
            }

        }
    }

    /**
     * Receives the item chosen by a user tap through updateSelectPosition.
     */
    interface OnItemSelectedListener {
        fun onItemSelected(smartGalleryItemData: SmartGalleryItemData)
    }

    companion object {
        /**
         * Used both as the grid's column count and as the thumbnail client's max count.
         */
        private val COUNT_MAX = 3
        /**
         * 8dp converted to pixels once; all margins and the cell width are multiples of it.
         */
        private val dp8 = FrameworksSystemUtils.dp2px(8f)
    }
}
