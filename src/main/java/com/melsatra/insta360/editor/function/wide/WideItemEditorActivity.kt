/*
 * Activity whose creation runs only the base FrameworksActivity setup, with no content view or
 * state of its own.
 */
package com.melsatra.insta360.editor.function.wide

import android.os.Bundle

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity

class WideItemEditorActivity : FrameworksActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

}
