/*
 * Builds the playback speed panel: it inflates the speed layout, puts a DefaultSpeedSelectWidget
 * into its container and passes the speed-selector calls on to that widget. It also drives the
 * motion blur row and its switch. The back button is shown or hidden by the widget's confirm
 * state, but only while isShowBackBtn is true, so setShowBackBtn(false) keeps it hidden.
 */
package com.melsatra.insta360.editor.single.player.widget.speed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem
import com.melsatra.insta360.editor.single.player.widget.DefaultSpeedSelectWidget
import com.melsatra.insta360.frameworks.ui.abseditor.AbsSpeedEditorUI

class DefaultSpeedSelector(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), AbsSpeedEditorUI.SpeedSelector<SpeedItem>, AbsSpeedEditorUI.IMotionBlurWidget {

    /**
     * Looked up on first use, which comes after init has inflated the layout that holds this id.
     */
    val motionBlurSwitch: Switch by lazy {
        findViewById<Switch>(R.id.motion_blur_switch)
    }

    private var isShowBackBtn = true

    val defaultSpeedSelectWidget: DefaultSpeedSelectWidget

    init {
        LayoutInflater.from(context).inflate(R.layout.include_speed_layout, this, true)
        // Starts from the visibility that the inflated layout gives the back button.
        isShowBackBtn = findViewById<ImageView>(R.id.back_btn).visibility == View.VISIBLE
        defaultSpeedSelectWidget = object : DefaultSpeedSelectWidget(context) {
            // Hides the back button while confirming and shows it otherwise. Does nothing when the
            // back button has been turned off.
            override fun onStateChange(isConfirm: Boolean) {
                if (!this@DefaultSpeedSelector.isShowBackBtn) {
                    return
                }
                this@DefaultSpeedSelector.findViewById<ImageView>(R.id.back_btn).visibility = View.GONE
                if (isConfirm) {
                    this@DefaultSpeedSelector.findViewById<ImageView>(R.id.back_btn).visibility = View.GONE
                } else {
                    this@DefaultSpeedSelector.findViewById<ImageView>(R.id.back_btn).visibility = View.VISIBLE
                }
            }
        }
        // The widget fills the container's width and wraps its own height.
        findViewById<LinearLayout>(R.id.container).addView(defaultSpeedSelectWidget,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * The switch state is set even when the row is hidden. The row and its divider only appear
     * when accelerate is true. If a listener is attached and the checked state changes, that
     * listener fires.
     */
    override fun updateMotionBlurUI(accelerate: Boolean, isMotionBlur: Boolean) {
        motionBlurSwitch.isChecked = isMotionBlur
        findViewById<LinearLayout>(R.id.player_motion_blur).visibility = if (accelerate) View.VISIBLE else View.GONE
        findViewById<View>(R.id.motion_blur_divider).visibility = if (accelerate) View.VISIBLE else View.GONE
    }

    override fun setMotionBlurChangedListener(listener: CompoundButton.OnCheckedChangeListener?) {
        motionBlurSwitch.setOnCheckedChangeListener(listener)
    }


    override fun setSpeedSelectListener(l: AbsSpeedEditorUI.ISpeedSelectorListener<SpeedItem>?) {
        defaultSpeedSelectWidget.setSpeedSelectListener(l)
    }


    /**
     * Enables or disables only the hosted widget. The motion blur switch and the back button stay
     * as they are.
     */
    override fun setEnabled(enabled: Boolean) {
        defaultSpeedSelectWidget.setEnabled(enabled)
    }

    fun setConfirmBtnEnabled(enabled: Boolean) {
        defaultSpeedSelectWidget.setSureEnabled(enabled)
    }

    fun resetUI() {
        defaultSpeedSelectWidget.resetUI()
    }

    fun setData(list: List<SpeedItem>, hyperlapseSpeed: Float) {
        defaultSpeedSelectWidget.setData(list, hyperlapseSpeed)
    }


    fun setBackListener(l: (View)->Unit) {
        findViewById<ImageView>(R.id.back_btn).setOnClickListener { l(it)}
    }

    fun setShowBackBtn(show: Boolean) {
        // Stores the flag so that later confirm-state changes follow it.
        isShowBackBtn = show
        findViewById<ImageView>(R.id.back_btn).visibility = if (show) View.VISIBLE else View.GONE
    }
}
