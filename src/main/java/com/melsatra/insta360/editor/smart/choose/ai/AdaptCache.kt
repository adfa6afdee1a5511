package com.melsatra.insta360.editor.smart.choose.ai

import android.util.Pair
import com.melsatra.arvbmg.aieditor.MatchInfo
import com.melsatra.insta360.editor.smart.choose.ai.identify.AdaptCacheData
import com.melsatra.insta360.editor.smart.choose.ai.identify.IdentifyResultRepository
import com.melsatra.insta360.frameworks.model.IWork

class AdaptCache(private val json: String) {

    private val identifyResultRepository by lazy {
        IdentifyResultRepository()
    }

    /**
     * The cache is keyed by the template JSON and is returned only when the stored gallery key
     * count equals the current one. Only the count is compared, not the keys.
     */
    fun tryGetCache(galleryList: List<IWork>): AdaptCacheData? {

        val galleryKeys = identifyResultRepository.getAllGalleryKeys(galleryList)
        val cacheData = identifyResultRepository.getAdaptCache(json)
        cacheData ?: return null
        if(cacheData.identifySize != galleryKeys.size) return null

        return cacheData

    }

    /**
     * Stores the match pair with the key count that tryGetCache later checks.
     */
    fun saveCache(galleryList: List<IWork>, data: Pair<ArrayList<MatchInfo>, ArrayList<MatchInfo>>) {
        val galleryKeys = identifyResultRepository.getAllGalleryKeys(galleryList)
        identifyResultRepository.saveAdaptCache(json, galleryKeys.size, data)
    }

}
