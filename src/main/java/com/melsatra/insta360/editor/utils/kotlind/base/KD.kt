package com.melsatra.insta360.editor.utils.kotlind.base

import android.app.Application
import com.melsatra.insta360.frameworks.app.FrameworksApplication

/**
 * Entry to the application object for code that has no context at hand.
 */
object KD {
    fun applicationWrapper(): Application = FrameworksApplication.getInstance()
}
