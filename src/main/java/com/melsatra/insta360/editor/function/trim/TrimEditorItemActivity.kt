/*
 * Gives the base item editor activity a TrimEditorItemFragment as the fragment it creates through
 * newFragment.
 */
package com.melsatra.insta360.editor.function.trim

import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorFragment

class TrimEditorItemActivity : ItemEditorActivity(){

    override fun newFragment(): ItemEditorFragment {
        return TrimEditorItemFragment()
    }
}
