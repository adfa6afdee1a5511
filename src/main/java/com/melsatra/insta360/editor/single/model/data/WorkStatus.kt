/*
 * Holds the editable state of one work in memory and converts it to and from the Realm record
 * class of the current player style. Result fields hold raw JSON, and each has a parsed companion
 * that decodes that JSON with Gson and caches the object. A per-property write count links the
 * two: assigning the JSON bumps its count under the WorkStatus lock, and reading the companion
 * reparses only when the count differs from the one stored with the cached object. The extension
 * functions copy fields one by one, and the Go record carries fewer fields than the Akiko record.
 */
package com.melsatra.insta360.editor.single.model.data

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.IEditorDependency
import com.melsatra.insta360.editor.abseditor.explode.DollyZoomResult
import com.melsatra.insta360.editor.abseditor.explode.SkeletonResult
import com.melsatra.insta360.editor.single.model.WorkType
import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatusAkiko
import com.melsatra.insta360.editor.single.model.dbdata.DBWorkStatusGo
import com.melsatra.insta360.editor.single.model.dbdata.IDBWorkStatus
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.ExportResult
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.TargetTraceResult
import com.melsatra.insta360.editor.tinyprogram.bullettime.task.BulletTimeDetectResult
import com.melsatra.insta360.editor.tinyprogram.jumpplanet.task.JumpPlanetDetectResult
import com.melsatra.insta360.editor.tinyprogram.rolling.task.RollingDetectResult
import com.melsatra.insta360.editor.tinyprogram.runningplanet.task.RunningPlanetDetectResult
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackResult
import com.melsatra.insta360.frameworks.log.Logger
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0

/**
 * identityName is fixed at construction; the record-to-WorkStatus converters take it from
 * identity_name and throw NullPointerException when that column is null.
 */
open class WorkStatus(val identityName: String) {

    /**
     * Maps a JSON property's name to the number of assignments made through its delegate; a name
     * never assigned counts as zero.
     */
    private val mCacheVersionMap = HashMap<String, Int>()
    
    //工作流
    open var workType: WorkType = WorkType.BASE
    
    open var playerSaveDataString: String? = null
    open var identifyVersion: String? = null
    
    open var timeShiftSelectedSegments: String? = null
    open var bigBoomSelectedSegments: String? = null
    
    open var aiExportJson: String? = null
    open var identifyResultJson: String? = null
    
    /**
     * hasJudgeStabType and hasTrackLookAt are persisted for both styles; hasOptimizeProtectOffset
     * and hasLoadedHighlightPoint only for Akiko, so under GO they come back false after a reload.
     */
    open var hasJudgeStabType: Boolean = false
    open var hasOptimizeProtectOffset: Boolean = false
    open var hasLoadedHighlightPoint: Boolean = false
    open var hasTrackLookAt: Boolean = false
    
    open var explodeFlag: Boolean = false

    open var isHdrOn: Boolean = false
    open var isSuperNightOn: Boolean = false
    open var isSeamlessOn: Boolean = false
    
    /** 任务结果 */
    open var exportJson: String? by UpdateCachePropertyDelegate(null)
    /**
     * Every JSON result here is stored through UpdateCachePropertyDelegate, which makes each
     * assignment visible to the matching parsed property below.
     */
    open var directDetectJson:String? by UpdateCachePropertyDelegate(null)
    open var targetTraceJson: String? by UpdateCachePropertyDelegate(null)
    open var directTrackJson: String? by UpdateCachePropertyDelegate(null)
    open var bulletTimeJson: String? by UpdateCachePropertyDelegate(null)
    open var jumpPlanetJson: String? by UpdateCachePropertyDelegate(null)
    open var runningPlanetJson: String? by UpdateCachePropertyDelegate(null)
    open var rollingJson: String? by UpdateCachePropertyDelegate(null)
    /**
     * skeletonJson and dollyZoomResult, like timeShiftSelectedSegments, are written and read only
     * by the Akiko converters, so a GO record never restores them.
     */
    open var skeletonJson: String? by UpdateCachePropertyDelegate(null)
    open var dollyZoomResult: String? by UpdateCachePropertyDelegate(null)

