/*
 * Draws a drag-to-select box inside a horizontally centred strip of the view, over a mask fill,
 * and shows a row of bitmap icons at the bottom-right once a selection is finished. onTouchEvent
 * passes each event to a GestureDetector for taps, then tracks down, move and up itself: a drag
 * that starts inside the strip and passes the slop begins selecting, each move reports a clamped
 * rect, and up reports the final one. onDraw reads the same start and end points and the
 * startSelecting flag to pick a dashed or solid border and to show or hide the toolbar. Toolbar
 * hit-testing uses the rects set by the last draw, and activeArea is only valid after onMeasure.
 */
package com.melsatra.insta360.editor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.utils.dip
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 一个用于绘制拖选框的控件，包括可绘制区域设置、蒙层颜色设置、边框颜色设置、图标按钮设置
 */
class TouchBoxSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle), GestureDetector.OnGestureListener{

    /**
     * 定义框选操作相关的回调
     */
    interface OnBoxSelectListener {
        /**
         * The empty default bodies mean a listener only has to implement onSelected.
         */
        fun onStartSelect() {}
        /**
         * Called on every move once a drag has started, each time with a new Rect clamped to
         * activeArea.
         */
        fun onSelecting(rect: Rect) {}
        /**
         * Called on ACTION_UP only when a drag passed the slop and recorded an end point.
         */
        fun onSelected(rect: Rect)
    }

    interface OnToolbarClickListener {
        /**
         * The index is the position in the list last passed to setToolbar.
         */
        fun onClick(index: Int)
    }

    // 控件宽高比,（宽/高）
    private var ratio = 0f

    // 框选区域的宽度占所在父布局的宽度比值
    private var activeWidthPercent = 1f

    // 控件的遮罩颜色
    private var maskColor = 0
    // 正在框选时的边框颜色，也是框选完成之后的默认边框颜色
    private var borderColor = 0

    // 工具栏每一项的宽度和高度
    private var toolboxWidth = 0
    /**
     * The size each icon is drawn at: every bitmap is scaled into this box whatever its own size.
     */
    private var toolboxHeight = 0

    // 框选区域在View中的位置区域矩形，即可框选区域大小，需要在onMeasure中计算
    private var activeArea = Rect()

    // 框选的起始点和结束点
    private var initialTouchPoint: Point? = null
    /**
     * When both points are non-null, onDraw draws a box, and the toolbar if the drag is over;
     * clearing either hides both.
     */
    private var endTouchPoint: Point? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * A 20px dash with a 10px gap, applied only while a drag is in progress.
     */
    private var dashEffect = DashPathEffect(floatArrayOf(20F, 10F), 0F)
    /**
     * True from the moment the slop is passed until ACTION_UP or ACTION_CANCEL; taps are ignored
     * while it is set.
     */
    private var startSelecting = false

    /**
     * In raw pixels, not scaled by screen density.
     */
    private val touchSlop = 8
    /**
     * Every touch event removes all pending callbacks, so a delayed clearSelection is cancelled by
     * any new touch.
     */
    private val actionHandler = Handler(Looper.getMainLooper())
    private val gestureDetector: GestureDetector
    /**
     * Set on every ACTION_DOWN; the drag-start test and the box's first corner both use this
     * point, not the first move position.
     */
    private var touchDownPoint = Point()

    /**
     * Reused by onDraw so each frame does not allocate a Rect.
     */
    private val selectRect = Rect()

    private val toolbar: Toolbar

    /**框选按钮，点击监听*/
    var onToolbarClickListener: OnToolbarClickListener? = null

    /**框选状态监听*/
    var onBoxSelectListener: OnBoxSelectListener? = null

    /**框选完成后边框的颜色*/
    private var usersetBorderColor = 0

