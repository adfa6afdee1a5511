package com.melsatra.insta360.editor.fragment

/**
 * Choices raised by AddMaterialDialogFragment; the dialog dismisses itself after either one.
 */
interface OnChooseFileAction {
    /**
     * choose file use app photo picker
     */
    fun onAppAction()

    /**
     * choose file use system gallery
     */
    fun onSystemAction()
}
