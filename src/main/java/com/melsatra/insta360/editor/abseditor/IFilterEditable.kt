/*
 * Edits filter strength, style and beauty level; tag is optional and defaults to null.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter

interface IFilterEditable {
    /**
     * Strength is an Int here, while FilterChangeItem stores strength as a Float.
     */
    fun editFilterStrength(strength: Int, tag: String? = null)
    fun editStyleFilter(filter: StyleFilter, tag: String? = null)
    fun editBeautyLevel(level: Int, tag: String? = null)
}
