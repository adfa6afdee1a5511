/*
 * Reads and edits an EditableWork's free-capture records (pivot points, view finders and smart
 * tracks) and its highlight timestamps. Lookups scan eWork.curFreeCaptureRecords or eWork.highList
 * in source time. Edits go through eWork.edit() batch calls, followed by batchSave where they are
 * meant to persist. The convertToRecordsForConstraint overloads turn PointData lists into Records,
 * taking the constraint and ratio from the work when the caller omits them. The list getters
 * return clones whose point times are mapped to progress-bar time through eWork.timeHelper().
 */
package com.melsatra.insta360.editor.abseditor.freecapture

import android.util.Range

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.IDataHelper
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint

import kotlin.math.abs

class FreeCaptureDataHelper(private val eWork: EditableWork) : IDataHelper {

    var curSmartTrack: Record? = null
    var curViewFinder: Record? = null

    /**
     * Checks srcTime - 100 and srcTime + 100 rather than srcTime itself, so the result is true if
     * either falls in any record's range; for example, srcTime 5000 tests 4900 and 5100.
     */
    fun isPositionFreeCaptured(srcTime: Long): Boolean {
        val interval = 100L
        return (eWork.curFreeCaptureRecords.find { it.inTimeRange(srcTime - interval) } != null
                || eWork.curFreeCaptureRecords.find { it.inTimeRange(srcTime + interval) } != null)
    }

    fun exist(r: Record): Boolean {
        // Matching uses Record's equals, not identity or id.
        return eWork.curFreeCaptureRecords.find { r == it } != null
    }

    fun findHighLightByTime(srcTime: Long): Long? {
        // Keeps highlights whose window of HIGH_LIGHT_COVER_RANGE on each side (ends inclusive)
        // holds srcTime, then picks the nearest one; for example, highlights 3000 and 4500 with
        // srcTime 3800 both qualify (gaps 800 and 700), so 4500 is returned.
        return eWork.highList.filter {
            Range(it - HIGH_LIGHT_COVER_RANGE, it + HIGH_LIGHT_COVER_RANGE).contains(srcTime)
        }.minBy { abs(it - srcTime) }
    }

    fun deleteHighLight(srcTime: Long) {
        // Deletes and saves in one step; unlike deleteAllFreeCaptures, there is no way to skip
        // batchSave here.
        eWork.edit().batchDelHighLight(arrayListOf(srcTime))
        eWork.edit().batchSave()
    }

    private fun canAddHighLight(srcTime: Long): Boolean {
        return findHighLightByTime(srcTime) == null
    }

    fun addHighLight(srcTime: Long): Boolean {
        // Any highlight within 1000 of srcTime blocks the add, so added highlights end up at least
        // 1001 apart; the return value tells the caller whether one was added.
        if (canAddHighLight(srcTime)) {
            eWork.edit().batchAddHighLight(arrayListOf(srcTime))
            eWork.edit().batchSave()
            return true
        }
        return false
    }

    fun findPoint(srcTime: Long, filter: (r: Record) -> Boolean = { true }): Record? {
        // The filter runs before the time match, so the result is the first record in list order
        // that passes the filter and covers srcTime.
        return eWork.curFreeCaptureRecords
            .filter(filter)
            .firstOrNull { it.inTimeRange(srcTime) }
    }

    fun deleteRecord(r: Record?) {
        // A null record does nothing, which also makes deleteRecord(recordId) a no-op for an
        // unknown id.
        r?.let {
            eWork.edit().batchDelFreeCaptureRecord(arrayListOf(it))
            eWork.edit().batchSave()
        }
    }

    fun deleteAllFreeCaptures(saveToPersistence: Boolean) {
        eWork.edit().deleteAllFreeCaptures()
        // batchSave runs only when saveToPersistence is true.
        if (saveToPersistence) {
            eWork.edit().batchSave()
        }
    }

    fun deleteRecord(recordId: Int) {
        deleteRecord(getRecordById(recordId))
    }

    fun getRecordById(recordId: Int): Record? {
        return eWork.curFreeCaptureRecords.find { it.id == recordId }
    }

    /**
     * 创建一个机位
     *
     * @param pointData
     * @param type
     */
    fun makePoint(pointData: PointData, type: Record.Type, c: Constraint) {
        // A single point is always added with onlyOne set to true and is saved at once.
        batchMakePoint(arrayListOf(pointData), true, type, true, c)
    }

