/*
 * Turns tracked camera directions into playback records and time-shift segments. A list of
 * DirectTrackPoint becomes a Record of StatePoints under the wide 16:9 constraint from
 * getTimeShiftConstraint. toTimeShiftSegment wraps that record with a 256x256 thumbnail export
 * request taken at the point nearest the record's middle time. The auto-detect helpers build the
 * same kind of record, or a single StatePoint, from detection data, so every record built here
 * shares the SMARTTRACK type, 16:9 ratio, constraint name and linear interpolation.
 */
package com.melsatra.insta360.editor.tinyprogram.time_shift

import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.abseditor.freecapture.PointData
import com.melsatra.insta360.editor.abseditor.freecapture.toStatePoints
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.ViewModeUtils
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectFrameItem
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackPoint
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackSegment
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.interpolation.LinearInterpolation
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.playstate.StatePoint
import kotlin.math.abs

fun DirectTrackSegment.toTimeShiftSegment(work: IWork): TimeShiftSegment {
    val record = points.toRecord(work)

    // find thumbnail track point
    val midTime = record.startTime + record.duration / 2
    val pointForThumbnail =
        record.pointList.minBy { abs(it.time - midTime) }!!

    // create thumbnail
    val exportImageParams = SimpleExportImageParams().apply {
        height = 256
        width = 256
        isUseTransform = false
        isApplyWatermark = false
        exportTimestamp = pointForThumbnail.time
        renderModelType = 1
        transform = Transform(pointForThumbnail.yaw, pointForThumbnail.pitch, pointForThumbnail.distance, pointForThumbnail.fov)
    }
    // The path is derived from player params built without any edits to the work.
    val params = EditorParamUtils.buildVideoParams(work, EditorParamUtils.createPlayerSaveDataWithoutAnyEdit(work))
    val exportImageThumbPath = AppThumbPathGenerator.generateTimeShiftThumbPath(
        ThumbPathParams(work, 90, 0, 256, 256, params, exportImageParams)
    )
    // The generated path is stored back on the params, so the export request and the segment carry
    // the same path.
    exportImageParams.path = exportImageThumbPath

    // Start and end come from the first and last point times, so the segment spans exactly the
    // tracked points.
    return TimeShiftSegment(
        record.firstPoint.time,
        record.lastPoint.time,
        record,
        exportImageParams,
        exportImageThumbPath
    )
}

/**
 * Each track point maps one-to-one, in list order, to a StatePoint; fov and distance are the
 * constraint defaults rather than per-point values.
 */
fun List<DirectTrackPoint>.toRecord(work: IWork): Record {
    val cameraConstraint = getTimeShiftConstraint(work)
    val statePoints = ArrayList<StatePoint>()
    for (point in this) {
        val euler = point.pitchYawRoll
        val statePoint = StatePoint().apply {
            time = point.timestamp
            // Here pitchYawRoll index 0 is read as pitch and index 1 as yaw.
            pitch = euler[0]
            yaw = euler[1]
            fov = cameraConstraint.defaultFov
            distance = cameraConstraint.defaultDistance
        }
        statePoints.add(statePoint)
    }
    return Record(Record.Type.SMARTTRACK, intArrayOf(16, 9), cameraConstraint.name, statePoints, LinearInterpolation())
}

/**
 * Both record builders use this constraint, so their constraint name and default fov and distance
 * match.
 */
fun getTimeShiftConstraint(work: IWork): Constraint {
    return ViewModeUtils.getConstraint(work, intArrayOf(16, 9), "wide")
}

/**
 * Copies the first two entries of dir as floats, which createStatePointFormFrame reads as yaw and
 * then pitch.
 */
fun AutoDetectFrameItem.getYawPitch(): FloatArray {
    return FloatArray(2).apply {
        set(0, dir[0].toFloat())
        set(1, dir[1].toFloat())
    }
}



fun createViewFinderFromAutoDetectResult(
    points: List<PointData>,
    work: IWork,
): Record {
    val viewConstraint = getTimeShiftConstraint(work)
    // The conversion to StatePoints is done by toStatePoints with the same constraint used for the
    // record name.
    val statePoints = points.toStatePoints(viewConstraint)
    return Record(
        Record.Type.SMARTTRACK,
        intArrayOf(16, 9),
        viewConstraint.name,
        statePoints,
        LinearInterpolation()
    )
}

/**
 * Builds one StatePoint from a detection frame, with yaw from dir[0], pitch from dir[1], and the
 * constraint's default fov and distance.
 */
fun createStatePointFormFrame(frame: AutoDetectFrameItem, constraint: Constraint): StatePoint {
    val yawPitch: FloatArray = frame.getYawPitch()
    return StatePoint().apply {
        time = frame.time
        yaw = yawPitch[0]
        pitch = yawPitch[1]
        fov = constraint.defaultFov
        distance = constraint.defaultDistance
    }
}
