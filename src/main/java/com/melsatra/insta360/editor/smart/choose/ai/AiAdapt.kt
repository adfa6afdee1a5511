/*
 * Computes per-shot AI match results for a media template from the current readable gallery, and
 * serves them by shot index. adaptTemplateData resets state, then runs one task on a single-thread
 * pool. That task first tries an AdaptCache keyed by the template JSON. Otherwise it runs
 * AdaptRunnable inline, collects each result, and saves a complete set back to the cache. Results
 * go into one list shared with getContentData and getQualityData under its own lock. The callback
 * gets an Exception on precondition failure, or 1 once the first shot's pair is available.
 */
package com.melsatra.insta360.editor.smart.choose.ai

import android.util.Pair
import com.melsatra.arvbmg.aieditor.MatchInfo
import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate
import com.melsatra.insta360.editor.utils.kotlind.function.thread.FixThreadPool
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.util.FileUtils
import java.io.File

/**
 * 使用AIEditor根据素材内容，质量对应评分计算模板镜头标签
 */
class AiAdapt {
    /**
     * One worker thread, so successive adaptation tasks run one at a time in submission order.
     */
    private val executors: FixThreadPool by lazy {
        FixThreadPool(1)
    }

    /**
     * Interleaved layout: shot i has content at 2i and quality at 2i+1, e.g. shot index 2 maps to
     * entries 4 and 5. Every access is synchronized on the list itself.
     */
    private val aiAdaptData: ArrayList<Any> = ArrayList() // 0,2,4,...为镜头标签 1,3,5,...为镜头评分
    var curTemplateName = ""

    /**
     * Read from AiMgr on every call, so cache lookup, adaptation, logging and cache saving each
     * see the list as it is at that moment.
     */
    private fun getGalleryList(): List<IWork> {
        return AiMgr.curReadableGalleryList
    }

