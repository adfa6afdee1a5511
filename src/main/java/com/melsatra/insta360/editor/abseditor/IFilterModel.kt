/*
 * Exposes the state a filter component reads (beauty level, the current style filter and its
 * strength) and lets filter observers register. It also re-declares the generic change-listener
 * methods it inherits from IEditable.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter

/**
 *(Editable) 滤镜组件的数据源
 */
interface IFilterModel : IEditable {
    /**
     * 获取美颜等级
     */
    val curBeautyLevel: Int

    /**
     * 获取当前滤镜
     */
    val curFilter: StyleFilter

    /**
     * 获取当前滤镜的强度
     */
    val curFilterStrength: Int

    fun registerFilterListener(l: IFilterObserver)
    fun unRegisterFilterListener(l: IFilterObserver)

    /**
     * Both overrides only forward to the default bodies IEditable supplies, so their behavior is
     * IEditable's.
     */
    override fun registerDataChangeListener(l: EditableWork.IConfigObserver) = super.registerDataChangeListener(l)
    override fun unRegisterDataChangeListener(l: EditableWork.IConfigObserver) = super.unRegisterDataChangeListener((l))

}
