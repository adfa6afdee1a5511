/*
 * Looks up a template's background-music track by its id over HTTP, then hands the template on to
 * a wrapped handler. handle rejects missing templates, passes templates without music straight to
 * the callback, and otherwise enqueues a MusicService request. On success it copies the track's
 * name, duration and URL into the template's music object and calls the inner handler with a new
 * status-0 wrapper and the same callback. Empty results and failures go to the callback with
 * negative status codes. stop sets a flag that silences the pending response and forwards the stop
 * to the inner handler.
 */
package com.melsatra.insta360.editor.smart.presenter

import androidx.annotation.UiThread
import com.melsatra.insta360.editor.model.music.api.MusicItemResultWrapper
import com.melsatra.insta360.editor.model.music.api.MusicService
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplateWrapper
import com.melsatra.insta360.editor.smart.module.TemplateData
import com.melsatra.insta360.editor.smart.module.net.Insta360HttpCallback
import com.melsatra.insta360.editor.smart.module.net.Insta360RetrofitClient
import com.melsatra.insta360.frameworks.log.PrefixLog
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.converter.gson.GsonConverterFactory

/**
 * mHandler receives the updated wrapper together with the original callback, so on success the
 * caller sees mHandler's result, not one produced here.
 */
class MusicItemDataHandler(private val mHandler: IMediaTemplateDownloadHandler) :
    IMediaTemplateDownloadHandler {

    companion object {
        private val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "MusicItemDataHandler")
    }

    private val mIsStop = AtomicBoolean(false)

    @UiThread
    override fun handle(
        template: TemplateData,
        mediaTemplateWrapper: MediaTemplateWrapper?,
        callback: IMediaTemplateDownloadHandler.HandleCompleteCallback
    ) {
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
        if (mediaTemplateWrapper.mediaTemplate.mediaTemplateBmg == null) {
            callback.onComplete(mediaTemplateWrapper)
            return
        }

        // A new client is built on every call. The request is enqueued asynchronously, so handle
        // returns before any result is reported.
        val client = Insta360RetrofitClient.Builder("https://openapi.example/")
            .setConverterFactory(GsonConverterFactory.create()).build()

        client.create(MusicService::class.java)
            .getMusicItemById(mediaTemplateWrapper.mediaTemplate.mediaTemplateBmg.musicId)
            .enqueue(object : Insta360HttpCallback<MusicItemResultWrapper>() {
                override fun onSuccess(t: MusicItemResultWrapper?) {
                    mPrefixLog.d("onResponse:$t mIsStop:${mIsStop.get()}")
                    val musicItemResult = t?.musicItemResult
                    if (mIsStop.get()) {
                        return
                    }
                    // A response that carries no item gets status -30, the same code the download
                    // handler uses for a missing music URL. Transport failures get -10 instead.
                    if (musicItemResult == null) {
                        callback.onComplete(
                            MediaTemplateWrapper(
                                -30,
                                mediaTemplateWrapper.mediaTemplate, mediaTemplateWrapper.json
                            )
                        )
                    } else {
                        val mediaTemplateBmg = mediaTemplateWrapper.mediaTemplate.mediaTemplateBmg
                        mediaTemplateBmg.musicName = musicItemResult.name
                        // The returned duration is multiplied by 1000 before it is stored, so 12
                        // becomes 12000.
                        mediaTemplateBmg.musicDuration = musicItemResult.duration * 1000
                        mediaTemplateBmg.musicUrl = musicItemResult.url
                        // The chained handler gets status 0 and the same template object, which
                        // now holds the fetched URL, so its own musicUrl check sees the new value.
                        mHandler.handle(
                            template, MediaTemplateWrapper(
                                0,
                                mediaTemplateWrapper.mediaTemplate, mediaTemplateWrapper.json
                            ), callback
                        )
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    mPrefixLog.d("onFailure code:$code mIsStop:${mIsStop.get()}")
                    if (mIsStop.get()) {
                        return
                    }
                    callback.onComplete(
                        MediaTemplateWrapper(
                            -10,
                            mediaTemplateWrapper.mediaTemplate, mediaTemplateWrapper.json
                        )
                    )
                }

            })
    }


    /**
     * The stop is forwarded so the inner handler's own flag is set and it stops whatever it has
     * started.
     */
    override fun stop() {
        mIsStop.set(true)
        mHandler.stop()
    }
}
