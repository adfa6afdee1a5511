/*
 * Mutable holder for one entry's text, media paths, order, template type and version, and
 * background-music settings, built with defaults and filled by assignment.
 */
package com.melsatra.insta360.editor.tinyprogram.module

class TinyProgramData {
    var id: Int = 0
    var title: String = ""
    var description: String = ""
    var coverPath: String? = null
    var previewVideoPath: String? = null
    var demoWebpPath: String? = null
    var demoVideoPath: String? = null
    var orderIndex: Int = 0
    var templateType : String ?= null
    var templateVersion : String ?= null

    /**
     * Music ID starts at -1, while start time and ratio start at zero.
     */
    var templateBgmMusicID: Int = -1
    var templateBgmStartTimeInMs: Long = 0L
    var templateBgmRatio : Float = 0f
}
