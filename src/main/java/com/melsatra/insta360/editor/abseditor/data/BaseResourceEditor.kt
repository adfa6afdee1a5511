/*
 * Keeps two copies of a work's edit settings: a saved snapshot that the subclass loads in
 * loadPersistence, and a working copy inside EditableProperties that edits change. bind sets the
 * work and, unless lazyData is set, loads both copies. Setters on the working copy tell
 * eWork.configListener only when a value really changes. batchSave diffs the snapshot against the
 * working copy, copies the working copy back and writes it; batchAbandon goes the other way. Every
 * member that touches persistenceData or memoryData needs bind, and loadData when lazyData is
 * true, to have run first, because both are lateinit.
 */
package com.melsatra.insta360.editor.abseditor.data

import android.os.Handler
import android.os.Looper
import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.editor.abseditor.BatchSaveItem
import com.melsatra.insta360.editor.abseditor.BgmSaveItem
import com.melsatra.insta360.editor.abseditor.BgmStruct
import com.melsatra.insta360.editor.abseditor.DashBoardChangeItem
import com.melsatra.insta360.editor.abseditor.EditChangedItem
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.FilterChangeItem
import com.melsatra.insta360.editor.abseditor.IEditorFacade
import com.melsatra.insta360.editor.abseditor.IFreeCaptureEditable
import com.melsatra.insta360.editor.abseditor.LutFilterChangeItem
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.abseditor.SpeedSaveItem
import com.melsatra.insta360.editor.abseditor.TrimSaveItem
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode
import kotlin.properties.Delegates

/**
 * Implements the editor facade and free-capture editing on top of the saved and working copies;
 * subclasses supply the loading and clearing of effects.
 */
abstract class BaseResourceEditor : IEditorFacade, IFreeCaptureEditable {
    companion object {
        const val TRIM_END_INVALID = -1L

        val sLogger: Logger = Logger.getLogger("BaseResourceEditor")
    }


    /**
     * Set only by bind; reading it earlier throws, and EditableProperties reads it while it is
     * being built.
     */
    lateinit var eWork: EditableWork

    val handler = Handler(Looper.getMainLooper())

    // 磁盘缓存
    lateinit var persistenceData: BasePersistenceData

    // 实时数据
    lateinit var memoryData: EditableProperties

    /**
     * When true, bind skips loading, and the caller must call loadData before any edit or save.
     */
    var lazyData: Boolean = false

    /**
     * Replaces the whole working copy, so edits that were not saved are lost; subclasses may
     * override it to build their own properties.
     */
    open fun copyToMemory(data: BasePersistenceData) {
        memoryData = EditableProperties(data)
    }

    fun bind(work: EditableWork) {
        this.eWork = work
        if (!lazyData) {
            loadData()
        }
    }

    /**
     * Does the same two steps as reload: the snapshot first, then the working copy made from it.
     */
    fun loadData() {
        persistenceData = loadPersistence()
        copyToMemory(persistenceData)
    }

    abstract fun loadPersistence(): BasePersistenceData

    fun reload() {
        persistenceData = loadPersistence()
        copyToMemory(persistenceData)
    }

