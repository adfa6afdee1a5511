/*
 * Records a style filter, its strength and beauty level as one edit entry.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter

data class FilterChangeItem(val filter: StyleFilter, val strength: Float, val beautyLevel: Int) :
    EditChangedItem
