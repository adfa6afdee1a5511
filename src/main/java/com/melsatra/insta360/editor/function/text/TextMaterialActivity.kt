/*
 * Hosts the text title editor by supplying TextTitleMaterialFragment to the ItemEditorActivity
 * base. It applies DimenAdapter's custom density only between onResume and onPause.
 */
package com.melsatra.insta360.editor.function.text

import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorFragment
import com.melsatra.insta360.editor.utils.DimenAdapter

class TextMaterialActivity : ItemEditorActivity() {

    private val dimenAdapter =
        DimenAdapter()

    override fun onResume() {
        dimenAdapter.setCustomDensity(this)
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        dimenAdapter.cancelCustomDensity(this)
    }

    override fun newFragment(): ItemEditorFragment {
        return TextTitleMaterialFragment()
    }

}
