/*
 * Holds the shared data of one settings row and, once built, its view and builder.
 */
package com.melsatra.insta360.editor.single.player.setting

import android.view.View

open class SettingItem(
        val id: Int,
        var iconRes: Int,
        var name: String,
        var confirmLabmda: ((Boolean, confirmResultLambda: () -> Unit, cancelLambda: () -> Unit) -> Unit)? = null
    ) {
    var itemBuilder: BaseItemBuilder? = null
    /**
     * Stays unset for items that buildPanel skipped, so reading it then throws.
     */
    lateinit var itemView: View
    open fun onBuild(itemView: View) {

    }
}
