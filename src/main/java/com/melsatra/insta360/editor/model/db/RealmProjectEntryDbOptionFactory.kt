/*
 * Supplies RealmProjectEntryDbOption instances. Each call creates a new wrapper over the same
 * Realm passed to this factory.
 */
package com.melsatra.insta360.editor.model.db

import com.melsatra.insta360.editor.model.data.ProjectEntity

import io.realm.Realm

class RealmProjectEntryDbOptionFactory(private val realm: Realm) : IDbOperationFactory<ProjectEntity, RealmProjectEntryDbOption> {

    override fun createIDbOperation(): RealmProjectEntryDbOption {
        return RealmProjectEntryDbOption(realm)
    }
}
