/*
 * Marks a recorded edit; by default, wrap puts this change in a one-element batch.
 */
package com.melsatra.insta360.editor.abseditor

interface EditChangedItem {
    fun wrap(): BatchSaveItem {
        return BatchSaveItem(arrayOf(this))
    }
}
