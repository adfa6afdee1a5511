/*
 * A transparent FrameLayout overlay that watches touches without consuming them and sorts each
 * gesture, once it leaves a 30px square, into horizontal or vertical. A horizontal drag fills the
 * left or right progress image in proportion to distance over 30% of the view width. Reaching full
 * progress arms the matching DragItem, whose action runs on release, followed by a 500ms fade. A
 * vertical drag is passed to the attached ViewPager2 as fake-drag steps, and releasing past the
 * first or last page shows a toast. Events go to the extra listener, then the gesture detector,
 * then handleOnTouchEvent, and state set on ACTION_DOWN is read by the later MOVE and UP events.
 */
package com.melsatra.insta360.editor.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.ui.widget.ProgressImageView

import kotlin.math.abs
import kotlin.math.min

class FakeDragView : FrameLayout {

    /**
     * Decided once per gesture: stays IDLE until the pointer leaves a 30px square around the down
     * point, then locks to X or Y until the next DOWN.
     */
    private var mode: MODE = MODE.MODE_IDLE
    /**
     * Raw screen Y of the previous vertical move, so fakeDragBy receives the step between
     * consecutive moves rather than the total distance.
     */
    private var lastY: Float = 0f
    /**
     * When null, vertical gestures are still classified, but nothing scrolls and no toast is
     * shown.
     */
    var viewPager2: ViewPager2? = null
    /**
     * inLeft and inRight become true only when progress is capped at exactly 1 by min, and they
     * are read on UP to pick the action to run.
     */
    private var inLeft: Boolean = false
    private var inRight: Boolean = false
    var leftDrag: DragItem? = null
    var rightDrag: DragItem? = null

    var mExtraListener: OnTouchListener? = null
    private var mDetector: GestureDetector? = null
    private var mDownPointX = 0f
    private var mDownPointY = 0f
    private var mDownPointRawY = 0f
    /**
     * Holds 400 until the first layout, then onLayout recomputes it from the width.
     */
    private var actionThresholdPx: Float = 400f
    /**
     * Reflects only the latest vertical move, so pulling back inside the page range before release
     * clears it.
     */
    private var needShowToast = false
    /**
     * When false, a horizontal gesture still locks MODE_SCROLL_X but shows no progress and arms
     * nothing.
     */
    private var enabledHorizontalGesture = true

    fun setEnabledHorizontalGesture(b: Boolean) {
        enabledHorizontalGesture = b
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defaultStyleRes: Int) : super(context, attributeSet, defaultStyleRes)

    // Declared before init so the animator exists when the listener is attached below
    private val alphaAnimator: ValueAnimator = ValueAnimator.ofFloat(1f, 0f)

    init {
        // The touch is never consumed here; the clickable view keeps receiving the gesture
        super.setOnTouchListener { view, motionEvent ->
            if (mExtraListener != null && mExtraListener!!.onTouch(view, motionEvent)) return@setOnTouchListener false
            if (mDetector != null && mDetector!!.onTouchEvent(motionEvent)) return@setOnTouchListener false
            handleOnTouchEvent(motionEvent)
            return@setOnTouchListener false
        }

        // Inflated with a null parent, so the XML root's layout params are ignored and addView
        // applies FrameLayout defaults.
        val inflate = LayoutInflater.from(context).inflate(R.layout.fake_drag_view, null)
        inflate.isClickable = false
        addView(inflate)
        // Being clickable lets onTouchEvent take the DOWN after the listener returns false, so the
        // MOVE and UP events keep arriving; the inflated child is made non-clickable so it does
        // not take them instead.
        isClickable = true

        // Runs both images from alpha 1 to 0, and only after an armed action fires.
        alphaAnimator.duration = 500
        alphaAnimator.addUpdateListener {
            findViewById<ProgressImageView>(R.id.iv_drag_left)
                .alpha = it.animatedValue as Float
            findViewById<ProgressImageView>(R.id.iv_drag_right)
                .alpha = it.animatedValue as Float
        }
    }

    fun setImageRes(left: Int, right: Int) {
        findViewById<ProgressImageView>(R.id.iv_drag_right).setImageResource(right)
        findViewById<ProgressImageView>(R.id.iv_drag_left).setImageResource(left)
    }

    /**
     * Replaces any earlier detector; a true result from it hides that event from the drag
     * handling.
     */
    fun setOnGestureChangeListener(listener: GestureDetector.OnGestureListener) {
        mDetector = GestureDetector(context, listener)
    }

    fun setExtraOnTouchListener(l: OnTouchListener) {
        mExtraListener = l
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Example: a 1080px-wide view gives 0.3 * 1080 = 324px of drag for full progress.
        actionThresholdPx = ACTION_THRESHOLD * measuredWidth
    }

    private enum class MODE {

        MODE_IDLE,
        MODE_SCROLL_X,
        MODE_SCROLL_Y;
    }

    /**
     * action runs on release only when its side is armed; onDragProgress receives 0..1 on each
     * horizontal move more than 40px to its side.
     */
    class DragItem(val action: () -> Unit, val onDragProgress: ((Float) -> Unit)? = null)

    internal fun handleOnTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Clears both images' alpha and progress so nothing from the previous gesture
                // carries over.
                findViewById<ProgressImageView>(R.id.iv_drag_left).alpha = 0f
                findViewById<ProgressImageView>(R.id.iv_drag_right).alpha = 0f
                findViewById<ProgressImageView>(R.id.iv_drag_right).setProgress(0f)
                findViewById<ProgressImageView>(R.id.iv_drag_left).setProgress(0f)
                inLeft = false
                inRight = false

