package com.melsatra.insta360.editor.abseditor

/**
 *ISpeedEditor
 * 控制者接口
 * 变速编辑控制,依赖可变速编辑模型
 */
interface ISpeedEditor {
    /**
     * 绑定可变速处理模型
     * @param model 具体的可变速模型
     */
    fun bindSpeedableModel(model: ISpeedableModel)

}
