package com.melsatra.insta360.editor.abseditor

/**
 *(Editable) 裁剪片段的数据编辑和库级模块
 */
interface ITrimEditable {
    /**
     * @param section 裁剪信息
     * 修改裁剪信息到当前编辑tmp
     */
    fun editTrimSection(section: Section)
}
