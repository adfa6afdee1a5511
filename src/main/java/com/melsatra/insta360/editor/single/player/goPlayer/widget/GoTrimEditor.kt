/*
 * Wraps DefaultTrimEditor as an ISingleEditor. enter calls startTrimLeft and always returns true,
 * and leave calls stopTrim. bindWork ignores the work, and setBackListener hands the back-click
 * listener straight to the trim controller supplied at construction.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.widget

import android.view.View

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.single.player.widget.ISingleEditor
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimController
import com.melsatra.insta360.editor.single.player.widget.trim.DefaultTrimEditor
import com.melsatra.insta360.frameworks.ui.abseditor.AbsTrimUI

class GoTrimEditor(
    trimController: DefaultTrimController,
    trimSectionSelector: AbsTrimUI.TrimSectionSelector
) : DefaultTrimEditor(trimController, trimSectionSelector), ISingleEditor {

    fun setBackListener(l: View.OnClickListener) {
        trimController.setBackListener(l)
    }


    override fun enter(): Boolean {
        startTrimLeft()
        return true
    }

    override fun leave() {
        stopTrim()
    }


    override fun bindWork(work: EditableWork) {

    }
}
