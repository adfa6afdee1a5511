/*
 * Downloads a template's JSON file, parses it into a MediaTemplate and hands it to a wrapped
 * handler while AI adaptation of the same template runs in parallel. The caller's callback is
 * posted to the main thread after the wrapped handler completes and the adaptation has finished or
 * five seconds have passed. Errors return early with a status code and no template.
 */
package com.melsatra.insta360.editor.smart.presenter

import android.os.Handler
import android.os.Looper
import androidx.annotation.UiThread

import com.melsatra.insta360.editor.smart.choose.ai.AiMgr
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplateWrapper
import com.melsatra.insta360.editor.smart.module.TemplateData
import com.melsatra.insta360.editor.smart.module.api.TemplateListCategoryServer
import com.melsatra.insta360.editor.smart.module.net.Insta360RetrofitClient
import com.melsatra.insta360.frameworks.log.PrefixLog

import com.google.gson.Gson

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * mHandler is the next stage: it receives the parsed template with status 0, and its completion
 * drives this handler's callback.
 */
class MediaTemplateDownloadHandler(private val mHandler: IMediaTemplateDownloadHandler) : IMediaTemplateDownloadHandler {

    companion object {
        private val mPrefixLog =
                PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, "MediaTemplateDownloadHandler")
    }

    /**
     * 是否停止任务
     */
    private val mIsStop = AtomicBoolean(false)

    @UiThread
    override fun handle(template: TemplateData, mediaTemplateWrapper: MediaTemplateWrapper?, callback: IMediaTemplateDownloadHandler.HandleCompleteCallback) {
        val client = Insta360RetrofitClient.Builder("https://static.media-host.example")
            .build()
        val server = client.create(TemplateListCategoryServer::class.java)
        server.getMediaTemplate(template.getTemplateFileUrl())
                .enqueue(object : Callback<String> {
                    override fun onFailure(call: Call<String>?, t: Throwable?) {
                        mPrefixLog.d("onFailure:" + t + " mIsStop:" + mIsStop.get());
                        // After stop the failure is dropped and the callback never runs; otherwise
                        // it reports status -10 with no template.
                        if (mIsStop.get()) {
                            return
                        }
                        callback.onComplete(MediaTemplateWrapper(-10, null))
                    }

                    override fun onResponse(call: Call<String>?, response: Response<String>?) {
                        mPrefixLog.d("onResponse:" + response + " mIsStop:" + mIsStop.get());
                        val json = response?.body()
                        // The stop flag is never cleared, so once stop has been called this
                        // instance ignores every later response.
                        if (mIsStop.get()) {
                            return
                        }
                        if (json.isNullOrBlank()) {
                            callback.onComplete(MediaTemplateWrapper(-20, null))
                            return
                        }
                        var mediaTemplate: MediaTemplate? = null
                        // Parse errors are swallowed and treated like an empty body, reporting
                        // status -20.
                        try {
                            mediaTemplate = Gson().fromJson(json, MediaTemplate::class.java)
                        } catch (e: Exception) {
                        }
                        if (mediaTemplate == null) {
                            callback.onComplete(MediaTemplateWrapper(-20, null))
                            return
                        }
                        AiMgr.aiAdapt.curTemplateName = template.name;
                        // The adaptation callback counts this latch down, so the completion path
                        // below can wait for adaptation without blocking the network callback.
                        val countDownLatch = CountDownLatch(1)
                        AiMgr.aiAdapt.adaptTemplateData(mediaTemplate, json) {
                            countDownLatch.countDown()
                        }
                        mHandler.handle(template, MediaTemplateWrapper(0, mediaTemplate, json), object : IMediaTemplateDownloadHandler.HandleCompleteCallback {
                            override fun onComplete(mediaTemplateWrapper: MediaTemplateWrapper) {
                                // wait up to 5s for the AI adaptation before reporting back on the main thread
                                val executor = Executors.newSingleThreadExecutor()
                                executor.execute{
                                    try {
                                        // await returns after the countdown or after five seconds,
                                        // whichever is first; its result is ignored, so a
                                        // timed-out adaptation still lets the callback fire.
                                        countDownLatch.await(5, TimeUnit.SECONDS)
                                    } catch (e: Exception) {
                                        e.printStackTrace();
                                    }
                                    Handler(Looper.getMainLooper()).post{
                                        callback.onComplete(mediaTemplateWrapper)
                                    }
                                }
                                // shutdown lets the single queued wait task finish and then frees
                                // the thread, because each executor runs exactly one task.
                                executor.shutdown()
                            }
                        })

                    }
                });
    }

    override fun stop() {
        // Setting the flag before stopping the wrapped handler means any network callback arriving
        // after this point returns without calling back.
        mIsStop.set(true)
        mHandler.stop()
    }
}
