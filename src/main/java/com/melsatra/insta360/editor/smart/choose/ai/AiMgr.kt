/*
 * Runs AI analysis of the gallery's videos as two chained scheduler jobs. An identify task runs
 * over the filtered video list and, only when it succeeds, an explode task runs over the same list
 * held in data. The key field skips resubmitting an unchanged list, and any new list cancels both
 * scheduler tags first. Each listener clears its task reference on success, cancel or error. While
 * isLock is set no new run starts, and both stopIdentifyAlbumIfNeed and clearAllIdentifyResult
 * reset key so the next list is processed again.
 */
package com.melsatra.insta360.editor.smart.choose.ai

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.dagtask.scheduler.DagTaskScheduler
import com.melsatra.insta360.editor.dagtask.task.DagTask
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.smart.choose.ai.identify.AIExplodeTask
import com.melsatra.insta360.editor.smart.choose.ai.identify.AIIdentifyTask
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.IWorkRepository
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Location
import com.melsatra.insta360.frameworks.repository.IWorkRepository.Type
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils

object AiMgr {
    private const val IDENTIFY_TAG = "identify"
    private const val EXPLODE_TAG = "explode"
    val sLogger: Logger = Logger.getLogger(AiMgr::class.java.simpleName)
    val aiAdapt by lazy { AiAdapt() }
    // Sum of the serialized-key hashes of the last submitted video list
    var key = 0
    var curVersion: String =
        SharedPreferenceUtils.getString("identify_result_version", "")
    /**
     * Copy of the last filtered list; explodeAlbumIfNeed reads this field, so it must be filled
     * before the identify task is submitted.
     */
    var data: MutableList<IWork> = mutableListOf()
    var identifyTask: AIIdentifyTask? = null
    var explodeTask: AIExplodeTask? = null

    /**
     * Set by stopIdentifyAlbumIfNeed and cleared only by unLock; while true, identifyAlbumIfNeed
     * returns at once.
     */
    var isLock = false

    fun identifyAlbumIfNeed(inputData: MutableList<IWork>, galleryName: String) {
        if (!Editor.getInstance().dependency.isAiEditorEnable) return
        if (isLock) return
        val filterData = getFilterList(inputData)
        if (filterData.isEmpty()) return
        // The sum ignores order: hashes 3 and 5 give 8 either way, so a reordered list counts as
        // unchanged.
        val inputDataKey = filterData.sumOf { it.serializedKey.hashCode() }
        if (inputDataKey == key) return
        key = inputDataKey
        data.clear()
        data.addAll(filterData)
        // A new list supersedes any run in progress, so both tags are cancelled before the new
        // identify task is submitted.
        if (explodeTask != null) {
            DagTaskScheduler.with(EXPLODE_TAG).cancelAll(true)
        }
        if (identifyTask != null) {
            DagTaskScheduler.with(IDENTIFY_TAG).cancelAll(true)
        }
        identifyTask = AIIdentifyTask(filterData)
        // The listener is attached before submitting so it is in place when the scheduler runs the
        // task.
        identifyTask?.apply {
            addLifeCycleListener(identifyTaskListener)
            DagTaskScheduler.with(IDENTIFY_TAG).submit(this)
        }
    }

    /**
     * Only success chains into the explode stage; cancel and error just drop the reference, so a
     * later call with a new list starts over.
     */
    private val identifyTaskListener = object : DagTask.ITaskLifeCycleListener {
        override fun onTaskSucceed(task: DagTask) {
            super.onTaskSucceed(task)
            explodeAlbumIfNeed()
            identifyTask?.removeLifeCycleListener(this)
            identifyTask = null
        }

        override fun onTaskCancel(task: DagTask) {
            super.onTaskCancel(task)
            identifyTask?.removeLifeCycleListener(this)
            identifyTask = null
        }

        override fun onTaskError(task: DagTask) {
            super.onTaskError(task)
            identifyTask?.removeLifeCycleListener(this)
            identifyTask = null
        }
    }

    private fun getFilterList(data: MutableList<IWork>): MutableList<IWork> {
        return data.filter { it.isVideo }.toMutableList()
    }

    /**
     * Reads the shared data list as last set by identifyAlbumIfNeed, not the identify task's own
     * input.
     */
    private fun explodeAlbumIfNeed() {
        sLogger.i("explodeAlbumIfNeed " + data.size)
        explodeTask = AIExplodeTask(data)
        explodeTask?.apply {
            addLifeCycleListener(explodeTaskListener)
            DagTaskScheduler.with(EXPLODE_TAG).submit(this)
        }
    }

    /**
     * Clears explodeTask on every outcome, so the next identifyAlbumIfNeed call cancels the
     * explode tag only while a run is live.
     */
    private val explodeTaskListener = object : DagTask.ITaskLifeCycleListener {

        override fun onTaskSucceed(task: DagTask) {
            super.onTaskSucceed(task)
            explodeTask?.removeLifeCycleListener(this)
            explodeTask = null
        }

        override fun onTaskCancel(task: DagTask) {
            super.onTaskCancel(task)
            explodeTask?.removeLifeCycleListener(this)
            explodeTask = null
        }

        override fun onTaskError(task: DagTask) {
            super.onTaskError(task)
            explodeTask?.removeLifeCycleListener(this)
            explodeTask = null
        }
    }


    fun unLock() {
        isLock = false
    }

    fun stopIdentifyAlbumIfNeed(galleryName: String) {
        // Locking comes first so no new run starts until unLock; resetting key below makes the
        // same list run again afterwards.
        isLock = true
        if (identifyTask != null) {
            DagTaskScheduler.with(IDENTIFY_TAG).cancelAll(true)
            identifyTask = null
        }
        if (explodeTask != null) {
            DagTaskScheduler.with(EXPLODE_TAG).cancelAll(true)
            explodeTask = null
        }
        key = 0
    }

    /**
     * Phone videos of the REMAIN type followed by the LRV type; a work present in both lists
     * appears twice.
     */
    fun getCurGalleryList(): MutableList<IWork> {
        val result = mutableListOf<IWork>()
        result.addAll(
            IWorkRepository.getWorkList(Location.PHONE, Type.REMAIN)
                .filter { it.isVideo }.toMutableList()
        )
        result.addAll(
            IWorkRepository.getWorkList(Location.PHONE, Type.LRV).filter { it.isVideo }.toMutableList()
        )
        return result
    }


    /**
     * Builds a fresh list on every read from video works in all locations, with no further
     * filtering.
     */
    val curReadableGalleryList: MutableList<IWork> get() {
        val result = mutableListOf<IWork>()
        result.addAll(
            IWorkRepository.getWorkList(Location.ALL, Type.VIDEO)
        )
        return result
    }

    /**
     * Blanks the stored identify result of each phone video from getCurGalleryList, then resets
     * key so even an unchanged list is resubmitted.
     */
    fun clearAllIdentifyResult() {
        val data = getCurGalleryList()
        data.forEach {
            val workStatus =
                WorkStatusController.getInstance().queryWorkStatus(it)
            workStatus.identifyResultJson = ""
            WorkStatusController.getInstance().saveWorkStatus(it, workStatus)
        }
        key = 0
    }

}
