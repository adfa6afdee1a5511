/*
 * Concrete speed editor bound to an EditableWork: bindWork supplies the work, its time helper and
 * its speed data helper, which the base class's listeners need, so it must precede enter. enter
 * switches the section selector into speed mode and fills the speed selector from the floats c
 * returns. updateSpeedInfo also shows a one-at-a-time snackbar hint about the section under the
 * playhead, and each hint can be turned off through a shared-preference key. leave resets the
 * editing state and hides any hint.
 */
package com.melsatra.insta360.editor.single.player.widget.speed

import android.content.Context
import android.view.View

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.freecapture.SpeedDataHelper
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem
import com.melsatra.insta360.editor.single.player.widget.ISingleEditor
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.ui.abseditor.AbsSpeedEditorUI
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils

open class CommonSpeedEditor(
    val context: Context,
    speedSelector: DefaultSpeedSelector,
    sectionSelector: AbsSpeedEditorUI.SpeedSectionSelector,
    motionBlurWidget: AbsSpeedEditorUI.IMotionBlurWidget,
    val c: () -> FloatArray
) : BaseSpeedEditor(speedSelector, sectionSelector, motionBlurWidget),
    ISingleEditor {

    override lateinit var helper: SpeedDataHelper

    override lateinit var timeHelper: EditableWork.TimeHelper

    /**
     * Set in bindWork; the gear list, the selector setup and the hints read its frame rate, its
     * capture type and its play speed factor.
     */
    lateinit var work: EditableWork

    private var mSpeedToast: InstaToast? = null
    /**
     * Records whether the snackbar is currently shown; it gates both showing a new hint and hiding
     * one, since the toast object is kept and reused.
     */
    private var mIsSpeedToastShowing = false

    override fun bindWork(work: EditableWork) {
        this.work = work
        this.timeHelper = work.timeHelper()
        this.helper = work.speedDataHelper
    }

    /**
     * Speed choices by capture type, tested in order so the first match wins: 100 and 120 fps
     * reach 256x, 50 and 60 fps reach 64x, time-lapse and static time-lapse offer only speed-ups
     * from 2x, and anything else gets the 50/60 fps list.
     */
    open fun getSpeedGears(): List<SpeedItem> {
        return when {
            work.isFps(100.0) -> {
                floatArrayOf(
                    0.25f,
                    0.5f,
                    2f,
                    4f,
                    8f,
                    16f,
                    32f,
                    64f,
                    128f,
                    256f
                )
            }
            work.isFps(120.0) -> {
                floatArrayOf(
                    0.25f,
                    0.5f,
                    2f,
                    4f,
                    8f,
                    16f,
                    32f,
                    64f,
                    128f,
                    256f
                )
            }
            work.isFps(50.0) -> {
                floatArrayOf(0.25f, 0.5f, 2f, 4f, 8f, 16f, 32f, 64f)
            }
            work.isFps(60.0) -> {
                floatArrayOf(0.25f, 0.5f, 2f, 4f, 8f, 16f, 32f, 64f)
            }
            work.isTimeLapse() -> {
                floatArrayOf(2f, 4f, 8f, 16f, 32f, 64f)
            }
            work.isStaticTimeLapse() -> {
                floatArrayOf(2f, 4f, 8f, 16f, 32f, 64f)
            }
            else -> {
                floatArrayOf(0.25f, 0.5f, 2f, 4f, 8f, 16f, 32f, 64f)
            }
        }.map { SpeedItem(it) }
    }

    fun setBackListener(l: (View) -> Unit) {
        mSpeedSelector.setBackListener(l)
    }

    fun setShowBackBtn(show: Boolean) {
        mSpeedSelector.setShowBackBtn(show)
    }

    override fun enter(): Boolean {
        sectionSelector.enterSpeedEditingMode()
        showSpeedEditItemView()

        return true
    }

    private fun showSpeedEditItemView() {
        updateMotionBlur()

        // Items come from c, not getSpeedGears; the second value divides 16 by the work's play
        // speed factor, e.g. a factor of 2 gives 8.
        mSpeedSelector.setData(
            c().map { SpeedItem(it) },
            16f / work.playP.speedFactor
        )
        val currentTime: Long = sectionSelector.currentSrcTime
        mSpeedSelector.setEnabled(!helper.existSectionInPosition(currentTime))
    }

    /**
     * Overrides the base version without calling it, so the selector-enabling check is repeated
     * here.
     */
    override fun updateSpeedInfo() {
        val currentTime: Long = sectionSelector.currentSrcTime
        mSpeedSelector.setEnabled(!helper.existSectionInPosition(currentTime))

        // With a section under the playhead, speeds above 1 get the speed tip; otherwise play
        // speed is speed divided by speedFactor, e.g. speed 1 with factor 4 gives 0.25, which is
        // at most 0.5 and picks the low-speed tip worded for 100 fps or for other rates.
        val findSpeedSection = helper.findSpeedSection(currentTime)
        if (findSpeedSection != null) {
            val speed = findSpeedSection.speed
            val playSpeed = speed / work.playP.speedFactor
            if (findSpeedSection.speed > 1) {
                showSpeedToast(
                    FrameworksStringUtils.getInstance().getString(
                        R.string.speed_tips
                    ), "player_new_speed_tips_show"
                )
            } else {
                if (work.isFps(100.0) && playSpeed <= 0.5f) {
                    showSpeedToast(
                        FrameworksStringUtils.getInstance().getString(
                            R.string.low_speed_tips_100fps
                        ), "player_speed_too_slow"
                    )
                } else if (!work.isFps(100.0) && playSpeed <= 0.5f) {
                    showSpeedToast(
                        FrameworksStringUtils.getInstance().getString(
                            R.string.low_speed_tips_not_100fps
                        ), "player_speed_too_slow"
                    )
                } else {
                    hideSpeedToast()
                }
            }

        } else {
            hideSpeedToast()
        }
    }

    private fun showSpeedToast(content: String, type: String) {
        // The toast is built once and reused; its operation listener is replaced on every call, so
        // "do not show again" stores false under the key of the hint being shown now.
        if (mSpeedToast == null) {
            mSpeedToast = InstaToast()
                .setType(InstaToast.Type.Snackbar)
                .setOperationText(
                    FrameworksStringUtils.getInstance()
                        .getString(R.string.guide_do_not_show_again)
                )
        }
        mSpeedToast?.setOnOperationClicked(object : InstaToast.IOnOperationClickedListener {
            override fun onOperationClicked() {
                SharedPreferenceUtils.setBoolean(type, false)
                hideSpeedToast()
            }
        })
        // A hint appears only if its key is unset or true and no hint is already up; while one is
        // showing, a new call leaves its text unchanged.
        if (SharedPreferenceUtils.getBoolean(type, true) && !mIsSpeedToastShowing) {
            mSpeedToast?.setInfoText(content)
            mIsSpeedToastShowing = true
            (context as? FrameworksActivity)?.showToast(mSpeedToast)
        }
    }

    private fun hideSpeedToast() {
        if (mIsSpeedToastShowing) {
            mIsSpeedToastShowing = false
            if (mSpeedToast != null) {
                (context as? FrameworksActivity)?.hideToast(mSpeedToast)
            }
        }
    }

    /**
     * stopAndReset runs updateSpeedInfo, which may raise a hint, so hiding the toast after it
     * leaves the screen clear.
     */
    override fun leave() {
        stopAndReset()
        sectionSelector.leaveSpeedEditingMode()
        hideSpeedToast()
        mSpeedSelector.resetUI()
    }

}
