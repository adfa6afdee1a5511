/*
 * Lets the user narrow the AI gallery source list to a day range and pick a sort order, and
 * reports each effective change through filterDataChanged. curAiFilterData holds the working range
 * and sort, and backupFilterData holds the last committed copy. The main dialog restores the
 * working values from the backup on dismiss, unless its confirm button copied them into the backup
 * first. Each row of that dialog opens a day wheel (showTimeWheel) or a sort wheel
 * (showSortWheel), whose callbacks write back into curAiFilterData and refresh the counts. Counts
 * are taken over AiMgr.curReadableGalleryList, and a callback whose count equals the last reported
 * one is skipped.
 */
package com.melsatra.insta360.editor.smart.choose.ai.filter

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Range
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.qqtheme.framework.widget.WheelView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate
import com.melsatra.insta360.editor.smart.choose.data.getTimeTitle
import com.melsatra.insta360.editor.utils.computeDisWithScreenW
import com.melsatra.insta360.editor.utils.dp2px
import com.melsatra.insta360.editor.utils.getResColor
import com.melsatra.insta360.editor.utils.kotlind.function.dialog
import com.melsatra.insta360.editor.utils.kotlind.function.ui.checkedTextColor
import com.melsatra.insta360.editor.utils.kotlind.function.ui.click
import com.melsatra.insta360.editor.utils.kotlind.function.ui.round
import com.melsatra.insta360.editor.utils.kotlind.function.ui.roundDrawable
import com.melsatra.insta360.editor.utils.kotlind.function.ui.selectTextColor
import com.melsatra.insta360.editor.utils.kotlind.function.ui.tintChecked
import com.melsatra.insta360.editor.utils.kotlind.function.ui.tintEnable
import com.melsatra.insta360.editor.utils.kotlind.utils.getPreDayTime
import com.melsatra.insta360.editor.utils.kotlind.utils.holdUntilDay
import com.melsatra.insta360.editor.utils.kotlind.utils.parseTime
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.editor.utils.kotlind.utils.parseColor
import com.melsatra.insta360.editor.utils.recyclerview.AcrobatAdapter
import com.melsatra.insta360.editor.utils.recyclerview.linear
import com.melsatra.insta360.frameworks.model.IWork

/**
 * filterDataChanged receives the range, the sort type, the count within the range, and whether the
 * user's confirm in the dialog caused the call.
 */
