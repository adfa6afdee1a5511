/*
 * Keeps each clip's outgoing transition duration, in ms, inside a range set by that clip and the
 * next one. The upper bound is half the shorter of the two clip durations minus OFFSET, capped at
 * DURATION_MAX_TRANTION, and the lower bound is DURATION_MIN_TRNAITION. setTransition changes each
 * node's cutScene in place.
 */
package com.melsatra.insta360.editor.fragment.utils.transition

import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.frameworks.ui.player.params.CutScene

class TransitionUtil private constructor() {
    companion object {
        /**
         * 最大和最小过度时长 ms
         */
        private var DURATION_MAX_TRANTION: Long = 2000
        var DURATION_MIN_TRNAITION: Long = 100
            private set

        private var OFFSET: Long = 2

        fun getTransitionDurationRange(preProjectNodeData: ProjectNodeData, nextProjectNodeData: ProjectNodeData): TransitionDurationRange {
            // Example: clips of 1000 and 3000 ms give min(500 - 2, 2000) = 498, and clips of 150
            // ms give 75 - 2 = 73. Very short clips can make the result negative.
            val maxDuration = Math.min((Math.min(preProjectNodeData.duration, nextProjectNodeData.duration) * 0.5).toLong() - OFFSET, DURATION_MAX_TRANTION)
            val minDuration = DURATION_MIN_TRNAITION

            return TransitionDurationRange(minDuration, maxDuration);
        }

        fun setTransition(projectData: ProjectData) {
            val projectNodeDataList = projectData.projectNodeDataList
            if (projectNodeDataList.isEmpty()) {
                return
            }
            // The last node has no following clip, so the loop stops at size - 2, and a one-node
            // list runs no iterations.
            for (index in 0 .. projectNodeDataList.size - 2) {
                val projectNodeData = projectNodeDataList.get(index)
                val cutScene = projectNodeData.cutScene
                if (cutScene.type != CutScene.Type.NONE) {
                    val nextProjectNodeData = projectNodeDataList.get(index + 1)

                    val transitionDurationRange = getTransitionDurationRange(projectNodeData, nextProjectNodeData);
                    val transitionDuration = cutScene.duration;
                    // If the upper bound is at most the minimum, no valid duration exists and the
                    // transition is set to 0, for example with the bound of 73 above. Otherwise
                    // the duration is clamped into the range, and values already inside it are
                    // left as they are.
                    if (transitionDurationRange.maxDuration <= TransitionUtil.DURATION_MIN_TRNAITION) {
                        cutScene.duration = 0
                    } else {
                        if (transitionDuration > transitionDurationRange.maxDuration) {
                            cutScene.duration = transitionDurationRange.maxDuration.toInt();
                        } else if (transitionDuration < transitionDurationRange.minDuration) {
                            cutScene.duration = transitionDurationRange.minDuration.toInt();
                        }
                    }
                }
            }
        }
    }
}
