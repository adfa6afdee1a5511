package com.melsatra.insta360.editor.abseditor

import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.ui.player.params.Record

/**
 *(Editable)自由镜头功能的数据编辑和库级模块
 */
interface IFreeCaptureEditable {
    /**
     * 从缓存加载镜头到当前编辑中
     */
    fun abandonFreeCapture()

    /**
     * 修改自由镜头的某个关键点信息
     * @param record 指定的关键点
     * @param radian 传float为修改，传null表示不修改
     * @param constraint 传值为修改，传null表示不修改
     * @param pos 传值为修改，传null表示不修改
     */
    fun alterExistPivotRecord(record: Record, radian: Float?, constraint: Constraint?, t: Transform?, pos: DoubleArray?)

    /**
     *批量添加自由镜头路径到当前编辑中
     * @param records 要添加到编辑中的点
     *
     * 此方法执行 当前编辑tmp->当前编辑
     */
    fun batchAddFreeCaptureRecord(records: List<Record>)

    /**
     *批量删除自由镜头路径从当前编辑中
     * @param records 要删除到编辑中的点
     */
    fun batchDelFreeCaptureRecord(records: List<Record>)

    /**
     * Takes no list, unlike batchDelFreeCaptureRecord; highlight points are not touched here and
     * have their own batch methods below.
     */
    fun deleteAllFreeCaptures()
    /**
     * 批量添加高光点
     */
    fun batchAddHighLight(highLights: List<Long>)

    /**
     * 批量删除高光点
     */
    fun batchDelHighLight(highLights: List<Long>)
}
