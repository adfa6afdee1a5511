/*
 * Builds gallery items from the favorite list held by the dependency of the Editor singleton.
 */
package com.melsatra.insta360.editor.smart.choose.part

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.presenter.ISmartGalleryPresenter

import java.util.ArrayList

class SmartFavoritePresenter : ISmartGalleryPresenter<SmartGalleryItemData> {
    override fun loadData(): List<SmartGalleryItemData> {
        val result = ArrayList<SmartGalleryItemData>()
        val favoriteList = Editor.getInstance().dependency.favoriteList
        // Keeps the list order and skips null entries, so a favorite list of [a, null, b] yields
        // two items, wrapping a and b.
        favoriteList.forEach {
            it ?: return@forEach
            result.add(SmartGalleryItemData(it))
        }
        return result
    }
}
