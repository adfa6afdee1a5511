/*
 * Records a list of Record values as one edit entry for saving.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.ui.player.params.Record

data class FreeCaptureSaveItem(val recordList: ArrayList<Record>) :
    EditChangedItem
