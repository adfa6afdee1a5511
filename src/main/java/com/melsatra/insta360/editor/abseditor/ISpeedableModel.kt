/*
 * Exposes speed-change state: the section being edited, the list of speed sections and whether
 * motion blur is on. Speed observers register here alongside the IEditable change listeners.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection

import java.util.ArrayList

/**
 *(Editable) 变速组件的数据源
 */
interface ISpeedableModel : IEditable {
    /**
     * 获取当前编辑的变速片段
     */
    val curEditSection: SpeedSection

    /**
     * 获取当前的变速片段列表
     */
    val curSpeedSections: ArrayList<SpeedSection>

    fun registerSpeedListener(l: ISpeedObserver)
    fun unRegisterSpeedListener(l: ISpeedObserver)

    /**
     * 是否开启运动模糊
     */
    fun isMotionBlur():Boolean
    /**
     * Both overrides forward to IEditable's default bodies; the extra parentheses around l in the
     * unregister call change nothing.
     */
    override fun registerDataChangeListener(l: EditableWork.IConfigObserver) = super.registerDataChangeListener(l)
    override fun unRegisterDataChangeListener(l: EditableWork.IConfigObserver) = super.unRegisterDataChangeListener((l))
}
