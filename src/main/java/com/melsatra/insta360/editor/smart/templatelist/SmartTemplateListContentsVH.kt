/*
 * Card view holder that forwards each bound item to a custom view, which renders it through
 * display.
 */
package com.melsatra.insta360.editor.smart.templatelist

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R

/**
 *  模板列表item
 */
class SmartTemplateListContentsVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Found once per holder so that rebinds reuse the same view.
     */
    private val smartAdapterItemView = itemView.findViewById<SmartTemplateListAdapterItemView>(R.id.template_adapter_item_view)

    fun onBind(position: Int, result: ITemplateAdapterItemData) {
        smartAdapterItemView.display(result)
    }

}
