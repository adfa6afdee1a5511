/*
 * Keeps per-work editing state as WorkStatus objects, shared through one in-memory cache and
 * persisted in a Realm table keyed by identity_name. Reads go to the cache first and fall back to
 * a blocking Realm query, so each key is loaded from the database at most once while it stays
 * cached. queryWorkStatus hands out a RecordEditWorkStatus wrapper whose setters only record
 * closures. saveWorkStatus replays those closures onto the real cached object, then writes a
 * converted DB copy on the Realm thread. The public methods are synchronized on the controller, so
 * the cache map is used by one caller at a time.
 */
package com.melsatra.insta360.editor.single.model

import com.melsatra.insta360.editor.abseditor.explode.DollyZoomResult
import com.melsatra.insta360.editor.abseditor.explode.SkeletonResult
import com.melsatra.insta360.editor.single.model.data.WorkStatus
import com.melsatra.insta360.editor.single.model.data.toDBWorkStatus
import com.melsatra.insta360.editor.single.model.data.toWorkStatus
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
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.RealmUtils
import com.google.gson.GsonBuilder

import io.realm.Realm
import io.realm.RealmModel

import kotlin.reflect.KProperty
import kotlin.reflect.KProperty0

class WorkStatusController {

    companion object {

        private var sInstance: WorkStatusController? = null
        private val sLogger = Logger.getLogger(WorkStatusController::class.java)

        /**
         * Synchronized, so two threads asking for the first time cannot each create their own
         * controller and cache.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): WorkStatusController {
            if (sInstance == null) {
                sInstance = WorkStatusController()
            }
            return sInstance!!
        }

        /** The same controller for Kotlin callers that read it as a property. */
        val instance: WorkStatusController
            @JvmName("instance") get() = getInstance()
    }

    /**
     * Maps identity name to the real WorkStatus that all wrappers for that work save into; entries
     * leave only through deleteWorkStatus or get replaced by saveWorkStatus.
     */
    private val mWorkStatusCacheMap = HashMap<String, WorkStatus>()
    private val mRealmConfiguration by lazy { RealmConfigurationProvider() }
    /**
     * Passed as the model class of every Realm where query below.
     */
    private val mDBWorkStatusClass by lazy { DBWorkStatusClassProvider() }

    @Synchronized
    fun queryWorkStatus(work: IWork): WorkStatus {
        // Each call returns a new wrapper with an empty edit record, so edits made through it stay
        // invisible to the cache and to other callers until it is passed to saveWorkStatus.
        return RecordEditWorkStatus(getWorkStatus(work))
    }

    @Synchronized
    fun deleteWorkStatus(work: IWork) {
        // The cache entry is dropped right away, and the database row is removed inside a
        // Realm-thread block.
        val identityName = getWorkIdentityName(work)
        mWorkStatusCacheMap.remove(identityName)
        RealmUtils.runOnRealmThread(mRealmConfiguration) {
            deleteWorkStatus(it, identityName)
        }
    }

    @Synchronized
    fun saveWorkStatus(work: IWork, workStatus: WorkStatus) {
        // For a wrapper, only the last recorded setter of each property is replayed, because the
        // record is keyed by property name; setting isHdrOn to true then false replays just false.
        // Any other WorkStatus replaces the cached one as given.
        val destWorkStatus = if (workStatus is RecordEditWorkStatus) {
            val realWorkStatus = getWorkStatus(work)
            // 将数据转换到真正的WorkStatus中
            workStatus.mRecordEditMap.values.forEach { it.invoke(realWorkStatus) }
            realWorkStatus
        } else {
            workStatus
        }
        mWorkStatusCacheMap[getWorkIdentityName(work)] = destWorkStatus
        // Converted on the calling thread, so the block handed to the Realm thread gets the DB
        // object rather than the live cached status.
        val dbWorkStatus = destWorkStatus.toDBWorkStatus()
        RealmUtils.runOnRealmThread(mRealmConfiguration) {
            saveWorkStatus(it, dbWorkStatus)
        }
    }

