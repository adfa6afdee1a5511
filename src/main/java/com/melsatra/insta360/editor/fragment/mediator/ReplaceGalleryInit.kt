/*
 * Replace gallery init that always stores the edit info and, for trim durations over ten seconds,
 * changes the single gallery display and filters with ReplaceFilterPredicate.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.gallery.part.GalleryInitProperty
import com.melsatra.insta360.editor.smart.choose.data.GalleryEditInfo

internal class ReplaceGalleryInit(val editInfo: GalleryEditInfo, val trimDur: Long) :
    (GalleryInitProperty) -> Unit {
    override fun invoke(property: GalleryInitProperty) {
        property.apply {
            galleryEditInfo = editInfo
            // Strict check against 10000, e.g. 10000 keeps defaults while 10001 applies the
            // filter.
            if (trimDur > 10 * 1000) {
                setSingleGalleryShow(false, false, false, false)
                filterData(ReplaceFilterPredicate)
            }
        }
    }
}
