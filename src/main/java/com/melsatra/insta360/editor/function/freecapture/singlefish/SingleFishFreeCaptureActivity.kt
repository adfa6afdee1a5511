/*
 * Item editor activity whose only override returns a new SingleFishFreeCaptureFragment on each
 * call.
 */
package com.melsatra.insta360.editor.function.freecapture.singlefish

import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorFragment

class SingleFishFreeCaptureActivity : ItemEditorActivity() {

    override fun newFragment(): ItemEditorFragment {
        return SingleFishFreeCaptureFragment()
    }

}
