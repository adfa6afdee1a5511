/*
 * State holding the non-null objects shown while it is current; showView makes a View visible.
 */
package com.melsatra.insta360.editor.state

import android.view.View

open class UIState(visibleViews: Array<out Any?>, code:Int): AbsState(code) {
    val views: List<Any> = visibleViews.filterNotNull()
    open fun showView(view: Any) {
        (view as? View)?.visibility = View.VISIBLE
    }
}
