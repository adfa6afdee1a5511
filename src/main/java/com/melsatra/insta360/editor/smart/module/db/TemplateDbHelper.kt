/*
 * Wraps Realm reads, writes and deletes for template categories and for the templates in each
 * category, each in its own explicit transaction on the Realm the caller passes in. Both kinds of
 * row come back sorted by mOrderIndex ascending, and templates are also filtered by mCategoryId.
 */
package com.melsatra.insta360.editor.smart.module.db

import androidx.annotation.WorkerThread

import com.melsatra.insta360.editor.smart.module.db.data.DbTemplate
import com.melsatra.insta360.editor.smart.module.db.data.DbTemplateCategory
import com.melsatra.insta360.frameworks.log.PrefixLog

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

object TemplateDbHelper {

    private val mPrefixLog = PrefixLog(true, PrefixLog.PrefixEnum.PROJECT, "TemplateDbHelper")

    @WorkerThread
    fun insertTemplateCategory(realm: Realm, dbTemplateCategories: List<DbTemplateCategory>) {
        mPrefixLog.d("insertTemplateCategory dbTemplateCategories$dbTemplateCategories")
        realm.beginTransaction()
        // insertOrUpdate writes the whole list in one transaction, so rows whose primary key
        // already exists are overwritten rather than duplicated.
        realm.insertOrUpdate(dbTemplateCategories)
        realm.commitTransaction()
    }

    @WorkerThread
    fun loadTemplateCategory(realm: Realm): RealmResults<DbTemplateCategory> {
        realm.beginTransaction()
        // The returned RealmResults are live and bound to this Realm instance, so the caller must
        // read them on the same thread while the Realm stays open.
        val results = realm.where(DbTemplateCategory::class.java).findAllSorted("mOrderIndex", Sort.ASCENDING)
        realm.commitTransaction()
        mPrefixLog.d("loadTemplateCategory results$results")
        return results
    }

    @WorkerThread
    fun dbClearTemplateCategory(realm: Realm) {
        // Any exception during the delete is printed and not rethrown, so the caller gets no
        // signal that the rows may still be there.
        try {
            realm.beginTransaction()
            realm.where(DbTemplateCategory::class.java).findAll().deleteAllFromRealm()
            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @WorkerThread
    fun loadTemplateDataList(realm: Realm, categoryId: Long): RealmResults<DbTemplate> {
        realm.beginTransaction()
        val results = realm.where(DbTemplate::class.java).equalTo("mCategoryId", categoryId).findAllSorted("mOrderIndex", Sort.ASCENDING)
        realm.commitTransaction()
        mPrefixLog.d("loadTemplateDataList results$results")
        return results
    }


    @WorkerThread
    fun insertTemplateDataList(realm: Realm, dbTemplates: List<DbTemplate>) {
        mPrefixLog.d("insertTemplateDataList dbTemplates$dbTemplates")
        realm.beginTransaction()
        realm.insertOrUpdate(dbTemplates)
        realm.commitTransaction()
    }

    @WorkerThread
    fun dbClearTemplateList(realm: Realm, categoryId: Long) {
        try {
            realm.beginTransaction()
            // Only templates of the given category are removed; the category rows and other
            // categories' templates stay.
            realm.where(DbTemplate::class.java).equalTo("mCategoryId", categoryId).findAll().deleteAllFromRealm()
            realm.commitTransaction()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
