/*
 * Property delegate for the select mode: only on an actual change does it refresh the mode UI,
 * clear the pending rect, then refresh the selection state.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class SelectModeObservable(initial:Int, val activity: DollyZoomActivity) : ObservableProperty<Int>(initial) {
    override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
        if (oldValue != newValue) {
            activity.updateSelectModeUI()
            activity.prepareRect = null
            activity.updateSelectStateUI()
        }
    }
}