    /**
     * 创建多个机位
     *
     * @param pDatas
     * @param type
     */
    fun batchMakePoint(
        pDatas: List<PointData>,
        saveToPersistence: Boolean,
        type: Record.Type,
        onlyOne: Boolean,
        c: Constraint
    ) {
        // The list is empty when eWork.ratio is null, and an empty list is then still passed to
        // batchAddFreeCaptureRecord.
        val list = convertToRecordsForConstraint(pDatas, type, onlyOne, c)
        this.eWork.edit().batchAddFreeCaptureRecord(list)
        if (saveToPersistence) {
            eWork.edit().batchSave()
        }
    }

    /**
     * 把PointData转为Record
     *
     * @param pDataList
     * @param type
     * @param onlyOne
     * @return
     */
    fun convertToRecordsForCurrentConstraint(
        pDataList: List<PointData>,
        type: Record.Type,
        onlyOne: Boolean
    ): List<Record> {
        // Returns an empty list when the work has no constraint; the next overload does the same
        // when it has no ratio.
        val constraint = eWork.constraint ?: return arrayListOf()
        return convertToRecordsForConstraint(pDataList, type, onlyOne, constraint)
    }

    /**
     * 把PointData转为Record
     *
     * @param pDataList
     * @param type
     * @param onlyOne
     * @return
     */
    fun convertToRecordsForConstraint(
        pDataList: List<PointData>,
        type: Record.Type,
        onlyOne: Boolean,
        c: Constraint
    ): List<Record> {
        val ratio = eWork.ratio ?: return arrayListOf()
        return convertToRecordsForConstraint(pDataList, type, onlyOne, c, ratio)
    }

    fun convertToRecordsForConstraint(
        pDataList: List<PointData>,
        type: Record.Type,
        onlyOne: Boolean,
        c: Constraint,
        r: Ratio
    ): List<Record> {
        // All inputs are explicit here, so this overload does not read eWork.
        return pDataList.convertToRecords(r, c, type, onlyOne)
    }

    private fun getInsertPosition(r: Record): Int {
        // Walks the records from the end and finds the last one whose last point is no later than
        // r's first point; the slot after it is returned, or 0 if there is none. For example, with
        // records ending at 1000, 3000 and 6000 and r starting at 4000, index 1 matches and 2 is
        // returned.
        val pos = eWork.curFreeCaptureRecords
            .withIndex()
            .reversed()
            .firstOrNull { r.firstPoint.time >= it.value.lastPoint.time }
            .let { it?.index ?: -1 }
        return pos + 1
    }

    /**
     * 获取所有的轴心点
     */
    fun getPivotPointRecordList(isEditingMode: Boolean): List<Record> {
        val recordList = getRecordList(Record.Type.PIVOTPOINT)
        val convertedRecordList = ArrayList<Record>()
        for (record in recordList) {
            // Each pivot record is converted, so its point time is progress-bar time.
            convertedRecordList.add(convert(isEditingMode, record))
        }
        return convertedRecordList
    }

    /**
     * 获取某一类型的所有记录
     *
     * @param type
     * @return
     */
    fun getRecordList(type: Record.Type): ArrayList<Record> {
        // A fresh list is built so that callers such as getViewFinderRecordList can sort it
        // without reordering eWork's records.
        val recordList = ArrayList<Record>()
        recordList.addAll(eWork.curFreeCaptureRecords.filter { it.type == type })
        return recordList
    }

    /**
     * 将Record内部每一个StatePoint的时间替换成进度条时间
     *
     * @param record
     * @return
     */
    fun convert(isEditingMode: Boolean, record: Record): Record {
        val copyPointList = ArrayList<StatePoint>()
        // Pivot points keep only their first point, while view finders and smart tracks keep their
        // first and last points. Any middle points are dropped. Other types, or a record without a
        // first point, get an empty list.
        if (record.firstPoint != null) {
            when (record.type) {
                Record.Type.PIVOTPOINT -> copyPointList.add(convert(isEditingMode, record.firstPoint))
                Record.Type.VIEWFINDER, Record.Type.SMARTTRACK -> {
                    copyPointList.add(convert(isEditingMode, record.firstPoint))
                    copyPointList.add(convert(isEditingMode, record.lastPoint))
                }
                else -> {
                }
            }
        }
        // The converted points go onto a clone of record, not onto record itself.
        val copyRecord = record.clone()
        copyRecord.pointList = copyPointList
        return copyRecord
    }

    private fun convert(isEditingMode: Boolean, statePoint: StatePoint): StatePoint {
        // Only time changes on the cloned point: source time becomes progress-bar time for the
        // given mode.
        val newStatePoint = statePoint.clone()
        newStatePoint.time = eWork.timeHelper().getProgressBarTimeBySrcTime(isEditingMode, statePoint.time)
        return newStatePoint
    }

