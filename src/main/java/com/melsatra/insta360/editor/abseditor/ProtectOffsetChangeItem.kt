package com.melsatra.insta360.editor.abseditor

/**
 *  IEditable的具体实现数据类
 */
data class ProtectOffsetChangeItem(val isProtectOffsetOn: Boolean) : EditChangedItem
