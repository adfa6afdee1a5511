/*
 * Tags what kind of click a list item produced, so a handler knows whether a position or drag data
 * comes along with it.
 */
package com.melsatra.insta360.editor.fragment.apapter

enum class ClickDataOptionType {
    /**
     * 默认持有类型，不进行任何操作
     */
    NONE,
    /**
     * 添加素材item点击类型，该类型下需要同时携带当前点击的项目位置
     */
    ADD_MATERIAL_BEFORE,
    /**
     * 编辑内容区数据——重命名或删除
     */
    EDIT_CONTENT_ITEM,
    /**
     * 添加素材item点击类型，该类型下需要同时携带当前点击的项目位置
     */
    ADD_MATERIAL_AFTER,
    /**
     * 拖动操作,携带当前选中的项目，并通过拖动监听获取到当前拖动中的位置和拖动完成后的位置信息
     */
    DRAG
}
