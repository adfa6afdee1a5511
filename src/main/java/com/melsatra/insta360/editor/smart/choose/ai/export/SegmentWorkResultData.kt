/*
 * Pairs a work's name with the segments whose thumbnails were generated.
 */
package com.melsatra.insta360.editor.smart.choose.ai.export

data class SegmentWorkResultData(val videoName: String, val segmentList: List<SegmentData>)
