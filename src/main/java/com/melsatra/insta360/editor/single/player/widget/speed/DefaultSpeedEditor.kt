/*
 * Lets the user add and delete speed sections on a timeline by linking a speed picker and a range
 * selector to a SpeedDataHelper. Picking a speed where no section exists fills helper.currentEdit
 * and starts range selection. Moving the range updates the end time, and confirm is enabled only
 * while the time gap is valid. Confirm stores a valid edit and cancel drops it; both then reset
 * the UI through stopAndReset. bindSpeedableModel must run before motion-blur toggles or
 * updateMotionBlur, because speedModel is lateinit, and subclasses supply helper and timeHelper.
 */
package com.melsatra.insta360.editor.single.player.widget.speed

import android.widget.CompoundButton

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.freecapture.SpeedDataHelper
import com.melsatra.insta360.editor.abseditor.ISpeedEditor
import com.melsatra.insta360.editor.abseditor.ISpeedableModel
import com.melsatra.insta360.editor.single.player.goPlayer.adapter.GoEditorMain
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.abseditor.AbsSpeedEditorUI
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import kotlin.math.max

abstract class DefaultSpeedEditor(

    val mSpeedSelector: DefaultSpeedSelector,

    val sectionSelector: AbsSpeedEditorUI.SpeedSectionSelector,

    private val motionBlurWidget: AbsSpeedEditorUI.IMotionBlurWidget,
) : ISpeedEditor {

    abstract var helper: SpeedDataHelper

    abstract var timeHelper: EditableWork.TimeHelper

    lateinit var speedModel: ISpeedableModel

    /**
     * Reads through to helper on every access, so it always reflects the edit in progress.
     */
    val currentSpeedSection: SpeedSection
        get() = helper.currentEdit

    override fun bindSpeedableModel(model: ISpeedableModel) {
        speedModel = model
    }


    init {
        // Writes the toggle straight into the bound model, and throws
        // UninitializedPropertyAccessException if no model has been bound yet.
        motionBlurWidget.setMotionBlurChangedListener(CompoundButton.OnCheckedChangeListener { _, isChecked ->
            speedModel.edit().editMotionBlur(isChecked)
        })
        mSpeedSelector.setSpeedSelectListener(object : AbsSpeedEditorUI.ISpeedSelectorListener<SpeedItem> {

            // 选择了一个新的变速item
            override fun onSpeedSelect(item: SpeedItem) {
                // 当前选中的速度时间
                val curSrcTime = sectionSelector.getCurrentSrcTime()
                // 当前变速时间区间里面没有变速 section
                if (!helper.existSectionInPosition(curSrcTime)) {
                    // Start and end are both the current time, so the section has zero length
                    // until onSectionChange moves its end.
                    helper.currentEdit.speed = item.value
                    helper.currentEdit.startTime = curSrcTime
                    helper.currentEdit.endTime = curSrcTime
                    // These bounds from helper limit how far the range selector can be dragged
                    // from curSrcTime.
                    val (limitStart, limitEnd) = helper.getCurrentSpeedSectionLimitSrcTime(curSrcTime)
                    GoEditorMain.sLogger.fi("[onSpeedSelect] limitStart = $limitStart, limitEnd=$limitEnd")
                    sectionSelector.startSelectSpeed(limitStart, limitEnd)
                    updateMotionBlur()
                }
            }

            override fun onConfirmClicked() {
                onConfirm()
            }

            override fun onCancelClicked() {
                onCancel()
            }
        })
        sectionSelector.setSpeedSectionListener(object : AbsSpeedEditorUI.ISpeedSectionChangeListener {
            override fun onSpeedPositionChange(timeSrc: Long) {
                onSectionChange(timeSrc)
            }

            override fun onSpeedSectionDeleted(deleteSection: SpeedSection?) {
                if (deleteSection != null) {
                    onSectionDeleted(deleteSection)
                }
            }

        })
    }

    open fun onConfirm() {
        // An invalid gap, such as a zero-length section that was never dragged, is dropped, but
        // the UI is still reset below.
        val valid = helper.currentEdit.isTimeGapValid()
        sLogger.fi("[onConfirm] helper.currentEdit=${helper.currentEdit} , valid=$valid")
        if (valid) {
            helper.addSpeedSection(helper.currentEdit)
            updateMotionBlur()
        }
        stopAndReset()
    }

    open fun onCancel() {
        stopAndReset()
    }

    fun stopAndReset() {
        // The edit is cleared first so that updateSpeedInfo re-checks the selector's enabled state
        // against stored sections only.
        helper.currentEdit.reset()
        mSpeedSelector.resetUI()
        sectionSelector.stopSelectSpeed()
        updateSpeedInfo()
    }

    open fun onSectionChange(timeSrc: Long) {
        // Negative times clamp to zero, so -200 becomes 0.
        helper.currentEdit.endTime = max(timeSrc, 0L)
        mSpeedSelector.setConfirmBtnEnabled(helper.currentEdit.isTimeGapValid())
    }

    open fun onSectionDeleted(deleteSection: SpeedSection) {
        sLogger.fi("[onSectionDeleted] deleteSection=$deleteSection")
        // The midpoint is used to locate the section; for example, 1000..3000 gives 2000, which is
        // then mapped from progress-bar time to source time.
        val centerTime = (deleteSection.startTime + deleteSection.endTime) / 2
        val originTime = timeHelper.getSrcTimeByProgressBarTime(true, centerTime)
        // A negative mapped time deletes nothing, but the UI below is refreshed anyway.
        if (originTime >= 0) {
            helper.deleteSpeedSection(originTime)
        }
        updateSpeedInfo()
        updateMotionBlur()
    }

    protected fun updateMotionBlur() {
        // The first argument tells whether any section speeds up playback; the second is the
        // model's current motion-blur flag.
        motionBlurWidget.updateMotionBlurUI(helper.containsAccelerateSpeed(), speedModel.isMotionBlur())
    }

    open fun updateSpeedInfo() {
        val timeSrc = sectionSelector.getCurrentSrcTime()
        sLogger.fi("[updateSpeedInfo] time=$timeSrc")
        // Picking a speed is disabled while the current time sits inside an existing section,
        // which matches the check in onSpeedSelect.
        mSpeedSelector.setEnabled(!helper.existSectionInPosition(timeSrc))
    }

    companion object {

        val sLogger: Logger = Logger.getLogger("DefaultSpeedEditor")

    }

}
