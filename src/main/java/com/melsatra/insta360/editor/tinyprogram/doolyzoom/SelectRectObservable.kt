/*
 * Property delegate for the selection rect that pushes every assignment, including null or
 * unchanged ones, into the activity's rect and selection state UI.
 */
package com.melsatra.insta360.editor.tinyprogram.doolyzoom

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class SelectRectObservable(initial : FloatArray?, val activity : DollyZoomActivity) : ObservableProperty<FloatArray?>(initial){
    override fun afterChange(property: KProperty<*>, oldValue: FloatArray?, newValue: FloatArray?) {
        activity.updateSelectRect(newValue)
        activity.updateSelectStateUI()
    }
}
