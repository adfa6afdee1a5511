/*
 * Contract for an editor that is handed the IFreeCaptureableModel it works against.
 */
package com.melsatra.insta360.editor.abseditor

interface IFreeCaptureEditor {

    fun bindFreeCaptureableModel(model: IFreeCaptureableModel)
}