    /**
     * Inner, so every setter can reach eWork's listeners; newData is its own deep copy, so edits
     * never touch the snapshot until batchSave copies them over.
     */
    inner class EditableProperties(baseData: BasePersistenceData) {

        val newData = BasePersistenceData()

        /**
         * The starting value is worked out from the saved ratio and constraint name, and the
         * observer does not run for it. Later assignments write the name into newData and notify
         * listeners only when the new value differs and is not null; assigning null changes
         * neither.
         */
        var constraint: Constraint? by Delegates.observable(getRightConstraint(baseData.ratio, baseData.constraintName)) { _, oldNewConstraint, newNewConstraint ->
            if (oldNewConstraint != newNewConstraint && newNewConstraint != null) {
                newData.constraintName = newNewConstraint.name

                for (configListener in eWork.configListener) {
                    configListener.onConstraintChange(newNewConstraint)
                }
            }

        }

        /**
         * Runs after newData and constraint are built. The deep copy overwrites constraintName, so
         * the name of the constraint that was worked out is written back in, and it may be the
         * default one.
         */
        init {
            baseData.deepCopyTo(newData)
            newData.constraintName = constraint?.name

            // A zero duration means none was stored, so the work's full length is used; for
            // example, 0 with a 30000 ms work gives 30000, and 12000 stays 12000.
            newData.bgmStruct.duration =
                if (newData.bgmStruct.duration == 0L) eWork.durationInMs else newData.bgmStruct.duration
        }

        fun setLutFilter(lutFilter: LutFilter) {
            if (newData.lutFilter != lutFilter) {
                newData.lutFilter = lutFilter

                eWork.configListener.forEach {
                    it.onDataChange(LutFilterChangeItem(newData.lutFilter).wrap())
                }
            }
        }

        /**
         * Each of the three filter setters sends a FilterChangeItem carrying all three current
         * values, so a listener always gets the whole filter state and not only the field that
         * changed.
         */
        var styleFilter: StyleFilter
            get() = newData.styleFilter
            set(styleFilter) {
            if (newData.styleFilter != styleFilter) {
                newData.styleFilter = styleFilter
                eWork.configListener.forEach {
                    it.onDataChange(
                        FilterChangeItem(
                            newData.styleFilter,
                            newData.styleFilterIntensity,
                            newData.beautyFilterLevel
                        ).wrap()
                    )
                }
            }
        }

        var styleFilterIntensity: Float
            get() = newData.styleFilterIntensity
            set(styleFilterIntensity) {
            if (newData.styleFilterIntensity != styleFilterIntensity) {
                newData.styleFilterIntensity = styleFilterIntensity
                eWork.configListener.forEach {
                    it.onDataChange(
                        FilterChangeItem(
                            newData.styleFilter,
                            newData.styleFilterIntensity,
                            newData.beautyFilterLevel
                        ).wrap()
                    )
                }
            }
        }

        var beautyFilterLevel: Int
            get() = newData.beautyFilterLevel
            set(beautyFilterLevel) {
            if (newData.beautyFilterLevel != beautyFilterLevel) {
                newData.beautyFilterLevel = beautyFilterLevel
                eWork.configListener.forEach {
                    it.onDataChange(
                        FilterChangeItem(
                            newData.styleFilter,
                            newData.styleFilterIntensity,
                            newData.beautyFilterLevel
                        ).wrap()
                    )
                }
            }
        }

        var trimSection: Section
            get() = newData.trimSection
            set(trimSection) {
            if (newData.trimSection != trimSection) {
                newData.trimSection = trimSection
                eWork.configListener.forEach {
                    it.onDataChange(TrimSaveItem(trimSection).wrap())
                }
            }
        }

        var bgmStruct: BgmStruct
            get() = newData.bgmStruct
            set(bgmStruct) {
            if (newData.bgmStruct != bgmStruct) {
                newData.bgmStruct = bgmStruct
                eWork.configListener.forEach {
                    it.onDataChange(BgmSaveItem(bgmStruct).wrap())
                }
            }
        }

        /**
         * Reported as a SpeedSaveItem together with the current speed sections, because motion
         * blur is saved with speed.
         */
        var isMotionBlur: Boolean
            get() = newData.isMotionBlur
            set(isMotionBlur) {
            if (newData.isMotionBlur != isMotionBlur) {
                newData.isMotionBlur = isMotionBlur
                eWork.configListener.forEach {
                    it.onDataChange(SpeedSaveItem(newData.speedSectionList, isMotionBlur).wrap())
                }
            }
        }

        var dashBoardSettings: DashBoardSettings
            get() = newData.dashBoardSettings
            set(dashBoardSettings) {
            if (newData.dashBoardSettings != dashBoardSettings) {
                newData.dashBoardSettings = dashBoardSettings
                eWork.configListener.forEach {
                    it.onDataChange(DashBoardChangeItem(newData.dashBoardSettings!!).wrap())
                }

            }
        }

        /**
         * After telling listeners, the constraint is worked out again, and that may fire
         * onConstraintChange and always fires onSupportConstraintListChange.
         */
        fun setStabType(stabType: Int) {
            if (newData.stabType != stabType) {
                newData.stabType = stabType

                eWork.configListener.forEach {
                    it.onStabTypeChange(stabType)
                }

                updateConstraintConfig()

            }
        }

        /**
         * Ratio changes follow the same path as stab type: store, notify onRatioChange, then work
         * out the constraint again for the new ratio.
         */
        fun editRatio(r: Ratio) {
            if (newData.ratio != r) {
                newData.ratio = r

                eWork.configListener.forEach {
                    it.onRatioChange(r)
                }

                updateConstraintConfig()
            }
        }


        /**
         * Keeps the current constraint's name if the new list still has it, otherwise it takes the
         * default. The assignment goes through the observer, so the constraint-change callback
         * fires only on a real change, while the list-change callback fires every time.
         */
        private fun updateConstraintConfig() {
            val newConstraint = getRightConstraint(newData.ratio, constraint?.name)
            constraint = newConstraint

            eWork.configListener.forEach {
                it.onSupportConstraintListChange()
            }
        }

        /**
         * Unlike editRatio, this has no equality check and always fires onRatioChange. It takes
         * the view mode's constraint directly, without looking it up in the list.
         */
        fun setViewMode(viewMode: ViewMode) {
            newData.ratio = Ratio(viewMode.widthRatio, viewMode.heightRatio)
            eWork.configListener.forEach {
                it.onRatioChange(newData.ratio!!)
            }
            constraint = viewMode.constraint
        }

        /**
         * Returns null if there is no ratio or no constraint result for it. A name that is not
         * found in the list, or a null name, falls back to defaultItem; for example, a stored name
         * that the new ratio no longer offers gives the default.
         */
        private fun getRightConstraint(ratio: Ratio?, constraintName: String?): Constraint? {
            if (ratio == null) return null

            var newConstraint: Constraint? = null

            val integerConstraintResult =
                ViewModeUtils.getConstraintResult(eWork as IWork, ratio.toArray()) ?: return null


            if (constraintName != null) {
                newConstraint = integerConstraintResult.list.find {
                    it.name == constraintName
                }

                sLogger.fi("[getRightConstraint] name = ${eWork.name},constraintName=$constraintName, newConstraint=$newConstraint")
            }

            if (newConstraint == null) {
                newConstraint = integerConstraintResult.defaultItem
                sLogger.fi("[getRightConstraint] name = ${eWork.name},use default newConstraint=$newConstraint")
            }

            return newConstraint
        }

    }

