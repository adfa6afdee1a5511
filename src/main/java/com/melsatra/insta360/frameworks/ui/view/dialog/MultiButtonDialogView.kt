/*
 * Builds a dialog body that holds two button areas: a vertical stack and a horizontal row of
 * equal-width buttons. Each ButtonItem supplies a style, a label and an optional click listener.
 * Its style is mapped to a background drawable, and every call to a setter replaces whatever that
 * setter's container held before.
 */
package com.melsatra.insta360.frameworks.ui.view.dialog

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.melsatra.insta360.frameworks.R
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

class MultiButtonDialogView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var mDialogContent: FrameLayout? = null
    private var mButtonContainer: LinearLayout? = null
    private var mConfirmContainer: LinearLayout? = null

    init {
        // With attachToRoot true, inflate returns this view itself, so mDialogContent is this
        // FrameLayout and the lookups search the inflated children.
        mDialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_multi_button, this, true) as FrameLayout
        mButtonContainer = mDialogContent!!.findViewById(R.id.item_container)
        mConfirmContainer = mDialogContent!!.findViewById(R.id.dialog_confirm_btn_container)
    }

    /**
     * Buttons fill the width at 64dp tall, with a 14dp gap above every button but the first, so
     * three buttons take 3×64 + 2×14 = 220dp.
     */
    fun setButtons(buttons: List<ButtonItem>) {
        mButtonContainer!!.removeAllViews()
        buttons.forEachIndexed { index, item ->
            val buttonView = AppCompatTextView(context).apply {
                setTextColor(context.getColor(R.color.dialog_confirm_button_text_n))
                setTypeface(null, Typeface.BOLD)
                gravity = Gravity.CENTER
                background = context.getDrawable(getBtnBgResourceId(item.style))
                text = item.text
                setOnClickListener(item.listener)
            }
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FrameworksSystemUtils.dp2px(64F))
            if (index > 0) {
                params.topMargin = FrameworksSystemUtils.dp2px(14F)
            }
            mButtonContainer!!.addView(buttonView, params)
        }
    }

    fun setHorizontalButtons(buttons: List<ButtonItem>) {
        mConfirmContainer!!.removeAllViews()
        // weightSum equals the count and each button has weight 1 with width 0, so each takes an
        // equal share; with three buttons each gets one third of the row.
        mConfirmContainer!!.weightSum = buttons.size.toFloat()
        buttons.forEachIndexed { _, item ->
            val buttonView = AppCompatTextView(context).apply {
                setTextColor(context.getColor(R.color.dialog_confirm_button_text_n))
                setTypeface(null, Typeface.BOLD)
                gravity = Gravity.CENTER
                background = context.getDrawable(getBtnBgResourceId(item.style))
                text = item.text
                setOnClickListener(item.listener)
            }
            val params = LinearLayout.LayoutParams(0, FrameworksSystemUtils.dp2px(64F))
            params.weight = 1F
            mConfirmContainer!!.addView(buttonView, params)
        }
    }

    /**
     * A null style falls through to the else branch and yields 0.
     */
    private fun getBtnBgResourceId(btnBgStyle: IConfirmDialog.BtnBgStyle?): Int {
        return when (btnBgStyle) {
            IConfirmDialog.BtnBgStyle.GradientYellow -> R.drawable.dialog_animation_confirm_button_gradient_yellow_bg
            IConfirmDialog.BtnBgStyle.GradientRed -> R.drawable.dialog_animation_confirm_button_gradient_red_bg
            IConfirmDialog.BtnBgStyle.Gray -> R.drawable.dialog_animation_confirm_button_gray_bg
            IConfirmDialog.BtnBgStyle.Light -> R.drawable.dialog_animation_confirm_button_light_bg
            else -> 0
        }
    }

    /**
     * The fields are mutable, but changing them after a setter call does not change buttons
     * already built.
     */
    class ButtonItem(
        var style: IConfirmDialog.BtnBgStyle,
        var text: String,
        var listener: View.OnClickListener? = null
    )

    companion object {
        private val sLogger = Logger.getLogger(MultiButtonDialogView::class.java)
    }

}
