/*
 * Item editor activity whose only override returns a new FreeCaptureItemEditorFragment on each
 * call.
 */
package com.melsatra.insta360.editor.function.freecapture

import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorFragment

class FreeCaptureItemEditorActivity : ItemEditorActivity() {

    override fun newFragment(): ItemEditorFragment {
        return FreeCaptureItemEditorFragment()
    }

}
