package com.melsatra.insta360.editor.abseditor

/**
 *  IEditable的具体实现数据类
 */
data class OtherChangeItem(val stabType:Int,val ratio: Ratio?,val constraintName:String?):EditChangedItem
