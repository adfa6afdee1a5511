/*
 * Keeps an in-memory RealmList of download tasks, each a URL with an update time, alongside the
 * database copy managed by IWorkDbHelper. The list is loaded at init and reloaded after every add.
 * Removals edit the list and the database separately. isDownloadTask and sortDownloadTask match
 * work names against the task URLs in this list.
 */
package com.melsatra.insta360.frameworks.repository

import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.model.DBDownloadTask
import com.melsatra.insta360.frameworks.repository.model.IWorkDbHelper
import io.realm.RealmList
import java.util.Collections

object IWorkDownloadRepository {
    private var downloadTasks = RealmList<DBDownloadTask>()

    fun addDownloadTask(list: List<String>) {
        val realmTasks = RealmList<DBDownloadTask>()
        for (url in list) {
            val realmTask = DBDownloadTask()
            realmTask.setUrl(url)
            realmTask.setUpdateTime(System.currentTimeMillis())
            realmTasks.add(realmTask)
        }
        //添加需要下载的作品信息
        IWorkDbHelper.addDBDownloadTasks(realmTasks)
        // Reloading from the database makes the cached list show what is stored, not just the
        // tasks added here.
        downloadTasks = IWorkDbHelper.getDBDownloadTasks()
    }

    fun removeDownloadTasks(list: List<String>) {
        // Tasks are matched by exact URL, and every task with a listed URL is removed.
        downloadTasks.removeAll { urls -> list.contains(urls.getUrl()) }
        IWorkDbHelper.removeDBDownloadTasks(list)
    }

    fun removeAllDownloadTasks() {
        downloadTasks.clear()
        IWorkDbHelper.removeAllDownloadTasks()
    }

    fun isDownloadTask(name: String): Boolean {
        return downloadTasks.map { it.getUrl() }.contains(name)
    }

    /**
     * Sorts the caller's list in place by task update time, oldest first. A work with no matching
     * task keeps time 0 and goes first, so times 500, 0 and 900 sort as 0, 500, 900.
     */
    fun sortDownloadTask(list: List<IWork>) {
        Collections.sort(list) { o1: IWork, o2: IWork ->
            var o2Time = (0).toLong()
            var o1Time = (0).toLong()
            // Every comparison scans all tasks. If two tasks share a URL, the later one's time is
            // used.
            for (task in downloadTasks) {
                if (task.getUrl() == o1.name) {
                    o1Time = task.getUpdateTime()
                }
                if (task.getUrl() == o2.name) {
                    o2Time = task.getUpdateTime()
                }
            }
            val dTime = o2Time - o1Time
            if (dTime > 0) -1 else if (dTime == (0).toLong()) 0 else 1
        }
    }

    /**
     * Runs on first access of the object, so the list starts out with the stored tasks.
     */
    init {
        downloadTasks = IWorkDbHelper.getDBDownloadTasks()
    }
}
