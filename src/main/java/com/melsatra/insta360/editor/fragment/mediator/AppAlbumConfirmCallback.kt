/*
 * Confirm action for the app album gallery: passes the gallery's selected works to the helper,
 * then dismisses the gallery.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.gallery.GalleryFragment

internal class AppAlbumConfirmCallback(
    val configurer: AppAlbumGalleryConfigurer,
    val fragment: GalleryFragment
) : () -> Unit {
    override fun invoke() {
        configurer.helper.dealAppChooseFileResult(fragment.getCurSelectedWorks())
        fragment.dismissAllowingStateLoss()
    }
}
