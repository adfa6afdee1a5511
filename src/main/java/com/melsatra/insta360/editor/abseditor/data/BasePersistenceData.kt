/*
 * Holds one snapshot of an editor's saved settings (trim, background music, filters, speed
 * sections, records, ratio, dashboard, highlights and flags) and compares two snapshots. diff runs
 * a fixed series of dirty checks against another snapshot. For each group that differs, it adds a
 * change item built from the other snapshot's values. deepCopyTo writes every field into an
 * existing target, cloning records but sharing the other object references. All lateinit fields
 * must be set before deepCopyTo or diff runs, and the speed and record checks sort both snapshots'
 * lists in place.
 */
package com.melsatra.insta360.editor.abseditor.data

import com.melsatra.insta360.editor.abseditor.BgmSaveItem
import com.melsatra.insta360.editor.abseditor.BgmStruct
import com.melsatra.insta360.editor.abseditor.DashBoardChangeItem
import com.melsatra.insta360.editor.abseditor.EditChangedItem
import com.melsatra.insta360.editor.abseditor.FilterChangeItem
import com.melsatra.insta360.editor.abseditor.FreeCaptureSaveItem
import com.melsatra.insta360.editor.abseditor.HighLightListChangeItem
import com.melsatra.insta360.editor.abseditor.ImageFusionChangeItem
import com.melsatra.insta360.editor.abseditor.LutFilterChangeItem
import com.melsatra.insta360.editor.abseditor.OtherChangeItem
import com.melsatra.insta360.editor.abseditor.ProtectOffsetChangeItem
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.abseditor.SpeedSaveItem
import com.melsatra.insta360.editor.abseditor.TrimSaveItem
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection

open class BasePersistenceData {

    /**
     * Reading this or any other lateinit field before it is set throws, and deepCopyTo and diff
     * read all of them.
     */
    lateinit var trimSection: Section

    lateinit var bgmStruct: BgmStruct

    internal var stabType: Int = 0

    lateinit var styleFilter: StyleFilter

    lateinit var lutFilter: LutFilter

    internal var beautyFilterLevel = 0

    internal var styleFilterIntensity = 0f

    /**
     * The setter swaps in a new list, but deepCopyTo clears and refills the target's current list,
     * so a list handed to the target's setter is changed by a later copy.
     */
    internal var speedSectionList: ArrayList<SpeedSection> = ArrayList()

    internal var recordList: ArrayList<Record> = ArrayList()

    var isMotionBlur: Boolean = false

    internal var ratio: Ratio? = null

    lateinit var dashBoardSettings: DashBoardSettings

    internal var constraintName: String? = null

    /**
     * Declared as val, so only its contents change; deepCopyTo refills it and diff compares it
     * element by element, order included.
     */
    val highLightList: ArrayList<Long> = ArrayList()

    var isProtectOffsetOn: Boolean = false

    /**
     * Starts true, unlike the other flags, so a fresh snapshot differs from one where fusion was
     * turned off.
     */
    var isImageFusionOn: Boolean = true

    fun getBeautyFilterLevel(): Int = beautyFilterLevel

    fun setBeautyFilterLevel(beautyFilterLevel: Int) {
        this.beautyFilterLevel = beautyFilterLevel
    }

    fun getStabType(): Int = stabType

    fun setStabType(stabType: Int) {
        this.stabType = stabType
    }

    fun getStyleFilterIntensity(): Float = styleFilterIntensity

    fun setStyleFilterIntensity(styleFilterIntensity: Float) {
        this.styleFilterIntensity = styleFilterIntensity
    }

    fun getSpeedSectionList(): ArrayList<SpeedSection> = speedSectionList

    fun setSpeedSectionList(speedSectionList: ArrayList<SpeedSection>) {
        this.speedSectionList = speedSectionList
    }

    fun getRecordList(): ArrayList<Record> = recordList

    fun setRecordList(recordList: ArrayList<Record>) {
        this.recordList = recordList
    }

    fun getRecordStabType(): Int = recordStabType

    fun setRecordStabType(recordStabType: Int) {
        this.recordStabType = recordStabType
    }

