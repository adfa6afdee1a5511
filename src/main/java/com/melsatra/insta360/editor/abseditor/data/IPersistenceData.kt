/*
 * Describes the editable state of one edit session, from filter and stabilisation settings to
 * speed, trim, background music, volume and overlays, which an implementer writes out when save()
 * is called. The list-typed members are declared val, so they cannot be reassigned and callers
 * change those lists in place.
 */
package com.melsatra.insta360.editor.abseditor.data

import com.melsatra.insta360.frameworks.model.antishake.AntiShakeMode
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.params.SpeedSection
import com.melsatra.insta360.frameworks.ui.player.widget.text.FloatTextData

import java.util.ArrayList

/**
 * <pre>
 *
 * desc    : 持久化数据，由数据维护者在实际维护后进行持久化操作
 *
 * </pre>
 */
interface IPersistenceData {

    /**
     * 滤镜
     */
    var styleFilter: StyleFilter

    var styleFilterIntensity: Float

    var beautyFilterLevel: Int

    /**
     * The view mode is kept as a String name, while antiShakeMode keeps its AntiShakeMode type.
     */
    var viewModeName: String

    var antiShakeMode: AntiShakeMode

    /**
     * 字幕/文字
     */
    val floatTextDataList: ArrayList<FloatTextData>


    /**
     * 变速
     */
    val speedSectionList: ArrayList<SpeedSection>

    /**
     *  动感模糊
     */
    var isMotionBlur: Boolean

    /**
     * 裁剪
     */
    var trimStart: Long
    var trimEnd: Long

    /**
     * 背景音乐相关
     */
    var bgmUrl: String
    var bgmDuration: Long
    var bgmWeight: Float
    var bgmOffset: Long

    /**
     * 声音
     */
    var sourceVolume: Float


    /**
     * 自由拍相关
     */
    val recordList: ArrayList<Record>


    /**
     * 数据持久化操作
     */
    fun save()
}
