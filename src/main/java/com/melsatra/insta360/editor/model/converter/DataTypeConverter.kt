package com.melsatra.insta360.editor.model.converter

/**
 * 类型转换器，包含源类型和目标类型
 *
 * */
interface DataTypeConverter<Source, Target> {

    /**
     * 源类型转换为目标类型
     * @param source 源数据对象
     * @return 目标数据对象
     */
    fun convertSourceToTarget(source: Source): Target?

    /**
     * 目标类型转换为原类型
     * @param target 目标数据对象
     * @return 源数据对象
     */
    fun convertTargetToSource(target: Target): Source?

}
