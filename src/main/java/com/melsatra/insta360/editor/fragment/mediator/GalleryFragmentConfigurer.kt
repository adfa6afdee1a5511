/*
 * Sets up a gallery fragment for replacing one project node. It hides the confirm button, then
 * installs a dismiss callback and an item-click handler. Both receive the same confirmation flag,
 * which starts out false.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.gallery.GalleryFragment
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import kotlin.jvm.internal.Ref

internal class GalleryFragmentConfigurer(
    val helper: ProjectEditorFragmentUiHelper,
    val projectNodeData: ProjectNodeData,
    val trimDur: Long,
    val projectData: ProjectData,
    val copyIndex: Int
) : (GalleryFragment) -> Unit {
    override fun invoke(galleryFragment: GalleryFragment) {
        // A Ref.BooleanRef lets a write by the click handler be seen through the dismiss
        // callback's reference.
        val isConfirm = Ref.BooleanRef()
        isConfirm.element = false
        galleryFragment.setConfirmVisible(false)
        galleryFragment.onDismissCallback = ReplaceDismissCallback(this, isConfirm)
        galleryFragment.setOnItemClickCallback(GalleryItemClickHandler(this, galleryFragment, isConfirm))
    }
}
