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
     * count and the gallery's keys with their works' names equal the current ones.
     */
    fun tryGetCache(galleryList: List<IWork>): AdaptCacheData? {

        val galleryWorkKeys = getGalleryWorkKeys(galleryList)
        val cacheData = identifyResultRepository.getAdaptCache(json)
        cacheData ?: return null
        if(cacheData.identifySize != galleryWorkKeys.size) return null
        // The same count may come from other works, as when one clip is swapped for another
        if(cacheData.galleryWorkKeys != galleryWorkKeys) return null

        return cacheData

    }

    /**
     * Stores the match pair with the key count and work keys that tryGetCache later checks.
     */
    fun saveCache(galleryList: List<IWork>, data: Pair<ArrayList<MatchInfo>, ArrayList<MatchInfo>>) {
        val galleryWorkKeys = getGalleryWorkKeys(galleryList)
        identifyResultRepository.saveAdaptCache(json, galleryWorkKeys.size, galleryWorkKeys, data)
    }

    /** Each work's identify keys prefixed by the work's name, in gallery order: as many as getAllGalleryKeys gives. */
    private fun getGalleryWorkKeys(galleryList: List<IWork>): List<String> = galleryList.flatMap { work ->
        identifyResultRepository.getIdentifyResultKeysList(work).second.orEmpty().map { "${work.name}/$it" }
    }

}
