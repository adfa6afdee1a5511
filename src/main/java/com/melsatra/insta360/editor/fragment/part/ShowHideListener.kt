package com.melsatra.insta360.editor.fragment.part

import androidx.fragment.app.FragmentManager
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView

/**
 * Hiding the transitions panel leaves the edit mode and removes the panel.
 */
internal class ShowHideListener(
    private val mediatorView: IProjectEditorMediatorView,
    private val fragmentManager: FragmentManager?
) : OnHideListener {
    override fun onHideAction() {
        mediatorView.exitEditItemMode()
        ProjectEditorTransitionsPartFragment.hide(fragmentManager)
    }
}