    /**
     * Initialized when the object is built, after stabType, so it starts at 0; later stabType
     * changes do not follow it.
     */
    internal var recordStabType: Int = stabType

    fun getRatio(): Ratio? {
        return ratio
    }

    fun setRatio(ratio: Ratio?) {
        this.ratio = ratio
    }

    fun getConstraintName(): String? {
        return constraintName
    }

    fun setConstraintName(constraintName: String?) {
        this.constraintName = constraintName
    }

    /**
     * Clones each record through Record.clone and returns a read-only list, so the copy shares no
     * Record objects with the source.
     */
    private fun cloneRecordList(records: List<Record>): List<Record> {
        val resultRecords: MutableList<Record> = ArrayList(records.size)
        for (record in records) {
            resultRecords.add(record.clone())
        }

        return resultRecords.toList()
    }

    /**
     * Clears the given list, fills it with clones and returns that same list object.
     */
    private fun transferRecords(from: List<Record>, to: ArrayList<Record>): ArrayList<Record> {
        to.clear()
        to.addAll(cloneRecordList(from))
        return to
    }

    /**
     * Fills an existing target instead of creating one. Scalars and references such as
     * trimSection, bgmStruct, the filters, dashBoardSettings and ratio are shared. Speed sections
     * and highlights go into the target's own lists with the same elements, and only records are
     * cloned.
     */
    fun deepCopyTo(target: BasePersistenceData) {
        target.trimSection = this.trimSection
        target.bgmStruct = this.bgmStruct
        target.stabType = this.stabType
        target.styleFilter = this.styleFilter
        target.lutFilter = this.lutFilter
        target.beautyFilterLevel = this.beautyFilterLevel
        target.styleFilterIntensity = this.styleFilterIntensity
        target.speedSectionList.clear()
        target.speedSectionList.addAll(this.speedSectionList)
        transferRecords(this.recordList, target.recordList)
        target.isMotionBlur = this.isMotionBlur
        target.dashBoardSettings = this.dashBoardSettings
        target.ratio = this.ratio
        target.constraintName = this.constraintName
        target.highLightList.clear()
        target.highLightList.addAll(this.highLightList)
        target.isProtectOffsetOn = this.isProtectOffsetOn
        target.isImageFusionOn = this.isImageFusionOn
        // The diff checks never compare this field.
        target.recordStabType = recordStabType
    }

    /**
     * Does nothing here and is open for subclasses to override.
     */
    open fun save() {}

    /**
     * Returns change items in a fixed order: filter, trim, bgm, speed, records, dashboard, config,
     * LUT, highlights, protect offset, image fusion. Each item carries other's values, so other is
     * the state being recorded, and an empty list means nothing differs. List-based items get
     * other's own list objects, not copies.
     */
    fun diff(other: BasePersistenceData): List<EditChangedItem> {
        val changes: MutableList<EditChangedItem> = mutableListOf()

        // These five checks run before any item is built, and the speed and record checks reorder
        // both snapshots' lists as they go.
        val isFilterDiff = isFilterDirty(other)
        val isBgmDiff = isBgmDirty(other)
        val isTrimDiff = isTrimDirty(other)
        val isSpeedDiff = isSpeedDirty(other)
        val isFreeCaptureDiff = isFreeCaptureDirty(other)

        // 批量处理滤镜相关变化
        if (isFilterDiff) {
            changes.add(
                FilterChangeItem(
                    other.styleFilter,
                    other.styleFilterIntensity,
                    other.beautyFilterLevel
                )
            )
        }

        // 裁剪
        if (isTrimDiff) {
            changes.add(TrimSaveItem(other.trimSection))
        }

        // bgm
        if (isBgmDiff) {
            changes.add(BgmSaveItem(other.bgmStruct))
        }

        // 变速
        if (isSpeedDiff) {
            changes.add(
                SpeedSaveItem(
                    other.speedSectionList,
                    other.isMotionBlur
                )
            )
        }

        // 自由裁剪
        if (isFreeCaptureDiff) {
            changes.add(FreeCaptureSaveItem(other.recordList))
        }

        // 仪表盘
        if (isDashBoardDirty(other)) {
            changes.add(DashBoardChangeItem(other.dashBoardSettings))
        }

        // 配置数据
        if (isConfigDataDirty(other)) {
            // Stabilization type, constraint name and ratio share one item, so a change in any one
            // of them reports all three.
            changes.add(
                OtherChangeItem(
                    other.stabType,
                    other.ratio,
                    other.constraintName
                )
            )
        }

        // The LUT filter and image fusion are compared inline with equals rather than through a
        // helper.
        if (lutFilter != other.lutFilter) {
            changes.add(LutFilterChangeItem(other.lutFilter))
        }

        // 精彩剪辑数据
        if (isListDirty(highLightList, other.highLightList)) {
            changes.add(HighLightListChangeItem(other.highLightList))
        }

        // 保护偏移
        if (isProtectOffsetOnDirty(other)) {
            changes.add(ProtectOffsetChangeItem(other.isProtectOffsetOn))
        }

        if (isImageFusionOn != other.isImageFusionOn) {
            changes.add(ImageFusionChangeItem(other.isImageFusionOn))
        }

        return changes
    }

