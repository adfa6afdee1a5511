/*
 * Pairs skeleton segments with recorded preview video paths, treating a preview as reusable only
 * if it was recorded here and still exists on disk.
 */
package com.melsatra.insta360.editor.abseditor.explode

import com.melsatra.insta360.editor.tinyprogram.skeletonanim.SkeletonActivity
import java.io.File

data class SkeletonResult(val segList: ArrayList<SkeletonActivity.SkeletonSeg>) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and a copy starts
     * with no recorded paths.
     */
    private val previewVideoPath = mutableListOf<String>()
    fun genPreviewSuccess(path: String) {
        previewVideoPath.add(path)
    }

    fun previewCacheUsable(path: String): Boolean {
        return previewVideoPath.contains(path) && File(path).exists()
    }

}
