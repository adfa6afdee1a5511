/*
 * A gallery entry for a work split into segments. It counts as usable when at least one of its
 * segments passes its own check.
 */
package com.melsatra.insta360.editor.smart.choose.data

import com.melsatra.insta360.frameworks.model.IWork

/**
 * curSelectedPos starts at -1 unless the caller supplies a position.
 */
class SmartGallerySegmentData(val work: IWork, val list: ArrayList<SegmentGalleryInfo>, var curSelectedPos: Int = -1) :
    SmartGalleryItemData(work) {

    val editInfo: GalleryEditInfo by lazy { GalleryEditInfo(0, false) }

    /**
     * Returns true at the first enabled segment. An empty list gives false.
     */
    override fun isItemEnable(info: GalleryEditInfo): Boolean {
        list.forEach {
            if (it.isItemEnable(info)) return true
        }
        return false
    }
}
