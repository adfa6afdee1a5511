/*
 * Ties a target id and a start–end time span to a list of track points.
 */
package com.melsatra.insta360.editor.tinyprogram.time_shift.task

data class DirectTrackSegment(
    val targetId: Long,
    val startTime: Long,
    val endTime: Long,
    val points: List<DirectTrackPoint>
)