    /**
     * On a cache miss with no stored row, a new WorkStatus(identityName) is cached but not written
     * to Realm until a save.
     */
    private fun getWorkStatus(work: IWork): WorkStatus {
        val identityName = getWorkIdentityName(work)
        val cacheWorkStatus = mWorkStatusCacheMap[identityName]
        return if (cacheWorkStatus != null) {
            cacheWorkStatus
        } else {
            RealmUtils.runSync<WorkStatus>(mRealmConfiguration) {
                queryWorkStatus(it, identityName)?.toWorkStatus() ?: WorkStatus(identityName)
            }.apply {
                mWorkStatusCacheMap[identityName] = this
            }
        }
    }

    /**
     * The key is whatever FileUtils.removeFileExtension returns for the work name; works whose
     * names give the same key share one status.
     */
    private fun getWorkIdentityName(work: IWork): String {
        return FileUtils.removeFileExtension(work.name)
    }

    // Realm操作
    private fun queryWorkStatus(realm: Realm?, identityName: String): IDBWorkStatus? {
        // Returns null when realm is null, when no row matches, or when the row is not an
        // IDBWorkStatus.
        return realm?.where(mDBWorkStatusClass)
                ?.equalTo("identity_name", identityName)
                ?.findFirst() as? IDBWorkStatus
    }

    private fun saveWorkStatus(realm: Realm?, dbWorkStatus: IDBWorkStatus) {
        if (realm != null) {
            realm.beginTransaction()
            // copyToRealmOrUpdate updates the existing row with the same primary key instead of
            // adding a second one. With a null realm nothing is written.
            realm.copyToRealmOrUpdate(dbWorkStatus as RealmModel)
            realm.commitTransaction()
        }
    }

    private fun deleteWorkStatus(realm: Realm?, identityName: String) {
        if (realm != null) {
            realm.beginTransaction()
            // The transaction is committed even when no row matches, which leaves the table
            // unchanged.
            realm.where(mDBWorkStatusClass).equalTo("identity_name", identityName).findFirst()
                    ?.deleteFromRealm()
            realm.commitTransaction()
        }
    }

