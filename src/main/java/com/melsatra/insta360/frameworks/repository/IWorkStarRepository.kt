/*
 * Tracks starred works as a list of strings loaded once from stored DBStar records. Each add or
 * remove updates that list and the database together on the calling thread. Membership checks and
 * filtering read only the in-memory list.
 */
package com.melsatra.insta360.frameworks.repository

import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.model.DBStar
import com.melsatra.insta360.frameworks.repository.model.IWorkDbHelper

import io.realm.RealmList

object IWorkStarRepository {

    private val starsUrls = ArrayList<String?>()

    init {
        val dbStars = IWorkDbHelper.getDBStars()
        dbStars.forEach {
            starsUrls.add(it.url)
        }
    }

    fun addStars(list: List<String>) {
        val realm = RealmList<DBStar>()
        list.forEach {
            val star = DBStar()
            star.url = it
            realm.add(star)
            // Adding a string that is already present stores it again; removeAll later drops every
            // copy.
            starsUrls.add(it)
        }
        IWorkDbHelper.addDBStars(realm)
    }

    fun removeStars(list: List<String>) {
        val urls = ArrayList<String>()
        val realm = RealmList<DBStar>()
        list.forEach {
            urls.add(it)

            val star = DBStar()
            star.url = it
            realm.add(star)
        }

        starsUrls.removeAll(urls)
        IWorkDbHelper.removeStars(realm)
    }

    fun isStar(name: String): Boolean {
        return starsUrls.contains(name)
    }

    fun filterIWorkWithStar(allWorks: List<IWork>): List<IWork> {
        val workList = ArrayList<IWork>()
        if (allWorks.isNotEmpty()) {
            allWorks.forEach {
                // Works are matched by name against the stored strings.
                if (starsUrls.contains(it.name)) {
                    workList.add(it)
                }
            }
        }
        return workList
    }

}
