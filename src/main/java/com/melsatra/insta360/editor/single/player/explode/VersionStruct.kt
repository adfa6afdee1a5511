/*
 * Pairs a mutable algorithm version string with a fixed data-structure version number.
 */
package com.melsatra.insta360.editor.single.player.explode

data class VersionStruct(
    var algorithmVersion: String,
    val dataStructVersion: Long
)
