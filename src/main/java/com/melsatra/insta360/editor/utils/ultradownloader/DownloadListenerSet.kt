/*
 * Fans one download listener's events out to many registered listeners, posting each event onto
 * the main looper so receivers run on the UI thread. Adding and removing lock the set itself.
 * Completion and error events are delivered to a copy of the set taken on the calling thread, so a
 * listener added afterwards does not receive them.
 */
package com.melsatra.insta360.editor.utils.ultradownloader

import android.os.Handler
import android.os.Looper

class DownloadListenerSet : DownloadListener {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * A set, so registering the same listener twice still delivers each event to it once.
     */
    private val listeners = HashSet<DownloadListener>()

    fun addListener(listener: DownloadListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun removeListener(listener: DownloadListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    override fun onProgress(tag: String, progress: Float) {
        handler.post {
            listeners.forEach { it.onProgress(tag, progress) }
        }
    }

    override fun onComplete(tag: String) {
        val listenersCp = synchronized(listeners) { HashSet<DownloadListener>(listeners) }
        handler.post {
            listenersCp.forEach { it.onComplete(tag) }
        }
    }

    override fun onError(tag: String, code: Int) {
        val listenersCp = synchronized(listeners) { HashSet<DownloadListener>(listeners) }
        handler.post {
            listenersCp.forEach { it.onError(tag, code) }
        }
    }

}
