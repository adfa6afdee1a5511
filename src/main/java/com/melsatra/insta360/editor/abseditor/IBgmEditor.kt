/*
 * Connects an editor to the background-music model it should read from.
 */
package com.melsatra.insta360.editor.abseditor

interface IBgmEditor {
    fun bindBgmModel(model: IBgmModel)
}
