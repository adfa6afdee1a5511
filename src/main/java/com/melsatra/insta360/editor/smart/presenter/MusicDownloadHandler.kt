/*
 * Downloads the background-music file a media template points to and reports the result through
 * the handler callback. handle checks the wrapper step by step and returns early with a
 * status-coded wrapper when the template or its music URL is missing. Otherwise it starts a
 * download into the editor's BGM folder, naming the file after the MD5 of the URL. The params and
 * download id are kept in fields so stop can cancel the transfer and mark the file for deletion.
 * The stop flag is checked in handle and in both listener callbacks, so nothing is reported once
 * stop has run.
 */
package com.melsatra.insta360.editor.smart.presenter

import android.net.Uri
import androidx.annotation.UiThread
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplateWrapper
import com.melsatra.insta360.editor.smart.module.TemplateData
import com.melsatra.insta360.frameworks.log.PrefixLog
import com.melsatra.insta360.frameworks.model.manager.DownloadManager2
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams
import com.melsatra.insta360.frameworks.util.MD5Util
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class MusicDownloadHandler : IMediaTemplateDownloadHandler {


    companion object {
        private val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "MusicDownloadHandler")
    }


    /**
     * Kept so stop can find the target file path of the last download started; it stays null until
     * handle reaches the download step.
     */
    private var mDownloadParams: DownloadParams? = null
    /**
     * -1 means no download has started, and stop skips stopDownload in that case. After
     * startDownload returns, a negative value is a failure code rather than an id.
     */
    private var mDownLoadId = -1
    /**
     * Set once by stop and never cleared, so a stopped instance ignores all later handle calls. It
     * is read both in handle and inside the download listener.
     */
    private val mIsStop = AtomicBoolean(false)

    @UiThread
    override fun handle(
        template: TemplateData,
        mediaTemplateWrapper: MediaTemplateWrapper?,
        callback: IMediaTemplateDownloadHandler.HandleCompleteCallback
    ) {
        // After stop, handle returns without calling the callback, so the caller receives no
        // completion for this call.
        if (mIsStop.get()) {
            return
        }
        if (mediaTemplateWrapper == null) {
            callback.onComplete(MediaTemplateWrapper(-20, null))
            return
        }
        if (mediaTemplateWrapper.mediaTemplate == null) {
            callback.onComplete(MediaTemplateWrapper(-20, null))
            return
        }
        // A template without background music needs no download and is passed through unchanged.
        if (mediaTemplateWrapper.mediaTemplate.mediaTemplateBmg == null) {
            callback.onComplete(mediaTemplateWrapper)
            return
        }
        val musicUrl = mediaTemplateWrapper.mediaTemplate.mediaTemplateBmg.musicUrl
        if (musicUrl == null) {
            callback.onComplete(
                MediaTemplateWrapper(
                    -30,
                    mediaTemplateWrapper.mediaTemplate, mediaTemplateWrapper.json
                )
            )
            return
        }

        // The file name is the MD5 of the URL plus .mp4. The same URL therefore always maps to the
        // same cached path, so two templates that share one track also share one file.
        val downloadParams = DownloadParams().apply {
            mUri = Uri.parse(musicUrl)
            mCachePath = Editor.getInstance().dependency.bgmFolder
            mOnlyDownloadWithWifi = false
            mFilePath =
                File(mCachePath, MD5Util.getMD5String(musicUrl) + ".mp4").absolutePath
        }
        mDownloadParams = downloadParams
        mDownLoadId =
            DownloadManager2.getInstance()
                .startDownload(downloadParams, object : DownloadManager2.OnDownloadListener {
                    override fun progress(downloadId: Int, soFarBytes: Long, totalBytes: Long) {
                        mPrefixLog.d("progress")
                    }

                    override fun completed(downloadId: Int) {
                        mPrefixLog.d("completed ${mIsStop.get()}")

                        if (mIsStop.get()) {
                            return
                        }
                        // The path is written into the template object that the wrapper shares, so
                        // the wrapper handed to the callback carries it.
                        mediaTemplateWrapper.mediaTemplate.mediaTemplateBmg.musicFilePath =
                            downloadParams.mFilePath

                        callback.onComplete(mediaTemplateWrapper)
                    }

                    override fun error(downloadId: Int, errorCode: Int) {
                        mPrefixLog.d("error errorCode:$errorCode mIsStop:${mIsStop.get()}")

                        if (mIsStop.get()) {
                            return
                        }
                        callback.onComplete(
                            MediaTemplateWrapper(
                                -40,
                                mediaTemplateWrapper.mediaTemplate, mediaTemplateWrapper.json
                            )
                        )
                    }
                })
        // A negative return means startDownload did not begin a transfer, so the result is
        // reported directly here instead of through the listener.
        if (mDownLoadId < 0) {
            if (mIsStop.get()) {
                return
            }
            // -13002: the file is already present, treat it as downloaded
            if (mDownLoadId == -13002) {
                mediaTemplateWrapper.mediaTemplate.mediaTemplateBmg.musicFilePath =
                    downloadParams.mFilePath
                callback.onComplete(mediaTemplateWrapper)
            } else {
                callback.onComplete(
                    MediaTemplateWrapper(
                        -40,
                        mediaTemplateWrapper.mediaTemplate, mediaTemplateWrapper.json
                    )
                )
            }
        }
    }

    /**
     * Cancels only the most recent download this handler started. The file at its target path is
     * scheduled for deletion when the JVM exits, not deleted immediately.
     */
    override fun stop() {
        mIsStop.set(true)
        if (mDownLoadId != -1) {
            DownloadManager2.getInstance().stopDownload(mDownLoadId)
        }
        mDownloadParams?.apply {
            mFilePath?.let { File(it).deleteOnExit() }
        }
    }
}
