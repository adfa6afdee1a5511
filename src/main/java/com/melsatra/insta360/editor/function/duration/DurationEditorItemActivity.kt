/*
 * Hosts the duration editor by returning a new DurationEditorItemFragment from newFragment,
 * overridden from ItemEditorActivity.
 */
package com.melsatra.insta360.editor.function.duration

import com.melsatra.insta360.editor.function.base.ItemEditorActivity
import com.melsatra.insta360.editor.function.base.ItemEditorFragment

class DurationEditorItemActivity : ItemEditorActivity() {

    override fun newFragment(): ItemEditorFragment {
        return DurationEditorItemFragment()
    }

}
