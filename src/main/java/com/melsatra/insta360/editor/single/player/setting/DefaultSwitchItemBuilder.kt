/*
 * Inflates a settings row with an icon, a name and a Switch for a SwitchItem, starting from
 * defaultValue. A click sends the new checked state to resultLambda, or first passes it to
 * confirmLabmda, whose cancel callback flips the switch back.
 */
package com.melsatra.insta360.editor.single.player.setting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import com.melsatra.insta360.editor.R

class DefaultSwitchItemBuilder(item: SwitchItem) : BaseItemBuilder(item) {
    lateinit var view: View

    /**
     * Looked up again on each access, so it is valid only after buildItem has set view.
     */
    val switchWidget: Switch
        get() = view.findViewById(R.id.switch_widget)

    val iconWidget: ImageView
        get() = view.findViewById(R.id.icon)


    override fun buildItem(context: Context, root: ViewGroup): View {
        view = LayoutInflater.from(context).inflate(R.layout.setting_switch_item, root, false)
        var item = this.mItem as SwitchItem
        var icon = view.findViewById<ImageView>(R.id.icon)
        icon.setImageResource(item.iconRes)
        val name = view.findViewById<TextView>(R.id.name)
        name.text = item.name
        switchWidget.setChecked(item.defaultValue)
        if (item.confirmLabmda != null){
            switchWidget.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    // A Switch toggles before its click listener runs, so this is already the new
                    // state, e.g. true right after turning it on.
                    val isChecked = switchWidget.isChecked
                    item.confirmLabmda?.invoke(isChecked,{
                        item.resultLambda?.invoke(isChecked)
                    },{
                        // cancelled: revert the switch
                        switchWidget.isChecked = !isChecked
                    })
                }
            })
        }else{
            switchWidget.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    val isChecked = switchWidget.isChecked
                    item.resultLambda?.invoke(isChecked)
                }
            })
        }
        return view
    }
}
