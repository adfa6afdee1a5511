/*
 * Stores and reads ProjectEntity records in a Realm instance supplied at construction. Every
 * method, reads included, wraps its work in a transaction on that one shared Realm, so callers
 * must use it from a thread allowed to touch that Realm. Deletes and updates first remove the
 * project's projectNodeEntityList rows before removing or rewriting the project itself. Inserted
 * projects get an id one above the current largest id.
 */
package com.melsatra.insta360.editor.model.db

import com.melsatra.insta360.editor.model.data.ProjectEntity

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class RealmProjectEntryDbOption(private val realm: Realm) : IDbOperation<ProjectEntity> {

    override fun insert(data: ProjectEntity) {
        realm.beginTransaction()
        // The id is computed inside the same transaction as the write, and any id already on the
        // data is replaced. For example, stored ids 3 and 7 give 8, and an empty table gives 1.
        data.id = getMaxId() + 1
        realm.insertOrUpdate(data)
        realm.commitTransaction()
    }

    override fun delete(id: Long) {
        realm.beginTransaction()
        val projectEntity: ProjectEntity? = realm.where(ProjectEntity::class.java)
                .equalTo("id", id)
                .findFirst()
        projectEntity?.let {
            // The node rows are deleted explicitly first, because Realm does not cascade a parent
            // deletion to its linked objects.
            projectEntity.projectNodeEntityList?.deleteAllFromRealm()
            projectEntity.deleteFromRealm()
        }
        realm.commitTransaction()
    }

    override fun delete(entityList: List<ProjectEntity>) {
        realm.beginTransaction()
        entityList.forEach {
            val projectToDelete: ProjectEntity? = realm.where(ProjectEntity::class.java)
                    .equalTo("id", it.id)
                    .findFirst()
            // Entities whose id has no stored match are skipped without error, and the whole batch
            // commits as one transaction.
            projectToDelete?.let {
                projectToDelete.projectNodeEntityList.deleteAllFromRealm()
                projectToDelete.deleteFromRealm()
            }
        }

        realm.commitTransaction()
    }

    override fun update(entity: ProjectEntity) {
        realm.beginTransaction()
        val projectEntity: ProjectEntity? = realm.where(ProjectEntity::class.java)
                .equalTo("id", entity.id)
                .findFirst()
        // The old node list is cleared so insertOrUpdate leaves only the nodes on the new entity.
        // If no project has this id, insertOrUpdate inserts it as a new row.
        projectEntity?.let {
            val projectNodeEntityList = projectEntity.projectNodeEntityList
            projectNodeEntityList?.let { listEntity ->
                listEntity.deleteAllFromRealm()
            }
        }
        realm.insertOrUpdate(entity)
        realm.commitTransaction()
    }

    override fun update(entityList: List<ProjectEntity>) {
        realm.beginTransaction()
        entityList.forEach {
            val projectEntity: ProjectEntity? = realm.where(ProjectEntity::class.java)
                    .equalTo("id", it.id)
                    .findFirst()
            projectEntity?.let {
                val projectNodeEntityList = projectEntity.projectNodeEntityList
                projectNodeEntityList?.let { listEntity ->
                    listEntity.deleteAllFromRealm()
                }
            }
        }
        // All entities are written in one call after every old node list has been cleared, within
        // the same transaction.
        realm.insertOrUpdate(entityList)
        realm.commitTransaction()
    }

    override fun query(): List<ProjectEntity> {
        realm.beginTransaction()
        val results: RealmResults<ProjectEntity> =
                realm.where(ProjectEntity::class.java)
                        .findAll()
        // The results are ordered by descending id, so the highest-numbered projects come first.
        val sortedResult = results.sort("id", Sort.DESCENDING)
        realm.commitTransaction()
        return sortedResult
    }

    override fun query(id: Long): ProjectEntity? {
        realm.beginTransaction()
        val projectEntry = realm.where(ProjectEntity::class.java).equalTo("id", id).findFirst()
        realm.commitTransaction()
        return projectEntry
    }

    /**
     * Returns 0 when no projects exist, so the first inserted id becomes 1. It is only called from
     * insert, inside that method's transaction.
     */
    private fun getMaxId(): Long {
        val result =
                realm.where(ProjectEntity::class.java).findAllSorted("id", Sort.DESCENDING)

        if (result?.size == 0) {
            return 0
        }
        if (result != null) {
            return result[0].id
        }

        return 0
    }
}
