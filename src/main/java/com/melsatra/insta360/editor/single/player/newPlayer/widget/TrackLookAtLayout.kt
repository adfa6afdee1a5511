/*
 * Shows a bar for stepping through track look-at points, with a progress tip such as "2/5", a
 * cancel button and a next button that reads finish on the last step, and passes both taps to one
 * listener set through setListener.
 */
package com.melsatra.insta360.editor.single.player.newPlayer.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

class TrackLookAtLayout : FrameLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    /**
     * Both shorter constructors arrive here with defStyleAttr -1; inflating before the lazy
     * lookups below are read lets findViewById find the buttons.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_player_track_look_at, this, true)
        mCancelBtn.text = FrameworksStringUtils.getInstance().getString(R.string.cancel)

        // Until setListener is called the listener is null, so taps do nothing.
        mCancelBtn.setOnClickListener { mListener?.onCancelClick() }
        mTrackNextBtn.setOnClickListener { mListener?.onNextClick() }
    }

    private val mCancelBtn by lazy { findViewById<TextView>(R.id.track_look_at_cancel) }
    private val mTrackTip by lazy { findViewById<TextView>(R.id.track_look_at_tip) }
    private val mTrackNextBtn by lazy { findViewById<TextView>(R.id.track_look_at_next) }

    private var mListener: ITrackLookAtListener? = null
    fun setListener(listener: ITrackLookAtListener) {
        mListener = listener
    }

    fun updateIndex(curIndex: Int, maxIndex: Int) {
        mTrackTip.text = FrameworksStringUtils.getInstance().getString(
            R.string.track_look_at_tip,
            "$curIndex/$maxIndex"
        )
        // Equal indices, e.g. 3 and 3, show the finish label; 2 of 3 keeps the next label.
        if (curIndex == maxIndex) {
            mTrackNextBtn.text = FrameworksStringUtils.getInstance().getString(R.string.track_look_at_finish)
        } else {
            mTrackNextBtn.text = FrameworksStringUtils.getInstance().getString(R.string.track_look_at_next)
        }
    }

    interface ITrackLookAtListener {
        fun onCancelClick()
        fun onNextClick()
    }
}
