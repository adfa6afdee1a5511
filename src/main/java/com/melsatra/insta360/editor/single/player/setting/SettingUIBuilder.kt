/*
 * Builds each item's row by picking a builder for the item's type and appends the views to the
 * container in list order.
 */
package com.melsatra.insta360.editor.single.player.setting

import android.view.View
import android.view.ViewGroup

open class SettingUIBuilder {
    fun buildPanel(itemList: List<SettingItem>, container: ViewGroup): View {
        for (item in itemList) {
            val builder = findItemBuilder(item)
            var newView: View? = null
            // Items with no builder, or whose builder returns null, get no row, and their itemView
            // stays unset.
            if (builder != null){
                newView = builder.buildItem(container.context,container)
            }
            if (newView != null) {
                item.itemView = newView
                item.itemBuilder = builder
                // onBuild runs before the view is added to the container.
                item.onBuild(newView)
                container.addView(newView)
            }
        }
        return container
    }

    open fun findItemBuilder(item: SettingItem): BaseItemBuilder? {
        // The first match wins, so the SwitchItem check comes before NormalItem.
        if (item is SwitchItem) {
            return DefaultSwitchItemBuilder(item)
        }
        if (item is NormalItem) {
            return DefaultNormalItemBuilder(item)
        }
        return null
    }
}
