package com.melsatra.insta360.editor.abseditor

/**
 *ITrimEditor
 * 控制者接口
 * 裁剪编辑控制,依赖可裁剪数据模型
 */
interface ITrimEditor {
    /**
     * 绑定可裁剪处理模型
     * @param model 具体的可裁剪模型
     */
    fun bindTrimableModel(model: ITrimableModel)
}
