/*
 * Keeps one Realm instance, opened when the object is first used, and offers add, remove and read
 * operations for the download-task, favourite (DBStar) and recycle-bin tables. Every public method
 * runs its work inside a write transaction. On any exception it cancels the open transaction and
 * prints the stack trace without rethrowing, so callers see a silent no-op or an empty list when
 * something fails. Read methods copy query results into a new RealmList. getDBStars rewrites
 * path-style favourite urls to bare file names before it reads them.
 */
package com.melsatra.insta360.frameworks.repository.model

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmList
import io.realm.RealmMigration
import io.realm.RealmObjectSchema

object IWorkDbHelper {

    /**
     * Schema version given to the builder; a file stored at a lower version goes through the
     * migration below when it is opened.
     */
    private const val DB_VERSION: Long = 1

    /**
     * Opened once in init and shared by every method, so all calls must come from the thread that
     * first touched this object, because Realm instances are confined to their thread.
     */
    private val realm: Realm

    init {
        val config: RealmConfiguration = RealmConfiguration.Builder().name("file_manager.realm")
            .schemaVersion(DB_VERSION)
            .modules(IWorkRepositoryRealmLibraryModule())
            .migration(object : RealmMigration {
                // Only the step from version 0 exists. It creates the DBDownloadTask table with
                // url as the primary key plus updateTime, and skips the table or any field that
                // already exists, so it does not fail on a file that already has them.
                override fun migrate(realmDynamic: DynamicRealm, oldVersion: Long, newVersion: Long) {
                    var oldVersion = oldVersion
                    if (oldVersion == 0L) { // 从版本0升级到版本1 - 下载任务表
                        if (!realmDynamic.schema.contains(DBDownloadTask::class.java.simpleName)) {
                            realmDynamic.schema.create(DBDownloadTask::class.java.simpleName)
                            val schema: RealmObjectSchema = realmDynamic.schema.get(DBDownloadTask::class.java.simpleName)!!
                            if (!schema.hasField(DBDownloadTask::url.name)) {
                                schema.addField(DBDownloadTask::url.name, String::class.java, FieldAttribute.PRIMARY_KEY)
                            }
                            if (!schema.hasField(DBDownloadTask::updateTime.name)) {
                                schema.addField(DBDownloadTask::updateTime.name, Long::class.javaPrimitiveType)
                            }
                        }
                        ++oldVersion
                    }
                }
            }).build()
        realm = Realm.getInstance(config)
    }

    /*================ DBDownloadTask - 操作下载任务表的方法（开始）================*/

    fun addDBDownloadTasks(dbDownloadTasks: RealmList<DBDownloadTask>) {
        try {
            realm.beginTransaction()
            // Because url is the primary key, adding a task whose url is already stored overwrites
            // that row instead of failing.
            realm.copyToRealmOrUpdate(dbDownloadTasks)
            realm.commitTransaction()
        } catch (e: Exception) {
            // The check is needed because cancelling when beginTransaction itself threw would
            // raise a second exception inside the catch block.
            if (realm.isInTransaction) realm.cancelTransaction()
            e.printStackTrace()
        }
    }

