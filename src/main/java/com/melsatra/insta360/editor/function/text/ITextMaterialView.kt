/*
 * Contract through which a text material view receives a trim end value and floating text entries.
 */
package com.melsatra.insta360.editor.function.text

import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData

interface ITextMaterialView {

    fun editTrimEnd(trimEnd: Long)

    fun editTextFloat(floatTextDataList: List<FloatTextData>)

}
