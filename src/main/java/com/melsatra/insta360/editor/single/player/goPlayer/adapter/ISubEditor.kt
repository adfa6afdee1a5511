/*
 * Contract for a sub-editor: bind a work, then enter and leave.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import com.melsatra.insta360.editor.abseditor.EditableWork

interface ISubEditor {
    fun bindWork(work: EditableWork)
    fun enter()
    fun leave()
}
