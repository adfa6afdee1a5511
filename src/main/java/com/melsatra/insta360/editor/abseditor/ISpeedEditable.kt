package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection

/**
 *(Editable) 变速片段的数据编辑和库级模块
 */
interface ISpeedEditable {
    /**
     * 添加一条变速片段信息到当前编辑tmp
     * @param section 变速片段信息
     */
    fun addSpeedSection(section: SpeedSection)

    /**
     * 删除一个变速片段信息从当前编辑tmp
     * @param section 变速片段信息
     */
    fun delSpeedSection(section: SpeedSection):Boolean
    /**
     * 修改运动模糊信息到当前编辑tmp
     * @param isOpen 是否开启运动模糊
     */
    fun editMotionBlur(isOpen:Boolean)
}
