/*
 * Specializes the base item-editor activity by returning a fresh VolumeItemEditorFragment from its
 * newFragment hook.
 */
package com.melsatra.insta360.editor.function.volume

import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorFragment

class VolumeItemEditorActivity : ItemEditorActivity() {
    override fun newFragment(): ItemEditorFragment {
        return VolumeItemEditorFragment()
    }
}
