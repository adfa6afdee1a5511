/*
 * Callback contract that receives a BatchSaveItem whenever a batch save is reported to it.
 */
package com.melsatra.insta360.editor.abseditor

interface EditorObserver {

    fun onBatchSave(item: BatchSaveItem)
}