    // 批量判断配置数据
    private fun isConfigDataDirty(other: BasePersistenceData): Boolean {
        return stabType != other.stabType ||
                constraintName != other.constraintName ||
                ratio != other.ratio
    }

    /**
     *  是否有未保存的滤镜操作
     */
    fun isFilterDirty(other: BasePersistenceData): Boolean {
        // Intensity is a Float compared with !=, so any difference, however small, marks the
        // filter dirty.
        return styleFilter != other.styleFilter ||
                styleFilterIntensity != other.styleFilterIntensity ||
                beautyFilterLevel != other.beautyFilterLevel
    }

    /**
     * 是否有未保存的裁剪操作
     */
    fun isTrimDirty(other: BasePersistenceData): Boolean {
        return trimSection != other.trimSection
    }

    /**
     * 是否有未保存的bgm操作
     */
    fun isBgmDirty(other: BasePersistenceData): Boolean {
        return bgmStruct != other.bgmStruct
    }

    /**
     * 是否有未保存的变速操作
     */
    fun isSpeedDirty(other: BasePersistenceData): Boolean {
        // 先优先比较isMotionBlur
        if (other.isMotionBlur != this.isMotionBlur) {
            // Returns before sorting, so when only motion blur differs both lists keep their
            // order.
            return true
        }

        // 排序并检查大小
        val sortedThis = speedSectionList.apply { sort() }
        // apply sorts each list in place by SpeedSection's natural order and returns the same
        // list, so both snapshots stay reordered. Example: this [B, A] and other [A, B] both
        // become [A, B] and compare equal.
        val sortedOther = other.speedSectionList.apply { sort() }

        if (sortedOther.size != sortedThis.size) {
            return true
        }
        // sortedThis and speedSectionList are the same object, so the two sorted lists are paired
        // up and compared by equals.
        return !sortedOther.zip(speedSectionList).all { it.first == it.second }
    }

    /**
     * 是否有未保存的仪表盘操作
     */
    fun isDashBoardDirty(other: BasePersistenceData): Boolean {
        return dashBoardSettings != other.dashBoardSettings
    }

    /**
     * 是否有未保存的自由裁剪操作
     */
    fun isFreeCaptureDirty(other: BasePersistenceData): Boolean {
        // 排序并检查大小
        val sortedThis = recordList.apply { sort() }
        // Sorts both record lists in place by Record's natural order, as the speed check does, and
        // they stay sorted afterwards.
        val sortedOther = other.recordList.apply { sort() }

        if (sortedOther.size != sortedThis.size) {
            return true
        }
        return !sortedOther.zip(recordList).all { it.first == it.second }
    }

    /**
     * Nothing is sorted here, so order counts: [1, 2] against [2, 1] is dirty, while two empty
     * lists are not.
     */
    fun isListDirty(list1: List<*>, list2: List<*>): Boolean {

        if (list1.size != list2.size) {
            return true
        }

        return !list1.zip(list2).all { it.first == it.second }
    }

    fun isProtectOffsetOnDirty(other: BasePersistenceData): Boolean {
        return this.isProtectOffsetOn != other.isProtectOffsetOn
    }
}
