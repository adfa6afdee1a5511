/*
 * Exposes the trim section currently being edited and registration of trim observers, next to the
 * inherited IEditable change listeners.
 */
package com.melsatra.insta360.editor.abseditor

/**
 *(Editable) 裁剪组件的数据源
 */
interface ITrimableModel : IEditable {
    /**
     * 获取当前编辑的裁剪片段
     */
    val curTrimSection: Section

    fun registerTrimListener(l: ITrimObserver)
    fun unRegisterTrimListener(l: ITrimObserver)
    /**
     * Forwards to IEditable's default implementations unchanged.
     */
    override fun registerDataChangeListener(l: EditableWork.IConfigObserver) = super.registerDataChangeListener(l)
    override fun unRegisterDataChangeListener(l: EditableWork.IConfigObserver) = super.unRegisterDataChangeListener((l))
}
