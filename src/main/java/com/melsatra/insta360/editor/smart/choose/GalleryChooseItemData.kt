/*
 * Holds one gallery choice row: icon and name resources, preformatted count text and its gallery
 * source.
 */
package com.melsatra.insta360.editor.smart.choose

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class GalleryChooseItemData(
    @DrawableRes val drawableIcon: Int,
    @StringRes val nameText: Int,
    val count: String,
    val galleryEnum: GalleryEnum
)
