/*
 * Lets a horizontal swipe that starts near the left or right edge of this layout drive an attached
 * ViewPager2 through its fake-drag API. Each constructor installs a touch listener that first
 * offers the event to an optional GestureDetector. The listener passes the event on to
 * handleOnTouchEvent only when the detector does not report it consumed. handleOnTouchEvent keeps
 * per-gesture state: DOWN checks the edge zone, early MOVEs classify the gesture as horizontal or
 * vertical, later horizontal MOVEs feed fakeDragBy, and UP or CANCEL end the drag and may show a
 * no-more-files toast.
 */
package com.melsatra.insta360.editor.single.player.base.viewPageListView

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

import kotlin.math.abs

class EdgeHorizontalFakeDragView : FrameLayout {
    companion object {
        /**
         * Edge zone width in dp; it is converted to pixels for responseArea, but it is also used
         * unconverted as the pixel slop when a move is classified.
         */
        val RESPONSE_AREA = 30f  //响应区域，需要开启fakeDrag的区域
    }

    /**
     * Overwritten by each horizontal drag step, so a gesture that over-scrolls and then moves back
     * clears it again before release.
     */
    var needShowToast = false
    val responseArea = FrameworksSystemUtils.dp2px(RESPONSE_AREA)  //响应区域，需要开启fakeDrag的区域
    var inArea = false              //是否进入响应区域
    private var mDetector: GestureDetector? = null
    /**
     * Assigned by the owner; while it is null, touches are still tracked but no paging happens.
     */
    var viewPager2: ViewPager2? = null

    private var downPointX = 0
    private var downPointY = 0
    /**
     * Screen-relative down position; isOverScroll compares later rawX values with it to tell which
     * way the finger has travelled overall.
     */
    private var downPointRawX = 0f

    constructor(context: Context) : super(context) {
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // When the detector consumes an event, handleOnTouchEvent is skipped for it, so a
                // consumed DOWN leaves inArea and mode unchanged from the previous gesture.
                if (null != mDetector && mDetector!!.onTouchEvent(event)) {
                    //发生了gesture事件，不是触摸事件
                    return false
                    //想要让Gesture流走，就该返回false，否则自己会吃掉事件
                }

                return handleOnTouchEvent(event!!)
            }
        })
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (null != mDetector && mDetector!!.onTouchEvent(event)) {
                    //发生了gesture事件，不是触摸事件
                    return false
                    //想要让Gesture流走，就该返回false，否则自己会吃掉事件
                }

                return handleOnTouchEvent(event!!)
            }
        })
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (null != mDetector && mDetector!!.onTouchEvent(event)) {
                    //发生了gesture事件，不是触摸事件
                    return false
                    //想要让Gesture流走，就该返回false，否则自己会吃掉事件
                }

                return handleOnTouchEvent(event!!)
            }
        })
    }

    //当在四周时，开启fakeDrag，滑动ViewPager
    fun handleOnTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                //记录一下点下的位置
                downPointX = event.x.toInt()
                downPointY = event.y.toInt()

                //先重置状态
                inArea = false

                //判断是否进入响应区域
                if ((0 <= downPointX && downPointX <= responseArea) ||
                    ((width - responseArea) <= downPointX && downPointX <= width)
                ) {
                    inArea = true
                }

                if (inArea) {
                    viewPager2?.beginFakeDrag()
                }

                needShowToast = false
                downPointRawX = event.rawX
                mode = MODE.MODE_IDLE
            }

            MotionEvent.ACTION_MOVE -> {
                //处理进入后的滑动事件
                if (inArea) {
                    when (mode) {
                        //如果还没有判断是左右滑动还是上下滑动，就判断一波
                        MODE.MODE_IDLE -> {
                            val pointXDistance = abs(event.x - downPointX)
                            val pointYDistance = abs(event.y - downPointY)
                            // Until the finger moves 30 px on either axis, the gesture stays
                            // unclassified. For example, dx 20 and dy 25 stay idle, dx 40 and dy
                            // 10 become horizontal, and dx 10 and dy 50 become vertical, after
                            // which moves are ignored until release.
                            mode = if (pointXDistance < RESPONSE_AREA && pointYDistance < RESPONSE_AREA) {
                                MODE.MODE_IDLE
                            } else {
                                //如果横坐标值大，就是想左右滑，反之上下滑
                                if (pointXDistance > pointYDistance) {
                                    viewPager2?.beginFakeDrag()
                                    // lastX starts at the classifying event, so the first
                                    // fakeDragBy gets only the movement made after classification,
                                    // not the slop already travelled.
                                    lastX = event.rawX

                                    MODE.MODE_SCROLL_X
                                } else {
                                    MODE.MODE_SCROLL_Y
                                }
                            }
                        }

                        MODE.MODE_SCROLL_X -> {
                            // This is an incremental offset: fakeDragBy receives the screen-pixel
                            // change since the previous MOVE, not the total since DOWN.
                            val scrollBy = event.rawX - lastX
                            lastX = event.rawX

                            viewPager2?.fakeDragBy(scrollBy)

                            //是否发生了过度滑动
                            needShowToast = isOverScroll(scrollBy, event)
                        }

                        else -> {
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                inArea = false
                // Releases the pager only if it is still fake dragging; gestures that began
                // outside the edge zone never started a drag.
                if (viewPager2?.isFakeDragging == true) {
                    viewPager2?.endFakeDrag()
                }

                //弹toast
                context.let {
                    // The toast only appears when the hosting context is a FrameworksActivity,
                    // because showToast is called on it.
                    if (needShowToast && it is FrameworksActivity) {
                        it.showToast(
                            InstaToast().setType(InstaToast.Type.Info)
                                .setInfoText(R.string.no_more_files)
                        )
                    }
                }
            }
        }

        // Returns true only while an edge gesture is active. A DOWN outside the zone returns
        // false, so the event goes on to normal view handling. UP and CANCEL always return false
        // because inArea was just cleared.
        return inArea
    }

    private enum class MODE {
        MODE_IDLE, MODE_SCROLL_X, MODE_SCROLL_Y,
    }

    /**
     * Holds the per-gesture classification and is reset to idle on every DOWN that reaches
     * handleOnTouchEvent.
     */
    private var mode = MODE.MODE_IDLE
    private var lastX = 0f

    /**
     * Over-scroll means pulling right on the first page or left on the last one, judged by both
     * this step's direction and the net movement since DOWN. For example, with 5 items,
     * currentItem 4, down rawX 1000, now 900 and a step of -15, it returns true. With no adapter
     * the last index is -1, so only the first-page case can match.
     */
    private fun isOverScroll(scrollBy: Float, event: MotionEvent): Boolean {
        //判断过度滑动，就是在第0项的时候右滑，或者在最后一项的时候左滑
        viewPager2?.let {
            val currentPos = it.currentItem
            if (currentPos == 0 && scrollBy > 0 && event.rawX > downPointRawX) {
                return true
            }
            if (event.rawX < downPointRawX && scrollBy < 0 &&
                currentPos == ((it.adapter?.itemCount ?: 0) - 1)
            ) {
                return true
            }
        }
        return false
    }

    fun setOnGestureChangeListener(listener: GestureDetector.OnGestureListener) {
        // Replaces any earlier detector; events its listener reports as consumed bypass the
        // edge-drag handling.
        mDetector = GestureDetector(context, listener)
    }
}
