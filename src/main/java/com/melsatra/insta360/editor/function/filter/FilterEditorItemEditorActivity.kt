/*
 * Hosts the filter editor by returning a new FilterEditorItemFragment from newFragment, overridden
 * from ItemEditorActivity.
 */
package com.melsatra.insta360.editor.function.filter

import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorFragment

class FilterEditorItemEditorActivity : ItemEditorActivity() {

    override fun newFragment(): ItemEditorFragment = FilterEditorItemFragment()

}