    fun removeDBDownloadTasks(dbDownloadTaskUrls: List<String>) {
        try {
            realm.beginTransaction()
            for (url in dbDownloadTaskUrls) {
                // Urls that match no row are skipped. All deletions commit together, so an
                // exception partway through the loop discards every deletion in the call.
                val dbDownloadTask = realm.where(DBDownloadTask::class.java).equalTo(DBDownloadTask::url.name, url).findFirst()
                dbDownloadTask?.deleteFromRealm()
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            if (realm.isInTransaction) realm.cancelTransaction()
            e.printStackTrace()
        }
    }

    fun removeAllDownloadTasks() {
        try {
            realm.beginTransaction()
            // Clears the whole table in one transaction.
            realm.delete(DBDownloadTask::class.java)
            realm.commitTransaction()
        } catch (e: Exception) {
            if (realm.isInTransaction) realm.cancelTransaction()
            e.printStackTrace()
        }
    }

    fun getDBDownloadTasks(): RealmList<DBDownloadTask> {
        try {
            realm.beginTransaction()
            // Realm sorts ascending by default, so the oldest updateTime comes first.
            val realmResults = realm.where(DBDownloadTask::class.java).findAll().sort(DBDownloadTask::updateTime.name)
            realm.commitTransaction()
            val dbDownloadTasks = RealmList<DBDownloadTask>()
            dbDownloadTasks.addAll(realmResults)
            return dbDownloadTasks
        } catch (e: Exception) {
            if (realm.isInTransaction) realm.cancelTransaction()
            e.printStackTrace()
        }
        // Reached only after a failure, so callers cannot tell an error apart from an empty table.
        return RealmList()
    }

    /*================ DBDownloadTask - 操作下载任务表的方法（结束）================*/

    /*================ DBStar - 操作收藏表的方法（开始）================*/

    fun addDBStars(dbStars: RealmList<DBStar>) {
        try {
            realm.beginTransaction()
            realm.copyToRealmOrUpdate(dbStars)
            realm.commitTransaction()
        } catch (e: Exception) {
            if (realm.isInTransaction) realm.cancelTransaction()
            e.printStackTrace()
        }
    }

    fun removeStars(dbStars: RealmList<DBStar>) {
        try {
            realm.beginTransaction()
            for (dbStar in dbStars) {
                // Matching uses url only; the other fields of the passed objects play no part.
                val star = realm.where(DBStar::class.java).equalTo(DBStar::url.name, dbStar.url).findFirst()
                star?.deleteFromRealm()
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            if (realm.isInTransaction) realm.cancelTransaction()
            e.printStackTrace()
        }
    }

    fun getDBStars(): RealmList<DBStar> {
        try {
            realm.beginTransaction()
            // Runs inside this write transaction, so the url rewrite commits together with the
            // read or is cancelled along with it.
            migrationDBStar()
            val realmResults = realm.where(DBStar::class.java).findAll()
            realm.commitTransaction()
            val dbStars = RealmList<DBStar>()
            dbStars.addAll(realmResults)
            return dbStars
        } catch (e: Exception) {
            if (realm.isInTransaction) realm.cancelTransaction()
            e.printStackTrace()
        }
        return RealmList()
    }

    // 将以路径保存的收藏记录改为只保存文件名
    private fun migrationDBStar() {
        // Must run inside an open write transaction, because it deletes and inserts rows. Example:
        // "/sdcard/DCIM/VID_1.insv" is replaced by a new record whose url is "VID_1.insv".
        val results = realm.where(DBStar::class.java).findAll()
        val oldDBStars: MutableList<DBStar> = ArrayList()
        val newDBStars: MutableList<DBStar> = ArrayList()
        for (dbStar in results) {
            if (dbStar.url.contains("/")) {
                oldDBStars.add(dbStar)
                var newUrl = dbStar.url
                val paths = newUrl.split("/")
                if (paths.isNotEmpty()) {
                    newUrl = paths[paths.size - 1]
                }
                // Only url is carried over to the replacement record.
                val newDBStar = DBStar()
                newDBStar.url = newUrl
                newDBStars.add(newDBStar)
            }
        }
        // Old rows are deleted before the renamed copies are inserted.
        if (oldDBStars.isNotEmpty()) {
            for (dbStar in oldDBStars) {
                dbStar.deleteFromRealm()
            }
        }
        if (newDBStars.isNotEmpty()) {
            realm.copyToRealmOrUpdate(newDBStars)
        }
    }

    /*================ DBStar - 操作收藏表的方法（结束）================*/

    /*================ DBRecycleBin - 操作回收站表的方法（开始）================*/

    fun addDBRecycleBins(dbRecycleBins: RealmList<DBRecycleBin>) {
        try {
            realm.beginTransaction()
            realm.copyToRealmOrUpdate(dbRecycleBins)
            realm.commitTransaction()
        } catch (e: Exception) {
            if (realm.isInTransaction) realm.cancelTransaction()
            e.printStackTrace()
        }
    }

    fun removeDBRecycleBins(dbRecycleBins: RealmList<DBRecycleBin>) {
        try {
            realm.beginTransaction()
            for (dbRecycleBin in dbRecycleBins) {
                // Rows are matched by url alone.
                val recycleBin = realm.where(DBRecycleBin::class.java).equalTo(DBRecycleBin::url.name, dbRecycleBin.url).findFirst()
                recycleBin?.deleteFromRealm()
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            if (realm.isInTransaction) realm.cancelTransaction()
            e.printStackTrace()
        }
    }

    fun getDBRecycleBins(): RealmList<DBRecycleBin> {
        try {
            realm.beginTransaction()
            val realmResults = realm.where(DBRecycleBin::class.java).findAll()
            realm.commitTransaction()
            val dbRecycleBins = RealmList<DBRecycleBin>()
            dbRecycleBins.addAll(realmResults)
            return dbRecycleBins
        } catch (e: Exception) {
            if (realm.isInTransaction) realm.cancelTransaction()
            e.printStackTrace()
        }
        // Empty result after a failure, the same as for the other tables.
        return RealmList()
    }

    /*================ DBRecycleBin - 操作回收站表的方法（结束）================*/

}
