/*
 * Supplies background-music category lists and track files. Lists are cached in a dedicated Realm
 * file and refreshed from the network. queryMusics first delivers any cached categories, then
 * requests fresh data. On success it replaces the whole cache and queues every track URL with a
 * two-thread downloader. Realm work goes through RealmUtils with one shared configuration, and
 * cache results come back to the main thread through a main-looper Handler. Download state queries
 * and listener registration pass straight through to that downloader.
 */
package com.melsatra.insta360.editor.model.music

import android.os.Handler
import android.os.Looper

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.model.music.api.MusicCategoryListResult
import com.melsatra.insta360.editor.model.music.api.MusicCategoryResult
import com.melsatra.insta360.editor.model.music.api.MusicItemResult
import com.melsatra.insta360.editor.model.music.api.MusicRequest
import com.melsatra.insta360.editor.model.music.db.DBMusicCategory
import com.melsatra.insta360.editor.model.music.db.DBMusicConverter
import com.melsatra.insta360.editor.model.music.db.DBMusicItem
import com.melsatra.insta360.editor.model.music.db.MusicRealmLibraryModule
import com.melsatra.insta360.editor.utils.ultradownloader.DownloadListener
import com.melsatra.insta360.editor.utils.ultradownloader.UltraDownloader
import com.melsatra.insta360.frameworks.model.network.InstaApiError
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber2
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper
import com.melsatra.insta360.frameworks.util.RealmUtils

import io.realm.RealmConfiguration
import io.realm.Sort

object MusicRepository {

    /**
     * This handler is bound to the main looper, so cached results are delivered on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * When the schema changes, the cache file is deleted instead of migrated. saveMusicsToDB
     * refills it after the next successful request.
     */
    private val configuration = RealmConfiguration.Builder()
            .name("music.realm")
            .modules(MusicRealmLibraryModule())
            .deleteRealmIfMigrationNeeded()
            .build()

    /**
     * The downloader is lazy, so the Editor dependency that supplies the download folder is only
     * read on the first download-related call.
     */
    private val downloader: UltraDownloader by lazy {
        UltraDownloader.Builder()
                .downloadDir(Editor.getInstance().dependency.bgmFolder)
                .threadCount(2)
                .build()
    }

    fun isMusicDownloaded(url: String) = downloader.isDownloaded(url)

    fun getDownloadPath(url: String) = downloader.downloadPath(url)

    fun addDownloadListener(listener: DownloadListener) = downloader.addListener(listener)

    fun removeDownloadListener(listener: DownloadListener) = downloader.removeListener(listener)

    fun download(url: String, highPriority: Boolean = false) = downloader.enqueue(url)

    fun cancelDownload(url: String) = downloader.cancel(url)

    /**
     * This overload ignores the results but still refreshes the cache and queues every track for
     * download.
     */
    fun queryMusics() = queryMusics { _, _ -> }

    fun queryMusics(callback: (Int, List<MusicCategoryResult>?) -> Unit) {
        loadMusicsFromDB { musics ->
            if (musics.isNotEmpty()) {
                callback(0, musics)
            }
            // The request starts only after the cache read has been posted back to the main
            // thread.
            RxNetworkHelper.pack2(MusicRequest.getMusics())
                    .subscribe(object : InstaApiSubscriber2<MusicCategoryListResult>() {
                        override fun onApiSuccess(t: MusicCategoryListResult?) {
                            // A success with no body passes code 0 with a null list.
                            // saveMusicsToDB then does nothing, and nothing is pre-downloaded.
                            callback(0, t?.musics)
                            saveMusicsToDB(t?.musics)
                            preDownloadAllMusics(t?.musics)
                        }

                        override fun onApiError(instaApiError: InstaApiError?) {
                            // The API error code is passed on, or -1 if there is none. Any cached
                            // list already delivered is not withdrawn.
                            callback(instaApiError?.errorCode ?: -1, null)
                        }

                        override fun onPlainError(throwable: Throwable?) {
                            callback(-1, null)
                        }
                    })
        }
    }

    /**
     * This read runs synchronously through runSync. It returns a converted result, or null if no
     * item has this id.
     */
    fun queryMusic(id: Int): MusicItemResult? {
        return RealmUtils.runSync(configuration, RealmUtils.RealmRunnable {
            it.where(DBMusicItem::class.java).equalTo("id", id).findFirst()?.let { DBMusicConverter.convert(it) }
        })
    }

    private fun loadMusicsFromDB(callback: (List<MusicCategoryResult>) -> Unit) {
        RealmUtils.runOnRealmThread(configuration, RealmUtils.RealmRunnable0 {
            // Categories are sorted by orderIndex and converted while still on the Realm thread,
            // before being handed out.
            val categories = it.where(DBMusicCategory::class.java)
                    .findAllSorted("orderIndex", Sort.ASCENDING)
                    .map { result ->
                        DBMusicConverter.convert(result)
                    }
            handler.post {
                callback(categories)
            }
        })
    }

    private fun preDownloadAllMusics(musics: List<MusicCategoryResult>?) {
        musics?.forEach {
            // Every item in every category is queued, so a full refresh can enqueue many downloads
            // at once.
            it.items.forEach { i -> downloader.enqueue(i.url) }
        }
    }

    private fun saveMusicsToDB(musics: List<MusicCategoryResult>?) {
        if (musics == null) {
            return
        }
        RealmUtils.runOnRealmThread(configuration, RealmUtils.RealmRunnable0 {
            // Both tables are wiped and refilled inside one transaction. Old categories and items
            // are not left behind, and the old data is kept if the transaction does not commit.
            it.beginTransaction()
            it.where(DBMusicCategory::class.java).findAll().deleteAllFromRealm()
            it.where(DBMusicItem::class.java).findAll().deleteAllFromRealm()
            it.insert(musics.map { category -> DBMusicConverter.convert(category) })
            it.commitTransaction()
        })
    }
}
