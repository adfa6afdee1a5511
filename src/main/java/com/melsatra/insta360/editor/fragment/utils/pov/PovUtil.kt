/*
 * Reads and sets the point-of-view mode of a project node. The node's createType records which
 * mode was applied, and playSaveData.recordList holds the view records for that mode.
 * applyForwardDir and applyCameraDir need an AutoDetectResult parsed from the node's work status
 * JSON, and leave the node unchanged when none can be parsed. applyFront and applyBack just reset
 * the records. The isApply* checks read createType back, and isSameStatePointList compares two
 * recorded view tracks point by point.
 */
package com.melsatra.insta360.editor.fragment.utils.pov

import com.melsatra.insta360.editor.abseditor.explode.AIModule
import com.melsatra.insta360.editor.model.data.ProjectNodeData
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.model.data.WorkStatus
import com.melsatra.insta360.editor.smart.choose.ai.getCameraFaceRecord
import com.melsatra.insta360.editor.smart.choose.ai.getDirRecord
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import com.google.gson.GsonBuilder

import java.util.ArrayList

/**
 * The constructor is private and every member sits in the companion, so the class is used only
 * through static-style calls.
 */
class PovUtil private constructor() {

    companion object {

        /**
         * True only when the work status has detection JSON and it parses without an exception.
         */
        fun isPovDataEnable(projectNodeData: ProjectNodeData): Boolean {
            val result = queryPovData(projectNodeData)
            return result != null
        }

        /**
         * Three values count here: 0, 5 and 6. clearAll sets 0, so a cleared node reports true.
         */
        fun isApplyCustomFc(projectNodeData: ProjectNodeData): Boolean {
            return projectNodeData.createType == 0 || projectNodeData.createType == 5 || projectNodeData.createType == 6
        }

        fun isApplyForward(projectNodeData: ProjectNodeData): Boolean {
            return projectNodeData.createType == 3
        }

        fun isApplyCamera(projectNodeData: ProjectNodeData): Boolean {
            return projectNodeData.createType == 4
        }

        fun isApplyFront(projectNodeData: ProjectNodeData): Boolean {
            return projectNodeData.createType == 1
        }

        fun isApplyBack(projectNodeData: ProjectNodeData): Boolean {
            return projectNodeData.createType == 2
        }

        fun applyForwardDir(projectNodeData: ProjectNodeData) {
            applyDir(projectNodeData, true)
        }

        fun applyCameraDir(projectNodeData: ProjectNodeData) {
            applyDir(projectNodeData, false)
        }

        fun applyFront(projectNodeData: ProjectNodeData) {
            applyFrontBack(projectNodeData, true)
        }

        fun applyBack(projectNodeData: ProjectNodeData) {
            applyFrontBack(projectNodeData, false)
        }

        /**
         * Empties the existing list object in place, unlike applyFrontBack, which swaps in a new
         * list.
         */
        fun clearAll(projectNodeData: ProjectNodeData) {
            projectNodeData.playSaveData.recordList.clear()
            projectNodeData.createType = 0
        }

        /**
         * For example, isForward true takes records from getDirRecord and sets createType 3, while
         * false takes them from getCameraFaceRecord and sets 4. A null result changes neither the
         * records nor createType.
         */
        private fun applyDir(projectNodeData: ProjectNodeData, isForward: Boolean) {
            val result = queryPovData(projectNodeData)
            if (result != null) {
                val list = (if (isForward) result.getDirRecord(
                    projectNodeData
                ) else result.getCameraFaceRecord(
                    projectNodeData
                ))
                projectNodeData.playSaveData.recordList = list
                if (isForward) {
                    projectNodeData.createType = 3
                } else {
                    projectNodeData.createType = 4
                }
            }
        }

        private fun applyFrontBack(projectNodeData: ProjectNodeData, isFront: Boolean) {
            // Assigns a new empty list instead of clearing, so anything still holding the old list
            // keeps its contents.
            projectNodeData.playSaveData.recordList = ArrayList<Record>()
            if (isFront) {
                projectNodeData.createType = 1
            } else {
                projectNodeData.createType = 2
            }
        }

        /**
         * Looks up the work status by the node's iWork. Missing JSON gives null. A parse exception
         * is printed, logged through AIModule.sLogger and also gives null, so callers only ever
         * check for null.
         */
        private fun queryPovData(projectNodeData: ProjectNodeData): AutoDetectResult? {
            val workStatus: WorkStatus =
                WorkStatusController.getInstance().queryWorkStatus(projectNodeData.iWork)
            var result: AutoDetectResult? = null
            try {
                val autoJson = workStatus.directDetectJson
                if (autoJson != null) {
                    result = GsonBuilder().serializeSpecialFloatingPointValues().create()
                        .fromJson<AutoDetectResult>(
                            autoJson,
                            AutoDetectResult::class.java
                        )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                AIModule.sLogger.ft(e)
            }
            return result
        }

        /**
         * 判断录制的数据是否一样
         *
         * @param statePointList1 statePointList1
         * @param statePointList2 statePointList2
         * @return true 代表一样
         */
        fun isSameStatePointList(
            statePointList1: List<StatePoint>,
            statePointList2: List<StatePoint>
        ): Boolean {
            // If either list is empty the result is false, so two empty lists do not count as the
            // same.
            if (statePointList1.isEmpty() || statePointList2.isEmpty()) {
                return false
            }
            if (statePointList1.size != statePointList2.size) {
                return false
            }

            // Points are matched by index on yaw, roll, pitch and time. For example, two lists of
            // size 2 that differ only in the second point's pitch return false.
            for (i in statePointList1.indices) {
                val statePoint1 = statePointList1[i]
                val statePoint2 = statePointList2[i]
                if (statePoint1.yaw != statePoint2.yaw) {
                    return false
                }
                if (statePoint1.roll != statePoint2.roll) {
                    return false
                }
                if (statePoint1.pitch != statePoint2.pitch) {
                    return false
                }
                if (statePoint1.time != statePoint2.time) {
                    return false
                }
            }

            return true
        }
    }

}
