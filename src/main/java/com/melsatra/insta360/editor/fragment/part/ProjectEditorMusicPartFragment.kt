/*
 * Shows a background-music editing panel with a start-offset scroller, a mix-ratio slider, the
 * track name and a change-music button. The companion functions keep at most one instance under a
 * fixed tag in the part container. show wires the panel's callbacks to the mediator and passes in
 * the BgmData before the panel is added. Edits change the panel's own mBgmData and are reported
 * back through onMusicSettingChange. update later pushes new data into whichever instance is
 * attached.
 */
package com.melsatra.insta360.editor.fragment.part

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.transition.Slide

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.fragment.view.IProjectEditorMediatorView
import com.melsatra.insta360.editor.model.data.BgmData
import com.melsatra.insta360.editor.single.view.bgm.FreeCaptureHScrollView
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

class ProjectEditorMusicPartFragment : Fragment() {
    companion object {
        const val DURATION_ANIMATION = 200L
        const val TAG_MUSIC_PART_FRAGMENT = "music_part_fragment"

        /**
         * If fragmentManager is null, every call here is skipped and nothing is shown.
         * commitAllowingStateLoss commits even after the host has saved its state.
         */
        fun show(
            fragmentManager: FragmentManager?,
            mediatorView: IProjectEditorMediatorView,
            bgmData: BgmData
        ) {
            val ft = fragmentManager?.beginTransaction()
            val fragment: Fragment? = fragmentManager
                ?.findFragmentByTag(TAG_MUSIC_PART_FRAGMENT)
            // The listeners and data are set before the transaction commits, so they are already
            // in place when onViewCreated runs initView.
            val musicPartFragment = ProjectEditorMusicPartFragment().apply {
                setOnHideListener(object : OnHideListener {
                    override fun onHideAction() {
                        mediatorView.exitMusicMode()
                    }
                })
                setMusicEditListener(object : IMusicEditListener {
                    override fun onMusicSettingChange(bgmData: BgmData) {
                        mediatorView.setBgm(bgmData)
                    }

                    override fun onChangeMusicClick() {
                        mediatorView.launchSelectMusic()
                    }
                })

                this.setBgmData(bgmData)
            }

            // An existing panel is removed in the same transaction that adds the new one, so the
            // tag never matches two panels.
            fragment?.let { ft?.remove(it) }
            ft?.add(R.id.fragment_part_container, musicPartFragment, TAG_MUSIC_PART_FRAGMENT)
            ft?.commitAllowingStateLoss()
        }

        /**
         * This does nothing when no fragment carries the tag.
         */
        fun hide(fragmentManager: FragmentManager?) {
            val fragment: Fragment? = fragmentManager?.findFragmentByTag(TAG_MUSIC_PART_FRAGMENT)
            if (fragment != null) {
                val ft = fragmentManager?.beginTransaction()
                ft?.remove(fragment)
                ft?.commitAllowingStateLoss()
            }
        }

        /**
         * This is ignored when the tagged fragment is missing or is not this type.
         */
        fun update(fragmentManager: FragmentManager?, bgmData: BgmData) {
            val fragment: Fragment? = fragmentManager?.findFragmentByTag(TAG_MUSIC_PART_FRAGMENT)
            (fragment as? ProjectEditorMusicPartFragment)?.setBgmData(bgmData)
        }
    }

    private lateinit var mMusicOffsetTv: TextView
    private lateinit var mChangeMusicBtn: Button
    private lateinit var mMixRatioSeekBar: AppCompatSeekBar

    private lateinit var mHideView: View
    /**
     * setBgmData checks whether this is initialized to tell whether the view exists yet.
     */
    lateinit var mMusicOffsetScrollView: FreeCaptureHScrollView
    private lateinit var mMusicWaveContainer: ViewGroup
    private lateinit var mMusicNameTv: TextView
    private lateinit var mMusicThumbIv: ImageView