                mDownPointX = event.x
                mDownPointY = event.y
                mDownPointRawY = event.rawY
                mode = MODE.MODE_IDLE
                needShowToast = false
            }
            MotionEvent.ACTION_MOVE -> {
                when (mode) {
                    MODE.MODE_IDLE -> {
                        val diffX = abs(event.x - mDownPointX)
                        val diffY = abs(event.y - mDownPointY)
                        mode = when {
                            // Example: a move of (25, 10) stays IDLE, (50, 20) gives X, and (20,
                            // 35) gives Y; equal offsets past the square also go to Y.
                            diffX < 30f && diffY < 30f -> MODE.MODE_IDLE
                            diffX > diffY -> MODE.MODE_SCROLL_X
                            else -> {
                                // Seeded with the current raw Y, so the first fakeDragBy step
                                // starts here and the ~30px already travelled is not forwarded.
                                lastY = event.rawY
                                viewPager2?.beginFakeDrag()
                                MODE.MODE_SCROLL_Y
                            }
                        }
                    }
                    MODE.MODE_SCROLL_X -> {
                        if (enabledHorizontalGesture) {
                            // end() jumps the fade to alpha 0 through the update listener; the
                            // alpha assignments below then set both images back to 1, so a running
                            // fade cannot hide them mid-drag.
                            if (alphaAnimator.isRunning) {
                                alphaAnimator.end()
                            }
                            // Example with a 324px threshold and down at x=100: x=262 gives
                            // 162/324 = 0.5, and x≥424 gives 1 and arms the right side. Within
                            // ±40px neither branch runs, and the earlier progress and flags stay.
                            if (event.x - mDownPointX > DRAG_LITMIT_LENGTH) {
                                val progress = min(1f, (event.x - mDownPointX) / actionThresholdPx)
                                findViewById<ProgressImageView>(R.id.iv_drag_right)
                                    .setProgress(progress)
                                findViewById<ProgressImageView>(R.id.iv_drag_left).setProgress(0f)
                                inRight = progress == 1f
                                inLeft = false

                                rightDrag?.onDragProgress?.invoke(progress)
                            } else if (event.x - mDownPointX < -DRAG_LITMIT_LENGTH) {
                                val progress = min(1f, (mDownPointX - event.x) / actionThresholdPx)
                                findViewById<ProgressImageView>(R.id.iv_drag_left)
                                    .setProgress(progress)
                                findViewById<ProgressImageView>(R.id.iv_drag_right).setProgress(0f)
                                inLeft = progress == 1f
                                inRight = false

                                leftDrag?.onDragProgress?.invoke(progress)
                            }
                            findViewById<ProgressImageView>(R.id.iv_drag_right).alpha = 1f
                            findViewById<ProgressImageView>(R.id.iv_drag_left).alpha = 1f
                        }
                    }
                    MODE.MODE_SCROLL_Y -> {
                        // Uses rawY in screen coordinates, matching how lastY is stored.
                        val dy = event.rawY - lastY
                        viewPager2?.fakeDragBy(dy)
                        lastY = event.rawY
                        needShowToast = isOverScroll(dy, event)
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                viewPager2?.let {
                    // Ends only a drag that is actually in progress; beginFakeDrag may not have
                    // started one, or no vertical gesture occurred.
                    if (it.isFakeDragging) {
                        it.endFakeDrag()
                    }
                }
                // The two flags are exclusive because each branch clears the other, so the order
                // of checks does not matter.
                if (inLeft) {
                    leftDrag?.action?.let { it.invoke() }

                    fadeOut()
                } else if (inRight) {
                    rightDrag?.action?.let { it.invoke() }
                    fadeOut()
                } else {
                    // An unarmed release hides both images at once instead of fading them.
                    findViewById<ProgressImageView>(R.id.iv_drag_left).alpha = 0f
                    findViewById<ProgressImageView>(R.id.iv_drag_right).alpha = 0f
                }
                inLeft = false
                inRight = false
                // Nothing is shown when the context is not a FrameworksActivity, for example a
                // wrapped context.
                if (needShowToast && context is FrameworksActivity) {
                    (context as FrameworksActivity).showToast(
                        InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.no_more_files)
                    )
                }
            }
        }

        /**
         * The touch listener ignores this value and always returns false.
         */
        return true
    }

    private fun fadeOut() {
        alphaAnimator.start()
    }

    private fun isOverScroll(dy: Float, event: MotionEvent): Boolean {
        val viewPager = (viewPager2 ?: return false)
        val position = viewPager.currentItem
        // On the first page, the finger moving down on this step and resting below where it went
        // down counts as overscroll.
        if (position == 0 && dy > 0) {
            if (event.rawY > mDownPointRawY) {
                return true
            }
        }
        // On the last page, the finger moving up and resting above the down point counts as
        // overscroll; a null adapter gives false, and an empty one gives position 0 ≠ -1, which is
        // also false.
        if (event.rawY < mDownPointRawY && dy < 0) {
            viewPager.adapter?.run {
                return position == itemCount - 1
            }
        }
        return false
    }

    private fun pointInView(localX: Float, localY: Float, v: View): Boolean {
        return localX >= v.left
                && localY >= v.top && localX < v.right && localY < v.bottom
    }

    companion object {
        const val DRAG_LITMIT_LENGTH = 40f
        const val ACTION_THRESHOLD = 0.3f

    }

}
