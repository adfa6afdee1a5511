/*
 * Runs one template adaptation: a fresh AIEditor gets its model, the gallery's identify results
 * and the template JSON, then edits each media slot. Each result is forwarded with the template's
 * hash code, and the editor is released on success or exception.
 */
package com.melsatra.insta360.editor.smart.choose.ai

import com.melsatra.arvbmg.aieditor.AIEditor
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository
import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate
import com.melsatra.insta360.editor.smart.choose.data.originalDur
import com.melsatra.insta360.editor.utils.ModelLoader
import com.melsatra.insta360.frameworks.model.IWork
import java.util.concurrent.CountDownLatch

class AdaptRunnable(private val galleryList: List<IWork>,
                    private val template: MediaTemplate,
                    private val json: String,
                    private val callback: (templateId: Int, any: Any) -> Unit) : Runnable {
    override fun run() {
        val aiEditor = AIEditor()
        ModelLoader.loadAiEditor(aiEditor)

        try {
            aiEditor.readJsonStrList(IdentifyResultRepository().getAllGalleryResult(galleryList))
            aiEditor.setTemplateStr(json)

            val size = template.mediaItemInfoList.size
            // Two callbacks are counted per media item, so three items start the latch at 6; an
            // empty list starts it at 0, and await returns at once.
            val latch = CountDownLatch(size * 2)

            aiEditor.callback { any ->
                if (Thread.currentThread().isInterrupted) {
                    throw Exception("thread is interrupted")
                }

                callback.invoke(template.hashCode(), any)
                latch.countDown()
            }

            template.mediaItemInfoList.forEachIndexed { index, itemInfo ->
                if (Thread.currentThread().isInterrupted) {
                    throw Exception("thread is interrupted")
                }
                aiEditor.semiAutoEdit(index)
                // originalDur is divided by 1000 first, so 2500 is passed as 2.5.
                aiEditor.qualitySort(itemInfo.originalDur / 1000f)
            }

            // Wait until the editor has delivered all expected callbacks
            latch.await()
            aiEditor.release()
        } catch (e: Exception) {
            e.printStackTrace()
            aiEditor.release()
        }
    }
}
