/*
 * Contract for a view that edits a list of floating text items.
 */
package com.melsatra.insta360.editor.function.text

import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData

interface IVideoAddTextView {

    fun editTextFloat(dataList: List<FloatTextData>)

}
