/*
 * When the app album gallery is dismissed, resumes the dimension adapter if the host activity is a
 * ProjectEditorActivity, otherwise does nothing.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.activity.ProjectEditorActivity

internal class AppAlbumDismissCallback(val configurer: AppAlbumGalleryConfigurer) : () -> Unit {
    override fun invoke() {
        (configurer.helper.fragment.activity as? ProjectEditorActivity)?.resumeDimensAdapter()
    }
}
