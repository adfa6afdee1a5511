/*
 * Models one segment of a work as a list of timed points. The segment takes its time span from the
 * first and last points, and it prepares a 256x256 thumbnail export and view-finder records for
 * playback. Construction fills simpleExportImageParams, then sets the thumbnail timestamp and path
 * through updateThumb, then builds records by segType and sets them on videoParams. Creating a
 * segment therefore changes the videoParams it is given. thumbExportTime reads trimSection, so if
 * the trim bounds change, the thumbnail only follows once updateThumb is called. Segments sort by
 * start time, then by end time.
 */
package com.melsatra.insta360.editor.single.player.explode

import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.abseditor.explode.duration
import com.melsatra.insta360.editor.abseditor.explode.endTime
import com.melsatra.insta360.editor.abseditor.explode.startTime
import com.melsatra.insta360.editor.abseditor.freecapture.PointData
import com.melsatra.insta360.editor.thumb.AppThumbPathGenerator
import com.melsatra.insta360.editor.tinyprogram.time_shift.createViewFinderFromAutoDetectResult
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams

data class ExplodeSegment(
    val work: EditableWork,
    val videoParams: IVideoParams,
    val pointList: List<PointData>,
    var selected: Boolean,
    val segType: Int,
    val extraData: Any? = null
) : Comparable<ExplodeSegment> {

    var index: Int = 0

    val originSection: Section = Section(startTime(), endTime())

    val simpleExportImageParams = SimpleExportImageParams()

    /**
     * This is declared before the init block, so it is already set when thumbExportTime reads it
     * during construction.
     */
    val trimSection: Section = originSection.copy()

    private val generatedRecords = mutableListOf<Record>()

    init {

        simpleExportImageParams.height = 256
        simpleExportImageParams.width = 256


        simpleExportImageParams.useTransform = false

        simpleExportImageParams.applyWatermark = false

        simpleExportImageParams.exportTimestamp = thumbExportTime()

        simpleExportImageParams.renderModelType = 1

        // This runs after the size and flags are set, because the same params object goes into the
        // thumbnail path generation.
        updateThumb()

        // Build the view finder records according to the segment type
        if (segType == 1) {
            // For segType 1, the work's free-capture helper turns every point into records.
            generatedRecords.addAll(
                work.getFreeCaptureDataHelper().convertToRecordsForCurrentConstraint(
                    pointList, Record.Type.VIEWFINDER, true
                )
            )
        } else if (segType == 2) {
            // The copy leaves the segment's own pointList unchanged, and startTime, endTime and
            // duration keep reading that list.
            val list = ArrayList<PointData>()
            list.addAll(pointList)
            // Extend the last point to the end of the work
            if (list.isNotEmpty()) {
                list.last().let {
                    // For example, a last point at 8000 ms in a 10000 ms work adds a copy at 10000
                    // ms, while a last point at or past the work's end adds nothing.
                    if (work.durationInMs > it.timestamp) {
                        list.add(it.copy(timestamp = work.durationInMs))
                    }
                }
            }
            generatedRecords.add(createViewFinderFromAutoDetectResult(list, work))
        } else if (segType == 3) {
            // For segType 3, the points are used as given, with no extension to the end. For any
            // other segType no records are added, so an empty list is set.
            generatedRecords.add(createViewFinderFromAutoDetectResult(pointList, work))
        }
        videoParams.setRecordList(generatedRecords)
    }

    fun startTime(): Long {
        return pointList.startTime()
    }

    fun endTime(): Long {
        return pointList.endTime()
    }


    // Timestamp of the point two steps after the first one inside the trim section
    private fun thumbExportTime(): Long {

        // This holds the index of the first point at or after the trim start, or -1 if no point
        // qualifies.
        var result = -1

        for ((index, point) in pointList.withIndex()) {

            if (point.timestamp >= trimSection.start) {
                result = index

                break
            }
        }

        return if (result > -1) {

            // For example, with points at 0, 1000, 2000 and 3000 ms and a trim start of 500, index
            // 1 matches and index 3 gives 3000. Near the end of the list, the index is clamped to
            // the last point.
            pointList[Math.min(result + 2, pointList.size - 1)].timestamp
        } else {

            // This is reached when no point reaches the trim start, including when the list is
            // empty.
            startTime()
        }
    }

    fun duration(): Long {
        return pointList.duration()
    }

    fun updateThumb() {

        // The timestamp is recomputed here so that it follows the current start of trimSection.
        simpleExportImageParams.exportTimestamp = thumbExportTime()

        // The path is built from the work, videoParams and these export params, so it should be
        // regenerated whenever the export timestamp changes.
        simpleExportImageParams.path = AppThumbPathGenerator.generateExplodeThumbPath(

            ThumbPathParams(
                work,
                90,
                0,
                256,
                256,
                videoParams,
                simpleExportImageParams
            )
        )
    }

    override fun compareTo(other: ExplodeSegment): Int {
        // A later start gives 1 and an earlier start gives -1. Equal starts are ordered by end
        // time.
        return if (this.startTime() - other.startTime() > 0L) {
            1
        } else if (this.startTime() < other.startTime()) {
            -1
        } else {
            // When the start times are equal, the end times decide, and a segment with equal start
            // and end times compares as 0.
            this.endTime().compareTo(other.endTime())
        }
    }
}
