/*
 * Gallery init step that only sets isChooseModel to true on the property.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.gallery.part.GalleryInitProperty

internal object EnableChooseModelInit : (GalleryInitProperty) -> Unit {
    override fun invoke(property: GalleryInitProperty) {
        property.isChooseModel = true
    }
}