    /**
     * Each dirty check compares the saved snapshot with the working copy for one group of fields.
     */
    fun isFilterDirty(): Boolean {
        return persistenceData.isFilterDirty(memoryData.newData)
    }

    fun isTrimDirty(): Boolean {
        return persistenceData.isTrimDirty(memoryData.newData)
    }

    fun isBgmDirty(): Boolean {
        return persistenceData.isBgmDirty(memoryData.newData)
    }

    fun isSpeedDirty(): Boolean {
        return persistenceData.isSpeedDirty(memoryData.newData)
    }

    fun isDashBoardDirty(): Boolean {
        return persistenceData.isDashBoardDirty(memoryData.newData)
    }

    /**
     * A hook that lets subclasses change how the snapshot is written; by default the snapshot
     * saves itself.
     */
    open fun saveToPersistenceData(p: BasePersistenceData) {
        p.save()
    }

    fun batchSave(shouldNotify: Boolean = true, force: Boolean = false): List<EditChangedItem> {
        sLogger.fi("[batchSave] shouldNotify = $shouldNotify")
        val changeItems: List<EditChangedItem> = persistenceData.diff(memoryData.newData)
        // With force, the working copy is copied and written even when the diff is empty;
        // setStabType relies on this.
        if (force || changeItems.isNotEmpty()) {
            with(persistenceData) {
                memoryData.newData.deepCopyTo(this)
                saveToPersistenceData(this)
            }
        }

        sLogger.fi("[batchSave] end, changeItems = \n $changeItems")
        // Listeners get onBatchSave even when nothing changed, with an empty item array.
        if (shouldNotify) {
            eWork.configListener.forEach {
                it.onBatchSave(BatchSaveItem(changeItems.toTypedArray()))
            }
        }
        return changeItems
    }


    // notify客户端最新更改的内容
    protected fun checkAndNotifyChange() {
        val changeItems = persistenceData.diff(memoryData.newData)
        eWork.configListener.forEach {
            it.onDataChange(BatchSaveItem(changeItems.toTypedArray()))
        }
    }

    /**
     * The diff runs from the working copy to the snapshot, so the items list what is being undone.
     * The constraint is then worked out from the saved ratio and name; assigning it fires
     * onConstraintChange only if it differs.
     */
    fun batchAbandon() {
        sLogger.fi("[batchAbandon]")
        val abandonItems = memoryData.newData.diff(persistenceData)
        persistenceData.deepCopyTo(memoryData.newData)
        memoryData.constraint = persistedConstraint()
        eWork.notifyChange(BatchSaveItem(abandonItems.toTypedArray()))

    }

    /**
     * Uses the same lookup as getRightConstraint, with a name match first and then the default,
     * but on the saved ratio and name and without logging.
     */
    private fun persistedConstraint(): Constraint? {
        val ratio = persistenceData.ratio ?: return null
        val result = ViewModeUtils.getConstraintResult(eWork as IWork, ratio.toArray()) ?: return null
        return result.list.find { it.name == persistenceData.constraintName } ?: result.defaultItem
    }

    var stabType: Int
        get() = memoryData.newData.stabType
        /**
         * The JVM name keeps this setter from clashing with the setStabType(Int) method; setting
         * the property also forces a save.
         */
        @JvmName("assignStabType") set(value) = setStabType(value)

    /**
     * Saves every changed field, not only speed.
     */
    fun saveSpeed() {
        batchSave()
    }

    /** Puts the saved speed sections and motion blur back into the edit data. */
    fun abandonSpeed() {
        transferSpeedSections()
        // The property setter already sends a SpeedSaveItem to listeners if blur differs; the line
        // below notifies through eWork in every case.
        memoryData.isMotionBlur = persistenceData.isMotionBlur
        eWork.notifyChange(SpeedSaveItem(memoryData.newData.speedSectionList, memoryData.newData.isMotionBlur).wrap())
    }

