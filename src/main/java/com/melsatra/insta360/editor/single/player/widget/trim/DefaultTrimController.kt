/*
 * Trim control bar: it inflates the trim layout and wires its start and end buttons. Each button
 * marks itself as selected, clears the other, and then tells the listener which side is being
 * trimmed. stopTrim clears both and reports the stop. onTrimming only writes the given text into
 * the time label.
 */
package com.melsatra.insta360.editor.single.player.widget.trim

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.ui.abseditor.AbsTrimUI

open class DefaultTrimController(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), AbsTrimUI.TrimController {
    private val mTrimTimeTv: TextView
    private val mTrimStartImageView: View
    private val mTrimEndImageView: View
    /**
     * While this is null, the start and stop calls still change the selection state but notify no
     * one.
     */
    private var listener: AbsTrimUI.TrimControllerListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.include_player_trim_default, this, true)
        mTrimTimeTv = findViewById(R.id.tv_player_trim_time)
        mTrimStartImageView = findViewById(R.id.new_player_trim_start)
        mTrimEndImageView = findViewById(R.id.new_player_trim_end)

        // Same views as the fields above. Clicks go through the same methods as calls made from
        // code.
        findViewById<ImageButton>(R.id.new_player_trim_start)?.setOnClickListener { startTrimLeft() }
        findViewById<ImageButton>(R.id.new_player_trim_end)?.setOnClickListener { startTrimEnd() }
    }

    override fun setListener(l: AbsTrimUI.TrimControllerListener?) {
        this.listener = l
    }

    override fun onTrimming(text: String) {
        mTrimTimeTv.text = text
    }

    fun setBackListener(l: View.OnClickListener) {
        findViewById<ImageView>(R.id.back_btn).setOnClickListener(l)
    }


    fun setShowBackBtn(show: Boolean) {
        findViewById<ImageView>(R.id.back_btn).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * At most one trim handle is selected at a time. Selection is updated before the listener is
     * told.
     */
    fun startTrimLeft() {
        mTrimStartImageView.isSelected = true
        mTrimEndImageView.isSelected = false
        listener?.onTrimLeftClicked()
    }

    fun startTrimEnd() {
        mTrimStartImageView.isSelected = false
        mTrimEndImageView.isSelected = true
        listener?.onTrimRightClicked()
    }

    /**
     * Clears both handles, for example when start was selected before.
     */
    fun stopTrim() {
        mTrimStartImageView.isSelected = false
        mTrimEndImageView.isSelected = false
        listener?.onStop()
    }
}
