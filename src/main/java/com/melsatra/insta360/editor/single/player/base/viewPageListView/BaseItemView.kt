/*
 * Defines the base view for one page of a paged list, which subclasses fill with their own
 * content. createItemView runs the subclass's initView and then onViewCreated. For VERTICAL
 * orientation, onViewCreated calls the configVerticalDragView hook. For HORIZONTAL, it adds a
 * previous/next button overlay whose clicks call the listener lambdas. BaseListAdapter drives each
 * page through play, stop, updateNavigation, UI events and activity callbacks.
 */
package com.melsatra.insta360.editor.single.player.base.viewPageListView

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible

abstract class BaseItemView(context: Context, attrs: AttributeSet?) :
        FrameLayout(context, attrs) {
    /**
     * Read only in onViewCreated, so it must be set before createItemView runs, either through the
     * three-argument constructor or directly.
     */
    var orientation = ORIENTATION.NONE
    var isCurrent = false
    var previousClickListener: (() -> Unit)? = null
    var nextClickListener: (() -> Unit)? = null

    var navigationView: View? = null
    var preBtn: ImageView? = null
    var nextBtn: ImageView? = null

    constructor(context: Context, attrs: AttributeSet?, listOrientation: ORIENTATION) : this(context,
            attrs) {
        this.orientation = listOrientation
    }

    /**
     * Runs initView before onViewCreated, so the subclass's content is added first and the
     * navigation overlay, added later, sits on top of it.
     */
    fun createItemView() {
        initView()
        onViewCreated()
    }

    abstract fun initView()

    open fun onViewCreated() {
        if (orientation == ORIENTATION.VERTICAL) {
            configVerticalDragView()
        } else if (orientation == ORIENTATION.HORIZONTAL) {
            setPreviousNextButton()
        }
    }

    /**
     * BaseListAdapter passes position == 0 and position == last real index. For example, with 3
     * real items at position 2, only the previous button is shown. preBtn and nextBtn are set only
     * by setPreviousNextButton, so this has nothing to act on outside HORIZONTAL mode.
     */
    fun updateNavigation(isFirst: Boolean, isLast: Boolean) {
        preBtn.setVisible(!isFirst)
        nextBtn.setVisible(!isLast)
    }

    /**
     * Inflated with no parent, so addView gives the overlay FrameLayout's default match-parent
     * size.
     */
    fun setPreviousNextButton() {
        navigationView =
                LayoutInflater.from(context).inflate(R.layout.include_viewpager2_change_item_layout
                        ,
                                null)
        preBtn = navigationView!!.findViewById(R.id.previous_btn)
        // The lambda is read at click time, so previousClickListener and nextClickListener can be
        // assigned before or after this runs.
        preBtn!!.setOnClickListener {
            previousClickListener?.invoke()
        }
        nextBtn = navigationView!!.findViewById(R.id.next_btn)
        nextBtn!!.setOnClickListener {
            nextClickListener?.invoke()
        }
        addView(navigationView)
    }

    /**
     * Called by the adapter when this page becomes the selected one. Overrides keep isCurrent
     * accurate only if they call super.
     */
    open fun play() {
        isCurrent = true
    }

    open fun stop() {
        isCurrent = false
    }

    open fun configVerticalDragView() {

    }

    abstract fun onActivityStop()

    abstract fun onActivityResume()

    abstract fun onGlobalUIEvent(event: BaseListAdapter.UiEvent): Boolean

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    /**
     * Returns true by default. The adapter returns false instead when it has no current page.
     */
    open fun prepareChangeOrientation(to: Int): Boolean {
        return true
    }

    enum class ORIENTATION {
        NONE, //fixme 未知状态
        VERTICAL, //垂直的
        HORIZONTAL //水平的
    }
}
