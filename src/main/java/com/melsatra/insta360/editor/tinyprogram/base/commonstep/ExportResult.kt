/*
 * Holds one batch frame export's outcome: the parameters that produced it and its frame items. A
 * later run compares parameters to decide whether to reuse the result or delete its folder.
 */
package com.melsatra.insta360.editor.tinyprogram.base.commonstep

import com.melsatra.insta360.frameworks.export.task.batch.thumb.SimpleExportBatchThumbParams
import java.io.File

class ExportResult {
    /**
     * 生成原片帧的参数
     */
    var exportImageParams: SimpleExportBatchThumbParams? = null

    /**
     * 导出的帧图片
     */
    val picList = ArrayList<ExportItem>()

    /**
     * 是否是历史结果
     */
    @Transient
    var isCache = false


    /**
     * Matches only when stored params exist and are equal by ==, so a result with null params
     * never matches.
     */
    fun isSameVersion(params: SimpleExportBatchThumbParams) =
        exportImageParams != null && exportImageParams!! == params


    /**
     * Requires non-null exportImageParams, or the !! throws, and removes the folder with all
     * frames in it.
     */
    fun deleteFrameFolder() {
        val folder = exportImageParams!!.folder
        val file = File(folder)
        if (file.exists()) {
            file.deleteRecursively()
        }
    }

    override fun toString(): String {
        return "params:${exportImageParams}\n,picNumber:${picList.size}\n,${super.toString()}"
    }
}
