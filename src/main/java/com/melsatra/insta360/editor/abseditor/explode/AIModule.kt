/*
 * Keeps one work's AI editing results in memory and mirrors them to the WorkStatus that
 * WorkStatusController returns for eWork. bind calls super.bind and then copies the stored values
 * into the fields; reload copies them again. The plain fields go back to storage only through
 * saveSingle, whose flags pick which fields to serialize with Gson before a single save. The
 * skeleton and dolly-zoom results have no field: they query the status on every read and save on
 * every write. eWork is lateinit, so it must be set before any method that touches the status
 * runs.
 */
package com.melsatra.insta360.editor.abseditor.explode

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.IModule
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.model.data.WorkStatus
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.ExportResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceResult
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackResult
import com.melsatra.insta360.frameworks.log.Logger
import com.google.gson.GsonBuilder
import kotlin.reflect.KProperty

class AIModule : IModule {
    lateinit override var eWork: EditableWork

    /**
     * Non-null means a segment selection exists (isSegmentSelected). The setter logs every
     * assignment, including the one loadPersistence makes. Changes are stored only through
     * saveSingle(seg = true).
     */
    var bigBoomSegments: Array<BigBoomDbStruct>? = null
        set(value) {
            field = value
            sLogger.i("bigBoomSegments setValue")
        }

    var autoDetectResult: AutoDetectResult? = null
    var bigBoomJpegExportResult: ExportResult? = null
    var directTrackResult: DirectTrackResult? = null
    /**
     * The private setter limits changes to loadPersistence and setInExplodeFlag, so the field
     * stays in step with status.explodeFlag.
     */
    var userExplodeFlag: Boolean = false
        private set

    var targetTraceResult: TargetTraceResult? = null

    // Reads the value from the work status on every access and persists it as JSON on every write
    inner class AutoSaveAndLazyDelegate<T : Any?>(val load: (status: WorkStatus) -> T,
                                                  val save: (status: WorkStatus, json: String) -> Unit) {
        operator fun getValue(thisRef: Any?, prop: KProperty<*>): T {
            val status: WorkStatus = WorkStatusController.getInstance().queryWorkStatus(eWork)
            return load(status)
        }

        operator fun setValue(thisRef: Any?, prop: KProperty<*>, value: T) {
            // serializeSpecialFloatingPointValues lets NaN or Infinity in a result serialize
            // instead of making Gson throw IllegalArgumentException.
            val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
            val status: WorkStatus = WorkStatusController.getInstance().queryWorkStatus(eWork)
            // A failure in save or saveWorkStatus is only printed, so the write is lost and the
            // next read returns whatever the status still holds.
            try {
                save(status, gson.toJson(value))
                // 保存
                WorkStatusController.getInstance().saveWorkStatus(eWork, status)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The property has no backing field, so each read runs a fresh queryWorkStatus.
     */
    var skeletonAnimResult: SkeletonResult? by AutoSaveAndLazyDelegate<SkeletonResult?>(
        { status: WorkStatus -> status.skeletonObj }) { status: WorkStatus, json: String ->
        status.skeletonJson = json
    }

    var dollyZoomResult: DollyZoomResult? by AutoSaveAndLazyDelegate<DollyZoomResult?>(
        { status: WorkStatus ->
            status.dollyZoomResultObj
        }) { status: WorkStatus, json: String ->
        status.dollyZoomResult = json
    }

    override fun bind(eWork: EditableWork) {
        super.bind(eWork)
        loadPersistence()
    }

    fun reload() {
        loadPersistence()
    }

    fun isExported(): Boolean {
        return bigBoomJpegExportResult != null
    }

    fun hasTimeshiftResult(): Boolean {
        return autoDetectResult != null && directTrackResult != null
    }

    fun isTargetTraceFinished(): Boolean {
        return targetTraceResult != null
    }

    fun isSegmentSelected(): Boolean {
        return bigBoomSegments != null
    }

    /**
     * Gson turns the null result into the JSON text "null", so the stored export entry is
     * overwritten rather than left in place.
     */
    fun clearJpegExportCache() {
        bigBoomJpegExportResult = null
        saveSingle(export = true)
    }

    private fun loadPersistence() {
        val status: WorkStatus = WorkStatusController.getInstance().queryWorkStatus(eWork)
        userExplodeFlag = status.explodeFlag
        val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
        bigBoomJpegExportResult = status.exportObj

        targetTraceResult = status.targetTraceObj

        autoDetectResult = status.directDetectObj
        // Only the segment selection is parsed here from a raw string; the other results come from
        // the status's ready-made objects.
        val selSegmentStr: String? = status.bigBoomSelectedSegments
        // When nothing is stored, bigBoomSegments is reset to null.
        bigBoomSegments = if (selSegmentStr == null) null else try {
                // The javaClass of an empty array is BigBoomDbStruct[], so Gson builds an array.
                // Malformed JSON is logged and yields null, the same as having no selection.
                gson.fromJson(selSegmentStr, arrayOf<BigBoomDbStruct>().javaClass)
            } catch (e: Exception) {
                e.printStackTrace()
                sLogger.ft(e)
                null
            }
        directTrackResult = status.directTrackObj
    }

    /**
     * The user flag alone is not enough: a segment selection must also be loaded or set.
     */
    fun showExplode(): Boolean {
        return userExplodeFlag && isSegmentSelected()
    }

    /**
     * The status is read, changed and saved with no try. If the controller throws, the exception
     * reaches the caller after userExplodeFlag has already changed in memory.
     */
    fun setInExplodeFlag(isExplode: Boolean) {
        // 读取
        val status: WorkStatus = WorkStatusController.getInstance().queryWorkStatus(eWork)
        // 变更
        userExplodeFlag = isExplode
        status.explodeFlag = userExplodeFlag
        // 保存
        WorkStatusController.getInstance().saveWorkStatus(eWork, status)
    }

    /**
     * Each flag writes one field's JSON, and unflagged entries keep their stored value. For
     * example, saveSingle(target = true, seg = true) writes targetTraceJson and
     * bigBoomSelectedSegments and then saves once. If one field fails to serialize, null is stored
     * for that entry. Any other failure is only logged, and nothing is saved.
     */
    fun saveSingle(export: Boolean = false, target: Boolean = false,
                   dir: Boolean = false, seg: Boolean = false, dirTrack: Boolean = false) {
        try {
            val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
            val status: WorkStatus = WorkStatusController.getInstance().queryWorkStatus(eWork)
            if (export)
                status.exportJson = try {
                    gson.toJson(bigBoomJpegExportResult)
                } catch (e: Exception) {
                    null
                }
            if (target)
                status.targetTraceJson = try {
                    gson.toJson(targetTraceResult)
                } catch (e: Exception) {
                    null
                }
            if (dir)
                status.directDetectJson = try {
                    gson.toJson(autoDetectResult)
                } catch (e: Exception) {
                    null
                }
            if (seg)
                status.bigBoomSelectedSegments = try {
                    gson.toJson(bigBoomSegments)
                } catch (e: Exception) {
                    null
                }
            if (dirTrack)
                status.directTrackJson = try {
                    gson.toJson(directTrackResult)
                } catch (e: Exception) {
                    null
                }
            // 保存
            WorkStatusController.getInstance().saveWorkStatus(eWork, status)
        } catch (e: Exception) {
            e.printStackTrace()
            sLogger.ft(e)
        }
    }

    companion object {
        val sLogger = Logger.getLogger("AIModule")
    }
}
