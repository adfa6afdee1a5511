/*
 * Presenter for gallery items whose loadData returns a new, empty ArrayList on every call.
 */
package com.melsatra.insta360.editor.smart.choose.part

import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.presenter.ISmartGalleryPresenter

import java.util.ArrayList

class SmartCameraRollPresenter : ISmartGalleryPresenter<SmartGalleryItemData> {
    override fun loadData(): List<SmartGalleryItemData> {
        return ArrayList<SmartGalleryItemData>()
    }
}
