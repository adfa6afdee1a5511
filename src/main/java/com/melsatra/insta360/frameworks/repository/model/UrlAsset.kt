/*
 * Pairs a url with a parsed Asset and picks VideoAsset or ImageAsset from the file extension when
 * no asset is passed in. fillFiles places one file into the slot array of a multi-file capture,
 * choosing the slot from the sub-media type. Single-photo types replace the array, multi-photo
 * types and unrecognised values use the caller's index, and the listed video types map the fourth
 * element of fileNameSplit to slots 0–3. The array may be reallocated, so callers must keep the
 * returned one and pass it in next time.
 */
package com.melsatra.insta360.frameworks.repository.model

import com.melsatra.graphicpath.render.source.Asset
import com.melsatra.graphicpath.render.source.ImageAsset
import com.melsatra.graphicpath.render.source.VideoAsset
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType
import com.melsatra.insta360.frameworks.util.StringUtils

data class UrlAsset(val url: String, var asset: Asset? = null) {

    companion object {

        /**
         * Example: for a video type with an array of size 1 and fileNameSplit[3] = "01", the array
         * is copied to size 3, slot 2 gets urlAsset and slot 1 stays null. Video types need
         * fileNameSplit to hold at least four elements.
         */
        fun fillFiles(
            subMediaTypeValue: Int, inUrlAssets: Array<UrlAsset?>, urlAsset: UrlAsset, fileNameSplit: Array<String>, index: Int
        ): Array<UrlAsset?> {
            var urlAssets: Array<UrlAsset?> = inUrlAssets
            val subMediaType = SubMediaType.fromValue(subMediaTypeValue)
            if (subMediaType == null) { // 未识别，按索引存放，防止程序崩溃
                urlAssets = getUrlAssetArray(urlAssets, index)
                if (index < urlAssets.size) urlAssets[index] = urlAsset
            } else when (subMediaType) {
                SubMediaType.PHOTO_NORMAL -> urlAssets = arrayOf(urlAsset) // 普通照片
                SubMediaType.PHOTO_HDR, SubMediaType.PHOTO_INTERVALSHOOTING, SubMediaType.PHOTO_BURST, SubMediaType.PHOTO_AEB_NIGHT_MODE -> {
                    urlAssets = getUrlAssetArray(urlAssets, index)
                    if (index < urlAssets.size) urlAssets[index] = urlAsset
                }
                SubMediaType.VIDEO_NORMAL, SubMediaType.VIDEO_TIMELAPSE, SubMediaType.VIDEO_STATIC_TIMELAPSE, SubMediaType.VIDEO_BULLETTIME, SubMediaType.VIDEO_HDR -> {
                    // Codes other than the four listed leave the array unchanged, so this file is
                    // not added.
                    var arrayIndex = -1 // 未识别的文件序号不聚合
                    when (fileNameSplit[3]) {
                        "00" -> arrayIndex = 0
                        "10" -> arrayIndex = 1
                        "01" -> arrayIndex = 2
                        "11" -> arrayIndex = 3
                    }
                    if (arrayIndex >= 0) {
                        urlAssets = getUrlAssetArray(urlAssets, arrayIndex)
                        urlAssets[arrayIndex] = urlAsset
                    }
                }
                else -> urlAssets = arrayOf(urlAsset) // 默认按普通处理
            }
            return urlAssets
        }

        private fun getUrlAssetArray(urlAssetOld: Array<UrlAsset?>, index: Int): Array<UrlAsset?> {
            var urlAssetArray = urlAssetOld
            // Grows the array only and never shrinks it; new slots start as null, so a larger
            // existing array keeps its other entries.
            if (urlAssetArray.size < index + 1) {
                urlAssetArray = urlAssetArray.copyOf(index + 1)
            }
            return urlAssetArray
        }
    }

    init {
        if (asset == null) {
            // A supplied asset is kept as it is; data-class copy() passes the existing asset, so
            // copying does not parse again.
            asset = url.createAsset()
        }
    }

    private fun String.createAsset(): Asset {
        // The suffix test ignores case and has no dot, so any name ending in insv or mp4 becomes a
        // VideoAsset and every other name becomes an ImageAsset.
        val asset = if (StringUtils.endsWithIgnoreCase(this, "insv") || StringUtils.endsWithIgnoreCase(this, "mp4")) {
            VideoAsset(this)
        } else {
            ImageAsset(this)
        }
        // Parsing happens eagerly during construction, on the thread that creates the UrlAsset.
        asset.parse(1)
        return asset
    }
}
