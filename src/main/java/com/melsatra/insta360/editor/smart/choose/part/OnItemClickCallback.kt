/*
 * Single-method callback through which a gallery tab reports the item the user picked.
 */
package com.melsatra.insta360.editor.smart.choose.part

import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData

interface OnItemClickCallback {
    fun onItemClick(smartGalleryItemData: SmartGalleryItemData)
}
