/*
 * Holds one page of the program list with its paging totals; without @SerializedName, the property
 * names must match the JSON keys.
 */
package com.melsatra.insta360.editor.tinyprogram.module.api.data

class TinyProgramResult {
    var page_number: Int = 0

    var page_size: Int = 0

    var total_count: Int = 0

    var total_page: Int = 0

    var list: List<TinyProgramObject> = arrayListOf()
}
