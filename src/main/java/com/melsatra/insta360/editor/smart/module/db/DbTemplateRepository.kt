/*
 * Runs all Realm template storage on one dedicated background thread and passes load results back
 * to the main thread through listeners. getInstance creates and starts that thread once. Each load
 * or save wraps its database work in an Observable subscribed on this thread's looper, and load
 * results are observed on the main thread. The Realm instance is opened lazily on first use on
 * that thread and then reused by later calls.
 */
package com.melsatra.insta360.editor.smart.module.db

import android.os.HandlerThread

import androidx.annotation.UiThread
import androidx.annotation.WorkerThread

import com.melsatra.insta360.editor.smart.module.TemplateCategoryData
import com.melsatra.insta360.editor.smart.module.TemplateData
import com.melsatra.insta360.editor.smart.module.db.data.DbTemplate
import com.melsatra.insta360.editor.smart.module.db.data.DbTemplateCategory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.Realm
import io.realm.RealmConfiguration

class DbTemplateRepository private constructor(name: String, priority: Int): HandlerThread(name , priority) {

    /**
     * Realm instances are tied to the thread that opened them, so this field is only read inside
     * work scheduled on this HandlerThread's looper.
     */
    private var mRealm: Realm? = null

    @WorkerThread
    private fun getRealm(): Realm {
        if (mRealm == null) {
            // deleteRealmIfMigrationNeeded makes a schema change delete the stored templates and
            // categories rather than migrate them.
            val config = RealmConfiguration.Builder()
                .name("template.realm")
                .modules(TemplateRealmLibraryModule())
                .deleteRealmIfMigrationNeeded().build()
            mRealm = Realm.getInstance(config)
        }
        return mRealm ?: throw NullPointerException()
    }

    @UiThread
    fun loadTemplateCategory(listener: TemplateOperationListener<List<TemplateCategoryData>>) : Disposable {
        return Observable.create<List<TemplateCategoryData>> { t ->
            val list = TemplateDbHelper.loadTemplateCategory(getRealm()).mapTo(ArrayList<TemplateCategoryData>()) { DbTemplateCategoryConverter.convert(it) }
            t.onNext(list)
            t.onComplete()
        }
            .subscribeOn(AndroidSchedulers.from(looper))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                listener.onFinish(it)
            }

    }

    @UiThread
    fun saveTemplateCategory(list: List<TemplateCategoryData>) : Disposable {
        var dbTemplateList = ArrayList<DbTemplateCategory>()
        list.forEachIndexed { _, item ->
            dbTemplateList.add(DbTemplateCategoryConverter.convert(item))
        }

        return Observable.create<Any> { subscriber ->

            TemplateDbHelper.dbClearTemplateCategory(getRealm())
            TemplateDbHelper.insertTemplateCategory(getRealm(), dbTemplateList)

            subscriber.onComplete()
        }
            .subscribeOn(AndroidSchedulers.from(looper))
            .subscribe()

    }

    @UiThread
    fun loadTemplateDataList(categoryId: Long , listener: TemplateOperationListener<List<TemplateData>>) : Disposable {
        return Observable.create<List<TemplateData>> { t ->
            val list = TemplateDbHelper.loadTemplateDataList(getRealm(), categoryId).mapTo(ArrayList<TemplateData>()) { DbTemplateConverter.converter(it) }
            t.onNext(list)
            t.onComplete()
        }
            .subscribeOn(AndroidSchedulers.from(looper))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                listener.onFinish(it)
            }
    }

    /**
     * This method returns no Disposable, so the caller cannot cancel the write.
     */
    fun saveTemplateDataList( templateDataList: List<TemplateData> , categoryId: Long , isClear: Boolean) {

        val dbTemplateList = ArrayList<DbTemplate>()
        templateDataList.forEachIndexed { index, templateData ->
            dbTemplateList.add(DbTemplateConverter.converter(templateData))
        }

        Observable.create<Any> { t ->
            if (isClear) {
                TemplateDbHelper.dbClearTemplateList(getRealm(), categoryId)
            }
            TemplateDbHelper.insertTemplateDataList(getRealm(), dbTemplateList)

            t.onComplete()

        }
            .subscribeOn(AndroidSchedulers.from(looper))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()

    }

    //operation listener
    interface TemplateOperationListener<T> {
        fun onFinish(t : T)
    }

    companion object {
        private var mInstance : DbTemplateRepository? = null
        /**
         * Synchronized, so concurrent first calls create and start only one thread.
         */
        @Synchronized
        fun getInstance() : DbTemplateRepository {
            if (mInstance == null) {
                mInstance = DbTemplateRepository("DbTemplateRepository" , 5)
                // The thread has to be running before the schedulers built from its looper can run
                // any work.
                mInstance?.start()
            }
            return mInstance!!
        }
    }
}
