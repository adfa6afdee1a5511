/*
 * Inflates a tappable settings row for a NormalItem and fills in its icon, its name and an
 * optional value text. A click either runs resultLambda directly or first hands it to the item's
 * confirmLabmda. buildItem must run before the widget getters are read.
 */
package com.melsatra.insta360.editor.single.player.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.melsatra.insta360.editor.R

class DefaultNormalItemBuilder(item: NormalItem) : BaseItemBuilder(item) {
    /**
     * Set only by buildItem; because it is lateinit, reading it, iconWidget or nameWidget earlier
     * throws.
     */
    lateinit var view: View
    val iconWidget: ImageView
        get() = view.findViewById(R.id.icon)

    val nameWidget: TextView
        get() = view.findViewById(R.id.name)

    override fun buildItem(context: Context, root: ViewGroup): View {
        // Not attached to root here; SettingUIBuilder.buildPanel adds the returned view itself.
        view = LayoutInflater.from(context).inflate(R.layout.go_setting_normal_item, root, false)
        val item = this.mItem as NormalItem
        val icon = view.findViewById<ImageView>(R.id.icon)
        icon.setImageResource(item.iconRes)
        val name = view.findViewById<TextView>(R.id.name)
        name.text = item.name
        val value = item.value
        // With a null value, the value TextView keeps whatever text the layout gives it.
        if (value != null) {
            val valueWidget = view.findViewById<TextView>(R.id.value)
            valueWidget.text = value
        }
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                if (item.confirmLabmda != null) {
                    val confirmLabmda = item.confirmLabmda
                    // Confirmation always passes true as the flag; resultLambda runs only through
                    // the confirm callback, and cancel has nothing to undo.
                    confirmLabmda?.invoke(true, {
                        item.resultLambda?.invoke()
                    }, {
                        // nothing to undo on cancel
                    })
                } else {
                    item.resultLambda?.invoke()
                }
            }
        })
        return view
    }
}
