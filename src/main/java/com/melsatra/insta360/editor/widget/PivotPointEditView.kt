/*
 * A panel for editing a roll angle and picking one of a list of gear items. The seek bar spans
 * -360 to 360 degrees. Each seek bar change and the reset button go through update, which shows
 * the angle rounded to a multiple of 5 and reports the unrounded degree as radians to
 * onRadiansChangeListener. setRadianFromOutside goes the other way: it turns radians into rounded
 * degrees and moves the seek bar. Gears given to setItems are drawn by the inner Adapter as a
 * horizontal list, where the gear equal to curSelectedGear is highlighted and a tap selects it and
 * calls onSelectListener.
 */
package com.melsatra.insta360.editor.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.utils.kotlind.function.ui.setVisible
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

import kotlin.math.PI
import kotlin.math.roundToInt

class PivotPointEditView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    companion object {
        const val MAX_ANGLE = 360f
        const val MIN_ANGLE = -360f
        val ITEM_WIDTH = FrameworksSystemUtils.dp2px(55f)
        val ITEM_HEIGHT = FrameworksSystemUtils.dp2px(24f)
    }

    var onRadiansChangeListener: ((radians: Float) -> Unit)? = null
    var onSelectListener: ((GearItem) -> Unit)? = null
    val gears = mutableListOf<GearItem>()
    var curSelectedGear: GearItem? = null
        set(value) {
            field = value
            adapter.notifyDataSetChanged()
        }

    /**
     * Initializers and init blocks run in declaration order, so this inflate must come before the
     * findViewById properties below, or their non-null lookups would fail.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_pivot_point_edit_view, this, true)
    }

    val adapter = Adapter()
    val resetBtn: ImageView = findViewById<ImageView>(R.id.reset_btn)
    val viewFinderBtn: ImageView = findViewById<ImageView>(R.id.view_finder)
    val rollPartView: View = findViewById<View>(R.id.roll_part)
    val gearsView: RecyclerView = findViewById<RecyclerView>(R.id.fov_gears)
    val seekBar: DashSeekBar = findViewById<DashSeekBar>(R.id.seek_bar)
    val angleTv: TextView = findViewById<TextView>(R.id.angle)

    init {
        // Reset reports 0 to the label and listener first, then moves the seek bar back to 0.
        resetBtn.setOnClickListener { update(0); seekBar.setValue(0f) }
        seekBar.setValueRange(MIN_ANGLE, MAX_ANGLE)
        seekBar.listener = {
            update(it.roundToInt())
        }

        val space = FrameworksSystemUtils.dp2px(32f)
        gearsView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Adds a 32dp gap to the right of every item except the last, so the row ends flush.
        gearsView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val layoutManager = parent.layoutManager!!
                if (layoutManager.getPosition(view) != adapter.itemCount - 1) {
                    outRect.set(0, 0, space, 0)
                } else {
                    outRect.set(0, 0, 0, 0)
                }
            }
        })
        gearsView.adapter = adapter
    }

    fun setItems(list: List<GearItem>) {
        gears.clear()
        gears.addAll(list)
        adapter.notifyDataSetChanged()
    }

    private fun update(degree: Int) {
        // Only the label is rounded; the listener receives the exact degree in radians.
        angleTv.text = roundTo5(degree).toString()
        onRadiansChangeListener?.invoke(degree2radian(degree))
    }

    /**
     * Integer division truncates toward zero, and the remainder is then rounded. For example, 12
     * gives i=2 and 2/5=0.4, which rounds to 0, so 10. 13 gives 0.6, which rounds to 1, so 15. -13
     * gives i=-2 and -0.6, which rounds to -1, so -15.
     */
    private fun roundTo5(degree: Int): Int {
        val i = degree / 5
        return (i + ((degree - i * 5) / 5f).roundToInt()) * 5
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    fun getCurRadian(): Float {
        // Read from the seek bar's current value and rounded twice (to a whole degree, then to 5),
        // so this can differ from the unrounded value update last reported.
        return degree2radian(roundTo5(seekBar.curValue.roundToInt()))
    }

    fun setRadianFromOutside(radian: Float) {
        // For example, 0.5 radians is about 28.65 degrees, which rounds to 29 and then to 30.
        val f = roundTo5(((radian / PI) * 180).roundToInt()).toFloat()
        angleTv.text = (f.roundToInt()).toString()
        seekBar.setValue(f)
    }

    fun setShowPart(showRoll: Boolean) {
        rollPartView.setVisible(showRoll)
    }

    fun setShowGears(b: Boolean) {
        gearsView.setVisible(b)
    }

    /**
     * For example, 90 degrees gives 0.5 * PI, about 1.5708.
     */
    private fun degree2radian(it: Int) = (it / 180f) * PI.toFloat()

    inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            // Each item is a bare bold TextView at least 55dp wide and 24dp high, which Holder
            // relies on when it casts.
            return Holder(TextView(parent.context).apply {
                textSize = 12f
                minWidth = ITEM_WIDTH
                gravity = Gravity.CENTER
                typeface = Typeface.create("", Typeface.BOLD)
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, ITEM_HEIGHT)
            })
        }

        override fun getItemCount(): Int {
            return gears.size
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = gears[position]
            holder.name.text = item.uiText
            // Data-class equality compares all three fields, so any gear equal to the selected one
            // is highlighted.
            if (item == curSelectedGear) {
                holder.name.background = context.resources.getDrawable(R.drawable.bg_radius_12dp_white)
                holder.name.setTextColor(context.resources.getColor(R.color.black))
            } else {
                holder.name.background = null
                holder.name.setTextColor(context.resources.getColor(R.color.white))
            }
            holder.itemView.setOnClickListener {
                curSelectedGear = item
                notifyDataSetChanged()
                onSelectListener?.invoke(item)
            }
        }
    }

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val name = v as TextView
    }

    /**
     * bundle is carried for onSelectListener and is not read by this view.
     */
    data class GearItem(val name: String, val bundle: Any?, val uiText: String)
}
