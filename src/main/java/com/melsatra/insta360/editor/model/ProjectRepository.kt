/*
 * Gives callers one object that forwards project operations to the MemoryDataManager singleton and
 * logs them. Edits go to memory first and reach the database only when flush runs. insertToDb and
 * queryFromDb skip the cache and work on the database from the DB thread. update also sets the
 * project's thumbnail path before caching it.
 */
package com.melsatra.insta360.editor.model

import androidx.annotation.UiThread
import androidx.lifecycle.LiveData
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.thread.ThreadManager

object ProjectRepository {

    private val mPrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "ProjectRepository")

    val liveData: LiveData<List<ProjectData>>
        get() = MemoryDataManager.getInstance().liveData

    fun registerObserver(onDataChangeObserver: OnDataChangeObserver) =
        MemoryDataManager.getInstance().registerObserver(onDataChangeObserver)

    fun unregisterListener(onDataChangeObserver: OnDataChangeObserver) =
        MemoryDataManager.getInstance().unregisterListener(onDataChangeObserver)

    /**
     * 插入缓存，但不直接插入数据库
     */
    @UiThread
    fun insert(projectData: ProjectData) {
        mPrefixLog.d("insert projectData:${projectData}")
        MemoryDataManager.getInstance().insert(projectData)
    }

    @UiThread
    fun insertToDb(projectData: ProjectData) {
        mPrefixLog.d("insertToDb projectData:${projectData}")
        // Written at once on the DB thread, without touching the memory cache or its observers.
        ThreadManager.getDbOperationThread().execute {
            DbHelper.getInstance().insert(projectData)
        }
    }

    @UiThread
    fun query() {
        MemoryDataManager.getInstance().query()
    }

    @UiThread
    fun queryFromDb(callback: QueryCallback) {
        // Reads the database even when memory is loaded, so edits not yet flushed are missing from
        // the result.
        ThreadManager.getDbOperationThread().execute {
            val projectDataList = DbHelper.getInstance().query()
            ThreadManager.getMainExecutor().execute {
                callback.queryResult(projectDataList)
            }
        }
    }

    @UiThread
    fun query(projectId: Long): ProjectData? {
        mPrefixLog.d("query projectId:${projectId}")
        // Id -1 returns the pending inserted project rather than a saved one.
        return MemoryDataManager.getInstance().query(projectId)
    }

    @UiThread
    fun delete(projectData: ProjectData) {
        mPrefixLog.d("delete projectId:${projectData.id}")
        MemoryDataManager.getInstance().delete(projectData)
    }

    @UiThread
    fun update(projectData: ProjectData) {
        mPrefixLog.d("update projectData:${projectData}")
        // generate thumb path
        val exportParams = SimpleExportImageParams().apply {
            width = ProjectConst.WIDTH_PROJECT_THUMB
            height = ProjectConst.HEIGHT_PROJECT_THUMB
            useTransform = false
            applyWatermark = false
        }
        // The path depends on the project and a fixed thumbnail size with no transform or
        // watermark, so it is set before caching and the flushed record carries it.
        val thumbPathParams = AppThumbPathGenerator.generateProjectThumbPathParms(projectData, exportParams)
        projectData.thumbUrl = AppThumbPathGenerator.generateProjectThumbPath(thumbPathParams)
        // update projectData filed
        MemoryDataManager.getInstance().update(projectData)
    }

    @UiThread
    fun flush() {
        mPrefixLog.d("flush")
        // Cached inserts, updates and deletes reach the database only through this call.
        MemoryDataManager.getInstance().flush()
    }

    interface QueryCallback {
        @UiThread
        fun queryResult(projectDataList: List<ProjectData>)
    }
}
