package com.melsatra.insta360.editor.single.model.data

import com.melsatra.insta360.editor.abseditor.explode.DollyZoomResult
import com.melsatra.insta360.editor.abseditor.explode.SkeletonResult
import com.melsatra.insta360.editor.single.model.WorkType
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

open class WorkStatus(val identityName: String) {

    /**
     * Versions per result property, 0 when never set. Writes happen only while holding the lock on
     * this WorkStatus.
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
    open var directDetectJson:String? by UpdateCachePropertyDelegate(null)
    open var targetTraceJson: String? by UpdateCachePropertyDelegate(null)
    open var directTrackJson: String? by UpdateCachePropertyDelegate(null)
    open var bulletTimeJson: String? by UpdateCachePropertyDelegate(null)
    open var jumpPlanetJson: String? by UpdateCachePropertyDelegate(null)
    open var runningPlanetJson: String? by UpdateCachePropertyDelegate(null)
    open var rollingJson: String? by UpdateCachePropertyDelegate(null)
    open var skeletonJson: String? by UpdateCachePropertyDelegate(null)
    open var dollyZoomResult: String? by UpdateCachePropertyDelegate(null)

    /**
     * Each object is parsed lazily from its bound JSON property and kept until that property is
     * assigned again.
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

    private inner class UpdateCachePropertyDelegate<T>(initializeValue: T) {

        private var mValue: T = initializeValue

        operator fun getValue(workStatus: WorkStatus, property: KProperty<*>) = mValue

        // Every assignment bumps the version, even an equal value, so the paired object is parsed
        // again on its next read.
        operator fun setValue(workStatus: WorkStatus, property: KProperty<*>, value: T) {
            synchronized(this@WorkStatus) {
                mValue = value
                // The key is the property name, which is also the sourceProperty name that the
                // object delegates look up. Both names must stay equal.
                mCacheVersionMap[property.name] = getCacheVersion(property.name) + 1
            }
        }

    }

    private inner class ConvertJsonCachePropertyDelegate<T>(val targetClass: Class<T>, val sourceProperty: KProperty0<String?>) {

        private var mCache: Pair<Int, T?> = Pair(-1, null)

        val exclusionStrategy = object : ExclusionStrategy {
            // Any field named mHandler, in any class being parsed, is left out of the result.
            override fun shouldSkipField(f: FieldAttributes?): Boolean = f?.name == "mHandler"
            override fun shouldSkipClass(clazz: Class<*>?): Boolean = false
        }

        operator fun getValue(workStatus: WorkStatus, property: KProperty<*>): T? {
            // A version of -1 never matches, because versions start at 0 and only grow, so the
            // first read always parses, even when the JSON was never set.
            if (getCacheVersion(sourceProperty.name) != mCache.first) {
                synchronized(this@WorkStatus) {
                    val json = sourceProperty.get()
                    var value: T? = null
                    try {
                        value = GsonBuilder().setExclusionStrategies(exclusionStrategy).serializeSpecialFloatingPointValues().create().fromJson(json, targetClass)
                    } catch (e: Exception) {
                        // Only the stack frames are logged, one line each.
                        e.stackTrace.forEach {
                            sLogger.fe(it.toString())
                        }
                    }
                    // The version is read again inside the lock, so a setter that ran just before
                    // this block is not missed. A failed parse caches null with that version and
                    // is not retried until the source is set again.
                    mCache = Pair(getCacheVersion(sourceProperty.name), value)
                }
            }
            return mCache.second
        }

    }

    fun getCacheVersion(propertyName: String): Int = mCacheVersionMap[propertyName] ?: 0

    companion object {
        val sLogger = Logger.getLogger(WorkStatus::class.java)
    }

}