class FilterView(
    private val view: View,
    private val template: MediaTemplate,
    private val filterDataChanged: (Range<Long>, LocalSortType, Int, Boolean) -> Unit
) {
    /**
     * Working range and sort that the dialogs edit live. It stays at -1/-1 only until
     * reloadFilterData fills it in during init.
     */
    private val curAiFilterData = AIFilterData(-1, -1)
    /**
     * Last committed values. Confirm compares against them to detect a real change, and dismiss
     * copies them back to discard unconfirmed edits.
     */
    private val backupFilterData = AIFilterData(-1, -1)

    /**
     * Quick-range preset. It becomes null when the user picks a custom day on the wheel, and
     * reloadFilterData then falls back to THREE.
     */
    var curTimeType: TimeFilterType? = TimeFilterType.THREE
        private set
    private var isShowing = false
    /**
     * Count last passed to filterDataChanged. Because it starts at 0, a first computed count of 0
     * fires no callback unless forced.
     */
    private var latestResultSize = 0
    private val identifyResultRepository by lazy { IdentifyResultRepository() }

    /**
     * Because of this call, filterDataChanged can run while the object is still being constructed.
     */
    init {
        reloadFilterData()
    }

    private fun getSourceData(): List<IWork> {
        return AiMgr.curReadableGalleryList
    }

    /**
     * Recomputes the range from the preset and falls back to the whole source when the preset
     * range does not hold more items than the template has slots. For example, with 5 slots, a
     * three-day count of 5 gives 5 <= 5, so curTimeType becomes ALL.
     */
    fun reloadFilterData() {
        var filterData = (curTimeType ?: TimeFilterType.THREE).computeAiFilterData(getSourceData())
        val filterCount = filterValidSize(getSourceData(), filterData)
        if (filterCount <= template.mediaItemInfoList.size) {
            // 3天不够时，使用全部数据源
            curTimeType = TimeFilterType.ALL
            filterData = curTimeType!!.computeAiFilterData(getSourceData())
        }
        curAiFilterData.startTime = filterData.lower
        curAiFilterData.endTime = filterData.upper
        // Keeping the backup equal to the working data means a later dismiss does not roll the
        // reload back.
        backupFilterData.copyFromOther(curAiFilterData)
        tryInvokeFilterChangedCallback(false)
    }

    fun show() {
        // Prevents a second main dialog from stacking on the first while one is open.
        if (isShowing){
            return
        }
        // Snapshot taken on every open so the dismiss listener can undo any edits made in this
        // session.
        backupFilterData.copyFromOther(curAiFilterData)
        isShowing = true
        // Width is scaled from a 336 design unit on a 375-wide screen, height wraps content, and
        // the dialog sits 100dp above the bottom.
        view.context.dialog(R.layout.editor_filter_time_layout,
            computeDisWithScreenW(375, 336),
            ViewGroup.LayoutParams.WRAP_CONTENT,
            { it.bottomMargin = dp2px(100f) }
        ) { v, dialog ->
            initTimeChoose(v, dialog)
        }.show()
    }

    /**
     * Recounts with the current range. It reports only if the count changed, or always when
     * isForce is true.
     */
    fun reComputeIdentifySize(isForce: Boolean = false) {
        tryInvokeFilterChangedCallback(false, isForce)
    }

    /**
     * Deduplicates on the count alone, so a change in range or sort that leaves the count the same
     * reports nothing unless isForce is set.
     */
    private fun tryInvokeFilterChangedCallback(isDrivingTrigger: Boolean, isForce: Boolean = false) {
        val curIdentifySize = curAiFilterData.computeTimeRangeNum(getSourceData())
        if (!isForce && latestResultSize == curIdentifySize) {
            // 相同拦截
            return
        }
        latestResultSize = curIdentifySize
        filterDataChanged.invoke(
            curAiFilterData.genRangeTime(),
            curAiFilterData.sortType,
            latestResultSize,
            isDrivingTrigger
        )
    }

    private fun initTitle(v: TextView) {
        v.selectTextColor(
            parseColor("#afb1b4"),
            parseColor("#f15770")
        )
    }

    private fun updateTitle(v: TextView, filterCount: Int) {
        // A count below the slot count adds the not-enough suffix and sets isSelected. For
        // example, 4 items against 6 slots makes isSelected true, which switches the title to the
        // second color set in initTitle.
        val isEnough = filterCount >= template.mediaItemInfoList.size
        v.text = getS(
            R.string.total_nums_source_material,
            filterCount,
            if (isEnough) "" else getS(R.string.total_nums_source_material_not_enough)
        )
        v.isSelected = !isEnough
    }

    private fun initTimeChoose(v: View, dialog: Dialog) {
        val notifyRecyclerView: () -> Unit = {
            v.findViewById<RecyclerView>(R.id.editor_filter_time_recycler_view).apply { adapter?.notifyDataSetChanged() }
        }

        // Any edit not confirmed is discarded here. Closing with the X button, or after a
        // rolled-back confirm, leaves the committed state unchanged.
        dialog.setOnDismissListener {
            curAiFilterData.copyFromOther(backupFilterData)
            isShowing = false
        }

        v.findViewById<TextView>(R.id.editor_filter_time_total).apply {
            initTitle(this)
        }

        v.findViewById<TextView>(R.id.editor_filter_time_total).apply {
            updateTitle(this, curAiFilterData.computeTimeRangeNum(getSourceData()))
        }

        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(false)

        v.round(8f, getResColor(R.color.color_1A1A1A))

        v.findViewById<ImageView>(R.id.editor_filter_time_close).apply {
            click { dialog.dismiss() }
        }

        v.findViewById<TextView>(R.id.editor_filter_time_sure).apply {
            // Posted so that height is measured first, which makes the radius half the height and
            // gives a pill shape.
            post { background = roundDrawable(height * .5f).tintEnable(getResColor(R.color.color_4DFFFFFF), getResColor(R.color.dash_board_item_color_a)) }
        }

        v.findViewById<TextView>(R.id.editor_filter_time_sure).apply {
            text = getS(R.string.sure)
        }

        v.findViewById<TextView>(R.id.editor_filter_time_sure).apply {
            click {
                // 时间不一致，则尝试回调
                if (curAiFilterData != backupFilterData) {
                    // This copy has to run before dialog.dismiss() below. Otherwise the dismiss
                    // listener would restore the old backup over the confirmed values.
                    backupFilterData.copyFromOther(curAiFilterData)
                    // 强制回调
                    latestResultSize = curAiFilterData.computeTimeRangeNum(getSourceData())
                    filterDataChanged.invoke(
                        curAiFilterData.genRangeTime(),
                        curAiFilterData.sortType,
                        latestResultSize,
                        true
                    )
                } else {
                    // 回调，由内拦截
                    tryInvokeFilterChangedCallback(true)
                }
                dialog.dismiss()
            }
        }

        v.findViewById<TextView>(R.id.editor_filter_time_title).apply {
            text = getS(R.string.editor_filter_time_title)
        }

        // Row order is relied on by the click handler: index 0 is the start day, index 1 the end
        // day, and the last index the sort type.
        val dataList = arrayListOf(
            TimeChooseInfo(getS(R.string.filter_time_choose_start),
                getTimeTitle(curAiFilterData.startTime)),
            TimeChooseInfo(getS(R.string.filter_time_choose_end),
                getTimeTitle(curAiFilterData.endTime)),
            TimeChooseInfo(getS(R.string.filter_time_choose_sort),
                getS(curAiFilterData.sortType.id)))
        v.findViewById<RecyclerView>(R.id.editor_filter_time_recycler_view).apply {
            linear()
        }
        v.findViewById<RecyclerView>(R.id.editor_filter_time_recycler_view).adapter =
            AcrobatAdapter<TimeChooseInfo> {
                itemDSL {
                    resId(R.layout.item_filter_time_choose)
                    showItem { d, _, itemView ->
                        itemView.findViewById<TextView>(R.id.item_filter_time_choose_title).apply {
                            text = d.title
                        }
                        itemView.findViewById<TextView>(R.id.item_filter_time_choose_subtitle).apply {
                            text = d.subTitle
                        }
                    }
                    onClick { _, vh ->
                        val position = vh.adapterPosition
                        if (position != dataList.lastIndex) {
                            val timeRange = curAiFilterData.getTimeRange()
                            // Restricting the wheel to items on the far side of the other endpoint
                            // keeps startTime <= endTime after any wheel selection.
                            val showData = getSourceData().filter {
                                if (position == 0) {
                                    // 开始时间不能超过结束时间
                                    it.createTimeHoldDay() <= curAiFilterData.endTime
                                } else {
                                    // 结束时间不能小于开始时间
                                    it.createTimeHoldDay() >= curAiFilterData.startTime
                                }
                            }
                            // The wheel hands back both endpoints because a quick-range button can
                            // replace the start and the end at the same time.
                            showTimeWheel(timeRange, showData, position == 0) { s, e ->
                                curAiFilterData.startTime = s
                                curAiFilterData.endTime = e
                                dataList[0].subTitle = getTimeTitle(curAiFilterData.startTime)
                                dataList[1].subTitle = getTimeTitle(curAiFilterData.endTime)
                                notifyRecyclerView()

                                v.findViewById<TextView>(R.id.editor_filter_time_total).apply {
                                    updateTitle(this, curAiFilterData.computeTimeRangeNum(getSourceData()))
                                }

                                v.findViewById<TextView>(R.id.editor_filter_time_sure).apply {
                                    // The main confirm button is enabled only while the new range
                                    // covers at least as many items as the template has slots.
                                    isEnabled = curAiFilterData.computeTimeRangeNum(getSourceData()) >= template.mediaItemInfoList.size
                                }
                            }
                        } else {
                            // 排序方式
                            showSortWheel(view.context,
                                LocalSortType.values().map { it.id }) {
                                // The wheel index maps straight back to LocalSortType.values(),
                                // because the labels were built from that same array in order.
                                curAiFilterData.sortType = LocalSortType.values()[it]
                                dataList[dataList.lastIndex].subTitle =
                                    getS(curAiFilterData.sortType.id)
                                notifyRecyclerView()
                            }
                        }
                    }
                }
            }.setData(dataList)
    }

    /**
     * subTitle is mutable so that rows are updated in place and then redrawn with
     * notifyDataSetChanged.
     */
    data class TimeChooseInfo(
        val title: String,
        var subTitle: String?
    )

    @SuppressLint("ClickableViewAccessibility")
    private fun showTimeWheel(
        timeRange: Array<Long>,
        showData: List<IWork>,
        isStart: Boolean,
        dataCallback: (Long, Long) -> Unit
    ) {
        /**
         * Local copy of the preset. It is written to curTimeType only when the callback commits,
         * so closing the wheel leaves the preset unchanged.
         */
        var backupTimeType = curTimeType
        /**
         * The endpoint being edited, used to preselect its day on the wheel.
         */
        val chooseTime = if (isStart) timeRange[0] else timeRange[1]
        view.context.dialog(R.layout.filter_wheel_time_layout) { v, dialog ->
            val callback: () -> Unit = {
                curTimeType = backupTimeType
                dataCallback(timeRange[0], timeRange[1])
                dialog.dismiss()
            }

            dialog.setCanceledOnTouchOutside(false)
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.setWindowAnimations(R.style.bottom_enter)

            val close = v.findViewById<ImageView>(R.id.filter_wheel_time_close)
            // Closing skips the callback, so neither the range nor curTimeType changes.
            close.click {
                dialog.dismiss() }

            val title = v.findViewById<TextView>(R.id.filter_wheel_time_title)
            initTitle(title)

            val subtitle = v.findViewById<TextView>(R.id.filter_wheel_time_title)
            // Count for the range as it was when the wheel opened, shown in the title view.
            val totalNumber = filterValidSize(getSourceData(), Range.create(timeRange[0], timeRange[1]))
            updateTitle(subtitle, totalNumber)

            val fastChoose = v.findViewById<TextView>(R.id.filter_wheel_time_fast_choose)
            fastChoose.text = getS(R.string.fast_choose)

            val sure = v.findViewById<ImageView>(R.id.filter_wheel_time_sure)
            sure.click {
                callback()
            }

            val radioGroup = v.findViewById<RadioGroup>(R.id.filter_wheel_time_radio_group)

            // Radio button i stands for TimeFilterType.values()[i], so the layout must not hold
            // more buttons than the enum has values.
            val radioInfoList = TimeFilterType.values()
            var ids = java.util.ArrayList<Int>(radioGroup.childCount)
            // isActivated is reused as a flag that marks a check as coming from a finger rather
            // than from code.
            radioGroup.isActivated = false
            for (i in 0 until radioGroup.childCount) {
                val radioButton = radioGroup.getChildAt(i) as RadioButton
                radioButton.post {
                    radioButton.background = roundDrawable(radioButton.height * .5f).tintChecked(parseColor("#191c21"), getResColor(R.color.dash_board_item_color_a))
                }
                radioButton.checkedTextColor(Color.WHITE, Color.BLACK)
                radioButton.text = getS(radioInfoList[i].id)
                // Programmatic check() and clearCheck() calls never pass through here, which is
                // how the listener below tells them apart from user taps.
                radioButton.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_UP) {
                        // 给与标志，可以判断是否为人为触发
                        radioGroup.isActivated = true
                    }
                    // Returning false lets the normal click continue, so the button still becomes
                    // checked.
                    return@setOnTouchListener false
                }
                ids.add(radioButton.id)
            }

            // 初始状态，选中当前时间类型对应的按钮
            val startRangeIndex = ids.getOrNull(TimeFilterType.values().indexOf(backupTimeType))
            // If the preset is null or has no button, indexOf gives -1, getOrNull gives null, and
            // check(-1) leaves nothing selected.
            radioGroup.check(startRangeIndex ?: -1)
            // On a programmatic change this only records the preset (null after clearCheck). On a
            // user tap it also replaces the range and commits at once.
            radioGroup.setOnCheckedChangeListener { _, checkedId ->
                backupTimeType = TimeFilterType.values().getOrNull(ids.indexOf(
                    checkedId))
                // 是否为人为触发
                if (radioGroup.isActivated) {
                    radioGroup.isActivated = false
                    backupTimeType?.let {
                        val d = it.computeAiFilterData(getSourceData())
                        timeRange[0] = d.lower
                        timeRange[1] = d.upper
                    }
                    // A tap on a quick option closes the wheel immediately with that preset's full
                    // range, and ignores any day chosen on the wheel.
                    callback()
                }
            }

            val timerPicker = v.findViewById<WheelView>(R.id.filter_wheel_time_picker)
            timerPicker.setGravity(Gravity.CENTER)
            // Only days with at least one identified key become wheel entries, sorted newest
            // first, each labelled with its day and count.
            val timeMap = getTimeMap(showData)
            val strategyList = timeMap.keys.filter { t -> timeMap[t] ?: 0 > 0 }.sortedDescending()
            val labels = strategyList.map {
                TextUtils.concat(
                    parseTime(it),
                    getS(R.string.nums_source_material, timeMap[it]!!)
                ).toString()
            }
            // Preselects the endpoint being edited. The wheel is given -1 when that day has no
            // entry.
            timerPicker.setItems(labels, strategyList.indexOf(chooseTime))
            timerPicker.setTextSize(18f)
            timerPicker.setTextColor(parseColor("#2c2c2c"), Color.WHITE)
            timerPicker.setCycleDisable(true)
            timerPicker.setDividerColor(parseColor("#191919"))

            // Uses the whole source rather than showData. The !! throws if the source list is
            // empty.
            val newest = getSourceData().maxByOrNull { it.creationTime }!!.createTimeHoldDay()
            val oldest = getSourceData().minByOrNull { it.creationTime }!!.createTimeHoldDay()
            // Index order here must match the radio button order, since a matching index is turned
            // into a button id below.
            val supportFilterTime = arrayOf(oldest, getPreDayTime(newest, 3), getPreDayTime(newest, 7))

            timerPicker.setOnItemSelectListener {
                if (isStart) {
                    timeRange[0] = strategyList[it]
                } else {
                    timeRange[1] = strategyList[it]
                }
                // A manual day pick first drops the preset and clears the buttons; the check below
                // may then restore a button.
                backupTimeType = null
                radioGroup.clearCheck()
                // 判断是否选中为最新时间
                if (timeRange[1] == newest) {
                    // For example, if newest is day D and the start equals getPreDayTime(D, 3),
                    // the index is 1 and the second button is checked. That programmatic check
                    // sets backupTimeType to the matching type.
                    val startTimeRangeIndex = supportFilterTime.indexOf(timeRange[0])
                    val checkId = ids.getOrNull(startTimeRangeIndex)
                    // 结束时间为最新时，同步选中对应的快捷选项
                    radioGroup.check(checkId ?: -1)
                }
                // The count is recomputed after each wheel move, and it drives both the title text
                // and whether the confirm icon is enabled.
                val filterCount = filterValidSize(getSourceData(), Range.create(timeRange[0], timeRange[1]))
                val t = v.findViewById<TextView>(R.id.filter_wheel_time_title)
                updateTitle(t, filterCount)

                v.findViewById<ImageView>(R.id.filter_wheel_time_sure).apply {
                    isEnabled = filterCount >= template.mediaItemInfoList.size
                }
            }
        }.show()
    }

    /**
     * Groups items by day and adds up how many identify result keys each item has, counting a null
     * list as 0. For example, two items on one day with 3 and 0 keys give that day the value 3.
     */
    private fun getTimeMap(list: List<IWork>): ArrayMap<Long, Int> {
        val map = ArrayMap<Long, Int>()
        list.forEach {
            val key = holdUntilDay(it.creationTime)
            val value = map.getOrDefault(key, 0) + (identifyResultRepository.getIdentifyResultKeysList(it).second?.size ?: 0)
            map[key] = value
        }
        return map
    }

    /**
     * Shows a single wheel of sort labels. Confirm passes the selected index to the callback, and
     * close changes nothing.
     */
    private fun showSortWheel(
        context: Context,
        data: List<Int>,
        callback: (Int) -> Unit
    ) {
        context.dialog(R.layout.filter_wheel_sort_layout) { v, dia ->
            dia.window?.setGravity(Gravity.BOTTOM)
            dia.window?.setWindowAnimations(R.style.bottom_enter)

            val close = v.findViewById<ImageView>(R.id.filter_wheel_close)
            close.click { dia.dismiss() }

            val sure = v.findViewById<ImageView>(R.id.filter_wheel_sure)
            sure.click {
                val wheelPicker = v.findViewById<WheelView>(R.id.filter_wheel_picker)
                // The index is read when confirm is pressed, not on each scroll, so scrolling
                // alone has no effect.
                callback(wheelPicker.selectedIndex)
                dia.dismiss()
            }

            v.findViewById<TextView>(R.id.filter_wheel_sort_title).apply {
                text = getS(R.string.filter_wheel_sort_title)
            }

            v.findViewById<TextView>(R.id.filter_wheel_subtitle).apply {
                text = getS(R.string.filter_wheel_sort_subtitle)
            }

            val wheelPicker = v.findViewById<WheelView>(R.id.filter_wheel_picker)
            wheelPicker.setGravity(Gravity.CENTER)
            val labels = data.map { getS(it) }
            // Preselects the current sort type. This relies on data being in
            // LocalSortType.values() order, as the caller builds it.
            wheelPicker.setItems(labels, LocalSortType.values().indexOf(curAiFilterData.sortType))
            wheelPicker.setTextSize(18f)
            wheelPicker.setTextColor(parseColor("#2c2c2c"), Color.WHITE)
            wheelPicker.setCycleDisable(true)
            wheelPicker.setDividerColor(parseColor("#191919"))
        }.show()
    }
}
