/*
 * Bundles a work with the field of view, distance and output size for a thumbnail, plus optional
 * media and image-export parameters that default to null.
 */
package com.melsatra.insta360.editor

import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.IMediaParams

data class ThumbPathParams(
    val work: IWork,
    val fov: Int,
    val distance: Int,
    val height: Int,
    val width: Int,
    val videoParams: IMediaParams? = null,
    val exportImageParams: IExportImageParams? = null
)
