/*
 * A full-screen popup that starts downloading one music URL through MusicRepository when
 * constructed and reports the result through callback: true once the download completes, false
 * when the user closes it. It registers itself as a download listener at construction and
 * unregisters on any dismiss, and it ignores events whose tag is not its own url. On an error it
 * stays open and the cancel button serves as a confirm button.
 */
package com.melsatra.insta360.editor.widget.bgm

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.model.music.MusicRepository
import com.melsatra.insta360.editor.utils.ultradownloader.DownloadListener

class BGMDownloadWindow(context: Context, private val url: String, private val callback: (Boolean) -> Unit) :
    PopupWindow(context), DownloadListener {

    private val v_title: TextView
    private val v_progress: ProgressBar
    private val v_cancel: TextView

    private var state = STATE_DOWNLOADING

    /**
     * Only the error state keeps the window open; any other value dismisses it and reports
     * success.
     */
    private fun setState(value: Int) {
        state = value
        if (state == STATE_DOWNLOAD_ERROR) {
            v_title.text = "Network Error"
            v_cancel.text = "Confirm"
        } else {
            dismiss()
            callback.invoke(true)
        }
    }

    override fun onProgress(tag: String, progress: Float) {
        if (tag == url) {
            // Progress arrives as a fraction; 0.42 with max 100 gives 42.
            v_progress.progress = (progress * v_progress.max).toInt()
        }
    }

    override fun onComplete(tag: String) {
        if (tag == url) {
            setState(STATE_DOWNLOAD_COMPLETE)
        }
    }

    override fun onError(tag: String?, code: Int) {
        // A null tag never equals the non-null url, so it is ignored.
        if (tag == url) {
            setState(STATE_DOWNLOAD_ERROR)
        }
    }

    companion object {
        const val STATE_DOWNLOADING = 0
        const val STATE_DOWNLOAD_ERROR = 1
        const val STATE_DOWNLOAD_COMPLETE = 2
    }

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(null)
        contentView =
            LayoutInflater.from(context).inflate(R.layout.popup_bgm_download, null, false)
        v_title = contentView.findViewById(R.id.v_title)
        v_progress = contentView.findViewById(R.id.v_progress)
        v_cancel = contentView.findViewById(R.id.v_cancel)
        v_cancel.setOnClickListener {
            // The download is cancelled only while it is still running; after an error the button
            // just closes the window.
            if (state == STATE_DOWNLOADING) {
                MusicRepository.cancelDownload(url)
            }
            dismiss()
            callback.invoke(false)
        }
        // Registered before the download is started, so events from the start reach this window.
        MusicRepository.addDownloadListener(this)
        setOnDismissListener {
            // Runs on every dismiss path, whether completion, cancel or an outside call.
            MusicRepository.removeDownloadListener(this)
        }
        MusicRepository.download(url, true)
    }

}
