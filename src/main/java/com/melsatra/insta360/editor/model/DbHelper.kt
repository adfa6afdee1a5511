/*
 * Process-wide singleton that stores ProjectData in a Realm file named project.realm, converting
 * to ProjectEntity and back through ProjectDataToProjectEntity and handing each operation to a
 * per-thread RealmProjectEntryDbOption. The first database call on a thread opens a Realm with
 * schema version 5 and ProjectRealmMigration, then caches both the Realm and the operation object
 * in ThreadLocals, so each worker thread reuses its own pair. Every insert, delete and update then
 * notifies the registered observers synchronously on the calling thread; queries never notify.
 * Items whose conversion returns null are skipped without error.
 */
package com.melsatra.insta360.editor.model

import androidx.annotation.WorkerThread
import com.melsatra.insta360.editor.model.converter.ProjectDataToProjectEntity
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectEntity
import com.melsatra.insta360.editor.model.db.RealmProjectEntryDbOption
import com.melsatra.insta360.editor.model.db.RealmProjectEntryDbOptionFactory
import io.realm.Realm
import io.realm.RealmConfiguration

/**
 * Description: 数据库帮助类
 */
class DbHelper private constructor() {
    /**
     * Registered observers; every access goes through methods synchronized on this instance, so
     * registration and notification never interleave.
     */
    private val mObservers = ArrayList<OnDbDataChangeObserver>()
    companion object {
        // Schema version given to Realm; a file on disk with an older version makes Realm run
        // ProjectRealmMigration with that version as oldVersion.
        private const val DB_VERSION: Long = 5L
        // Per-thread operation object, built on that thread's first database call.
        private val mThreadLocal =
            ThreadLocal<RealmProjectEntryDbOption?>()
        // Per-thread Realm, because a Realm instance is confined to the thread that opened it.
        private val mRealmThreadLocal =
            ThreadLocal<Realm?>()

        // Returns the holder's instance, which is created when DBHelperHolder is first accessed.
        @WorkerThread
        @Synchronized
        fun getInstance(): DbHelper {
            return DBHelperHolder.INSTANCE
        }
        // A Realm is opened only when this thread has no cached operation object and its cached
        // Realm is missing or closed; once an operation object is cached, it is returned directly.
        private fun getIDbOperationInstance(): RealmProjectEntryDbOption {
            var realmProjectEntryDbOption = mThreadLocal.get()
            if (realmProjectEntryDbOption == null) {
                var realm = mRealmThreadLocal.get()
                if (realm == null || realm.isClosed) {
                    // Opening the Realm is where the migration runs, when the stored schema is
                    // older than DB_VERSION.
                    realm = Realm.getInstance(
                        RealmConfiguration.Builder()
                            .schemaVersion(DB_VERSION)
                            .name("project.realm")
                            .modules(
                                ProjectRealmLibraryModel()
                            )
                            .migration(ProjectRealmMigration)
                            .build()
                    )
                    mRealmThreadLocal.set(realm)
                }
                // realm is non-null here: either the cached open Realm was kept, or a new one was
                // just assigned.
                realmProjectEntryDbOption =
                    RealmProjectEntryDbOptionFactory(realm!!).createIDbOperation()
                mThreadLocal.set(realmProjectEntryDbOption)
            }
            return realmProjectEntryDbOption
        }
    }

    private object DBHelperHolder {
        val INSTANCE = DbHelper()
    }

    interface OnDbDataChangeObserver {
        fun onChange()
    }

    /**
     * An observer that is already registered is ignored, so each observer is called at most once
     * per change.
     */
    @Synchronized
    fun registerObserver(onDataChangeObserver: OnDbDataChangeObserver) {
        if (mObservers.contains(onDataChangeObserver)) {
            return
        }
        mObservers.add(onDataChangeObserver)
    }

    @Synchronized
    fun unregisterListener(onDataChangeObserver: OnDbDataChangeObserver) {
        mObservers.remove(onDataChangeObserver)
    }

    @Synchronized
    private fun notifyObserver() {
        for (observer in mObservers) {
            observer.onChange()
        }
    }

    /**
     * 往数据库插入一条数据
     *
     * @param projectData
     */
    @WorkerThread
    fun insert(projectData: ProjectData) {
        // If conversion yields null, nothing is written and observers are not notified.
        val projectEntity = ProjectDataToProjectEntity.convertSourceToTarget(projectData) ?: return
        getIDbOperationInstance().insert(
            projectEntity
        )
        // Copies projectEntity.id, read after the insert call, back onto the caller's ProjectData.
        projectData.id = projectEntity.id
        notifyObserver()
    }

    /**
     * 查询数据库所有数据
     *
     * @return
     */
    @WorkerThread
    fun query(): List<ProjectData> {
        // Entities that convert to null are dropped, so the result can be shorter than the stored
        // row count; an empty store gives an empty list.
        val realmProjectEntityList = getIDbOperationInstance().query()
        val projectDataList: MutableList<ProjectData> = ArrayList()
        for (projectEntity in realmProjectEntityList) {
            val projectData = ProjectDataToProjectEntity.convertTargetToSource(projectEntity)
            if (projectData != null) {
                projectDataList.add(projectData)
            }
        }
        return projectDataList
    }

    /**
     * 查找指定projectId的ProjectEntity
     *
     * @param projectId
     * @return
     */
    @WorkerThread
    fun query(projectId: Long): ProjectData? {
        // Null when no entity has this id; the conversion below may also return null.
        val projectEntity =
            getIDbOperationInstance().query(projectId) ?: return null
        return ProjectDataToProjectEntity.convertTargetToSource(
            projectEntity
        )
    }

    /**
     * 删除指定projectId的ProjectEntity
     *
     * @param projectId
     */
    @WorkerThread
    fun delete(projectId: Long) {
        // Observers are notified even when no entity had this id.
        getIDbOperationInstance().delete(projectId)
        notifyObserver()
    }

    /**
     * 删除ProjectData列表的ProjectEntity
     *
     * @param projectDataList
     */
    @WorkerThread
    fun delete(projectDataList: List<ProjectData>) {
        val projectEntityList: MutableList<ProjectEntity> =
            ArrayList()
        // Items that fail conversion are left out of the delete; observers are still notified,
        // even if the list ends up empty.
        for (projectData in projectDataList) {
            ProjectDataToProjectEntity.convertSourceToTarget(projectData)?.let { projectEntityList.add(it) }
        }
        getIDbOperationInstance().delete(projectEntityList)
        notifyObserver()
    }

    /**
     * 更新ProjectData的ProjectEntity
     *
     * @param projectData
     */
    @WorkerThread
    fun update(projectData: ProjectData) {
        val projectEntity = ProjectDataToProjectEntity.convertSourceToTarget(projectData) ?: return
        getIDbOperationInstance().update(
            projectEntity
        )
        notifyObserver()
    }

    /**
     * 更新ProjectData的ProjectEntity
     *
     * @param projectDataList
     */
    @WorkerThread
    fun update(projectDataList: List<ProjectData>) {
        val projectEntityList: MutableList<ProjectEntity> =
            ArrayList()
        // As in the list delete, unconvertible items are skipped and notification happens
        // regardless.
        for (projectData in projectDataList) {
            ProjectDataToProjectEntity.convertSourceToTarget(projectData)?.let { projectEntityList.add(it) }
        }
        getIDbOperationInstance().update(projectEntityList)
        notifyObserver()
    }

}
