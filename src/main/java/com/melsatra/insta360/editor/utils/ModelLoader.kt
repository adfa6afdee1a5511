/*
 * Turns short asset names into the String paths that the AI engines are configured with. Each load
 * or list method calls getModel once per name, in the positional order its consumer expects.
 * getModel delegates to GetAssetsUtil.getAssetsCacheFile with the application instance.
 */
package com.melsatra.insta360.editor.utils

import com.melsatra.arvbmg.aieditor.AIEditor
import com.melsatra.arvbmg.bigboom.BigBoom
import com.melsatra.arvbmg.util.GetAssetsUtil
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.cyvenor.sdk.FaceDetect

object ModelLoader {

    fun loadAiEditor(aiEditor: AIEditor) {
        // The arguments are positional, so swapping two names changes which model each configModel
        // slot receives.
        aiEditor.configModel(
            getModel("Gm"), getModel("Bn"), getModel("Cm"),
            getModel("Cn"), getModel("Em"), getModel("Dm"),
            getModel("Dn"), getModel("Bm"), getModel("En")
        )
    }

    fun loadBigBoom(bigBoom: BigBoom) {
        bigBoom.configModel(getModel("Fm"), getModel("An"))
    }

    fun loadFaceDetect(faceDetect: FaceDetect) {
        faceDetect.init(getModel("ff"), getModel("fe"))
    }

    /**
     * Each call builds a new mutable list, so callers can change it without affecting other calls.
     */
    fun getSmartTrackModel(): MutableList<String> {
        return arrayListOf(
            getModel("Fm"),
            getModel("An"),
            getModel("Hm"),
            getModel("Im")
        )
    }

    fun loadDollyZoomModel(): MutableList<String> {
        return arrayListOf(
            getModel("Fm"),
            getModel("An"),
            getModel("Im"),
            getModel("Km"),
            getModel("Jm"),
            getModel("Lm"),
            getModel("Mm")
        )
    }

    /**
     * The third argument is 200 for names ending in "n" and 4096 otherwise. For example, "Bn" gets
     * 200 and "Gm" gets 4096.
     */
    fun getModel(name: String): String {
        return GetAssetsUtil.getAssetsCacheFile(
            FrameworksApplication.getInstance(),
            name,
            if (name.endsWith("n")) 200 else 4096
        )
    }
}
