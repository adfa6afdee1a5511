/*
 * Gives the base item editor activity a VideoAddTextFragment as the fragment it creates through
 * newFragment.
 */
package com.melsatra.insta360.editor.function.text

import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorFragment

class VideoAddTextActivity : ItemEditorActivity(){

    override fun newFragment(): ItemEditorFragment {
        return VideoAddTextFragment()
    }
}
