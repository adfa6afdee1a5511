/*
 * Lets callers apply a new background-music struct to the edited work.
 */
package com.melsatra.insta360.editor.abseditor

interface IBgmEditable {

    fun editBgmStruct(bgm: BgmStruct)
}
