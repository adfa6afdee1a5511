/*
 * Holds the selection size limits, whether selection indexes show, and the works already selected.
 */
package com.melsatra.insta360.album.mvp.group.model

import com.melsatra.insta360.frameworks.model.IWork

data class SelectParams(
        val maxSelectedSize: Int,
        val minSelectedSize: Int,
        val isShowSelectedIndex: Boolean,
        val selectedWorkList: List<IWork>
)
