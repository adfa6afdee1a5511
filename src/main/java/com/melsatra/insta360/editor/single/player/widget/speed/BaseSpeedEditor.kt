/*
 * Drives interactive speed-section editing by wiring the motion-blur toggle, the speed selector
 * and the section selector to callbacks that edit the helper's in-progress section. Picking a
 * speed at a free position starts a zero-length section, dragging moves its end, and both confirm
 * and cancel finish in stopAndReset. Subclasses supply helper and timeHelper, and
 * bindSpeedableModel must run before any motion-blur toggle or refresh, because speedModel is
 * lateinit.
 */
package com.melsatra.insta360.editor.single.player.widget.speed

import android.widget.CompoundButton

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.ISpeedEditor
import com.melsatra.insta360.editor.abseditor.ISpeedableModel
import com.melsatra.insta360.editor.abseditor.freecapture.SpeedDataHelper
import com.melsatra.insta360.editor.single.player.newPlayer.SpeedItem
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.ui.abseditor.AbsSpeedEditorUI
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import kotlin.math.max

abstract class BaseSpeedEditor(
    val mSpeedSelector: DefaultSpeedSelector,
    val sectionSelector: AbsSpeedEditorUI.SpeedSectionSelector,
    private val motionBlurWidget: AbsSpeedEditorUI.IMotionBlurWidget
) : ISpeedEditor {

    /**
     * Holds the in-progress section (currentEdit) and the saved sections; every listener
     * registered in init reads it, so a subclass must assign it before the UI can fire callbacks.
     */
    abstract var helper: SpeedDataHelper

    abstract var timeHelper: EditableWork.TimeHelper

    lateinit var speedModel: ISpeedableModel

    val currentSpeedSection: SpeedSection
        get() {
            return helper.currentEdit
        }

    init {
        this.motionBlurWidget.setMotionBlurChangedListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                speedModel.edit().editMotionBlur(isChecked)
            }

        })
        this.mSpeedSelector.setSpeedSelectListener(object : AbsSpeedEditorUI.ISpeedSelectorListener<SpeedItem> {
            override fun onSpeedSelect(item: SpeedItem) {
                val currentTime: Long = sectionSelector.currentSrcTime
                // A speed can only start a new section where none exists yet; otherwise the tap is
                // ignored.
                if (!helper.existSectionInPosition(currentTime)) {
                    helper.currentEdit.speed = item.value
                    // 同时修改起始时间和结束时间
                    helper.currentEdit.startTime = currentTime
                    helper.currentEdit.endTime = currentTime

                    // Asks the helper how far a section starting at currentTime may stretch, and
                    // the section selector limits dragging to those bounds.
                    val limitStartEnd = helper.getCurrentSpeedSectionLimitSrcTime(currentTime)
                    var start = limitStartEnd.first
                    var end = limitStartEnd.second
                    sLogger.fi("[onSpeedSelect] limitStart = $start, limitEnd=$end")
                    sectionSelector.startSelectSpeed(start, end)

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

        this.sectionSelector.setSpeedSectionListener(object : AbsSpeedEditorUI.ISpeedSectionChangeListener {
            override fun onSpeedPositionChange(timeSrc: Long) {
                this@BaseSpeedEditor.onSectionChange(timeSrc)
            }

            override fun onSpeedSectionDeleted(deleteSection: SpeedSection?) {
                if (deleteSection != null) {
                    this@BaseSpeedEditor.onSectionDeleted(deleteSection)
                }
            }
        })
    }

    override fun bindSpeedableModel(model: ISpeedableModel) {
        this.speedModel = model
    }

    open fun onConfirm() {
        // Only a section whose time gap passes isTimeGapValid is saved; the edit is reset either
        // way.
        val valid = helper.currentEdit.isTimeGapValid()
        sLogger.fi("[onConfirm] helper.currentEdit=" + helper.currentEdit + " , valid=" + valid)
        if (valid) {
            helper.addSpeedSection(helper.currentEdit)

            updateMotionBlur()
        }
        stopAndReset()
    }

    open fun onCancel() {
        stopAndReset()
    }

    /**
     * Shared exit path for confirm and cancel: it clears the draft, resets the selector UI and
     * ends range selection, then re-checks whether a speed can be picked at the current position.
     */
    fun stopAndReset() {
        helper.currentEdit.reset()
        mSpeedSelector.resetUI()

        sectionSelector.stopSelectSpeed()
        updateSpeedInfo()
    }

    open fun onSectionChange(timeSrc: Long) {
        // Drag updates move only the end; a negative source time is clamped to 0, and the confirm
        // button follows the gap's validity.
        helper.currentEdit.endTime = max(timeSrc, 0L)
        mSpeedSelector.setConfirmBtnEnabled(helper.currentEdit.isTimeGapValid())
    }

    open fun onSectionDeleted(deleteSection: SpeedSection) {
        sLogger.fi("[onSectionDeleted] deleteSection=$deleteSection")
        // Maps the deleted section's midpoint from progress-bar time to source time, e.g. start
        // 1000 and end 3000 give 2000; a negative result skips the deletion, but the UI is still
        // refreshed.
        val timeSrc: Long = timeHelper.getSrcTimeByProgressBarTime(
            true,
            (deleteSection.startTime + deleteSection.endTime) / 2
        )
        if (timeSrc >= 0) {
            helper.deleteSpeedSection(timeSrc)
        }
        updateSpeedInfo()
        updateMotionBlur()
    }

    protected fun updateMotionBlur() {
        // The widget receives whether any accelerated section exists, together with the model's
        // current motion-blur flag.
        val existSectionWithSpeed: Boolean = helper.containsAccelerateSpeed()
        motionBlurWidget.updateMotionBlurUI(
            existSectionWithSpeed,
            speedModel.isMotionBlur()
        )
    }

    open fun updateSpeedInfo() {
        // Speed selection is disabled while the playhead is inside an existing section, which
        // matches the check in onSpeedSelect.
        val currentSrcTime: Long = sectionSelector.currentSrcTime
        sLogger.fi("[updateSpeedInfo] time=$currentSrcTime")

        // 禁止选速度按钮
        mSpeedSelector.setEnabled(!helper.existSectionInPosition(currentSrcTime))
    }


    companion object {
        val sLogger: Logger = Logger.getLogger("BaseSpeedEditor")
    }

}
