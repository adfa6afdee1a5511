/*
 * Adapts two fixed icon resources and an optional title to the tab library's CustomTabEntity,
 * returning the same values on each call.
 */
package com.melsatra.insta360.editor.fragment.part

import androidx.annotation.DrawableRes

import com.flyco.tablayout.listener.CustomTabEntity

class EditTabEntity(
    @DrawableRes private val tabUnselectedIcon: Int,
    @DrawableRes private val tabSelectedIcon: Int,
    private val title: String?
) : CustomTabEntity {

    override fun getTabUnselectedIcon(): Int = tabUnselectedIcon

    override fun getTabSelectedIcon(): Int = tabSelectedIcon

    override fun getTabTitle(): String? = title
}
