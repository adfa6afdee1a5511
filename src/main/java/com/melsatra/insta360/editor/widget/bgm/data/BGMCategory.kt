package com.melsatra.insta360.editor.widget.bgm.data

/**
 * 背景音乐大分类
 * @param id 分类id
 * @param name 分类名称
 * @param items 分类下面的音乐列表
 */
data class BGMCategory(val id: Long, val name: String, val items: List<BGMData>)
