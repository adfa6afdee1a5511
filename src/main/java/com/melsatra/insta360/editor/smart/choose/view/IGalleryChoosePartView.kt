/*
 * A contract for opening the gallery source picker, given the source that is currently selected.
 */
package com.melsatra.insta360.editor.smart.choose.view

import com.melsatra.insta360.editor.smart.choose.GalleryEnum

interface IGalleryChoosePartView {

    fun show(galleryEnum: GalleryEnum)

}