    /**
     * 根据素材池内容和模板信息获取AI模板信息
     * @param template 模板数据
     * @param json 模板数据json
     */
    fun adaptTemplateData(
        template: MediaTemplate?,
        json: String,
        callback: (Any) -> Unit
    ) {
        // Previous results are dropped before the preconditions are checked, so a failed call
        // still leaves no stale data.
        executors.release()
        clearAiAdaptData()

        val mEditor = Editor.getInstance()
        if (!mEditor.dependency.isAiEditorEnable) {
            callback(Exception("isAiEditorEnable not ready"))
            return
        }

        if (template == null) {
            callback(Exception("template is null"))
            return
        }

        executors.release()
        executors.submit(Runnable { // 拿缓存
            // The cache is keyed by the template JSON, and tryGetCache also takes the current
            // gallery list.
            val cache = AdaptCache(json)

            cache.tryGetCache(getGalleryList())?.let {
                // A cached entry whose counts differ from the template's shot count is ignored;
                // leaving the let falls through to a fresh computation.
                if (it.contentData.size != template.mediaItemInfoList.size ||
                    it.qualityData.size != template.mediaItemInfoList.size
                ) {
                    return@let
                }
                for (index in template.mediaItemInfoList.indices) {
                    // The interrupt flag is checked before and inside the lock so an abandoned
                    // task adds nothing more.
                    if (Thread.currentThread().isInterrupted) {
                        return@Runnable
                    }
                    synchronized(aiAdaptData) {
                        if (Thread.currentThread().isInterrupted) {
                            return@Runnable
                        }
                        aiAdaptData.add(it.contentData[index])
                        aiAdaptData.add(it.qualityData[index])
                    }
                    // Size 2 means shot 0 has both results, so the callback fires once with 1 to
                    // signal readiness.
                    if (aiAdaptData.size == 2) {
                        if (!Thread.currentThread().isInterrupted) {
                            callback(1)
                        }
                    }
                }
                if (AI_LOG_SHOW) {
                    aiAdaptData.forEachIndexed { index, it ->
                        if (it is MatchInfo) {
                            // Even list positions hold content results, odd ones quality.
                            val contentOrQuality = if ((index + 1) % 2 != 0) "内容匹配" else "质量匹配"
                            val tempDir = "${AI_LOG_PATH}template/"
                            FileUtils.createDirectoryIfNeeded(tempDir)
                            val file = File(
                                tempDir, "${curTemplateName}-镜头适配缓存数据.txt"
                            )
                            // The first entry restarts the log file and writes the gallery keys:
                            // the part after the last slash as the file and the part before the
                            // first comma as the type.
                            if (index == 0) {
                                file.delete()
                                IdentifyResultRepository().getAllGalleryKeys(getGalleryList()).apply {
                                    file.appendText("共读取了${this.size}条数据：\n")
                                    this.forEach {
                                        file.appendText("读取文件为：${it.split("/").last()} 相关类型为: ${it.split(",").first()} \n")
                                    }
                                }
                            }
                            // index / 2 + 1 gives the 1-based shot number, e.g. index 5 is shot 3.
                            file.appendText("第${index / 2 + 1}个镜头的 ${contentOrQuality}返回${it.segmentInfos.size}条数据${it.toString()}\n")
                            file.appendText("----------------------------------------分割线----------------------------------------------\n")
                        }
                    }
                }
                // Cache hit: skip computation and saving.
                return@Runnable
            }

            // Receives each AdaptRunnable result in the order they arrive and appends it to the
            // interleaved list. The Int argument is unused.
            val run: (Int, Any) -> Unit = { _, aiResult ->
                synchronized(aiAdaptData) {
                    if (!Thread.currentThread().isInterrupted) {
                        aiAdaptData.add(aiResult)
                    }
                }
                val size = aiAdaptData.size
                if (size == 2) {
                    if (!Thread.currentThread().isInterrupted) {
                        callback(1)
                    }
                }
                if (AI_LOG_SHOW) {
                    if (aiResult is MatchInfo) {
                        // size is taken after the append, so odd means a content result was just
                        // added, e.g. size 3 is shot 2's content.
                        val contentOrQuality = if (size % 2 != 0) "内容匹配" else "质量匹配"
                        val tempDir = "${AI_LOG_PATH}template/"
                        FileUtils.createDirectoryIfNeeded(tempDir)
                        val file = File(
                            tempDir, "${curTemplateName}-镜头适配.txt"
                        )
                        // On the first result, the template JSON is dumped and the log file is
                        // restarted.
                        if (size == 1) {
                            val templatefile = File(
                                tempDir, "${curTemplateName}-模板数据.txt"
                            )
                            templatefile.writeText(json)
                            file.delete()
                            IdentifyResultRepository().getAllGalleryKeys(getGalleryList()).apply {
                                file.appendText("共读取了${this.size}条数据：\n")
                                this.forEach {
                                    file.appendText("读取文件为：${it.split("/").last()} 相关类型为: ${it.split(",").first()} \n")
                                }
                            }
                        }
                        file.appendText("第${(size + 1) / 2}个镜头的 ${contentOrQuality}返回${aiResult.segmentInfos.size}条数据${aiResult.toString()}\n")
                        file.appendText("----------------------------------------分割线----------------------------------------------\n")
                    }
                }
            }

            // 未走缓存
            AdaptRunnable(
                getGalleryList(),
                template,
                json,
                run
            ).run()

            // An interrupted run is not cached.
            if (Thread.currentThread().isInterrupted) {
                return@Runnable
            }

            // 缓存数据
            var taskFail = false
            // Any non-MatchInfo entry marks the run as failed, and nothing is cached.
            for (it in aiAdaptData) {
                if (it !is MatchInfo) {
                    taskFail = true
                    break
                }
            }
            if (!taskFail) {
                val contentList = ArrayList<MatchInfo>()
                val qualityList = ArrayList<MatchInfo>()
                for (index in template.mediaItemInfoList.indices) {
                    getContentData(index)?.let { contentList.add(it) }
                    getQualityData(index)?.let { qualityList.add(it) }
                }
                // A cache entry is saved only if every shot has both a content and a quality
                // result.
                if (contentList.size != template.mediaItemInfoList.size ||
                    qualityList.size != template.mediaItemInfoList.size
                ) {
                    return@Runnable
                }
                if (Thread.currentThread().isInterrupted) {
                    return@Runnable
                }
                cache.saveCache(getGalleryList(), Pair.create(contentList, qualityList))
            }
        })
    }

    /**
     * Returns null if the shot is not computed yet, is out of range, or holds a non-MatchInfo
     * result.
     */
    fun getContentData(index: Int): MatchInfo? {
        return synchronized(aiAdaptData) { aiAdaptData.getOrNull(index * 2) as? MatchInfo }
    }

    fun getQualityData(index: Int): MatchInfo? {
        return synchronized(aiAdaptData) { aiAdaptData.getOrNull(index * 2 + 1) as? MatchInfo }
    }

    private fun clearAiAdaptData() {
        synchronized(aiAdaptData) { aiAdaptData.clear() }
    }

    /**
     * Clears the results and releases the pool, which ends use of this instance until the next
     * adaptTemplateData call.
     */
    fun release() {
        clearAiAdaptData()
        executors.release()
    }
}