    fun findLastRecordStartTime(currentTime: Long): Long {
        // Takes the first record in list order that starts after currentTime and does not cover
        // it. If no record qualifies, the end of the current trim section is returned.
        return eWork.curFreeCaptureRecords
            .firstOrNull { !it.inTimeRange(currentTime) && it.startTime > currentTime }.let {
                it?.startTime ?: eWork.curTrimSection.end
            }
    }

    /**
     * 查找离当前时间最近的之前的记录(轴心点和自由机位)
     */
    fun findNewRecordAnchor(currentTime: Long): Record? {
        // Keeps records that end strictly before currentTime, leaving out view finders, and picks
        // the smallest gap; for example, records ending at 2000 and 4500 with currentTime 5000
        // give the one ending at 4500.
        return eWork.curFreeCaptureRecords
            .filter {
                it.endTime < currentTime && it.type != Record.Type.VIEWFINDER
            }
            .minBy { abs(it.endTime - currentTime) }
    }

    fun getNewRecordConstraint(currentTime: Long): Constraint? {
        val anchor = eWork.freeCaptureDataHelper.findNewRecordAnchor(currentTime)
        // Uses the anchor's constraint name, or "Super" when there is no anchor. If that lookup
        // yields null, the constraint result's defaultItem is used instead.
        val constraint = if (anchor != null) {
            ViewModeUtils.getConstraint(eWork, eWork.ratio?.toArray(), anchor.constraintName)
        } else {
            ViewModeUtils.getConstraint(eWork, eWork.ratio?.toArray(), "Super")
        }
        return constraint ?: ViewModeUtils.getConstraintResult(eWork, eWork.ratio?.toArray())?.defaultItem
    }

    fun getNewRecordConstraintForGo(currentTime: Long): Constraint? {
        val anchor = eWork.freeCaptureDataHelper.findNewRecordAnchor(currentTime)
        // Differs from getNewRecordConstraint only when there is no anchor: it uses the work's
        // current constraint name, or "Wide" if the work has none.
        val constraint = if (anchor != null) {
            ViewModeUtils.getConstraint(eWork, eWork.ratio?.toArray(), anchor.constraintName)
        } else {
            ViewModeUtils.getConstraint(eWork, eWork.ratio?.toArray(), eWork.constraint?.name ?: "Wide")
        }
        return constraint ?: ViewModeUtils.getConstraintResult(eWork, eWork.ratio?.toArray())?.defaultItem
    }

    /**
     * 获取所有视角路径
     */
    fun getViewFinderRecordList(isEditingMode: Boolean): List<Record> {
        val rawViewFinders = getRecordList(Record.Type.VIEWFINDER)
        // 排序
        rawViewFinders.sort()
        // Records are sorted by their own natural ordering before conversion.
        return rawViewFinders.map {
            convert(isEditingMode, it)
        }
    }

    /**
     * 获取当前正在使用的智能追踪
     *
     * @return
     */
    fun getConvertedCurSmartTrack(isEditingMode: Boolean): Record? {
        // Returns null when there is no current smart track or its point list is null or empty;
        // the non-short-circuit or is harmless here because both sides use null-safe calls.
        return if (curSmartTrack?.pointList.isNullOrEmpty() or (curSmartTrack == null)) {
            null
        } else {
            curSmartTrack?.let { convert(isEditingMode, it) }
        }
    }

    /**
     * 获取所有智能追踪
     *
     * @return
     */
    fun getSmartTrackRecordList(isEditingMode: Boolean): List<Record> {
        return getRecordList(Record.Type.SMARTTRACK).map { convert(isEditingMode, it) }
    }

    fun isViewFinderAndSmartTrackEnabled(position: Long): Boolean {
        // True only from 100 before the trim end onward; for example, with an end of 10000,
        // position must be at least 9900.
        return position >= eWork.curTrimSection.end - 100
    }

    fun addViewFinder(cur: Record) {
        // Adds without batchSave, while addSmartTrack saves at once.
        this.eWork.edit().batchAddFreeCaptureRecord(arrayListOf(cur))
    }

    fun addSmartTrack(cur: Record) {
        this.eWork.edit().batchAddFreeCaptureRecord(arrayListOf(cur))
        eWork.edit().batchSave()
    }

    companion object {

        /**
         * Half-width of the window around each highlight that is used by findHighLightByTime, and
         * through it by addHighLight's spacing check.
         */
        const val HIGH_LIGHT_COVER_RANGE = 1000
    }
}
