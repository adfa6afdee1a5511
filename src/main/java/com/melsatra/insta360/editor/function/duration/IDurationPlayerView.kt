/*
 * Adds trim-end editing to the shared player view contract.
 */
package com.melsatra.insta360.editor.function.duration

import com.melsatra.insta360.editor.function.base.view.IPlayerView

interface IDurationPlayerView : IPlayerView {

    fun editTrimEnd(trimEnd: Long)

}
