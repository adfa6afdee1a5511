/*
 * Lays out a horizontal row of icon buttons, one equal-weight cell per visible item type, with the
 * views supplied by a Callback. setItems replaces the item list, and every item starts visible.
 * Changing an item's visibility through setItemVisible rebuilds the whole row from the items still
 * visible.
 */
package com.melsatra.insta360.editor.single.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import kotlin.properties.Delegates

/**
 * 根据Item的显示显示那些图标
 */
class DynamicIconBtnListLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    var cb: Callback? = null

    fun setImageBtnSize(size: Int) {
        this.size = size
    }

    /**
     * Width and height of each button in pixels; set it before setItems, because it is read only
     * when views are added.
     */
    var size: Int = 0

    fun setItems(list: List<Int>, cb: Callback) {
        curList.clear()
        list.forEach {
            val item = Item(it)
            item.visibleChange = onVisibleChangeListener
            curList.add(item)
        }
        this.cb = cb
        setItemsInner(curList.filter { it.visible })
    }

    var curList: ArrayList<Item> = ArrayList()

    private fun setItemsInner(list: List<Item>) {
        this.removeAllViews()
        // Each cell gets weight 1, so three visible items give weightSum 3 and each cell a third
        // of the width.
        this.weightSum = list.size.toFloat()
        list.forEach {
            val view = this.cb?.getView(it.type, this)
            // A type whose getView returns null gets no cell but still counts toward weightSum.
            if (view != null) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                val container = FrameLayout(context)
                params.weight = 1f
                container.layoutParams = params
                this.addView(container, params)
                val btnParam = FrameLayout.LayoutParams(size, size)
                btnParam.gravity = Gravity.CENTER
                container.addView(view, btnParam)
            }
        }
    }

    fun setItemVisible(type: Int, visible: Boolean) {
        val find = curList.find { it.type == type }
        // Unknown types are ignored, and setting the current value again causes no rebuild.
        find?.visible = visible
    }

    private var onVisibleChangeListener: () -> Unit = { ->
        this@DynamicIconBtnListLayout.setItemsInner(this@DynamicIconBtnListLayout.curList.filter { it.visible })
    }

    class Item(val type: Int) {
        var visibleChange: (() -> Unit)? = null
        /**
         * visibleChange fires only when the value really changes.
         */
        var visible: Boolean by Delegates.observable(true) { _, old, new ->
            if (old != new) {
                visibleChange?.invoke()
            }
        }
    }

    interface Callback {

        fun getView(type: Int, parent: ViewGroup): View?

    }


}
