package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter

/**
 *  IEditable的具体实现数据类
 */
data class LutFilterChangeItem(val lutFilter: LutFilter) : EditChangedItem
