/*
 * Contract for a trim editor panel shown for one project slot: show, refresh, hide, confirm
 * (restarting play by default) and report whether it is showing.
 */
package com.melsatra.insta360.editor.smart.choose.view

import com.melsatra.insta360.editor.smart.choose.presenter.ProjectDataProxy

interface ITrimEditorPartView {
    fun show(projectDataProxy: ProjectDataProxy, projectNodeDataProxy: ProjectNodeDataProxy, durationOffsetMs: Int)
    fun updateData(projectDataProxy: ProjectDataProxy, projectNodeDataProxy: ProjectNodeDataProxy)
    fun hide(): Boolean
    fun confirm(needCallRestartPlay: Boolean = true)
    fun isShowing(): Boolean
    fun updateLock()
    fun onCameraStateChanged()
}
