/*
 * Prepares a gallery fragment for the app album by disabling confirm and attaching confirm,
 * dismiss and selection-change callbacks that hold this configurer or the fragment.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.gallery.GalleryFragment

internal class AppAlbumGalleryConfigurer(val helper: ProjectEditorFragmentUiHelper) :
    (GalleryFragment) -> Unit {
    override fun invoke(galleryFragment: GalleryFragment) {
        galleryFragment.apply {
            // Stays off until AppAlbumSelectionCallback sees a non-empty selection.
            confirmEnable = false
            onConfirmClick(AppAlbumConfirmCallback(this@AppAlbumGalleryConfigurer, galleryFragment))
            onDismissCallback = AppAlbumDismissCallback(this@AppAlbumGalleryConfigurer)
            onSelectedWorksChanged = AppAlbumSelectionCallback(galleryFragment)
        }
    }
}
