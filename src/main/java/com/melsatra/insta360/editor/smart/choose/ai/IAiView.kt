/*
 * Declares one view callback that locks videos for a project node, given an optional proxy and a
 * from-list flag.
 */
package com.melsatra.insta360.editor.smart.choose.ai

import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy

interface IAiView {
    fun lockVideos(
        nodeData: ProjectNodeData,
        proxy: ProjectNodeDataProxy?,
        fromList: Boolean
    )
}
