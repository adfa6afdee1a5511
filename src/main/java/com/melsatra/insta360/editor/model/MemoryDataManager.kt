/*
 * Keeps an in-memory, id-keyed cache of projects for the main thread and holds edits until flush
 * writes them to the database. Reads come from the cache once setData has filled it. Before that,
 * query loads from the database on the DB thread and posts the list to liveData on the main
 * thread. insert, update and delete change only memory and the pending caches, then call each
 * registered observer. flush copies and clears those caches, then runs deletes, the insert and
 * updates, in that order, on the DB thread.
 */
package com.melsatra.insta360.editor.model

import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.thread.ThreadManager
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

class MemoryDataManager private constructor() {

    companion object {
        private val mPrefixLogger = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "MemoryDataManager")

        /**
         * Id of the not-yet-saved project; query and update with this id use the single
         * pending-insert slot instead of mData.
         */
        private const val ID_INSERT = -1L

        /**
         * Guarded by the companion lock, so the database observer is registered once no matter how
         * many callers race on getInstance.
         */
        private var isInited = false

        @Synchronized
        fun getInstance(): MemoryDataManager {
            if (!isInited) {
                DbHelper.getInstance().registerObserver(object : DbHelper.OnDbDataChangeObserver {
                    override fun onChange() {
                        // The reload is moved onto the main executor because mData and liveData
                        // are only touched there.
                        ThreadManager.getMainExecutor().execute {
                            mPrefixLogger.d("onChange")
                            Holder.INSTANCE.queryFromDb()
                        }
                    }
                })
                isInited = true
            }
            return Holder.INSTANCE
        }
    }

    /**
     * Keeps projects in the order setData received them, which is the order query hands out.
     */
    private val mData = LinkedHashMap<Long, ProjectData>()
    /**
     * Matched by ProjectData equality here, but flush compares the pending insert and updates to
     * these entries by id.
     */
    private val mDeleteCacheDataList = HashSet<ProjectData>()
    /**
     * Keyed by id, so repeated updates of one project before flush collapse into the latest
     * object.
     */
    private val mUpdateCacheDataList = HashMap<Long, ProjectData>()
    /**
     * Holds one pending insert, so a second insert before flush replaces the first.
     */
    private var mInsertProjectData: ProjectData? = null
    private var mIsLoaded = false
    private val mObservers = ArrayList<OnDataChangeObserver>()

    val liveData: MutableLiveData<List<ProjectData>> = MutableLiveData<List<ProjectData>>()

    @Synchronized
    fun registerObserver(onDataChangeObserver: OnDataChangeObserver) {
        if (mObservers.contains(onDataChangeObserver)) {
            return
        }
        mObservers.add(onDataChangeObserver)
    }

    @Synchronized
    fun unregisterListener(onDataChangeObserver: OnDataChangeObserver) {
        mObservers.remove(onDataChangeObserver)
    }

    /**
     * Observers run in registration order on the caller's thread while this instance's lock is
     * held.
     */
    @Synchronized
    fun notifyListener() {
        mObservers.forEach {
            it.onChange()
        }
    }

    @UiThread
    fun setData(projectDataList: List<ProjectData>) {
        mData.clear()
        projectDataList.forEach { mData[it.id] = it }
        mIsLoaded = true
    }

    @UiThread
    fun insert(projectData: ProjectData) {
        mInsertProjectData = projectData
        notifyListener()
    }

    @UiThread
    fun delete(projectData: ProjectData) {
        mData.remove(projectData.id)
        if (!mDeleteCacheDataList.contains(projectData)) {
            mDeleteCacheDataList.add(projectData)
        }
        notifyListener()
    }

    @UiThread
    fun update(projectData: ProjectData) {
        if (projectData.id == ID_INSERT) {
            mInsertProjectData = projectData
        } else {
            mData[projectData.id] = projectData
            mUpdateCacheDataList[projectData.id] = projectData
        }
        notifyListener()
    }

    /**
     * 根据id查询，没有的话返回null
     */
    @UiThread
    fun query(projectId: Long): ProjectData? {
        if (projectId == ID_INSERT) {
            // Hands out copy() results rather than the cached objects.
            return mInsertProjectData?.copy()
        }
        mPrefixLogger.d("query copy before")
        val queryResult = mData[projectId]?.copy()
        mPrefixLogger.d("query copy after")
        return queryResult
    }

    @UiThread
    fun query() {
        val queryResult = queryFromMemory()
        mPrefixLogger.d("query")
        // 内存未加载，从DB中查询
        if (!mIsLoaded) {
            // Before the first load, the result arrives asynchronously through liveData once
            // queryFromDb finishes.
            queryFromDb()
        } else {
            val deepCopyList = ArrayList<ProjectData>()
            queryResult.forEach {
                deepCopyList.add(it.copy())
            }
            liveData.value = deepCopyList
        }
    }

    @UiThread
    private fun queryFromMemory(): List<ProjectData> {
        val value = ArrayList<ProjectData>()
        mData.entries.forEach {
            value.add(it.value)
        }
        return value
    }

    @UiThread
    private fun queryFromDb() {
        ThreadManager.getDbOperationThread().execute {
            mPrefixLogger.d("queryFromDb")
            val projectDataList = DbHelper.getInstance().query()
            ThreadManager.getMainExecutor().execute {
                // setData marks the cache as loaded, so later query calls are answered from
                // memory.
                setData(projectDataList)
                liveData.value = projectDataList
            }
        }
    }

    @UiThread
    fun flush() {
        val deleteCacheList = ArrayList<ProjectData>()
        mDeleteCacheDataList.forEach {
            deleteCacheList.add(it)
        }
        mDeleteCacheDataList.clear()

        // Matched by id, not by ProjectData equality.
        val insertCacheData: ProjectData? = if (deleteCacheList.any { it.id == mInsertProjectData?.id }) {
            /* 黑名单内的工程被删除，不插入 */
            null
        } else {
            /* 没有在黑名单中，可以插入 */
            mInsertProjectData
        }
        mInsertProjectData = null

        /* 更新缓存列表内，如果有删除黑名单内id，移除掉 */
        deleteCacheList.forEach {
            // Stops a queued update from writing a deleted project back.
            mUpdateCacheDataList.remove(it.id)
        }
        val updateCacheList = mUpdateCacheDataList.values.toMutableList()
        mUpdateCacheDataList.clear()

        // 不需要回主线程
        ThreadManager.getDbOperationThread().execute {
            val dbHelper = DbHelper.getInstance()
            if (deleteCacheList.isNotEmpty()) {
                dbHelper.delete(deleteCacheList)
            }
            if (insertCacheData != null) {
                dbHelper.insert(insertCacheData)
            }
            if (updateCacheList.isNotEmpty()) {
                dbHelper.update(updateCacheList)
            }
        }
    }

    /**
     * Built on first access to Holder, which is the first getInstance call.
     */
    private object Holder {
        val INSTANCE = MemoryDataManager()
    }
}
