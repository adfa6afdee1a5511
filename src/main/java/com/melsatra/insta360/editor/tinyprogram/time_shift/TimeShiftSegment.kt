/*
 * Holds one time-shift segment: its start and end times, its playback record, and its thumbnail
 * export params and path.
 */
package com.melsatra.insta360.editor.tinyprogram.time_shift

import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.ui.player.params.Record

class TimeShiftSegment(
    val startPosition: Long,
    val endPosition: Long,
    val record: Record,
    val thumbnailExportParams: IExportImageParams,
    val thumbnailPath: String
) {
    /**
     * Computed once at construction as end minus start, in the same units as the positions.
     */
    val duration: Long = endPosition - startPosition
}
