/*
 * Filter listener that adds or removes itself on an IFilterModel through the default subscribe
 * methods; every callback has an empty default body, so an implementer overrides only the events
 * it handles.
 */
package com.melsatra.insta360.editor.abseditor

import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter

/**
 * <pre>
 *
 * desc    : 滤镜编辑器绑定接口
 *
 * </pre>
 */
interface IFilterObserver {

    fun subscribeFilter(filterModel: IFilterModel) {
        filterModel.registerFilterListener(this)
    }

    fun unSubscribeFilter(filterModel: IFilterModel) {
        filterModel.unRegisterFilterListener(this)
    }

    /**
     * tag defaults to null, so callers may leave it out.
     */
    fun onSaveFilter(filter: StyleFilter, tag: String? = null) {}

    fun onFilterChange(filter: StyleFilter) {}

    fun onFilterStrengthChange(strength: Float) {}

    fun onBeautyLevelChange(level: Int) {}
}
