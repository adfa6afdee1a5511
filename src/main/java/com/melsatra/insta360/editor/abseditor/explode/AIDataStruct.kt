/*
 * Extension functions turn tracking and detection outputs into the PointData lists,
 * BigBoomDbStruct records and ExplodeSegments the explode editor uses. Quaternion orientations are
 * converted to Euler angles in YXZ order, and only the x and y angles are kept per point. Start
 * and end helpers return 0 when there is nothing to read. Segments built here get their own copy
 * of the video parameters.
 */
package com.melsatra.insta360.editor.abseditor.explode

import android.util.Log

import com.melsatra.arvbmg.bigboom.TrackerData
import com.melsatra.arvbmg.skeletondetect.SkeletonVideoResult
import com.melsatra.insbase.joml.Quaternionf
import com.melsatra.insbase.joml.Vector3f
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.abseditor.freecapture.PointData
import com.melsatra.insta360.editor.single.player.explode.ExplodeSegment
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectFrameItem
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.editor.tinyprogram.time_shift.getYawPitch
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackPoint
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackResult
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackSegment
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

fun ExplodeSegment.toTraceTargetItem(): BigBoomDbStruct = BigBoomDbStruct(pointList , originSection, trimSection, index)

/**
 * Trace records built from tracker or direct-track data use one Section as both original and
 * trimmed range, with index -1; ExplodeSegment keeps its own sections and index.
 */
fun TrackerData.toTraceTargetItem(): BigBoomDbStruct  {
    val points = this.toPoints()

    // If no state converts to a point, both bounds are 0, giving Section(0, 0).
    val section = Section(points.startTime(), points.endTime())

    return BigBoomDbStruct(points, section, section, -1)
}

fun DirectTrackSegment.toTraceTargetItem(): BigBoomDbStruct {
    val section = Section(this.startTime, this.endTime)
    val points = this.points.map { it.toPoint() }

    return BigBoomDbStruct(points, section, section, -1)
}

/**
 * These take the first and last entries rather than a minimum and maximum, so they assume time
 * order; for timestamps 100, 250, 400 the start is 100, the end 400 and the duration 300.
 */
fun List<PointData>.startTime(): Long = if (this.isNotEmpty()) this.first().timestamp else 0

fun List<PointData>.endTime(): Long = if (this.isNotEmpty()) this.last().timestamp else 0

fun List<PointData>.duration(): Long = this.endTime() - this.startTime()

/**
 * States with a null or empty position are skipped when finding the bounds.
 */
fun TrackerData.startTime():Long {
    if (null == orientationStates || orientationStates.isEmpty()) {
        return 0
    }

    return orientationStates.firstOrNull { !it.position.isNullOrEmpty() }?.timestamp ?: 0
}

fun TrackerData.endTime():Long {
    if (null == orientationStates || orientationStates.isEmpty()) {
        return 0
    }

    return orientationStates.lastOrNull { !it.position.isNullOrEmpty() }?.timestamp ?: 0
}

fun TrackerData.duration(): Long {
    return endTime() - startTime()
}

fun TrackerData.toPoints(): List<PointData> {
    val orientationStates = this.orientationStates
    return orientationStates.mapNotNull { orientationState ->
        orientationState.position?.map { it.toFloat() }?.takeIf { it.size == 4 }?.let {
            // The tracker quaternion is inverted before the angles are extracted; the skeleton
            // conversion below does not invert.
            val rotation = Quaternionf(it[0], it[1], it[2], it[3])
            .invert()
            .getEulerAnglesYXZ(Vector3f())

            // The z angle is discarded.
            PointData.fromMinimum(orientationState.timestamp, rotation.x(), rotation.y())
        }
    }
}

fun SkeletonVideoResult.toPoints(): List<PointData> {
    val frames = this.frames
    return frames.mapNotNull { orientationState ->
        orientationState.quat.map { it.toFloat() }.takeIf { it.size == 4 }?.let {
            val rotation = Quaternionf(it[0], it[1], it[2], it[3]).getEulerAnglesYXZ(Vector3f())
            Log.i("skeleton", "x = ${rotation.x()} y = ${rotation.y()} z = ${rotation.z()}")
            PointData.fromMinimum(orientationState.timestamp, rotation.x(), rotation.y())
        }
    }
}



/**
 * Only the first two pitchYawRoll entries are used; roll is ignored.
 */
fun DirectTrackPoint.toPoint() = PointData.fromMinimum(this.timestamp, pitchYawRoll[0], pitchYawRoll[1])

fun DirectTrackResult.toExplodeSegments(eWork: EditableWork, p: IVideoParams) = this.segments.map { segment ->
    val params = p.clone()

    val pointDatas = segment.points.map { point ->
        point.toPoint()
    }

    ExplodeSegment(eWork, params, pointDatas, false, 3)
}

fun AutoDetectResult.toExplodeSegment(eWork: EditableWork, p: IVideoParams): ExplodeSegment {
    val params = p.clone()

    val pointDatas = exportFrameItems.map { point ->
        point.toPoint()
    }

    return ExplodeSegment(eWork, params, pointDatas, false, 2)
}

fun AutoDetectFrameItem.toPoint() : PointData {
    val yawPitch = getYawPitch()
    // Index 1 of getYawPitch is passed before index 0.
    return PointData.fromMinimum(this.time, yawPitch[1], yawPitch[0])
}
