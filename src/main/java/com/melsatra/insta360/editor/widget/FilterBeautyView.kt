/*
 * A settings panel for choosing a style filter, its strength and a beauty level, which writes each
 * choice into a bound IFilterModel. Every constructor inflates the layout and wires two horizontal
 * lists and a strength seek bar running from 0 to 100. bindFilterModel and update copy the model's
 * state into the widgets. They select items with isUserOperation set to false, so no click
 * callbacks fire and nothing is written back. Taps and seek-bar moves go through listeners into
 * model.edit(), followed by batchSave when saveImmediate is set. The older listener callbacks are
 * still fired alongside these edits.
 */
package com.melsatra.insta360.editor.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.IFilterEditor
import com.melsatra.insta360.editor.abseditor.IFilterModel
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.util.FilterUtils

import java.util.Date

/**
 * 美颜编辑界面
 */
class FilterBeautyView : LinearLayout, IFilterEditor {

    /**
     * 滤镜与美颜选择监听器
     */
    interface IFilterBeautySelectListener {
        /**
         * Default empty bodies let implementers override only what they need; this view itself
         * only ever passes false here.
         */
        fun onBackClicked(isSelectStrength: Boolean) {}
        @Deprecated("toDelete")
        fun onFilterStrengthChanged(value: Int) {}
        @Deprecated("toDelete")
        fun onFilterSelect(styleFilter: StyleFilter) {}
        @Deprecated("toDelete")
        fun onBeautySelect(level: Int) {}
    }

    /**
     * Gets the deprecated callbacks in addition to model edits; when null, only the model is
     * touched.
     */
    var filterBeautyListener: IFilterBeautySelectListener? = null
    /**
     * While null, taps and seek-bar moves only change the widgets and nothing is stored.
     */
    var filterModel: IFilterModel? = null
    /**
     * When true, every edit from a tap or a seek-bar change is followed by batchSave on the
     * model's editor.
     */
    private var saveImmediate = false

    /**
     * Passed to the filter adapter, which shows the second selection mask on the chosen item only
     * when this is true.
     */
    private var useSelectedMask = false

