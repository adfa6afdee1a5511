/*
 * Immutable pair of a transition duration in milliseconds and a transition type.
 */
package com.melsatra.insta360.editor.smart.choose.data

data class Config(
    val transitionDurationInMS: Int,
    val transitionType: String
)
