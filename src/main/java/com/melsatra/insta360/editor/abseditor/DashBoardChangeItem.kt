/*
 * Records a dashboard settings change as one edit entry for saving.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.editor.abseditor.data.DashBoardSettings

data class DashBoardChangeItem(val dashBoardSettings: DashBoardSettings) : EditChangedItem
