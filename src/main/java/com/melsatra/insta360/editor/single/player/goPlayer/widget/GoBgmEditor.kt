/*
 * Adapts DefaultBgmEditor to ISingleEditor: bindWork only stores the work, enter opens the music
 * choose window for it and always reports success, and onStop/onResume forward pause and resume to
 * that window only when it exists.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.widget

import android.content.Context
import android.view.View

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.single.player.widget.DefaultBgmEditor
import com.melsatra.insta360.editor.single.player.widget.ISingleEditor

class GoBgmEditor(context: Context, anchor: View) :
    DefaultBgmEditor(context, anchor), ISingleEditor {

    private var work: EditableWork? = null

    override fun bindWork(work: EditableWork) {
        this.work = work
    }

    override fun enter(): Boolean {
        // If bindWork has not been called yet, work is still null and null is what gets passed
        // here.
        showMusicChooseWindow2(work)
        return true
    }

    override fun leave() {
    }

    fun onStop() {
        mMusicChooseWindow?.onPause()
    }

    fun onResume() {
        mMusicChooseWindow?.onResume()
    }
}
