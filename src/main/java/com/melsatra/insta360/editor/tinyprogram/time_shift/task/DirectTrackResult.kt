/*
 * Mutable holder for a version string and a list of segments; both start empty.
 */
package com.melsatra.insta360.editor.tinyprogram.time_shift.task

class DirectTrackResult {
    var version = ""
    var segments: List<DirectTrackSegment> = ArrayList()
}
