/*
 * Reuses the grid, header and selection handling of SmartGoGalleryPartFragment unchanged, swapping
 * only the presenter so that items come from SmartFavoritePresenter.
 */
package com.melsatra.insta360.editor.smart.choose.part

import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.presenter.ISmartGalleryPresenter

class SmartFavoriteGalleryPartFragment : SmartGoGalleryPartFragment(){
    override fun createPresenter(): ISmartGalleryPresenter<SmartGalleryItemData> {
        return SmartFavoritePresenter()
    }
}
