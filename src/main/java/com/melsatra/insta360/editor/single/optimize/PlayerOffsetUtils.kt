/*
 * Builds render offset strings from a raw offset, first by resolving it against the asset with
 * waterproof and diving options off, then optionally mapping that result by camera type through
 * ProtectorsOffset.
 */
package com.melsatra.insta360.editor.single.optimize

import com.melsatra.algorithm.ProtectorsOffset
import com.melsatra.graphicpath.render.source.AssetInfo
import com.melsatra.graphicpath.render.source.Source

object PlayerOffsetUtils {
    @JvmStatic
    fun convertProtectOffset(
        assetInfo: AssetInfo,
        cameraType: String,
        originOffset: String
    ): String {
        val convertOffset = convertCropOffset(assetInfo, originOffset)
        return ProtectorsOffset().convertOffset(cameraType, convertOffset)
    }

    @JvmStatic
    fun convertCropOffset(assetInfo: AssetInfo, originOffset: String): String {
        val resolveOffsetOptions = Source.ResolveOffsetOptions()
        resolveOffsetOptions.enableWaterProof = false
        resolveOffsetOptions.enableDivingAir = false
        resolveOffsetOptions.enableDivingWater = false
        // The resolver reads the offset from the asset info, so the given offset is set
        // temporarily and the previous value restored, leaving the caller's object as it was.
        val originOffset2 = assetInfo.offset
        assetInfo.offset = originOffset
        val convertOffset = Source.resolveRenderOffset(assetInfo, resolveOffsetOptions)
        assetInfo.offset = originOffset2
        return convertOffset
    }
}
