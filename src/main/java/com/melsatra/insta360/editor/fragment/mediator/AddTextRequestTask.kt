/*
 * Prepares a solid-colour picture file for a title, creating it only when it is missing, then asks
 * the presenter on the main executor to add the title material.
 */
package com.melsatra.insta360.editor.fragment.mediator

import com.melsatra.insta360.editor.function.utils.PictureGeneratorUtils
import com.melsatra.insta360.frameworks.thread.ThreadManager
import java.io.File

internal class AddTextRequestTask(
    private val helper: ProjectEditorFragmentUiHelper,
    private val color: Int,
    private val textColor: Int,
    private val titleText: String,
) : Runnable {

    override fun run() {
        val file: File = PictureGeneratorUtils.getSolidPictureFile(color)
        if (!file.exists()) {
            PictureGeneratorUtils.createPicture(file, color)
        }
        // The option type and data index are read from the helper when this block runs, not when
        // the task was built.
        ThreadManager.getMainExecutor().execute {
            helper.mPresenter.addTitleMaterial(
                file, textColor, titleText,
                helper.mCurrentClickDataOptionType,
                helper.mCurrentDataIndex
            )
        }
    }
}