    /**
     * Each parsed view gets a bound reference to its JSON source, and that reference's name is the
     * key both delegates use in mCacheVersionMap; a source not stored through
     * UpdateCachePropertyDelegate would be parsed once and never again.
     */
    open val exportObj by ConvertJsonCachePropertyDelegate(ExportResult::class.java, this::exportJson)
    open val directDetectObj by ConvertJsonCachePropertyDelegate(AutoDetectResult::class.java, this::directDetectJson)
    open val targetTraceObj by ConvertJsonCachePropertyDelegate(TargetTraceResult::class.java, this::targetTraceJson)
    open val directTrackObj by ConvertJsonCachePropertyDelegate(DirectTrackResult::class.java, this::directTrackJson)
    open val bulletTimeDetectObj by ConvertJsonCachePropertyDelegate(BulletTimeDetectResult::class.java, this::bulletTimeJson)
    open val jumpPlanetDetectObj by ConvertJsonCachePropertyDelegate(JumpPlanetDetectResult::class.java, this::jumpPlanetJson)
    open val runningPlanetDetectObj by ConvertJsonCachePropertyDelegate(RunningPlanetDetectResult::class.java, this::runningPlanetJson)
    open val rollingDetectObj by ConvertJsonCachePropertyDelegate(RollingDetectResult::class.java, this::rollingJson)
    open val skeletonObj by ConvertJsonCachePropertyDelegate(SkeletonResult::class.java, this::skeletonJson)
    open val dollyZoomResultObj by ConvertJsonCachePropertyDelegate(DollyZoomResult::class.java, this::dollyZoomResult)

    /**
     * Keeps a JSON value in the delegate itself and counts writes to it in the outer WorkStatus.
     */
    private inner class UpdateCachePropertyDelegate<T>(initializeValue: T) {

        private var mValue: T = initializeValue

        operator fun getValue(workStatus: WorkStatus, property: KProperty<*>) = mValue

        operator fun setValue(workStatus: WorkStatus, property: KProperty<*>, value: T) {
            // Locks the outer WorkStatus, the same monitor the parse block takes, so a value and
            // its count change together relative to a reparse.
            synchronized(this@WorkStatus) {
                mValue = value
                // Counts every assignment, even of an equal value or null, so the next read of the
                // parsed view reparses; the third write of exportJson leaves its count at 3.
                mCacheVersionMap[property.name] = getCacheVersion(property.name) + 1
            }
        }

    }

    /**
     * Lazily decodes the JSON of sourceProperty into targetClass and keeps the result until that
     * source's write count changes.
     */
    private inner class ConvertJsonCachePropertyDelegate<T>(val targetClass: Class<T>, val sourceProperty: KProperty0<String?>) {

        /**
         * Pairs the write count seen at the last parse with its result; -1 never matches a real
         * count, which starts at 0, so the first read always parses.
         */
        private var mCache: Pair<Int, T?> = Pair(-1, null)

        /**
         * Leaves any field named mHandler, in any class Gson walks, out of the parse.
         */
        val exclusionStrategy = object : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes?): Boolean = f?.name == "mHandler"
            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        }

        operator fun getValue(workStatus: WorkStatus, property: KProperty<*>): T? {
            // Example: on a new WorkStatus the exportJson count is 0 and the cache holds -1, so
            // the first read parses and caches (0, result); one assignment makes the count 1 and
            // the next read parses again, while later reads with no write return the cached
            // object.
            if (getCacheVersion(sourceProperty.name) != mCache.first) {
                synchronized(this@WorkStatus) {
                    // Reads the source under the lock that writers also take, so this JSON and the
                    // count stored below belong to the same write.
                    val json = sourceProperty.get()
                    var value: T? = null
                    try {
                        // A new Gson is built for each reparse; a null source string gives a null
                        // result without an exception.
                        value = GsonBuilder().setExclusionStrategies(exclusionStrategy).serializeSpecialFloatingPointValues().create().fromJson(json, targetClass)
                    } catch (e: Exception) {
                        // Any parse exception is reduced to its logged stack frames, and the value
                        // stays null.
                        e.stackTrace.forEach {
                            sLogger.fe(it.toString())
                        }
                    }
                    // The count is stored even after a failure, so a broken string is not reparsed
                    // until it is assigned again.
                    mCache = Pair(getCacheVersion(sourceProperty.name), value)
                }
            }
            // A hit returns the same object instance each time, so changes a caller makes to it
            // are seen by later reads.
            return mCache.second
        }

    }

    fun getCacheVersion(propertyName: String): Int = mCacheVersionMap[propertyName] ?: 0

    companion object {
        val sLogger = Logger.getLogger(WorkStatus::class.java)
    }

}

/**
 * Chooses the record class from the current style, not from the work, so the same WorkStatus
 * becomes a Go or an Akiko record depending on the editor dependency at call time.
 */
fun WorkStatus.toDBWorkStatus(): IDBWorkStatus {
    return when (Editor.getInstance().dependency.getStyle()) {
        IEditorDependency.Style.GO -> this.toDBWorkStatusGo()
        IEditorDependency.Style.AKIKO -> this.toDBWorkStatusAkiko()
    }
}

/**
 * Dispatches on the record's runtime class; any other IDBWorkStatus implementation throws a plain
 * Exception.
 */
