/*
 * Mutable holder for three filter names: lut, style and beauty.
 */
package com.melsatra.insta360.editor.model

data class LocalExtraInfo constructor(
    var lutFilter: String,
    var styleFilter: String,
    var beautyFilter: String
)
