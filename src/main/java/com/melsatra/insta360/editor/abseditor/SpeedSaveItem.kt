/*
 * Carries speed sections and the motion-blur flag as one edit change, using the default wrap.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection

/**
 * @Description 速度保存数据
 */
data class SpeedSaveItem(val speedSectionList: ArrayList<SpeedSection>, val motionBlur: Boolean) : EditChangedItem {

    override fun wrap(): BatchSaveItem {
        return super.wrap()
    }
}
