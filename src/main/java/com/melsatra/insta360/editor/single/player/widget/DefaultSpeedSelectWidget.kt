/*
 * A speed picker panel that switches between a list of speeds and a confirm bar. Picking a speed
 * switches to the confirm bar, updates the description text and passes the item to the listener.
 * Confirm or cancel switches back to the list and reports which button was pressed. Subclasses can
 * react to each switch through onStateChange.
 */
package com.melsatra.insta360.editor.single.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.abseditor.AbsSpeedEditorUI

open class DefaultSpeedSelectWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), AbsSpeedEditorUI.SpeedSelector<SpeedItem> {

    private val mSpeedEditSureBtn: View
    private val mCancelBtn: View

    init {
        LayoutInflater.from(context).inflate(R.layout.include_speed_editing_default, this, true)
        mSpeedEditSureBtn = findViewById(R.id.new_player_speed_save)
        // Save starts disabled; within this class only setSureEnabled turns it on.
        mSpeedEditSureBtn.isEnabled = false
        mSpeedEditSureBtn?.setOnClickListener {
            changeState(false)
            listener?.onConfirmClicked()
        }
        mCancelBtn = findViewById(R.id.new_player_speed_cancel)
        mCancelBtn.setOnClickListener {
            changeState(false)
            listener?.onCancelClicked()
        }
        // Starts in list mode, so the confirm bar is hidden at first.
        changeState(false)
    }

    var listener: AbsSpeedEditorUI.ISpeedSelectorListener<SpeedItem>? = null

    /**
     * Also runs from init, before a subclass's own properties are initialized; isConfirm is true
     * when the confirm bar is showing.
     */
    open fun onStateChange(isConfirm: Boolean) {
    }

    override fun setSpeedSelectListener(l: AbsSpeedEditorUI.ISpeedSelectorListener<SpeedItem>?) {
        listener = l
        // The selector callback is attached here, not in init, so picks are handled only after
        // this call; it reads listener when invoked.
        findViewById<SpeedSelectorRecyclerView>(R.id.mSpeedSelector).cb = {
            changeState(true)
            findViewById<TextView>(R.id.speed_desc).text = FrameworksStringUtils.getInstance().getString(R.string.player_edit_speed_desc, it.getText())
            listener?.onSpeedSelect(it)
        }
    }

    /**
     * true shows the confirm bar and hides the speed list; false does the reverse.
     */
    private  fun changeState(isConfirm: Boolean) {
        if (isConfirm) {
            findViewById<LinearLayout>(R.id.mConfirmLayout).visibility = View.VISIBLE
            findViewById<SpeedSelectorRecyclerView>(R.id.mSpeedSelector).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.mConfirmLayout).visibility = View.GONE
            findViewById<SpeedSelectorRecyclerView>(R.id.mSpeedSelector).visibility = View.VISIBLE
        }
        onStateChange(isConfirm)
    }

    fun resetUI() {
        changeState(false)
    }

    /**
     * Does not call super, so only the speed list's enabled state changes, not this layout's.
     */
    override fun setEnabled(enabled: Boolean) {
        findViewById<SpeedSelectorRecyclerView>(R.id.mSpeedSelector).isEnabled = enabled
    }

    fun setSureEnabled(enabled: Boolean) {
        mSpeedEditSureBtn.isEnabled = enabled
    }

    fun setData(list: List<SpeedItem>, hyperlapseSpeed: Float) {
        findViewById<SpeedSelectorRecyclerView>(R.id.mSpeedSelector).setData(list, hyperlapseSpeed)
    }
}
