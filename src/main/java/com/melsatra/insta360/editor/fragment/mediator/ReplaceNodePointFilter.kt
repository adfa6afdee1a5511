/*
 * Returns true for state points with a negative time or one past the node work's durationInMs;
 * both bounds count as inside.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint

internal class ReplaceNodePointFilter(val nodeData: ProjectNodeData) :
    (StatePoint) -> Boolean {
    override fun invoke(point: StatePoint): Boolean {
        return point.time < 0 || point.time > nodeData.iWork.durationInMs
    }
}
