/*
 * Carries one trim section as an edit change, using the default wrap.
 */
package com.melsatra.insta360.editor.abseditor

/**
 * @Description 修剪保存的数据
 */
data class TrimSaveItem(val section: Section) : EditChangedItem {
    override fun wrap(): BatchSaveItem {
        return super.wrap()
    }
}
