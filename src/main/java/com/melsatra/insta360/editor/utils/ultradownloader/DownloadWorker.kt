/*
 * Downloads a list of URLs one after another on whichever thread runs it, and resumes from partial
 * .part files kept in a temp subfolder of the download directory. Each file is streamed into a
 * part file named from the URL's MD5, using a Range request when bytes are already on disk, and is
 * then renamed to a final name that keeps the URL's extension. Progress, errors and completion go
 * to the listener, and the first failure stops the remaining URLs. cancel() sets a flag that is
 * checked between buffer reads, and callback receives the worker when run ends, whether or not it
 * was cancelled.
 */
package com.melsatra.insta360.editor.utils.ultradownloader

import android.util.Log
import com.melsatra.insta360.frameworks.util.MD5Util
import java.io.File
import java.io.FileOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request

class DownloadWorker(
    private val client: OkHttpClient,
    private val tag: String,
    private val urls: List<String>,
    private val downloadDir: File,
    private val listener: DownloadListener,
    private val callback: (worker: DownloadWorker) -> Unit
) : Runnable {

    /**
     * Written by cancel() from another thread; being volatile lets the read loop see it without a
     * lock.
     */
    @Volatile
    private var requestCancel = false

    fun cancel() {
        requestCancel = true
    }

    fun isWorkFor(tag: String) = this.tag == tag

    private fun computeProgress(index: Int, totalRead: Long, contentLength: Long): Float {
        // index arrives 1-based; with 4 urls and the second file half read, (1 + 0.5) / 4 = 0.375.
        return ((index - 1) + (totalRead / contentLength.toDouble()).toFloat()) / urls.size.toFloat()
    }

    /**
     * The extension is everything after the last dot; with no dot, lastIndexOf returns -1, so the
     * whole URL becomes the extension.
     */
    private fun downloadFileName(url: String): String {
        return "${MD5Util.getMD5String(url)}.${url.substring(url.lastIndexOf(".") + 1)}"
    }

    /**
     * The name depends only on the URL, so a later run for the same URL finds this file and
     * resumes it.
     */
    private fun cacheFileName(url: String): String {
        return MD5Util.getMD5String(url) + ".part"
    }

    private fun makeRequest(url: String, rangeStart: Long = 0): Request {
        val builder = Request.Builder().url(url).get()
        // At offset 0 no Range header is sent, so a fresh download asks for the whole body.
        if (rangeStart != 0L) {
            builder.addHeader("Range", "bytes=${rangeStart}-")
        }
        return builder.build()
    }

    override fun run() {
        // If cancelled before starting, all work is skipped but the worker is still handed back.
        if (requestCancel) {
            callback(this)
            return
        }
        Log.e("DownloadWorker", tag + " started")
        val tempDir = File(downloadDir, "temp")
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }

        var completed = true

        try {
            for (index in urls.indices) {
                val url = urls[index]
                val downloadFile = File(downloadDir, downloadFileName(url))
                val cacheFile = File(tempDir, cacheFileName(url))
                var totalRead = 0L
                // Bytes already on disk become the resume offset; a 3000-byte part file produces
                // bytes=3000-.
                if (cacheFile.exists()) {
                    totalRead += cacheFile.length()
                }
                var response = client.newCall(makeRequest(url, totalRead)).execute()
                // A 416 means the offset is past the server's data, so the part file is dropped
                // and the download restarts from zero.
                if (response.code() == 416) {
                    response.close()
                    cacheFile.delete()
                    totalRead = 0
                    response = client.newCall(makeRequest(url, totalRead)).execute()
                }
                // Any non-2xx status ends the whole batch and is reported as the error code.
                if (response.code() !in 200..299) {
                    response.close()
                    listener.onError(tag, response.code())
                    completed = false
                    break
                }
                // A full body instead of a partial one replaces the cached data.
                if (totalRead != 0L && response.code() != 206) {
                    cacheFile.delete()
                    totalRead = 0
                }
                // Counts the cached bytes: 3000 on disk plus a 7000-byte partial body gives 10000.
                // For an unknown length the body reports -1, so that case is checked separately
                // below.
                val contentLength = response.body()!!.contentLength() + totalRead
                val buffer = ByteArray(1024 * 10)
                response.body()!!.byteStream().use { inputStream ->
                    // Append to the partial file so an interrupted download can resume
                    FileOutputStream(cacheFile, true).use { outputStream ->
                        while (!requestCancel) {
                            val length = inputStream.read(buffer)
                            if (length <= 0) break
                            totalRead += length
                            outputStream.write(buffer, 0, length)
                            listener.onProgress(tag, computeProgress(index + 1, totalRead, contentLength))
                        }
                    }
                }
                // Only a full-length file, or a body of unknown length read to its end, is renamed;
                // a short read keeps the .part file for resuming.
                if (totalRead == contentLength || (response.body()!!.contentLength() < 0 && !requestCancel)) {
                    if (!cacheFile.renameTo(downloadFile)) {
                        listener.onError(tag, -1)
                        completed = false
                        break
                    }
                } else {
                    if (!requestCancel) listener.onError(tag, -1)
                    completed = false
                    break
                }
                // A cancel that arrives after a file is finished stops before the next URL.
                if (requestCancel) break
            }
        } catch (e: Exception) {
            // Network or file errors report -1 and leave the part file in place for a later
            // resume.
            completed = false
            listener.onError(tag, -1)
        }

        // Completion is reported only when every URL finished and no cancel was requested.
        if (completed && !requestCancel) listener.onComplete(tag)

        callback(this)
    }

}
