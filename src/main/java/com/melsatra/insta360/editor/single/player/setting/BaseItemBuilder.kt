/*
 * Base for builders that turn one SettingItem into a row view; returning null means the item gets
 * no row.
 */
package com.melsatra.insta360.editor.single.player.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup

open class BaseItemBuilder(var mItem: SettingItem) {
    open fun buildItem(context: Context, root: ViewGroup): View? {
        return null
    }
}
