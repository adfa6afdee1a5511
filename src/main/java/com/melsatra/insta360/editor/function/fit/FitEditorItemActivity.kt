/*
 * Hosts the fit editor by returning a new FitEditorItemFragment from newFragment, overridden from
 * ItemEditorActivity.
 */
package com.melsatra.insta360.editor.function.fit

import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorFragment

class FitEditorItemActivity : ItemEditorActivity() {

    override fun newFragment(): ItemEditorFragment = FitEditorItemFragment()

}
