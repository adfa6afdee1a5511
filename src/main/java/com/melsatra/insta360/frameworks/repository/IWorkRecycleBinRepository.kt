/*
 * Keeps an in-memory record of which works are in the recycle bin and when each was recycled,
 * keyed by a work's first local URL. The lists are filled once from stored DBRecycleBin records
 * when the object is first used. The add and remove methods update the lists at once and post the
 * matching database write to the main looper, to run later. Lookups, sorting and filtering read
 * only the in-memory lists, so they reflect changes before the database does.
 */
package com.melsatra.insta360.frameworks.repository

import android.os.Handler
import android.os.Looper

import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.model.DBRecycleBin
import com.melsatra.insta360.frameworks.repository.model.IWorkDbHelper
import com.melsatra.insta360.frameworks.repository.model.RecycleBinWork

import io.realm.RealmList

import java.util.Collections

object IWorkRecycleBinRepository {

    /**
     * URLs of recycled works, used for membership checks; it holds the same URLs as
     * recycleBinWorks.
     */
    private val recycleBinUrls = ArrayList<String?>()
    /**
     * URL and recycle time for each recycled work, read wherever the time matters.
     */
    private val recycleBinWorks = ArrayList<RecycleBinWork>()

    init {
        val dbRecycleBins = IWorkDbHelper.getDBRecycleBins()
        dbRecycleBins.forEach {
            recycleBinUrls.add(it.url)
            val recycleBinWork = RecycleBinWork()
            recycleBinWork.url = it.url
            recycleBinWork.createTime = it.creationTime
            recycleBinWorks.add(recycleBinWork)
        }
    }

    fun addRecycleBins(list: List<IWork>) {
        val realm = RealmList<DBRecycleBin>()
        list.forEach { work ->
            if (work.containLocalWork()) {
                val localWork = work.wrappedLocalWork
                // Only works with a local part are recorded, and the first URL is the key, so
                // getUrls() must not be empty.
                val url = localWork.getUrls()[0]

                val dbRecycleBin = DBRecycleBin()
                dbRecycleBin.url = url
                // Each work gets its own clock reading, which later drives sorting and the
                // time-limit filter.
                dbRecycleBin.creationTime = System.currentTimeMillis()

                realm.add(dbRecycleBin)

                val recycleBinWork = RecycleBinWork()
                recycleBinWork.url = url
                recycleBinWork.createTime = dbRecycleBin.creationTime

                recycleBinWorks.add(recycleBinWork)

                recycleBinUrls.add(url)
            }
        }
        // The database insert runs later on the main thread, after the in-memory lists have
        // already changed.
        Handler(Looper.getMainLooper()).post {
            IWorkDbHelper.addDBRecycleBins(realm)
        }
    }

    fun removeRecycleBin(list: List<IWork>) {
        val urls = ArrayList<String>()
        val realm = RealmList<DBRecycleBin>()
        list.forEach { work ->
            if (work.containLocalWork()) {
                val localWork = work.wrappedLocalWork
                val url = localWork.getUrls()[0]

                val dbRecycleBin = DBRecycleBin()
                dbRecycleBin.url = url
                realm.add(dbRecycleBin)
                urls.add(url)
            }
        }

        // Walking backwards lets removeAt(i) drop an entry without shifting entries not yet
        // checked.
        var i = recycleBinWorks.size
        while (--i >= 0) {
            for (url in urls) {
                if (recycleBinWorks[i].url == url) {
                    recycleBinWorks.removeAt(i)
                    break
                }
            }
        }
        // removeAll drops every occurrence of each URL, including duplicates.
        recycleBinUrls.removeAll(urls)

        Handler(Looper.getMainLooper()).post {
            IWorkDbHelper.removeDBRecycleBins(realm)
        }
    }

    fun getRecycleBinCreateTime(work: IWork): Long {
        if (!work.containLocalWork()) {
            return 0
        }

        val localWork = work.wrappedLocalWork
        val url = localWork.getUrls()[0]
        var time = 0L
        if (recycleBinWorks.size != 0) {
            // If a URL was recorded more than once, the last matching entry's time wins; no match
            // leaves 0.
            recycleBinWorks.forEach {
                if (url == it.url) {
                    time = it.createTime
                }
            }
        }
        return time
    }

    fun sortByRecycleBin(list: List<IWork>) {
        // Most recently recycled works come first
        Collections.sort(list) { iWork1, iWork2 ->
            var work1Time = 0L
            var work2Time = 0L
            recycleBinWorks.forEach {
                if (it.url == iWork1.wrappedLocalWork?.urls?.get(0)) {
                    work1Time = it.createTime
                }
                if (it.url == iWork2.wrappedLocalWork?.urls?.get(0)) {
                    work2Time = it.createTime
                }
            }

            when {
                // Orders by recycle time, newest first. With times 100 and 200 for works 1 and 2,
                // 200 - 100 > 0 gives 1, so work 2 sorts first. Works with no entry get 0 and sort
                // after recycled ones.
                work2Time - work1Time > 0 -> 1
                work2Time == work1Time -> 0
                else -> -1
            }
        }
    }

    fun isWorkRecycleBin(work: IWork): Boolean {
        return if (!work.containLocalWork()) {
            false
        } else {
            val containUrlForParse = work.wrappedLocalWork
            recycleBinUrls.contains(containUrlForParse.urlForParse)
        }
    }

    fun filterIWorkWithRecycleBin(allWorks: List<IWork>): List<IWork> {
        val workList = ArrayList<IWork>()
        if (allWorks.isNotEmpty()) {
            // A work is kept only if it has a local part and its urlForParse is in the recycle bin
            // list.
            allWorks.forEach { work ->
                if (work.containLocalWork() && recycleBinUrls.contains(work.urlForParse)) {
                    workList.add(work)
                }
            }
        }
        return workList
    }

    fun filterOutIWorkWithRecycleBin(allWorks: List<IWork>): List<IWork> {
        val workList = ArrayList<IWork>()
        if (allWorks.isNotEmpty()) {
            // There is no local-part check here, so any work whose urlForParse is not listed is
            // kept.
            allWorks.forEach { work ->
                if (!recycleBinUrls.contains(work.urlForParse)) {
                    workList.add(work)
                }
            }
        }
        return workList
    }

    fun filterIWorkWithRecycleBinAndTimeLimit(allWorks: List<IWork>, timeLimit: Long): List<IWork> {
        val workList = ArrayList<IWork>()
        // Results follow recycle-bin order, not allWorks order. With a timeLimit of 1000, an entry
        // recycled 1500 ms ago qualifies and one recycled 500 ms ago does not.
        recycleBinWorks.forEach { recycleBin ->
            if (System.currentTimeMillis() - recycleBin.createTime >= timeLimit) {
                allWorks.forEach { work ->
                    if (work.containLocalWork() && work.urlForParse == recycleBin.url) {
                        workList.add(work)
                    }
                }
            }
        }
        return workList
    }

}
