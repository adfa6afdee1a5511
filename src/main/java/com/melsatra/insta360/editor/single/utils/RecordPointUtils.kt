/*
 * Thickens a time-ordered list of camera state points by inserting linearly interpolated points
 * every 50 time units between each pair of neighbours. The original points are kept in their
 * order, each preceded by the points filled in before it.
 */
package com.melsatra.insta360.editor.single.utils

import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint

class RecordPointUtils {

    companion object {

        private const val LOST_TRACK_POINT_INSERT_STEP = 50

        /**
         * 实时记点丢失状态下，在相邻两点之间按固定步长插入线性插值点
         */
        @JvmStatic
        fun insertLostTrackPoint(pointList: List<StatePoint>): List<StatePoint> {
            val resultList = ArrayList<StatePoint>()
            var lastPoint: StatePoint? = null
            pointList.forEach { point ->
                lastPoint?.let { last ->
                    var insertTime = last.time
                    // Strictly greater, so a gap of exactly 50 gets nothing; e.g. times 0 and 120
                    // gain points at 50 and 100 only, with 120−100=20 ending the loop. Equal or
                    // decreasing times never enter the loop, so the division below never sees a
                    // zero span.
                    while (point.time - insertTime > LOST_TRACK_POINT_INSERT_STEP) {
                        insertTime += LOST_TRACK_POINT_INSERT_STEP
                        // Fraction of the way from last to point, e.g. 50/120 for the first insert
                        // above; only fov, distance, yaw and pitch are blended, and other
                        // StatePoint fields keep their defaults.
                        val percent = (insertTime - last.time).toFloat() / (point.time - last.time)
                        val lerpItem = StatePoint()
                        lerpItem.time = insertTime
                        lerpItem.fov = last.fov + (point.fov - last.fov) * percent
                        lerpItem.distance = last.distance + (point.distance - last.distance) * percent
                        lerpItem.yaw = last.yaw + (point.yaw - last.yaw) * percent
                        lerpItem.pitch = last.pitch + (point.pitch - last.pitch) * percent
                        resultList.add(lerpItem)
                    }
                }
                resultList.add(point)
                lastPoint = point
            }
            return resultList
        }
    }
}
