/*
 * Opens a popup that lets the user pick a gallery source. It lists a GO entry and a Favorite
 * entry, each with its current item count. Both counts come from the editor dependency at the
 * moment show is called. The chosen item is passed unchanged to the mediator's
 * dealGallerySourceChange.
 */
package com.melsatra.insta360.editor.smart.choose.view

import android.view.Gravity
import android.view.View

import com.melsatra.insta360.editor.Editor
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.smart.choose.GalleryChooseItemData
import com.melsatra.insta360.editor.smart.choose.GalleryChoosePopupWindow
import com.melsatra.insta360.editor.smart.choose.GalleryEnum

class IGalleryChoosePartViewImp(view: View, private val mIMediatorView: IMediatorView) : IGalleryChoosePartView {

    /**
     * The anchor is looked up once, when the object is constructed. It is used only to place the
     * popup.
     */
    private val anchorView = view.findViewById<View>(R.id.file_source_chooser_tv)

    override fun show(currentGalleryEnum: GalleryEnum) {
        val galleryChooseItemDataList = ArrayList<GalleryChooseItemData>()
        val favoriteList = Editor.getInstance().dependency.favoriteList
        val galleryList = Editor.getInstance().dependency.galleryList
        // Counts are passed as strings, so a gallery of 12 works shows "12". The order of adding
        // sets the popup order: GO first, then Favorite.
        GalleryChooseItemData(R.drawable.editor_gallery_choose_item_go_ic, R.string.editor_smart_gallery_name_go, galleryList.size.toString(), GalleryEnum.GO).let {
            galleryChooseItemDataList.add(it)
        }
        GalleryChooseItemData(R.drawable.editor_smart_gallery_favorite_ic, R.string.editor_smart_gallery_name_favorite, favoriteList.size.toString(), GalleryEnum.Favorite).let {
            galleryChooseItemDataList.add(it)
        }
        GalleryChoosePopupWindow(galleryChooseItemDataList, currentGalleryEnum, object : GalleryChoosePopupWindow.OnGalleryChooseItemClickListener {
            override fun onItemClickListener(galleryChooseItemData: GalleryChooseItemData) {
                mIMediatorView.dealGallerySourceChange(galleryChooseItemData)
            }
        }).let {
            it.isOutsideTouchable = true
            val yOffset = anchorView.resources.getDimensionPixelOffset(R.dimen.editor_smart_gallery_tool_bar_height)
            // With TOP gravity and an x offset of 0, the popup is centered horizontally. Its top
            // edge sits one toolbar height below the top of the window, whatever the anchor's own
            // position.
            it.showAtLocation(anchorView, Gravity.CENTER_HORIZONTAL or Gravity.TOP, 0, yOffset)
        }
    }
}
