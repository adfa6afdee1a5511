/*
 * Contract for the trim preview dialog: open it at an offset, push fresh project data, hide it,
 * report visibility and react to camera state changes.
 */
package com.melsatra.insta360.editor.smart.choose.view

import com.melsatra.insta360.editor.smart.choose.presenter.ProjectDataProxy

interface ITrimEditorPreviewView {

    fun show(projectDataProxy: ProjectDataProxy, offset: Int)
    fun updateData(projectDataProxy: ProjectDataProxy)
    fun hide(): Boolean
    fun isShowing(): Boolean
    fun onCameraStateChanged()

}
