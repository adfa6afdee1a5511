/*
 * Extends IPlayerView with one call that hands the player view a list of FloatTextData entries.
 */
package com.melsatra.insta360.editor.function.text

import com.melsatra.insta360.editor.function.base.view.IPlayerView
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData

interface IVideoAddTextPlayerView: IPlayerView {

    fun editTextFloat(floatTextDataList: List<FloatTextData>)

}
