/*
 * Builds the GO gallery by wrapping each work from the editor dependency's galleryList in a
 * SmartGalleryItemData, keeping the source order.
 */
package com.melsatra.insta360.editor.smart.choose.presenter

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.frameworks.log.PrefixLog

class SmartGoGalleryPresenter : ISmartGalleryPresenter<SmartGalleryItemData> {

    companion object {
        private val mPrefixLog = PrefixLog(false, PrefixLog.PrefixEnum.PROJECT, SmartGoGalleryPresenter::class.java.simpleName)
    }

    override fun loadData(): List<SmartGalleryItemData> {
        val goFileList = ArrayList<SmartGalleryItemData>()

        // The source list is read again on each call, and a new list is returned each time. An
        // empty gallery yields an empty list.
        val galleryList = Editor.getInstance().dependency.galleryList
        galleryList.forEach { iWork ->
            SmartGalleryItemData(iWork).let {
                goFileList.add(it)
            }
        }

        return goFileList
    }

}
