package com.melsatra.insta360.editor.abseditor

/**
 * Groups several edit changes into one item; a single change becomes one via wrap()
 */
data class BatchSaveItem(val arr: Array<EditChangedItem>) : EditChangedItem {
    // Identity equality; hashCode and toString still use the array contents
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }
}
