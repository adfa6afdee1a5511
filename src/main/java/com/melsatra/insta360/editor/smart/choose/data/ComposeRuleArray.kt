/*
 * Immutable record of a destination object, an integer duration and source rules.
 */
package com.melsatra.insta360.editor.smart.choose.data

data class ComposeRuleArray(
    val dstObject: String,
    val duration: Int,
    val srcRules: String
)