    /**
     * A ratio of 0 turns the aspect constraint off in onMeasure; toolbox size defaults to 24x12
     * dip.
     */
    init {
        // 自定义属性
        val a = context.obtainStyledAttributes(attrs, R.styleable.TouchBoxSelectView)
        ratio = a.getFloat(R.styleable.TouchBoxSelectView_ratio, 0f)
        activeWidthPercent = a.getFloat(R.styleable.TouchBoxSelectView_activeWidthPercent, 1f)
        maskColor = a.getColor(R.styleable.TouchBoxSelectView_maskColor, 0)
        borderColor = a.getColor(R.styleable.TouchBoxSelectView_borderColor, Color.WHITE)
        toolboxWidth = a.getDimensionPixelSize(R.styleable.TouchBoxSelectView_toolboxWidth, dip(24f))
        toolboxHeight = a.getDimensionPixelSize(R.styleable.TouchBoxSelectView_toolboxHeight, dip(12f))
        a.recycle()

        // Starts equal to the drag colour; every new drag resets it to borderColor, so a colour
        // set with setBorderColor lasts only until the next drag starts.
        usersetBorderColor = borderColor

        // 其他
        toolbar = Toolbar(toolboxWidth, toolboxHeight)
        gestureDetector = GestureDetector(context, this)
    }

    /**
     * 设置可框选区域的宽度比例
     * @param weight 取值[0, 1]
     */
    fun setActiveWidthPercent(weight: Float) {
        // Takes effect in the next onMeasure, which rebuilds activeArea from it.
        activeWidthPercent = weight
        requestLayout()
    }

    /**
     * 设置蒙层颜色
     */
    fun setMaskColor(color: Int) {
        maskColor = color
        invalidate()
    }

    /**
     * 设置框选边框颜色
     */
    fun setBorderColor(color: Int) {
        // Only changes the border of a finished box; the dragging border always uses borderColor.
        usersetBorderColor = color
        invalidate()
    }

    /**
     * 设置工具栏图标切换
     */
    fun setToolbar(icons: List<Bitmap>) {
        // The new boxes have empty hit rects until the next onDraw places them.
        toolbar.setIcons(icons)
        invalidate()
    }


    /**
     * 清除框选区域
     */
    fun clearSelection(delayMs: Long = 0) {
        // Resets only the points; startSelecting is left unchanged.
        val block = Runnable {
            initialTouchPoint = null
            endTouchPoint = null
            invalidate()
        }
        // A zero delay clears at once; otherwise the clear is posted and is dropped if another
        // touch event arrives first.
        if (delayMs == 0L) {
            block.run()
        } else {
            actionHandler.postDelayed(block, delayMs)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabling clears at once, and onTouchEvent then returns false for every event.
        if (!enabled) {
            clearSelection()
        }
    }

    /**
     * Down Point只有在Active区域内的才处理
     */
    private fun isValidTouchDown(p: Point): Boolean {
        // Rect.contains excludes the right and bottom edges, so a down on those edges cannot start
        // a drag.
        return activeArea.contains(p.x, p.y)
    }

    /**
     * 计算p1和p2两个点构成的矩形，并限制在包裹框的内侧
     * @param p1 点1
     * @param p2 点2
     * @param outter 包裹框
     * @param rect 可选，如果传入该参数，将计算得到的矩形区域放入到该矩形中
     * @return 矩形区域
     */
    private fun computeInnerRect(p1: Point, p2: Point, outter: Rect, rect: Rect? = null): Rect {
        // Example: outer (100,0,500,400), p1 (120,50), p2 (600,30) gives (120,30,500,50). Because
        // the drag start lies inside outer, left never exceeds right and top never exceeds bottom.
        val l = min(p1.x, p2.x).coerceAtLeast(outter.left)
        val t = min(p1.y, p2.y).coerceAtLeast(outter.top)
        val r = max(p1.x, p2.x).coerceAtMost(outter.right)
        val b = max(p1.y, p2.y).coerceAtMost(outter.bottom)
        if (rect == null) {
            return Rect(l, t, r, b)
        } else {
            rect.set(l, t, r, b)
            return rect
        }
    }


    /** 单击事件：如果点击了工具栏，回调点击的序号，否则清除框选区域 */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // 测试是否点击了工具栏
        val clickToolboxIndex = toolbar.findClickedIndex(e.x.toInt(), e.y.toInt())
        // The detector is fed before onTouchEvent handles ACTION_UP, so startSelecting is still
        // true here when a drag ends, and the drag is not also treated as a tap.
        if (startSelecting) {
            return true
        }
        // The index is -1 when the tap misses every icon or the toolbar is hidden; such a tap
        // clears the selection.
        if (clickToolboxIndex != -1) {
            onToolbarClickListener?.onClick(clickToolboxIndex)
        } else {
            clearSelection()
        }
        return true
    }

