package com.melsatra.insta360.editor.smart.presenter

import androidx.annotation.UiThread

import com.melsatra.insta360.editor.smart.choose.data.MediaTemplateWrapper
import com.melsatra.insta360.editor.smart.module.TemplateData

/**
 * only invoke in UI
 */
interface IMediaTemplateDownloadHandler {
    /**
     * handler entry
     * @param callback handle complete callback
     */
    @UiThread
    fun handle(template: TemplateData, mediaTemplateWrapper: MediaTemplateWrapper?, callback: HandleCompleteCallback)


    /**
     * stop handle
     */
    fun stop()

    /**
     * Receives the result of a handle call. The implementation passes back the wrapper it wants
     * reported.
     */
    interface HandleCompleteCallback {
        fun onComplete(mediaTemplateWrapper: MediaTemplateWrapper)
    }
}
