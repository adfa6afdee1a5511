/*
 * Gives editable models a shared registry of config observers, where each listener in the
 * implementer's list is kept at most once, and an edit() entry point returns a resource editor.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.editor.abseditor.EditableWork.IConfigObserver
import com.melsatra.insta360.editor.abseditor.data.BaseResourceEditor

interface IEditable {
    fun edit(): BaseResourceEditor
    var configListener: ArrayList<IConfigObserver>

    fun registerDataChangeListener(l: IConfigObserver) {
        // contains uses equals, so registering a listener that is already present changes nothing.
        if (!configListener.contains(l)) {
            configListener.add(l)
        }
    }

    fun unRegisterDataChangeListener(l: IConfigObserver) {
        // Removing a listener that was never registered leaves the list unchanged.
        configListener.remove(l)
    }

}
