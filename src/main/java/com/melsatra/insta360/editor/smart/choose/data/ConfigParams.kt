/*
 * Groups six Double thresholds and coefficients into one immutable value object.
 */
package com.melsatra.insta360.editor.smart.choose.data

data class ConfigParams(
    val detector_thresh: Double,
    val match_coef: Double,
    val pov_thresh: Double,
    val quality_coef: Double,
    val scarace_coef: Double,
    val scene_classifier_thresh: Double
)
