/*
 * Holds an export's file path together with its export and frame times.
 */
package com.melsatra.insta360.editor.tinyprogram.base.commonstep

data class ExportItem(
    val path: String,
    val exportTime: Long,
    val frameTime: Long
)
