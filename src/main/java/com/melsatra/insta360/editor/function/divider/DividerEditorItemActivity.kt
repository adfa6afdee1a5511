/*
 * Hosts the divider editor: the base item editor activity calls newFragment to get a
 * DividerEditorItemFragment.
 */
package com.melsatra.insta360.editor.function.divider

import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorFragment

class DividerEditorItemActivity : ItemEditorActivity() {

    override fun newFragment(): ItemEditorFragment {
        return DividerEditorItemFragment()
    }
}