    /**
     * These are assigned by initView, which each constructor calls.
     */
    private lateinit var mBeautyAdapter: BeautyAdapter
    private lateinit var mFilterRecyclerAdapter: FilterRecyclerAdapter
    private lateinit var mFiltersRecyclerView: RecyclerView
    private lateinit var mTextSeekBar: TextSeekBar
    private lateinit var mBeautyRecyclerView: RecyclerView

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        initView()
    }

    /**
     * Affects only edits made after the call; earlier edits are not saved retroactively.
     */
    fun setSaveImmediate(b: Boolean) {
        saveImmediate = b
    }

    fun setUseSelectMask(useSelectedMask: Boolean) {
        this.useSelectedMask = useSelectedMask
        // The adapter calls notifyDataSetChanged, so the visible items redraw with the new mask
        // rule.
        mFilterRecyclerAdapter.setUseSelectedMask(useSelectedMask)
    }

    /**
     * Syncing the widgets from the model does not write back to it, because selections are made
     * with isUserOperation false.
     */
    override fun bindFilterModel(model: IFilterModel) {
        filterModel = model
        setCurrentData(model)
    }

    /**
     * Does nothing until a model is bound; it also runs each time the view becomes visible.
     */
    fun update() {
        filterModel?.let {
            setCurrentData(it)
        }
    }


    /**
     * Example with filters [Original, A, B] and a model on B at strength 40: B's index 2 is found
     * by equals, B.progress becomes 40, the seek bar shows 40, and the list scrolls to 2. If the
     * model's filter is not in the list, index 0 is used and item 0 takes the model's strength.
     */
    private fun setCurrentData(model: IFilterModel) {
        val item = FilterRecyclerAdapter.FilterItem(model.curFilter, model.curFilterStrength)
        val filterPosition = mFilterRecyclerAdapter.data.withIndex()
            .firstOrNull { item.styleFilter == it.value.styleFilter }?.index ?: 0
        mFilterRecyclerAdapter.data[filterPosition].progress = item.progress
        mFilterRecyclerAdapter.setCurrentItem(filterPosition, false)
        mTextSeekBar.setProgress(item.progress)
        mFiltersRecyclerView.smoothScrollToPosition(filterPosition)

        val curBeautyLevel = model.curBeautyLevel
        // If the model's beauty level is not in the supported list, the beauty selection stays as
        // it was.
        mBeautyAdapter.data.withIndex().firstOrNull { it.value == curBeautyLevel }?.let {
            mBeautyAdapter.setPosition(it.index, false)
            mBeautyRecyclerView.smoothScrollToPosition(it.index)
        }
    }

    /**
     * This also fires when an ancestor's visibility changes. The seek bar is removed with GONE
     * when the current filter is the original one, or when no filter is selected yet.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            update()
            mTextSeekBar.visibility =
                if (mFilterRecyclerAdapter.isCurrentOrigin()) View.GONE else View.VISIBLE
        }
    }

    private fun initView() {
        // Inflation must come first because both init helpers look up views in the inflated
        // layout; attachToRoot true adds them as this layout's children.
        LayoutInflater.from(context).inflate(R.layout.view_filter_beauty, this, true)
        initBeautyView(this)
        initFilterView(this)
    }

    /**
     * 该用 [IFilterModel] 绑定
     */
    @Deprecated("use bindFilterModel")
    fun setFilterAdapterPosition(styleFilter: StyleFilter) {
        // Matches by identity (===), unlike setCurrentData, which uses equals. A filter that is
        // not found leaves the selection unchanged, and the seek bar is not touched.
        val data = mFilterRecyclerAdapter.data
        for (i in data.indices) {
            if (data[i].styleFilter === styleFilter) {
                mFilterRecyclerAdapter.setCurrentItem(i, false)
                mFiltersRecyclerView.smoothScrollToPosition(i)
                return
            }
        }
    }

    @Deprecated("use bindFilterModel")
    fun setFilterStrength(strength: Int) {
        // Moves only the seek bar; the progress stored in the current filter item is left as it
        // is.
        mTextSeekBar.setProgress(strength)
    }

    @Deprecated("use bindFilterModel")
    fun setBeautyAdapterPosition(level: Int) {
        // Selects the first matching level; if nothing matches, nothing changes.
        val data = mBeautyAdapter.data
        for (i in data.indices) {
            if (data[i] == level) {
                mBeautyAdapter.setPosition(i, false)
                mBeautyRecyclerView.smoothScrollToPosition(i)
                return
            }
        }
    }

    private fun initBeautyView(view: View) {
        mBeautyRecyclerView = view.findViewById(R.id.beauty_recyclerview) as RecyclerView
        mBeautyRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // This runs only for taps, because setPosition calls the listener only when
        // isUserOperation is true.
        mBeautyAdapter = BeautyAdapter(FilterUtils.getSupportedBeautyFilterLevelList(), object : BeautyAdapter.IOnItemClickListener {
            override fun onItemClick(position: Int, level: Int) {
                filterBeautyListener.also { it?.onBeautySelect(level) }
                filterModel?.let {
                    it.edit().editBeautyLevel(level)
                    if (saveImmediate) it.edit().batchSave()
                }
            }
        })
        mBeautyRecyclerView.adapter = mBeautyAdapter
    }

    private fun initFilterView(view: View) {
        mFiltersRecyclerView = view.findViewById(R.id.filters_rv) as RecyclerView
        // Looked up on this view, which is the same as view here, since initView passes this.
        mTextSeekBar = findViewById(R.id.strength_seek_bar)
        mFiltersRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Every filter starts with progress 70. A tap writes the filter and that item's remembered
        // strength, so switching back to a filter restores the strength last set for it.
        mFilterRecyclerAdapter = FilterRecyclerAdapter(FilterUtils.getSupportedStyleFilterList(), object : FilterRecyclerAdapter.IOnItemClickListener {
            // This runs before the adapter updates curItem, so during the callback curItem still
            // holds the previously selected item.
            override fun onItemClick(position: Int, item: FilterRecyclerAdapter.FilterItem) {
                filterBeautyListener.also { it?.onFilterSelect(item.styleFilter) }

                filterModel?.let {
                    it.edit().editStyleFilter(item.styleFilter)
                    it.edit().editFilterStrength(item.progress)
                    mTextSeekBar.setProgress(item.progress)
                    if (saveImmediate) it.edit().batchSave()
                }
                // Visibility here depends on the position (index 0 hides the bar), whereas
                // onVisibilityChanged checks isCurrentOrigin instead.
                if (position == 0) {
                    mTextSeekBar.visibility = View.INVISIBLE
                } else {
                    mTextSeekBar.visibility = View.VISIBLE
                }
            }
        })
        mFilterRecyclerAdapter.setUseSelectedMask(useSelectedMask)
        mFiltersRecyclerView.adapter = mFilterRecyclerAdapter
        // The 0–100 range matches the default item progress of 70.
        mTextSeekBar.setMin(0)
        mTextSeekBar.setMax(100)
        mTextSeekBar.setSeekBarChangeListener(object : TextSeekBar.IOnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: TextSeekBar?, progress: Int, fromUser: Boolean) {
                filterBeautyListener.also { it?.onFilterStrengthChanged(progress) }

                filterModel?.let {
                    // Only drags by the user store the value in the current item; programmatic
                    // setProgress calls still write the strength to the model but leave the stored
                    // item unchanged.
                    if (fromUser) mFilterRecyclerAdapter.curItem?.progress = progress
                    it.edit().editFilterStrength(progress)
                    if (saveImmediate) it.edit().batchSave()
                }
            }

            override fun onStartTrackingTouch(seekBar: TextSeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: TextSeekBar?) {
            }
        })
        // The back button always reports isSelectStrength as false.
        view.findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            filterBeautyListener.also { it?.onBackClicked(false) }
        }
        // The bar stays hidden until a filter is tapped or the view becomes visible.
        mTextSeekBar.visibility = View.INVISIBLE
    }

    fun setShowBackBtn(show: Boolean) {
        // GONE collapses the button's space, whereas INVISIBLE would keep it.
        findViewById<ImageView>(R.id.back_btn).apply { visibility = if (show) View.VISIBLE else View.GONE }
    }

    fun setShowBeautyView(show: Boolean) {
        findViewById<LinearLayout>(R.id.beauty_layout).apply { visibility = if (show) View.VISIBLE else View.GONE }
    }

    /**
     * Wraps each StyleFilter in a FilterItem carrying its own progress; curItem stays null until
     * setCurrentItem is first called.
     */
    class FilterRecyclerAdapter(data: List<StyleFilter>, private val mOnItemClickListener: IOnItemClickListener?) : RecyclerView.Adapter<FilterRecyclerAdapter.FilterViewHolder>() {

        private val items: MutableList<FilterItem> = mutableListOf()
        var curItem: FilterItem? = null
        private var useSelectedMask = false

        init {
            data.forEach {
                // 0.7f times 100 gives 70.0f, so toInt yields 70.
                items.add(FilterItem(it, (0.7f * 100).toInt()))
            }
        }

        fun setUseSelectedMask(useSelectedMask: Boolean) {
            this.useSelectedMask = useSelectedMask
            notifyDataSetChanged()
        }

        /**
         * Returns false while no item is selected, since null does not equal the original filter
         * instance.
         */
        fun isCurrentOrigin(): Boolean {
            return curItem?.styleFilter == StyleFilterOriginal.getInstance()
        }

        /**
         * Choosing the already-current item does nothing. Only user operations stamp lastUsedTime
         * and notify the listener, and that happens before curItem changes. The whole list is then
         * redrawn.
         */
        fun setCurrentItem(position: Int, isUserOperation: Boolean) {
            val filterItem = items[position]
            if (curItem != filterItem) {
                if (isUserOperation) {
                    filterItem.styleFilter.lastUsedTime = Date().time
                    mOnItemClickListener?.onItemClick(position, filterItem)
                }
                curItem = filterItem
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
            return FilterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.editor_item_style_filter, parent, false))
        }

        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            val filterItem = items[position]
            val item = items[position].styleFilter
            holder.mImage.setImageResource(item.imageResId)
            holder.mText.text = item.text

            // FilterItem is a data class, so this compares the filter and the progress by value
            // rather than by identity.
            if (curItem != filterItem) {
                holder.mMask1.visibility = View.INVISIBLE
                holder.mMask2.visibility = View.INVISIBLE
            } else {
                holder.mMask1.visibility = View.VISIBLE
                if (useSelectedMask) {
                    holder.mMask2.visibility = View.VISIBLE
                } else {
                    holder.mMask2.visibility = View.INVISIBLE
                }
            }

            holder.mImage.setOnClickListener {
                // The position is read when the click happens, so it reflects any moves since this
                // item was bound.
                val position = holder.adapterPosition
                setCurrentItem(position, true)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Exposes the live backing list; setCurrentData changes item progress through it.
         */
        val data: List<FilterItem>
            get() = items

        class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var mImage: ImageView = itemView.findViewById(R.id.recyclerview_style_filter_item_image)
            var mMask1: View = itemView.findViewById(R.id.recyclerview_style_filter_item_mask1)
            var mMask2: View = itemView.findViewById(R.id.recyclerview_style_filter_item_select_image)
            var mText: TextView = itemView.findViewById(R.id.recyclerview_style_filter_item_text)
        }

        interface IOnItemClickListener {
            fun onItemClick(position: Int, item: FilterItem)
        }

        /**
         * progress is mutable and is part of equals, so changing it changes how the item compares
         * against curItem.
         */
        data class FilterItem(val styleFilter: StyleFilter, var progress: Int)
    }

    /**
     * currentSelect starts at 0, so the first level is highlighted before any model is bound.
     */
    class BeautyAdapter(private val mLevelList: List<Int>, private val mOnItemClickListener: IOnItemClickListener) : RecyclerView.Adapter<BeautyAdapter.BeautyViewHolder>() {

        private var currentSelect: Int = 0

        init {
            // currentSelect is already 0, so this returns at once: no callback fires and no redraw
            // happens.
            setPosition(currentSelect)
        }

        val data: List<Int>
            get() = mLevelList

        /**
         * Taps use the default value true; setting the same position again is ignored, so tapping
         * the selected level again does not repeat the callback.
         */
        fun setPosition(position: Int, isUserOperation: Boolean = true) {
            if (currentSelect == position) return
            currentSelect = position
            if (isUserOperation) {
                mOnItemClickListener.onItemClick(currentSelect, mLevelList[currentSelect])
            }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeautyViewHolder {
            return BeautyViewHolder(LayoutInflater.from(FrameworksApplication.getInstance() as Context).inflate(R.layout.recyclerview_item_beauty_filter_new, parent, false))
        }

        override fun onBindViewHolder(holder: BeautyViewHolder, position: Int) {
            val level = mLevelList[position]
            holder.mText.visibility = View.VISIBLE
            holder.mText.text = "$level"

            // An unselected level gets a shadow radius of 3, white text and no background; the
            // selected one drops the shadow and uses selectedColor.
            if (currentSelect != position) {
                holder.mText.setShadowLayer(3f, holder.mText.getShadowDx(), holder.mText.getShadowDy(), holder.mText.getShadowColor())
                holder.mText.setTextColor(Color.WHITE)
                holder.mText.background = null
            } else {
                holder.mText.setShadowLayer(0f, holder.mText.getShadowDx(), holder.mText.getShadowDy(), holder.mText.getShadowColor())
                holder.mText.setTextColor(selectedColor)
            }
            // Clicks go through setPosition with its default of true, so they reach the listener.
            holder.mText.setOnClickListener { setPosition(holder.adapterPosition) }
        }

        override fun getItemCount(): Int {
            return mLevelList.size
        }

        class BeautyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val mText: TextView = itemView.findViewById(R.id.recyclerview_beauty_filter_item_text)
        }

        interface IOnItemClickListener {
            fun onItemClick(position: Int, level: Int)
        }

        companion object {
            //#ffd200
            val selectedColor: Int = Color.parseColor("#ffd200")
        }
    }

    companion object {
        const val editrorTag = "FilterBeautyView"
    }
}
