/*
 * Holds a parsed FOV list: the default item name and all item names.
 */
package com.melsatra.insta360.editor.config.fovdis.parser

data class FovListResult(
    val defaultItem: String,
    val itemList: List<String>
)