    /**
     * Copies element references, unlike transferRecords, which clones each record.
     */
    private fun transferSpeedSections() {
        memoryData.newData.speedSectionList.clear()
        memoryData.newData.speedSectionList.addAll(persistenceData.speedSectionList)
    }

    /**
     * memoryData.setStabType does nothing when the value is equal, so force makes sure the file is
     * written in every case.
     */
    override fun setStabType(stabType: Int) {
        memoryData.setStabType(stabType)
        // 这里修改后，本地文件需要及时立即更新
        batchSave(force = true)
    }

    // save to persist
    override fun setLutFilter(lutFilter: LutFilter) {
        memoryData.setLutFilter(lutFilter)
        batchSave()
    }

    /********************************** start, for FreeCapture */


    /** 若freeCapture处于dirty的状态，那么需要重置
     * 若没有dirty，那么仅重置freeCaptureDataHelper
     */
    override fun abandonFreeCapture() {
        if (isFreeCaptureDirty()) {
            transferRecords(persistenceData.recordList, memoryData.newData.recordList)
            eWork.notifyRecordListChange()
        }
        // The current viewfinder and smart track are cleared whether or not the records were
        // dirty.
        eWork.freeCaptureDataHelper.curViewFinder = null
        eWork.freeCaptureDataHelper.curSmartTrack = null

        sLogger.fi("[abandonFreeCapture] recordList = ${memoryData.newData.recordList}")
    }

    override fun deleteAllFreeCaptures() {
        sLogger.fi("[deleteAllFreeCaptures]")
        memoryData.newData.recordList.clear()
        eWork.notifyRecordListChange()
    }

    /**
     * Duplicates are not filtered out; the list is sorted by Record's natural order after every
     * add.
     */
    override fun batchAddFreeCaptureRecord(records: List<Record>) {
        memoryData.newData.recordList.addAll(records)
        memoryData.newData.recordList.sort()
        eWork.notifyRecordListChange()
    }

    /**
     * Changes the given record and its points in place, whether or not the record is in the
     * working list. Each null argument leaves its field alone, and listeners are notified even
     * when pointList is null.
     */
    override fun alterExistPivotRecord(
        record: Record,
        preRollInRadian: Float?,
        desConstraint: Constraint?,
        t: Transform?,
        positionMat: DoubleArray?
    ) {
        record.pointList?.forEach {
            preRollInRadian?.let { newRoll ->
                it.preRoll = newRoll
            }
            desConstraint?.let { desConstraint ->
                it.fov = desConstraint.defaultFov
                it.distance = desConstraint.defaultDistance
                // Set again for each point with the same name, so a record with points ends up
                // with the new constraint name.
                record.constraintName = desConstraint.name
            }
            t?.let { t ->
                it.yaw = t.yaw
                it.pitch = t.pitch
            }
            positionMat?.let { positionMat ->
                it.setPositionValues(positionMat)
            }
        }
        eWork.notifyRecordListChange()
    }

    override fun batchDelFreeCaptureRecord(records: List<Record>) {
        // Removes by equality, so every matching copy in the list goes.
        memoryData.newData.recordList.removeAll(records)
        eWork.notifyRecordListChange()
    }

    fun isFreeCaptureDirty(): Boolean {
        return persistenceData.isFreeCaptureDirty(memoryData.newData)
    }

    /********************************** end, for FreeCapture  */


    override fun setProtectOffsetOn(isOn: Boolean) {
        // Protect offset and image fusion exclude each other, so turning one on turns the other
        // off. Listeners get onDataChange here and then onBatchSave from the save.
        memoryData.apply {
            newData.isProtectOffsetOn = isOn
            if (isOn) {
                newData.isImageFusionOn = false
            }
        }
        checkAndNotifyChange()
        batchSave()
    }

    override fun setImageFusionOn(isOn: Boolean) {
        memoryData.apply {
            newData.isImageFusionOn = isOn
            if (isOn) {
                newData.isProtectOffsetOn = false
            }
        }
        checkAndNotifyChange()
        batchSave()
    }


    // 深拷贝记录列表
    private fun cloneRecordList(records: List<Record>): List<Record> {
        return records.map { it.clone() }.toList()
    }

    /**
     * Clears and refills the target in place, so anyone holding that list sees the new contents.
     * from must be a different list from to, because to is cleared before from is read.
     */
    fun transferRecords(from: List<Record>, to: ArrayList<Record>): ArrayList<Record> {
        to.clear()
        to.addAll(cloneRecordList(from))
        return to
    }

    abstract fun clearAllEditEffects()
}
