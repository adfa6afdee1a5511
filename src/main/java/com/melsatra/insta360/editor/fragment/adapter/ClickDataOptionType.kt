package com.melsatra.insta360.editor.fragment.adapter

/**
 * 点击数据操作类型
 */
enum class ClickDataOptionType {
    /**
     * 不需要操作
     */
    NONE,

    /**
     * 添加前置素材
     */
    ADD_MATERIAL_BEFORE,

    /**
     * 编辑当前素材
     */
    EDIT_CONTENT_ITEM,

    /**
     * 添加后置素材
     */
    ADD_MATERIAL_AFTER,

    /**
     * 拖动
     */
    DRAG
}
