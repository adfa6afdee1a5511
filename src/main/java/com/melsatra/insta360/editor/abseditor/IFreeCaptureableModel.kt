/*
 * Exposes free-capture state for the working edit: the list of keyframe records and the highlight
 * values, held as Long. Free-capture observers register here, next to the generic change listeners
 * inherited from IEditable.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.ui.player.params.Record

import java.util.ArrayList

/**
 *(Editable)自由镜头功能的数据源
 */
interface IFreeCaptureableModel : IEditable {
    /**
     * 获取自由镜头记录  当前编辑tmp
     */
    val curFreeCaptureRecords: ArrayList<Record>

    fun registerFreeCaptureListener(l: IFreeCaptureObserver)
    fun unRegisterFreeCaptureListener(l: IFreeCaptureObserver)

    /**
     * 当前编辑tmp
     */
    val highList: MutableList<Long>
    /**
     * Forwards unchanged to IEditable's default implementations, like the other model interfaces.
     */
    override fun registerDataChangeListener(l: EditableWork.IConfigObserver) = super.registerDataChangeListener(l)
    override fun unRegisterDataChangeListener(l: EditableWork.IConfigObserver) = super.unRegisterDataChangeListener(l)


}
