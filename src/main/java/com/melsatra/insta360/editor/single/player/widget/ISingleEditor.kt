/*
 * Editor lifecycle: enter reports success, leave exits, bindWork supplies the work.
 */
package com.melsatra.insta360.editor.single.player.widget

import com.melsatra.insta360.editor.abseditor.EditableWork

interface ISingleEditor {
    fun enter(): Boolean;
    fun leave();
    fun bindWork(work: EditableWork)
}
