/*
 * Runs the speed-editing panel for one work. bindWork must run first: it fills the lateinit work,
 * timeHelper and helper fields that the other methods read. enter switches the section selector
 * into speed mode and fills the speed selector with steps picked from the work's frame rate or
 * time-lapse type. updateSpeedInfo disables the selector when the current source time already lies
 * in a speed section, and shows a snackbar tip while the speed there is above 1. leave stops
 * playback state, leaves speed mode, hides the tip and resets the selector UI.
 */
package com.melsatra.insta360.editor.single.player.goPlayer.adapter

import android.content.Context
import android.view.View
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.freecapture.SpeedDataHelper
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem
import com.melsatra.insta360.editor.single.player.widget.ISingleEditor
import com.melsatra.insta360.editor.single.player.widget.speed.DefaultSpeedEditor
import com.melsatra.insta360.editor.single.player.widget.speed.DefaultSpeedSelector
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.abseditor.AbsSpeedEditorUI
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils

class GoSpeedEditor(
    val context: Context,
    speedSelector: DefaultSpeedSelector,
    sectionSelector: AbsSpeedEditorUI.SpeedSectionSelector,
    motionBlurWidget: AbsSpeedEditorUI.IMotionBlurWidget
) : DefaultSpeedEditor(speedSelector, sectionSelector, motionBlurWidget), ISingleEditor {
    lateinit var work: EditableWork
    override lateinit var timeHelper: EditableWork.TimeHelper
    override lateinit var helper: SpeedDataHelper

    /**
     * Set only when a show was requested. It keeps repeated updates from showing the same toast
     * twice, and it lets hideSpeedToast skip the hide call when nothing was shown.
     */
    private var mIsSpeedToastShowing = false
    private var mSpeedToast: InstaToast? = null

    override fun bindWork(work: EditableWork) {
        this.work = work
        timeHelper = work.timeHelper()
        helper = work.speedDataHelper
    }

    override fun enter(): Boolean {
        sectionSelector.enterSpeedEditingMode()
        showSpeedEditItemView()
        return true
    }

    private fun showSpeedEditItemView() {
        updateMotionBlur()
        // The second argument is 16 divided by the play speed factor. A factor of 1 gives 16, and
        // a factor of 2 gives 8.
        mSpeedSelector.setData(getItems(work), 16f / work.playP.speedFactor)
        val srcTime = sectionSelector.currentSrcTime
        // The selector is locked while the playhead sits inside an existing speed section. It is
        // enabled only in a gap between sections.
        mSpeedSelector?.isEnabled = !helper.existSectionInPosition(srcTime)
    }

    override fun updateSpeedInfo() {
        val srcTime = sectionSelector.currentSrcTime
        mSpeedSelector.isEnabled = !helper.existSectionInPosition(srcTime)
        // A speed of 2 shows the tip. A speed of exactly 1 or slower hides it.
        if (helper.getSpeedByTime(srcTime) > 1) {
            showSpeedToast()
        } else {
            hideSpeedToast()
        }
    }

    override fun leave() {
        stopAndReset()
        sectionSelector.leaveSpeedEditingMode()
        hideSpeedToast()
        mSpeedSelector.resetUI()
    }

    private fun showSpeedToast() {
        // The toast is built lazily on first need and then reused for every later show and hide.
        if (mSpeedToast == null) {
            mSpeedToast = InstaToast()
                .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.speed_tips) as CharSequence?)
                .setType(InstaToast.Type.Snackbar)
                .setOperationText(FrameworksStringUtils.getInstance().getString(R.string.guide_do_not_show_again))
                .setOnOperationClicked(object : InstaToast.IOnOperationClickedListener {
                    override fun onOperationClicked() {
                        // Storing false makes the check below fail on later calls, so the tip is
                        // not shown again. That check defaults to true when the key is unset.
                        SharedPreferenceUtils.setBoolean("player_new_speed_tips_show", false)
                        hideSpeedToast()
                    }
                })
        }
        // Both conditions must hold: the user has not turned the tip off, and it is not already
        // marked as showing.
        if (SharedPreferenceUtils.getBoolean("player_new_speed_tips_show", true) &&
            !mIsSpeedToastShowing
        ) {
            mIsSpeedToastShowing = true
            (context as? FrameworksActivity)?.showToast(mSpeedToast)
        }
    }

    private fun hideSpeedToast() {
        // This does nothing unless this editor marked the toast as showing, so calling it from
        // leave or a normal-speed update is harmless.
        if (mIsSpeedToastShowing) {
            mIsSpeedToastShowing = false
            if (mSpeedToast != null) {
                (context as? FrameworksActivity)?.hideToast(mSpeedToast)
            }
        }
    }

    fun setShowBackBtn(show: Boolean) {
        mSpeedSelector.setShowBackBtn(show)
    }

    fun setBackListener(l: (View) -> Unit) {
        mSpeedSelector.setBackListener(l)
    }

    companion object {
        /**
         * Only the 100/120fps list adds 128 and 256. The two time-lapse lists start at 2, so they
         * offer no speeds below 1.
         */
        private val SPEED_ARRAY_30FPS = floatArrayOf(
            0.25f,
            0.5f, 2f, 4f,
            8f,
            16f,
            32f,
            64f
        )

        private val SPEED_ARRAY_50FPS_60FPS = floatArrayOf(
            0.25f,
            0.5f, 2f, 4f,
            8f,
            16f,
            32f,
            64f
        )

        private val SPEED_ARRAY_100FPS_120FPS = floatArrayOf(
            0.25f,
            0.5f, 2f, 4f,
            8f,
            16f,
            32f,
            64f, 128f, 256f
        )
        private val SPEED_TIME_LAPSE = floatArrayOf(
            2f, 4f,
            8f, 16f,
            32f, 64f
        )

        private val SPEED_STATIC_TIME_LAPSE = floatArrayOf(
            2f, 4f,
            8f, 16f,
            32f, 64f
        )

        /**
         * The first matching branch wins. The isFps(100.0) check comes before isFps(50.0), and
         * both come before the time-lapse checks. So a work matching isFps(100.0) gets the longest
         * list even if it is also a time-lapse. Any work matching none of the checks falls back to
         * the 30fps list.
         */
        fun getItems(work: IWork): ArrayList<SpeedItem> {
            val items = ArrayList<SpeedItem>()
            val speedArray: FloatArray
            when {
                work.isFps(100.0) -> speedArray =
                    SPEED_ARRAY_100FPS_120FPS
                work.isFps(50.0) -> speedArray =
                    SPEED_ARRAY_50FPS_60FPS
                work.isTimeLapse -> speedArray =
                    SPEED_TIME_LAPSE
                work.isStaticTimeLapse -> speedArray =
                    SPEED_STATIC_TIME_LAPSE
                else -> speedArray =
                    SPEED_ARRAY_30FPS
            }
            // One SpeedItem is made per value, in array order, so the selector lists speeds from
            // slowest to fastest.
            for (speed in speedArray) {
                val item = SpeedItem()
                item.value = speed
                items.add(item)
            }
            return items
        }
    }
}
