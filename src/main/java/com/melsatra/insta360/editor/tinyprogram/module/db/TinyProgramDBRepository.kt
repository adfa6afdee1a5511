/*
 * Singleton that keeps the program list in its own Realm file and converts between the database
 * and app models on every read and write. Reads run synchronously through RealmUtils and return
 * converted copies. Writes convert first, then replace the whole table on the Realm thread that
 * RealmUtils provides.
 */
package com.melsatra.insta360.editor.tinyprogram.module.db

import com.melsatra.insta360.editor.tinyprogram.module.TinyProgramData
import com.melsatra.insta360.editor.tinyprogram.module.db.data.DBTinyProgramData
import com.melsatra.insta360.frameworks.util.RealmUtils

import io.realm.RealmConfiguration

object TinyProgramDBRepository {

    /**
     * Built on first use. With deleteRealmIfMigrationNeeded, a schema change wipes the stored list
     * instead of migrating it.
     */
    private val mRealmConfiguration: RealmConfiguration by lazy {
        RealmConfiguration.Builder()
                .name("tinyProgram.realm")
                .modules(TinyProgramRealmModule())
                .deleteRealmIfMigrationNeeded()
                .build()
    }

    fun loadTinyProgramData(): List<TinyProgramData> {
        // Mapping happens inside the runnable, so plain objects, not live Realm results, leave the
        // call.
        val list = RealmUtils.runSync(mRealmConfiguration, RealmUtils.RealmRunnable {
            it.where(DBTinyProgramData::class.java)
                    .findAll()
                    .map {
                        it.toTinyProgramData()
                    }
        }) as List<TinyProgramData>
        return list
    }

    // Replaces all stored entries with the given list.
    fun saveTinyProgramData(dataList: List<TinyProgramData>) {
        // Conversion runs on the caller's thread before the handoff, so only unmanaged objects
        // cross to the Realm thread.
        val dbList = dataList.map {
            it.toDBTinyProgramData()
        }
        RealmUtils.runOnRealmThread(mRealmConfiguration, RealmUtils.RealmRunnable0 {
            // Delete and insert share one transaction, so entries absent from dataList are removed
            // and the change is applied all at once; an empty dataList clears the table.
            it.beginTransaction()
            it.where(DBTinyProgramData::class.java)
                    .findAll()
                    .deleteAllFromRealm()
            dbList.forEach { dbTinyProgramData ->
                it.copyToRealmOrUpdate(dbTinyProgramData)
            }
            it.commitTransaction()
        })
    }


}
