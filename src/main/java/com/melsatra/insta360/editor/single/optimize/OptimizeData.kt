/*
 * Mutable record passed between optimize steps, holding output paths plus flags for the processing
 * already applied.
 */
package com.melsatra.insta360.editor.single.optimize

class OptimizeData {
    /**
     * 最终输出的文件路径
     * **/
    var finalFilePaths: Array<String>? = null

    /** 输出文件是否已经增强过 **/
    var hasHdr: Boolean = false
    /** 输出文件是否使用过无缝拼接 **/
    var hasSeamless = false

    var hasSuperNight = false

    var finalOffset: String? = null

}
