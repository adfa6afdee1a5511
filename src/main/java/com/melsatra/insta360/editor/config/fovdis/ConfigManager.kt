/*
 * Builds lookup keys from query parts and resolves them against three config tables: a ratio list,
 * a single view constraint and a constraint list. Each public method joins its non-empty parts
 * through append into a "##"-separated key. It then asks ConfigUtils to search the file located
 * through FrameworksPathUtils, skipping exceptNames, and passes the matched text to a parser from
 * the fovdis.parser package. Both constraint lookups log an error through sLogger when parsing
 * yields null and still return that null. All three lookups share the one exclusion list.
 */
package com.melsatra.insta360.editor.config.fovdis

import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.editor.config.fovdis.parser.FovListResult
import com.melsatra.insta360.editor.config.fovdis.parser.parseConstraintData
import com.melsatra.insta360.editor.config.fovdis.parser.parseFovListData
import com.melsatra.insta360.editor.config.fovdis.parser.parseRatioData
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils
import com.melsatra.insta360.frameworks.util.config.ConfigUtils

/**
 * 配置文件管理类
 */
object ConfigManager {

    val sLogger = Logger.getLogger("ConfigManager")

    /**
     * 获取画幅比例列表
     * @return 画幅比列表
     */
    fun retrieveRatioList(app: String, type: String, ratio: String): List<Ratio>? {
        val stringBuilder = StringBuilder()
        append(stringBuilder, app)
        append(stringBuilder, type)
        append(stringBuilder, ratio)
        val param = stringBuilder.toString()
        // The raw search result, possibly null, goes straight to parseRatioData.
        val fovData = ConfigUtils.searchConfigFileByKey(
            FrameworksPathUtils.getConfigFilePath("RatioTable.txt"),
            param, exceptNames
        )
        return parseRatioData(fovData)
    }

    /**
     * 获取视图约束
     *
     * @param cameraType          相机型号
     * @param lens                镜头
     * @param type                视频类型
     * @param ratio               比例
     * @param fps                 频率
     * @return Constraint ： 返回查询的约束
     */
    fun retrieveConstraintValue(work: IWork,
                                constraintName: String,
                                cameraType: String,
                                lens: String,
                                type: String,
                                angle: String,
                                ratio: Ratio,
                                fps: String?,
                                floatState: String,
                                subTypeStr: String
    ): Constraint? {
        val stringBuilder = StringBuilder()
        stringBuilder.setLength(0)
        append(stringBuilder, constraintName)
        append(stringBuilder, cameraType)
        append(stringBuilder, lens)
        append(stringBuilder, type)
        append(stringBuilder, angle)
        // The ratio's toArray() elements are joined with ":" to form one key segment.
        append(stringBuilder, ratio.toArray().joinToString(":"))
        append(stringBuilder, fps)
        append(stringBuilder, floatState)
        append(stringBuilder, subTypeStr)
        val param = stringBuilder.toString()

        // Every "47:20" anywhere in the key is rewritten to "235:100", case-sensitively, not only
        // within the ratio segment, before the table is searched.
        val nParam = param.replace(
            "47:20", "235:100",
            false
        )
        val fovData = ConfigUtils.searchConfigFileByKey(
            FrameworksPathUtils.getConfigFilePath("FovDistanceTable2_AngleParameter.txt"),
            nParam, exceptNames
        )
        sLogger.d(work.getName() + ", " + constraintName + " : " + fovData)
        val fovDisInfo = parseConstraintData(fovData, ratio, constraintName)
        // A null parse is logged but still returned, so callers must handle null.
        if (fovDisInfo == null) {
            sLogger.fe("[retrieveConstraintList] fovDisInfo null,name:" + work.getName() + ", param:" + nParam)
        }
        return fovDisInfo

    }

    /**
     * 获取视图约束列表
     *
     * @param cameraType          相机型号
     * @param lens                镜头
     * @param type                视频类型
     * @return 结果列表，包含default item
     */
    fun retrieveConstraintList(
        work: IWork,
        cameraType: String,
        lens: String,
        type: String,
        angle: String,
        originalScaleStr: String?,
        displayScaleStr: String?
    ): FovListResult? {
        val stringBuilder = StringBuilder()
        append(stringBuilder, cameraType)
        append(stringBuilder, lens)
        append(stringBuilder, type)
        append(stringBuilder, angle)
        append(stringBuilder, originalScaleStr)
        append(stringBuilder, displayScaleStr)
        val param = stringBuilder.toString()

        val fovData = ConfigUtils.searchConfigFileByKey(
            FrameworksPathUtils.getConfigFilePath(
                "FovDistanceTable1_AngleSelection.txt"
            ), param, exceptNames
        )
        // A null search result becomes an empty string before parsing, whereas retrieveRatioList
        // passes null through.
        val fovListInfo = parseFovListData(fovData ?: "")
        if (fovListInfo == null) {
            sLogger.fe("[retrieveConstraintList] FovList null,name:" + work.getName() + ", param:" + param)
        }
        return fovListInfo
    }

    /**
     * Appends "##" then s, and skips null or empty s entirely, so the key keeps no placeholder for
     * an absent part. For example, app "a", type "", ratio "r" gives "##a##r", the same key as app
     * "a", type "r", ratio null.
     */
    fun append(str: StringBuilder, s: String?) {
        if (s != null && s.isNotEmpty()) {
            str.append("##")
            str.append(s)
        }
    }

    /**
     * 搜索视图约束的解析结果数据结构
     */
    data class ConstraintResult(val defaultItem: Constraint,
                                val list: List<Constraint>)

    // 查询配置文件时排除的名称
    val exceptNames: ArrayList<String> = arrayListOf("version", "//")
}
