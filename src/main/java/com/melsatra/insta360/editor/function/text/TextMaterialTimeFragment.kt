/*
 * Lets the user pick a duration from 1 to 10 seconds with a seek bar and reports the choice
 * through a callback. The companion's show adds a new instance to a container and passes the
 * starting time in its arguments. onCreateByFrameworks reads that time back, and onViewCreated
 * uses it to fill the label and set the seek bar position. While the bar moves, only the label
 * changes; the callback fires once, when the touch ends. hide removes the instance it finds by its
 * tag.
 */
package com.melsatra.insta360.editor.function.text

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment

class TextMaterialTimeFragment: FrameworksFragment() {

    private lateinit var mTimeSettingTv: TextView
    private lateinit var mTimeSettingSeekBar: SeekBar
    /**
     * Milliseconds. Stays at 1000 only when the fragment has no arguments bundle.
     */
    private var mTime = 1000L
    /**
     * show sets this before the commit. It is not stored in the arguments, so an instance rebuilt
     * from saved state has no callback.
     */
    private var mTrimEndCallback: ChangeTrimEndCallback? = null

    fun setChangeTrimEndCallback(callback: ChangeTrimEndCallback?) {
        mTrimEndCallback = callback
    }

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        // The fallback applies only when arguments is null; a bundle without the key makes getLong
        // return 0.
        mTime = arguments?.getLong(KEY_TIME)?:1000L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.editor_fragment_add_title_material_time_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initTimeView(view)
        initSeekBar(view)
    }

    private fun initTimeView(view: View) {
        mTimeSettingTv = view.findViewById(R.id.time_setting_tv)
        mTimeSettingTv.apply {
            text = DurationUtils.getShowTime(mTime)
        }
    }

    private fun initSeekBar(view: View) {
        mTimeSettingSeekBar = view.findViewById(R.id.time_setting_seek_bar)
        // Maps the time onto 0..100 progress, the inverse of getTime: 5500 ms gives
        // (5500-1000)/9000*100 = 50.
        mTimeSettingSeekBar.progress =  ((mTime - MIN_TIME)*1f / (MAX_TIME - MIN_TIME) * 100).toInt()
        mTimeSettingSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val time = getTime(progress)
                mTimeSettingTv.text = DurationUtils.getShowTime(time)
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            // The only place the caller hears of a new time, so dragging through many steps
            // reports just the final one.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                    val time = getTime(it.progress)
                    mTrimEndCallback?.onChange(time)
                }
            }

        })
    }

    /**
     * Progress 50 gives 9000*0.5+1000 = 5500 ms; toLong truncates the float product toward zero.
     */
    private fun getTime(progress: Int): Long {
        //progress 为百分比 所以要除100
        return ((MAX_TIME - MIN_TIME)*(progress / 100f) + MIN_TIME).toLong()
    }

    companion object {
        private const val TAG = "time_fragment"

        private const val KEY_TIME = "time"

        //初始1.0秒
        private const val MIN_TIME = 1000L
        //最长10.0秒
        private const val MAX_TIME = 10000L

        /**
         * 显示
         */
        fun show(fragmentManager: FragmentManager?, @IdRes containerViewId: Int, time: Long,
                 callback: ChangeTrimEndCallback) {
            fragmentManager?.let{
                val ft = it.beginTransaction()
                val fragment = TextMaterialTimeFragment()
                val bundle = Bundle()
                bundle.putLong(KEY_TIME, time)
                fragment.arguments = bundle
                fragment.setChangeTrimEndCallback(callback)
                ft.add(containerViewId, fragment, TAG)
                // Adds the fragment synchronously, so it exists when show returns, and does not
                // throw if state was already saved.
                ft.commitNowAllowingStateLoss()
            }
        }

        /**
         * 隐藏
         */
        fun hide(fragmentManager: FragmentManager?) {
            // Does nothing when the manager is null or no fragment with the tag is attached.
            fragmentManager?.let{ manager ->
                manager.findFragmentByTag(TAG)?.let { fragment ->
                    val ft = manager.beginTransaction()
                    ft.remove(fragment)
                    ft.commitNowAllowingStateLoss()
                }
            }
        }
    }

    //结束的时间监听
    interface ChangeTrimEndCallback {
        /**
         * Receives the chosen time in milliseconds, from 1000 to 10000 for progress 0..100.
         */
        fun onChange(trimEnd: Long)
    }

}
