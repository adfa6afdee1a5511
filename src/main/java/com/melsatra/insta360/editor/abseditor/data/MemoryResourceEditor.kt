/*
 * Inherits every edit method from DefaultResourceEditor and overrides only saveToPersistenceData,
 * with an empty body.
 */
package com.melsatra.insta360.editor.abseditor.data

/**
 * 记忆数据的编辑容器，编辑结果不做持久化保存
 */
class MemoryResourceEditor : DefaultResourceEditor() {

    override fun saveToPersistenceData(p: BasePersistenceData) {
    }
}
