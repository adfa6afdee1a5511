/*
 * Connects a trim controller, a section selector and a trimmable model. Controller button events
 * tell the selector to trim the current section's start or end, or to stop. Each section change
 * from the selector is written back into the model and shown as time text on the controller.
 * Subclasses react through the empty onStart/onStop hooks.
 */
package com.melsatra.insta360.editor.single.player.widget.trim

import com.melsatra.insta360.editor.abseditor.ITrimEditor
import com.melsatra.insta360.editor.abseditor.ITrimableModel
import com.melsatra.insta360.editor.abseditor.Section
import com.melsatra.insta360.editor.function.utils.DurationUtils
import com.melsatra.insta360.frameworks.ui.abseditor.AbsTrimUI

open class DefaultTrimEditor(var trimController: DefaultTrimController, var trimSectionSelector: AbsTrimUI.TrimSectionSelector) : ITrimEditor {

    /**
     * bindTrimableModel must run before any button click or section change. Otherwise the
     * listeners throw UninitializedPropertyAccessException.
     */
    lateinit var trimModel: ITrimableModel

    init {
        trimController.setListener(object : AbsTrimUI.TrimControllerListener {
            override fun onTrimLeftClicked() {
                val trimSection = trimModel.curTrimSection
                // The selector receives the model's current bounds, so trimming starts from the
                // saved section.
                trimSectionSelector.trimStart(trimSection.start, trimSection.end)
                onStartTrimLeft()
            }

            override fun onTrimRightClicked() {
                val trimSection = trimModel.curTrimSection
                trimSectionSelector.trimEnd(trimSection.start, trimSection.end)
                onStartTrimRight()
            }

            override fun onStop() {
                trimSectionSelector.stopTrim()
                onStopTrim()
            }
        })
        trimSectionSelector.setTrimSectionListener(object : AbsTrimUI.TrimSectionListener {
            override fun onTrimSectionChange(start: Long, end: Long, time: Long) {
                // Each change replaces the model's section, and the label shows the time the
                // selector reports.
                trimModel.edit().editTrimSection(Section(start, end))
                trimController.onTrimming(DurationUtils.getShowTimeText(time))
            }
        })
    }

    override fun bindTrimableModel(model: ITrimableModel) {
        this.trimModel = model
        // Shows the section length, for example start 2000 and end 7000 give the text for 5000.
        trimController.onTrimming(DurationUtils.getShowTimeText(model.curTrimSection.end - model.curTrimSection.start))
    }

    /**
     * Goes through the controller, so the selection state and the listener callbacks stay in step.
     */
    fun startTrimLeft() {
        trimController.startTrimLeft()
    }

    fun startTrimEnd() {
        trimController.startTrimEnd()
    }

    /**
     * Called after the selector has been told to trim. The default does nothing.
     */
    protected open fun onStartTrimLeft() {}

    protected open fun onStartTrimRight() {}

    fun stopTrim() {
        trimController.stopTrim()
    }

    protected open fun onStopTrim() {}
}
