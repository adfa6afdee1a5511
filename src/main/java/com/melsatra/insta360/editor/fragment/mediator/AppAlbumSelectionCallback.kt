/*
 * Reacts to selection changes in the app album gallery by enabling confirm and limiting further
 * choosing at 30 items.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.gallery.GalleryFragment
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.utils.kotlind.utils.getS
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

internal class AppAlbumSelectionCallback(val fragment: GalleryFragment) :
    (ArrayList<SmartGalleryItemData>) -> Unit {
    override fun invoke(selected: ArrayList<SmartGalleryItemData>) {
        fragment.confirmEnable = !selected.isEmpty()
        // Only a count of exactly 30 disables choosing, e.g. 29 keeps it on and 30 turns it off.
        fragment.enableChoose = selected.size != 30
        // The toast appears only when the activity is a FrameworksActivity.
        if (selected.size == 30) {
            (fragment.activity as? FrameworksActivity)?.showToast(getS(R.string.one_most_selected_num))

        }
    }
}
