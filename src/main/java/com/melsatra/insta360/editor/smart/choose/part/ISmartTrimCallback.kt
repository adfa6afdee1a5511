/*
 * Declares the callbacks a smart-trim part sends to its host: a lock change on a project node,
 * confirmation of a node, and cancellation.
 */
package com.melsatra.insta360.editor.smart.choose.part

import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy

interface ISmartTrimCallback {
    fun onLockChanged(projectData: ProjectNodeData, projectDataProxy: ProjectNodeDataProxy?, isLock: Boolean)

    fun onConfirm(projectData: ProjectNodeData, hide: Boolean = true, isNeedJump: Boolean = true)

    fun onCancel()
}
