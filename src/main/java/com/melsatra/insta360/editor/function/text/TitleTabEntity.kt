/*
 * Holds two icon resource ids and an optional title that a tab layout reads through
 * CustomTabEntity; each getter returns its constructor value unchanged.
 */
package com.melsatra.insta360.editor.function.text

import androidx.annotation.DrawableRes
import com.flyco.tablayout.listener.CustomTabEntity

class TitleTabEntity(@DrawableRes private val tabUnselectedIcon: Int, @DrawableRes private val tabSelectedIcon: Int, private val title: String?) : CustomTabEntity {

    override fun getTabUnselectedIcon(): Int {
        return tabUnselectedIcon
    }

    override fun getTabSelectedIcon(): Int {
        return tabSelectedIcon
    }

    override fun getTabTitle(): String? {
        return title
    }
}