fun IDBWorkStatus.toWorkStatus(): WorkStatus = when (this) {
    is DBWorkStatusGo -> this.toWorkStatusGo()
    is DBWorkStatusAkiko -> this.toWorkStatusAkiko()
    else -> throw Exception("unknown DBWorkStatus!!")
}

/**
 * Copies fields into a new Go record through its realmSet methods; hasLoadedHighlightPoint,
 * hasOptimizeProtectOffset, timeShiftSelectedSegments, dollyZoomResult and skeletonJson are not
 * copied.
 */
fun WorkStatus.toDBWorkStatusGo(): DBWorkStatusGo {
    val self = this
    return DBWorkStatusGo().apply {
        // 作品标识
        `realmSet$identity_name`(self.identityName)
        // 无缝
        `realmSet$seamless_on`(self.isSeamlessOn)
        // hdr
        `realmSet$hdr_on`(self.isHdrOn)
        // 夜景
        `realmSet$night_scene_on`(self.isSuperNightOn)
        // player的保存数据
        `realmSet$player_save_data_string`(self.playerSaveDataString)
        // 作品类型
        `realmSet$work_type`(self.workType.name)

        //是否拖拽了关注点
        `realmSet$has_track_look_at`(self.hasTrackLookAt)
        `realmSet$has_judge_stab_type`(self.hasJudgeStabType)

        // 直接检测返回的结果
        `realmSet$direct_detect_json`(self.directDetectJson)
        // sdk导出结果
        `realmSet$export_json`(self.exportJson)
        // 目标追踪结果
        `realmSet$target_trace_json`(self.targetTraceJson)
        // 追踪结果
        `realmSet$direct_track_json`(self.directTrackJson)
        // 子弹时间结果
        `realmSet$bullet_time_json`(self.bulletTimeJson)
        // 跳跃星球
        `realmSet$jump_planet_json`(self.jumpPlanetJson)
        // 追随星球
        `realmSet$running_planet_json`(self.runningPlanetJson)
        // 转圈圈
        `realmSet$rolling_json`(self.rollingJson)

        //大Boom选中的片段
        `realmSet$object_selected_boom_segments`(self.bigBoomSelectedSegments)
        //identify相关数据
        `realmSet$ai_export_json`(self.aiExportJson)
        `realmSet$identify_result`(self.identifyResultJson)
        `realmSet$identify_version`(self.identifyVersion)
        //continuous和explode方式
        `realmSet$explode_flag`(self.explodeFlag)
    }
}

/**
 * Rebuilds a WorkStatus from a Go record; each JSON field assigned here goes through its delegate
 * and moves that field's count from 0 to 1, so every parsed view decodes on its first read.
 */
fun DBWorkStatusGo.toWorkStatusGo(): WorkStatus {
    val self = this
    return WorkStatus(self.`realmGet$identity_name`()!!).apply {
        isSeamlessOn = self.`realmGet$seamless_on`()
        isHdrOn = self.`realmGet$hdr_on`()
        isSuperNightOn = self.`realmGet$night_scene_on`()
        playerSaveDataString = self.`realmGet$player_save_data_string`()
        // The stored name must match a WorkType constant: "BIG_BOOM" restores BIG_BOOM, an unknown
        // name makes valueOf throw IllegalArgumentException, and a null column throws
        // NullPointerException.
        workType = WorkType.valueOf(self.`realmGet$work_type`()!!)
        hasTrackLookAt = self.`realmGet$has_track_look_at`()
        hasJudgeStabType = self.`realmGet$has_judge_stab_type`()
        directDetectJson = self.`realmGet$direct_detect_json`()
        exportJson = self.`realmGet$export_json`()
        targetTraceJson = self.`realmGet$target_trace_json`()
        directTrackJson = self.`realmGet$direct_track_json`()
        bulletTimeJson = self.`realmGet$bullet_time_json`()
        jumpPlanetJson = self.`realmGet$jump_planet_json`()
        runningPlanetJson = self.`realmGet$running_planet_json`()
        rollingJson = self.`realmGet$rolling_json`()

        bigBoomSelectedSegments = self.`realmGet$object_selected_boom_segments`()

        identifyResultJson = self.`realmGet$identify_result`()
        identifyVersion = self.`realmGet$identify_version`()
        aiExportJson = self.`realmGet$ai_export_json`()

        //Continuous和explode方式
        explodeFlag = self.`realmGet$explode_flag`()
    }
}

/**
 * Copies fields into a new Akiko record; unlike the Go variant it also writes the two extra flags,
 * the time-shift segments, the dolly zoom result and the skeleton JSON.
 */