    /**
     * This default stays in place until setBgmData runs, and initView reads whatever is here when
     * the view is built.
     */
    private var mBgmData: BgmData = BgmData()
    private var mOnHideListener: OnHideListener? = null
    private var mMusicEditListener: IMusicEditListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listeners and music data live only in fields that show sets, so a copy the system
        // recreates removes itself.
        if (savedInstanceState != null) hide(parentFragmentManager)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.editor_project_edit_music_layout, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHideView = view.findViewById(R.id.hide_view_iv)
        mMusicOffsetScrollView = view.findViewById(R.id.music_choose_start_position_scrollview)
        mMusicWaveContainer = view.findViewById(R.id.music_choose_wave_container)
        mMusicOffsetTv = view.findViewById(R.id.music_start_time_tv)
        mChangeMusicBtn = view.findViewById(R.id.change_music_btn)
        mMixRatioSeekBar = view.findViewById(R.id.mixing_ratio_progress)
        mMusicNameTv = view.findViewById(R.id.music_name_tv)
        mMusicThumbIv = view.findViewById(R.id.music_thumb_iv)

        val musicStartTimeCommonTv: TextView =
            requireView().findViewById(R.id.music_start_time_common_tv)
        musicStartTimeCommonTv.text = FrameworksStringUtils.getInstance()
            .getString(R.string.eidotr_music_start_time_text)
        val mixingRatioTv: TextView = requireView().findViewById(R.id.mixing_ratio_tv)
        mixingRatioTv.text = FrameworksStringUtils.getInstance()
            .getString(R.string.eidotr_music_mixing_ratio_text)
        mChangeMusicBtn.text = FrameworksStringUtils.getInstance()
            .getString(R.string.eidotr_music_change_music_text)

