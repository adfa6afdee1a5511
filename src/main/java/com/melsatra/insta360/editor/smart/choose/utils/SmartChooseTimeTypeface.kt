/*
 * Loads a font from the app assets once, on first access to the companion, and shares that
 * Typeface for duration labels.
 */
package com.melsatra.insta360.editor.smart.choose.utils

import android.graphics.Typeface

import com.melsatra.insta360.frameworks.app.FrameworksApplication

class SmartChooseTimeTypeface private constructor() {
    companion object {
        val timeTextTypeface: Typeface
        private val mTypeface: Typeface

        init {
            // Requires the application instance to exist by the time of first access.
            val mContext = FrameworksApplication.getInstance()
            mTypeface = Typeface.createFromAsset(mContext.assets, "font/BarlowCondensed-SemiBold.ttf")
            timeTextTypeface = mTypeface
        }
    }
}
