/*
 * Callback that MemoryDataManager runs after each in-memory insert, update or delete.
 */
package com.melsatra.insta360.editor.model

interface OnDataChangeObserver{
    fun onChange()
}
