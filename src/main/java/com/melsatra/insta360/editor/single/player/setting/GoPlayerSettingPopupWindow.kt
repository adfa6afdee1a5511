/*
 * A full-width popup that shows a settings panel built from itemList and closes from its close
 * icon or an outside touch. All rows are built once, in init, so assigning itemList later does not
 * change the panel on screen.
 */
package com.melsatra.insta360.editor.single.player.setting

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksApplication

class GoPlayerSettingPopupWindow(var itemList: List<SettingItem>, context: Context?) :
    PopupWindow(context) {

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height =  ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setBackgroundDrawable(BitmapDrawable())
        // Inflated from the application instance rather than the given context, with no parent.
        val inflate = LayoutInflater.from(FrameworksApplication.getInstance())
            .inflate(R.layout.go_popup_player_setting,null)
        val builder = SettingUIBuilder()
        val container = inflate.findViewById<LinearLayout>(R.id.setting_item_container)
        builder.buildPanel(itemList, container)
        val close = inflate.findViewById<ImageView>(R.id.close)
        close.setOnClickListener {
            dismiss()
        }
        contentView = inflate
    }
}
