/*
 * Downloads files into one directory, keyed by a tag, with only a bounded number running at once.
 * Each enqueue either reports a file that is already present or puts a DownloadWorker in
 * pendingQueue, at the front or the back by priority. tryExecuteNext then hands the head worker to
 * the executor and moves it into downloadingQueue. The executor's queue refuses work once
 * downloadingQueue holds threadCount workers, so surplus workers wait in pendingQueue rather than
 * inside the executor. Workers get tryExecuteNext as their callback, and both lists are guarded by
 * the instance lock.
 */
package com.melsatra.insta360.editor.utils.ultradownloader

import android.util.Log
import com.melsatra.insta360.frameworks.util.MD5Util
import okhttp3.OkHttpClient
import java.io.File
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class UltraDownloader private constructor(
    private val downloadDir: File, private val threadCount: Int,
    private val networkChooseStrategy: NetworkChooseStrategy?
) {

    /**
     * Core and maximum size are both threadCount, so rejected work never spills into extra
     * threads.
     */
    private val executor: ThreadPoolExecutor
    private val listeners = DownloadListenerSet()
    private val pendingQueue = LinkedList<DownloadWorker>()
    private val downloadingQueue = LinkedList<DownloadWorker>()
    private val client: OkHttpClient

    init {
        executor = ThreadPoolExecutor(
            threadCount,
            threadCount,
            60,
            TimeUnit.SECONDS,
            EnsureRunningBlockQueue()
        )
        // Lets idle threads end after the 60-second keep-alive, so an idle downloader holds no
        // threads.
        executor.allowCoreThreadTimeOut(true)

        val builder = OkHttpClient.Builder()
        if (networkChooseStrategy != null) {
            // Every socket of the shared client comes from the resolved network's socket factory,
            // which ties each download to that network.
            val network = networkChooseStrategy.resolve()
            builder.socketFactory(network.socketFactory)
        }
        client = builder.build()
    }


    fun addListener(listener: DownloadListener) {
        listeners.addListener(listener)
    }

    fun removeListener(listener: DownloadListener) {
        listeners.removeListener(listener)
    }

    @Synchronized
    fun cancel(tag: String) {
        // A pending worker is cancelled and dropped at once; a running one is only cancelled and
        // stays in downloadingQueue here. At most one worker per tag is touched.
        pendingQueue.firstOrNull { it.isWorkFor(tag) }?.let {
            it.cancel()
            pendingQueue.remove(it)
            return
        }
        downloadingQueue.firstOrNull { it.isWorkFor(tag) }?.let {
            it.cancel()
            return
        }
    }

    fun downloadPath(url: String): File {
        // A remote URL maps to its MD5 plus the text after its last dot, so ".../clip.mp4" becomes
        // "<md5>.mp4" in downloadDir; with no dot, the whole URL becomes the suffix. Any other
        // string is used as a local path.
        return if (url.startsWith("http")) {
            val md5Str = MD5Util.getMD5String(url)
            val prefix = url.substring(url.lastIndexOf(".") + 1)
            val filePath = "${md5Str}.${prefix}"
            File(downloadDir, filePath)
        } else {
            File(url)
        }
    }

    fun isDownloaded(url: String): Boolean {
        return downloadPath(url).exists()
    }

    fun enqueue(url: String, highPriority: Boolean = false) {
        // An existing file at the mapped path counts as done: listeners get onComplete right away
        // and no worker is made. The URL doubles as its own tag.
        if (isDownloaded(url)) {
            listeners.onComplete(url)
        } else {
            enqueue(url, listOf(url), highPriority)
        }
    }


    fun enqueue(tag: String, urls: List<String>, highPriority: Boolean = false) {
        synchronized(this) {
            // A tag that is already running is ignored. A tag that is already pending only moves
            // to the front when highPriority is set, and the new urls are not used.
            downloadingQueue.firstOrNull { it.isWorkFor(tag) }?.let {
                return
            }
            val worker = pendingQueue.firstOrNull { it.isWorkFor(tag) }
            if (worker != null) {
                if (highPriority) {
                    pendingQueue.remove(worker)
                    pendingQueue.addFirst(worker)
                }
            } else {
                val runnable = DownloadWorker(
                    client, tag, urls, downloadDir, listeners, this::tryExecuteNext
                )
                if (highPriority) {
                    pendingQueue.addFirst(runnable)
                } else {
                    pendingQueue.addLast(runnable)
                }
            }
        }
        // Called outside the block because the method takes the same lock itself.
        tryExecuteNext()
    }

    @Synchronized
    private fun tryExecuteNext(prvWorker: DownloadWorker? = null) {
        if (prvWorker != null) {
            downloadingQueue.remove(prvWorker)
        }
        // Starts at most one worker per call. The head leaves pendingQueue only after execute
        // accepts it, so a rejected worker keeps its place for a later call.
        var work = pendingQueue.firstOrNull()
        if (work != null) {
            try {
                executor.execute(work)
                pendingQueue.removeFirst()
                downloadingQueue.add(work)
            } catch (e: RejectedExecutionException) {
                Log.e("UltraDownloader", "tryExecuteNext exception ")
            }
        }
    }

    class Builder {
        private var threadCount = 1
        private var downloadDir: File? = null
        private var networkChooseStrategy: NetworkChooseStrategy? = null


        fun threadCount(count: Int): Builder {
            threadCount = count
            return this
        }

        fun downloadDir(dir: String): Builder {
            downloadDir = File(dir)
            return this
        }

        fun networkChooseStrategy(strategy: NetworkChooseStrategy): Builder {
            networkChooseStrategy = strategy
            return this
        }


        /**
         * threadCount defaults to 1 and the network strategy is optional, but the directory must
         * be set.
         */
        fun build(): UltraDownloader {
            require(downloadDir != null) { "download dir must not be null" }
            return UltraDownloader(downloadDir!!, threadCount, networkChooseStrategy)
        }
    }

    inner class EnsureRunningBlockQueue : LinkedBlockingDeque<Runnable>() {
        /**
         * ThreadPoolExecutor offers to this queue once all core threads exist. It reads
         * downloadingQueue while tryExecuteNext holds the lock around execute, and returning false
         * makes the executor reject the task.
         */
        override fun offer(e: Runnable?): Boolean {
            if (downloadingQueue.size < threadCount) {
                super.offer(e)
                return true
            }
            return false
        }

        override fun contains(element: Runnable): Boolean {
            return super.contains(element)
        }

        override val size: Int
            get() = super.size

        override fun remove(element: Runnable): Boolean {
            return super.remove(element)
        }
    }
}