        initView()
    }

    /**
     * The panel leaves toward the top edge and enters from the bottom, and both moves run for
     * DURATION_ANIMATION milliseconds at linear speed.
     */
    override fun getExitTransition(): Any? {
        val expand = Slide()
        expand.duration =
            DURATION_ANIMATION
        expand.interpolator = LinearInterpolator()
        expand.slideEdge = Gravity.TOP
        return expand
    }

    override fun getEnterTransition(): Any? {
        val expand = Slide()
        expand.duration =
            DURATION_ANIMATION
        expand.interpolator = LinearInterpolator()
        expand.slideEdge = Gravity.BOTTOM
        return expand
    }

    private fun initView() {
        mHideView.setOnClickListener {
            mOnHideListener?.onHideAction()
        }

        mChangeMusicBtn.setOnClickListener {
            mMusicEditListener?.onChangeMusicClick()
        }

        mMusicOffsetScrollView.setFreeCaptureHScrollChangeListener(object :
            FreeCaptureHScrollView.FreeCaptureHScrollChangeListener {
            // For example, a child width of 2000 px, l = 500 and a duration of 60000 ms give an
            // offset of 15000 ms. This callback only updates the label. The listener hears nothing
            // until the scroll ends.
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                // Map the scroll position onto the track duration
                mBgmData.bgmOffset =
                    (l.toFloat() / mMusicOffsetScrollView.getChildAt(0).measuredWidth * mBgmData.bgmDuration).toLong()
                // A negative l, as during overscroll, would give a negative offset, so the offset
                // is clamped to 0.
                if (mBgmData.bgmOffset < 0) {
                    mBgmData.bgmOffset = 0
                }
                // This shows seconds and hundredths, so 15230 ms becomes "15.23s". Minutes are not
                // split out, so 75000 ms shows as "75.00s".
                mMusicOffsetTv.text = String.format(
                    "%02d.%02ds",
                    mBgmData.bgmOffset / 1000,
                    mBgmData.bgmOffset % 1000 / 10
                )
            }

            // The final offset comes from the scroller's positionScale rather than pixel
            // arithmetic. This is the only scroll callback that notifies the listener.
            override fun onScrollEnd(positionScale: Float) {
                mBgmData.bgmOffset = (mBgmData.bgmDuration * positionScale).toLong()
                mMusicOffsetTv.text = String.format(
                    "%02d.%02ds",
                    mBgmData.bgmOffset / 1000,
                    mBgmData.bgmOffset % 1000 / 10
                )
                mMusicEditListener?.onMusicSettingChange(mBgmData)
            }
        })

        // The child's measured width is not usable until layout has run, so restoring the scroll
        // position waits for the first pass where the view is laid out. The listener then removes
        // itself so this runs once. For example, an offset of 15000 of 60000 ms on a 2000 px child
        // gives scrollX 500.
        mMusicOffsetScrollView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (mMusicOffsetScrollView.isLaidOut) {
                    mMusicOffsetScrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    mMusicOffsetScrollView.scrollX =
                        (mMusicOffsetScrollView.getChildAt(0).measuredWidth * (mBgmData.bgmOffset.toFloat() / mBgmData.bgmDuration)).toInt()
                }
            }
        })

        // TextUtils.isEmpty treats both null and "" as empty, so the waveform area is hidden
        // whenever no track URL is set.
        mMusicWaveContainer.visibility = if (TextUtils.isEmpty(mBgmData.bgmUrl)) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Progress 0..100 stands for bgmWeight 0..1. toInt truncates, so a weight of 0.357 shows
        // as 35.
        mMixRatioSeekBar.max = 100
        mMixRatioSeekBar.progress = (mBgmData.bgmWeight * 100).toInt()
        mMixRatioSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // The weight is written and reported only when the drag ends, so the listener gets one
            // update per gesture rather than one per progress step.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mBgmData.bgmWeight = mMixRatioSeekBar.progress.toFloat() / 100
                mMusicEditListener?.onMusicSettingChange(mBgmData)
            }

        })

        mMusicNameTv.text = mBgmData.bgmName
        mMusicOffsetTv.text = String.format(
            "%02d.%02ds",
            mBgmData.bgmOffset / 1000,
            mBgmData.bgmOffset % 1000 / 10
        )

        // The two icons jump the ratio to its ends, 0 here and 100 below, which set bgmWeight to
        // 0.0 and 1.0. Each click notifies the listener at once.
        val mixingIconIv: ImageView = requireView().findViewById(R.id.mixing_icon_iv)
        mixingIconIv.setOnClickListener {
            mMixRatioSeekBar.progress = 0
            mBgmData.bgmWeight = mMixRatioSeekBar.progress.toFloat() / 100
            mMusicEditListener?.onMusicSettingChange(mBgmData)
        }

        val mixingMusicIconIv: ImageView = requireView().findViewById(R.id.mixing_music_icon_iv)
        mixingMusicIconIv.setOnClickListener {
            mMixRatioSeekBar.progress = 100
            mBgmData.bgmWeight = mMixRatioSeekBar.progress.toFloat() / 100
            mMusicEditListener?.onMusicSettingChange(mBgmData)
        }
    }

    /**
     * show calls this before the view exists, so the method stores the data and returns early, and
     * initView picks it up later. Once the view exists, the widgets are refreshed directly. Unlike
     * initView, scrollX is set at once from the current measured width.
     */
    fun setBgmData(bgmData: BgmData) {
        mBgmData = bgmData.copy()
        if (!this::mMusicOffsetScrollView.isInitialized) return
        mMusicOffsetScrollView.scrollX =
            (mMusicOffsetScrollView.getChildAt(0).measuredWidth * (mBgmData.bgmOffset.toFloat() / mBgmData.bgmDuration)).toInt()

        mMusicWaveContainer.visibility = if (TextUtils.isEmpty(mBgmData.bgmUrl)) {
            View.GONE
        } else {
            View.VISIBLE
        }

        mMusicOffsetTv.text = String.format(
            "%02d.%02ds",
            mBgmData.bgmOffset / 1000,
            mBgmData.bgmOffset % 1000 / 10
        )

        mMusicNameTv.text = mBgmData.bgmName
        mMixRatioSeekBar.progress = (mBgmData.bgmWeight * 100).toInt()
    }

    /**
     * Until this is set, tapping the hide view does nothing.
     */
    fun setOnHideListener(onHideListener: OnHideListener) {
        mOnHideListener = onHideListener
    }

    /**
     * Until this is set, edits still change mBgmData but reach no one.
     */
    fun setMusicEditListener(musicEditListener: IMusicEditListener) {
        mMusicEditListener = musicEditListener
    }
}
