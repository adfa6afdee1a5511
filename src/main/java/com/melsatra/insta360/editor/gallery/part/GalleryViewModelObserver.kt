/*
 * Receives events GalleryViewModel forwards; implementers must supply responseGlobalPreview and
 * onFillInComplete, and the rest default to no-ops.
 */
package com.melsatra.insta360.editor.gallery.part

import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy

interface GalleryViewModelObserver {
    fun responseGlobalPreview()

    fun onFillContentItemSelected(dataProxy: ProjectNodeDataProxy?) {}

    fun onFillInComplete()

    fun onDestroy() {}

    fun onTabSelected(pos: Int) {}

    fun onPause() {}
}
