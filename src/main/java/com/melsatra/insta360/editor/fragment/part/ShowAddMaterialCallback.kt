package com.melsatra.insta360.editor.fragment.part

import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView

/**
 * The panel's "add material" item opens the add-material dialog.
 */
internal class ShowAddMaterialCallback(private val mediatorView: IProjectEditorMediatorView) : () -> Unit {
    override fun invoke() {
        mediatorView.enterAddMaterialDialogFragment()
    }
}