fun WorkStatus.toDBWorkStatusAkiko(): DBWorkStatusAkiko {
    val self = this
    return DBWorkStatusAkiko().apply {
        // 作品标识
        `realmSet$identity_name`(self.identityName)
        // 无缝
        `realmSet$seamless_on`(self.isSeamlessOn)
        // hdr
        `realmSet$hdr_on`(self.isHdrOn)
        // 夜景
        `realmSet$night_scene_on`(self.isSuperNightOn)
        // player的保存数据
        `realmSet$player_save_data_string`(self.playerSaveDataString)
        // 作品类型
        `realmSet$work_type`(self.workType.name)

        //是否拖拽了关注点
        `realmSet$has_track_look_at`(self.hasTrackLookAt)
        //是否加载了高光点
        `realmSet$has_loaded_highlight_point`(self.hasLoadedHighlightPoint)
        //是否优化了画面保护
        `realmSet$has_optimize_protect_offset`(self.hasOptimizeProtectOffset)
        //是否判断了防抖类型
        `realmSet$has_judge_stab_type`(self.hasJudgeStabType)

        // 直接检测返回的结果
        `realmSet$direct_detect_json`(self.directDetectJson)
        // sdk导出结果
        `realmSet$export_json`(self.exportJson)
        // 目标追踪结果
        `realmSet$target_trace_json`(self.targetTraceJson)
        // 追踪结果
        `realmSet$direct_track_json`(self.directTrackJson)
        // 子弹时间结果
        `realmSet$bullet_time_json`(self.bulletTimeJson)
        // 跳跃星球
        `realmSet$jump_planet_json`(self.jumpPlanetJson)
        // 追随星球
        `realmSet$running_planet_json`(self.runningPlanetJson)
        // 转圈圈
        `realmSet$rolling_json`(self.rollingJson)

        //大Boom选中的片段
        `realmSet$object_selected_boom_segments`(self.bigBoomSelectedSegments)
        //延时摄影selected
        `realmSet$time_shift_selected_segments`(self.timeShiftSelectedSegments)
        //滑块缩放result
        `realmSet$dolly_zoom_result`(self.dollyZoomResult)

        //identify相关数据
        `realmSet$ai_export_json`(self.aiExportJson)
        `realmSet$identify_result`(self.identifyResultJson)
        `realmSet$identify_version`(self.identifyVersion)
        //continuous和explode方式
        `realmSet$explode_flag`(self.explodeFlag)
        //骨骼点数据
        `realmSet$skeleton_json`(self.skeletonJson)
    }
}

/**
 * Rebuilds a WorkStatus from an Akiko record, restoring every field the Akiko writer stores; the
 * null and valueOf rules of the Go reader apply the same way to identity_name and work_type.
 */
fun DBWorkStatusAkiko.toWorkStatusAkiko(): WorkStatus {
    val self = this
    return WorkStatus(self.`realmGet$identity_name`()!!).apply {
        isSeamlessOn = self.`realmGet$seamless_on`()
        isHdrOn = self.`realmGet$hdr_on`()
        isSuperNightOn = self.`realmGet$night_scene_on`()
        playerSaveDataString = self.`realmGet$player_save_data_string`()
        workType = WorkType.valueOf(self.`realmGet$work_type`()!!)
        hasTrackLookAt = self.`realmGet$has_track_look_at`()
        hasLoadedHighlightPoint = self.`realmGet$has_loaded_highlight_point`()
        hasOptimizeProtectOffset = self.`realmGet$has_optimize_protect_offset`()
        hasJudgeStabType = self.`realmGet$has_judge_stab_type`()
        directDetectJson = self.`realmGet$direct_detect_json`()
        exportJson = self.`realmGet$export_json`()
        targetTraceJson = self.`realmGet$target_trace_json`()
        directTrackJson = self.`realmGet$direct_track_json`()
        bulletTimeJson = self.`realmGet$bullet_time_json`()
        jumpPlanetJson = self.`realmGet$jump_planet_json`()
        runningPlanetJson = self.`realmGet$running_planet_json`()
        rollingJson = self.`realmGet$rolling_json`()

        bigBoomSelectedSegments = self.`realmGet$object_selected_boom_segments`()
        timeShiftSelectedSegments = self.`realmGet$time_shift_selected_segments`()
        dollyZoomResult = self.`realmGet$dolly_zoom_result`()

        identifyResultJson = self.`realmGet$identify_result`()
        identifyVersion = self.`realmGet$identify_version`()
        aiExportJson = self.`realmGet$ai_export_json`()

        //Continuous和explode方式
        explodeFlag = self.`realmGet$explode_flag`()
        //骨骼点数据
        skeletonJson = self.`realmGet$skeleton_json`()
    }
}