    /**
     * Returning true lets the detector go on to report single taps for this gesture.
     */
    override fun onDown(e: MotionEvent?): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onLongPress(e: MotionEvent?) {
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false

        actionHandler.removeCallbacksAndMessages(null)
        gestureDetector.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> touchDownPoint.set(event.x.toInt(), event.y.toInt())
            MotionEvent.ACTION_MOVE -> {
                // Example: down at (100,100) and a move to (105,108) gives dy = 8, which meets the
                // slop and starts a drag with its first corner at (100,100).
                if (!startSelecting && isValidTouchDown(touchDownPoint)) {
                    val dx = abs(event.x.toInt() - touchDownPoint.x)
                    val dy = abs(event.y.toInt() - touchDownPoint.y)
                    if (dx >= touchSlop || dy >= touchSlop) {
                        startSelecting = true
                        initialTouchPoint = Point(touchDownPoint)
                        endTouchPoint = null
                        usersetBorderColor = borderColor
                        onBoxSelectListener?.onStartSelect()
                    }
                }

                if (startSelecting) {
                    val end = Point(event.x.toInt(), event.y.toInt())
                    endTouchPoint = end
                    invalidate()

                    // The end point can lie outside activeArea; computeInnerRect clamps the
                    // reported rect.
                    val initial = initialTouchPoint
                    if (initial != null) {
                        val rect = computeInnerRect(initial, end, activeArea)
                        onBoxSelectListener?.onSelecting(rect)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                if (startSelecting) {
                    val initial = initialTouchPoint
                    val end = endTouchPoint
                    if (initial != null && end != null) {
                        val rect = computeInnerRect(initial, end, activeArea)
                        onBoxSelectListener?.onSelected(rect)
                    }
                }
                // The points are kept, so the next draw shows the finished box with a solid border
                // and the toolbar.
                startSelecting = false
                invalidate()
            }
            // A cancelled gesture drops the selection completely and reports nothing.
            MotionEvent.ACTION_CANCEL -> {
                startSelecting = false
                initialTouchPoint = null
                endTouchPoint = null
                invalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        paint.style = Paint.Style.FILL
        paint.color = maskColor
        // The mask covers only activeArea and is redrawn on every frame, with or without a
        // selection.
        canvas.drawRect(activeArea, paint)

        // Visibility is worked out again on each draw, and findClickedIndex goes by this last
        // result.
        toolbar.visible = false
        val initial = initialTouchPoint
        val end = endTouchPoint
        if (initial != null && end != null) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dip(1f).toFloat()
            if (startSelecting) {
                paint.color = borderColor
                paint.pathEffect = dashEffect
            } else {
                paint.color = usersetBorderColor
                // The effect must be cleared, because the shared paint would otherwise keep the
                // dash from an earlier frame.
                paint.pathEffect = null

            }

            computeInnerRect(initial, end, activeArea, selectRect).let {
                canvas.drawRect(it, paint)
            }

            toolbar.visible = !startSelecting
            // Placed against the bottom-right of the whole view, not of activeArea or the box.
            toolbar.draw(canvas, width, height)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (ratio == 0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            var wSize = MeasureSpec.getSize(widthMeasureSpec)
            val wMode = MeasureSpec.getMode(widthMeasureSpec)
            var hSize = MeasureSpec.getSize(heightMeasureSpec)
            val hMode = MeasureSpec.getMode(heightMeasureSpec)

            // Example: ratio 2, width EXACTLY 400 and height AT_MOST 300 give h = 200, so 400x200.
            // With height AT_MOST 150, h is too tall, so the width shrinks to 300 and the result
            // is 300x150.
            if (wMode != MeasureSpec.UNSPECIFIED && hMode != MeasureSpec.EXACTLY) {
                // 宽度已指定且高度未精确指定，使用宽度计算高度
                val h = (wSize / ratio).toInt()
                if (h > hSize && hMode == MeasureSpec.AT_MOST) {
                    wSize = (hSize * ratio).toInt()
                } else {
                    hSize = h
                }
            } else if (hMode != MeasureSpec.UNSPECIFIED && wMode != MeasureSpec.EXACTLY) {
                // 高度已指定且宽度未精确指定，使用高度计算宽度
                val w = (hSize * ratio).toInt()
                // Same idea with the axes swapped: ratio 2, height EXACTLY 100 and width AT_MOST
                // 150 give w = 200, which is too wide, so the height becomes 75.
                if (w > wSize && wMode == MeasureSpec.AT_MOST) {
                    hSize = (wSize / ratio).toInt()
                } else {
                    wSize = w
                }
            }
            setMeasuredDimension(wSize, hSize)
        }

        // Example: width 500 and percent 0.8 give activeWith 400 and a strip from 50 to 450 at
        // full height.
        val activeWith = (measuredWidth * activeWidthPercent).toInt()
        val l = (measuredWidth - activeWith) / 2
        val r = measuredWidth - l
        activeArea.set(l, 0, r, measuredHeight)
    }


    /**
     * One icon whose whole bitmap is scaled into drawRect; drawRect holds the position from the
     * last visible draw.
     */
    class Toolbox(var icon: Bitmap) {
        var visible = false
        val iconRect = Rect(0, 0, icon.width, icon.height)
        val drawRect = Rect()

        fun isTouchInside(x: Int, y: Int): Boolean {
            // Hidden boxes never match, even though drawRect still holds their old position.
            return visible && drawRect.contains(x, y)
        }

        fun draw(canvas: Canvas, x: Int, y: Int, width: Int, height: Int, paint: Paint) {
            if (visible) {
                drawRect.set(x, y, x + width, y + height)
                canvas.drawBitmap(icon, iconRect, drawRect, paint)
            }
        }
    }

    /**
     * Lays its boxes out in a single row, right-aligned, at the bottom of the given size.
     */
    class Toolbar(/** 单个Box宽度*/
                       var boxWidth: Int,
                  /** 单个Box高度*/
                       var boxHeight: Int) {

        private var boxes = listOf<Toolbox>()
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        /**
         * 是否可见，如果可见，则上面的图标也跟着可见，否则不可见
         */
        var visible = false
            set(value) {
                // Passed on to every box, because each box tests and draws by its own flag.
                field = value
                boxes.forEach {
                    it.visible = value
                }
            }

        // 每一个Box之间的间距
        var dividerWidth = 0

        var marginLeft: Int = 0
        var marginTop: Int = 0
        var marginRight: Int = 0
        var marginBottom: Int = 0

        /**
         * draw only reads the right and bottom margins.
         */
        fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
            marginLeft = left
            marginTop = top
            marginRight = right
            marginBottom = bottom
        }

        fun setIcons(icons: List<Bitmap>) {
            // Each new box takes the current visibility.
            boxes = icons.mapTo(ArrayList(icons.size)) { Toolbox(it).also { it.visible = visible } }
        }

        fun findClickedIndex(x: Int, y: Int): Int {
            // Returns the first box that matches, or -1 when none does.
            return boxes.indexOfFirst { it.isTouchInside(x, y) }
        }

        fun draw(canvas: Canvas, width: Int, height: Int) {
            // Example: 3 boxes 24 wide, divider 0, margin 0 and view width 500 give a total of 72
            // and a start x of 428. With no boxes, the loop draws nothing.
            val totalWidth = boxes.size * boxWidth + (boxes.size - 1) * dividerWidth
            // 右边对齐并留出右Margin，得到起始的X坐标
            var x = width - totalWidth - marginRight
            // 底部对齐并留出底部Margin，得到Y坐标
            val y = height - boxHeight - marginBottom
            boxes.forEach {
                it.draw(canvas, x, y, boxWidth, boxHeight, paint)
                // Steps right by one box plus the divider for the next icon.
                x += boxWidth + dividerWidth
            }
        }
    }
}
