/*
 * Records a background-music change as an edit entry holding one BgmStruct.
 */
package com.melsatra.insta360.editor.abseditor

data class BgmSaveItem(val bgm: BgmStruct) : EditChangedItem
