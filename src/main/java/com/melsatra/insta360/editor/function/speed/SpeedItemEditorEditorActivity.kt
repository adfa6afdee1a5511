/*
 * Item editor activity whose only override returns a new SpeedItemEditorFragment on each call.
 */
package com.melsatra.insta360.editor.function.speed

import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorFragment

class SpeedItemEditorEditorActivity : ItemEditorActivity() {
    override fun newFragment(): ItemEditorFragment {
        return SpeedItemEditorFragment()
    }

}