    /**
     * 做编辑操作的WorkStatus
     * 注：先记录操作，在保存时再真正对WorkStatus执行。
     */
    internal class RecordEditWorkStatus(val mInnerWorkStatus: WorkStatus) :
            WorkStatus(mInnerWorkStatus.identityName) {
        /**
         * Holds, per property name, the latest setter closure to run on the real WorkStatus at
         * save time.
         */
        val mRecordEditMap = HashMap<String, (workStatus: WorkStatus) -> Unit>()

        /**
         * Backs each writable override. Reads return the value held in this delegate, and writes
         * update that value and replace the recorded closure for the property.
         */
        inner class RecordEditPropertyDelegate<T>(initializeValue: T, val innerSetter: WorkStatus.(T) -> Unit) {

            // Starts as the inner status's value when the wrapper is built, so later changes to
            // the inner object are not seen through this wrapper.
            private var mValue: T = initializeValue

            operator fun getValue(workStatus: WorkStatus, property: KProperty<*>): T {
                return mValue
            }

            operator fun setValue(workStatus: WorkStatus, property: KProperty<*>, value: T) {
                mValue = value
                // The closure captures this value at set time. The wrapper's own getter returns it
                // right away, while the cached WorkStatus is changed only on save.
                mRecordEditMap[property.name] = { it.innerSetter(value) }
            }
        }

        // 复合类型，其值由相关的json解析得到，不能直接赋值
        private inner class ObjCachePropertyDelegate<T>(val targetClass: Class<T>, val sourceProperty: KProperty0<String?>, val innerProperty: KProperty0<T?>) {

            /**
             * Snapshot of the inner status's version for the source JSON, taken when the wrapper
             * is built. It lets getValue detect that the JSON was changed after that point.
             */
            private val mCacheVersion = mInnerWorkStatus.getCacheVersion(sourceProperty.name)

            operator fun getValue(workStatus: WorkStatus, property: KProperty<*>): T? {
                // Locks on the inner status, so the version check and the cached-object read
                // happen together. sourceProperty is this wrapper's own property, so a re-parse
                // sees unsaved edits. Example: after exportJson is set on the wrapper, the record
                // has an exportJson key, so exportObj is parsed from the new JSON rather than
                // taken from the inner cache. A null JSON string parses to null.
                synchronized(mInnerWorkStatus) {
                    // 版本号没变，同时没有被编辑过，说明在该对象存在期间，该对象的结果没有更改，可以直接取缓存
                    return if (mCacheVersion == mInnerWorkStatus.getCacheVersion(sourceProperty.name) && mRecordEditMap[sourceProperty.name] == null) {
                        // 可以取缓存结果
                        innerProperty.get()
                    } else {
                        // 只能取真正的json解析
                        GsonBuilder().serializeSpecialFloatingPointValues().create().fromJson(sourceProperty.get(), targetClass)
                    }
                }
            }

        }

        /**
         * Each writable override starts from the inner value and records a closure that assigns
         * the new value to the real WorkStatus on save.
         */
        override var isHdrOn by RecordEditPropertyDelegate(mInnerWorkStatus.isHdrOn) {
            this.isHdrOn = it
        }

        override var isSeamlessOn by RecordEditPropertyDelegate(mInnerWorkStatus.isSeamlessOn) {
            this.isSeamlessOn = it
        }

        override var isSuperNightOn by RecordEditPropertyDelegate(mInnerWorkStatus.isSuperNightOn) {
            this.isSuperNightOn = it
        }

        override var playerSaveDataString by RecordEditPropertyDelegate(mInnerWorkStatus.playerSaveDataString) {
            this.playerSaveDataString = it
        }

        override var workType by RecordEditPropertyDelegate(mInnerWorkStatus.workType) {
            this.workType = it
        }

        override var hasTrackLookAt by RecordEditPropertyDelegate(mInnerWorkStatus.hasTrackLookAt) {
            this.hasTrackLookAt = it
        }

        override var hasLoadedHighlightPoint by RecordEditPropertyDelegate(mInnerWorkStatus.hasLoadedHighlightPoint) {
            this.hasLoadedHighlightPoint = it
        }

        override var hasOptimizeProtectOffset by RecordEditPropertyDelegate(mInnerWorkStatus.hasOptimizeProtectOffset) {
            this.hasOptimizeProtectOffset = it
        }

        override var hasJudgeStabType by RecordEditPropertyDelegate(mInnerWorkStatus.hasJudgeStabType) {
            this.hasJudgeStabType = it
        }

        override var exportJson by RecordEditPropertyDelegate(mInnerWorkStatus.exportJson) {
            this.exportJson = it
        }

        override var directDetectJson by RecordEditPropertyDelegate(mInnerWorkStatus.directDetectJson) {
            this.directDetectJson = it
        }

        override var targetTraceJson by RecordEditPropertyDelegate(mInnerWorkStatus.targetTraceJson) {
            this.targetTraceJson = it
        }

        override var directTrackJson by RecordEditPropertyDelegate(mInnerWorkStatus.directTrackJson) {
            this.directTrackJson = it
        }

        override var bulletTimeJson by RecordEditPropertyDelegate(mInnerWorkStatus.bulletTimeJson) {
            this.bulletTimeJson = it
        }

        override var jumpPlanetJson by RecordEditPropertyDelegate(mInnerWorkStatus.jumpPlanetJson) {
            this.jumpPlanetJson = it
        }

        override var runningPlanetJson by RecordEditPropertyDelegate(mInnerWorkStatus.runningPlanetJson) {
            this.runningPlanetJson = it
        }

        override var rollingJson by RecordEditPropertyDelegate(mInnerWorkStatus.rollingJson) {
            this.rollingJson = it
        }

        /**
         * Derived objects can't be set directly. Each reads the cached object of the inner status
         * or re-parses the wrapper's JSON property named here.
         */
        override val exportObj by ObjCachePropertyDelegate(ExportResult::class.java, ::exportJson, mInnerWorkStatus::exportObj)

        override val directDetectObj by ObjCachePropertyDelegate(AutoDetectResult::class.java, ::directDetectJson, mInnerWorkStatus::directDetectObj)

        override val targetTraceObj by ObjCachePropertyDelegate(TargetTraceResult::class.java, ::targetTraceJson, mInnerWorkStatus::targetTraceObj)

        override val directTrackObj by ObjCachePropertyDelegate(DirectTrackResult::class.java, ::directTrackJson, mInnerWorkStatus::directTrackObj)

        override val bulletTimeDetectObj by ObjCachePropertyDelegate(BulletTimeDetectResult::class.java, ::bulletTimeJson, mInnerWorkStatus::bulletTimeDetectObj)

        override val jumpPlanetDetectObj by ObjCachePropertyDelegate(JumpPlanetDetectResult::class.java, ::jumpPlanetJson, mInnerWorkStatus::jumpPlanetDetectObj)

        override val runningPlanetDetectObj by ObjCachePropertyDelegate(RunningPlanetDetectResult::class.java, ::runningPlanetJson, mInnerWorkStatus::runningPlanetDetectObj)

        override val rollingDetectObj by ObjCachePropertyDelegate(RollingDetectResult::class.java, ::rollingJson, mInnerWorkStatus::rollingDetectObj)

        /**
         * Skeleton JSON is both recorded like the other strings and used as the source of
         * skeletonObj below.
         */
        override var skeletonJson by RecordEditPropertyDelegate(mInnerWorkStatus.skeletonJson) {
            this.skeletonJson = it
        }

        override val skeletonObj by ObjCachePropertyDelegate(SkeletonResult::class.java, ::skeletonJson, mInnerWorkStatus::skeletonObj)

        override var bigBoomSelectedSegments by RecordEditPropertyDelegate(mInnerWorkStatus.bigBoomSelectedSegments) {
            this.bigBoomSelectedSegments = it
        }

        override var timeShiftSelectedSegments by RecordEditPropertyDelegate(mInnerWorkStatus.timeShiftSelectedSegments) {
            this.timeShiftSelectedSegments = it
        }

        override var dollyZoomResult by RecordEditPropertyDelegate(mInnerWorkStatus.dollyZoomResult) {
            this.dollyZoomResult = it
        }

        /**
         * Uses dollyZoomResult as its source, so edits to that property disable the cached
         * dollyZoomResultObj.
         */
        override val dollyZoomResultObj by ObjCachePropertyDelegate(DollyZoomResult::class.java, ::dollyZoomResult, mInnerWorkStatus::dollyZoomResultObj)

        /**
         * The properties from here to the end are only recorded and replayed; no derived object in
         * this wrapper is parsed from them.
         */
        override var identifyResultJson by RecordEditPropertyDelegate(mInnerWorkStatus.identifyResultJson) {
            this.identifyResultJson = it
        }

        override var identifyVersion by RecordEditPropertyDelegate(mInnerWorkStatus.identifyVersion) {
            this.identifyVersion = it
        }

        override var aiExportJson by RecordEditPropertyDelegate(mInnerWorkStatus.aiExportJson) {
            this.aiExportJson = it
        }

        /**
         * As with every recorded property, reading explodeFlag through the wrapper returns the
         * value last set on it, even before a save.
         */
        override var explodeFlag by RecordEditPropertyDelegate(mInnerWorkStatus.explodeFlag) {
            this.explodeFlag = it
        }
    }
}
