package com.melsatra.insta360.editor.smart.choose.presenter

import com.melsatra.insta360.editor.smart.choose.data.MediaTemplate

/**
 * The constructor takes height first. Callers use named arguments, while toIntArray yields width
 * first.
 */
data class ScreenRatio(
    val height: Int,
    val width: Int,
) {

    fun toIntArray():IntArray{
        return intArrayOf(width,height)
    }

    companion object{
        fun getScreeRatioByTemplate(mediaTemplate: MediaTemplate):ScreenRatio {
            // cropType is split at x/X into width and height; letters are dropped from the width part
            val screenRatioList=mediaTemplate.cropType.split("x","X")
            // For example, "16x9" gives width 16 and height 9. A missing separator or a
            // non-numeric height throws.
            return ScreenRatio(
                width = screenRatioList[0].replace("[A-Za-z]".toRegex(), "").toInt(),
                height = screenRatioList[1].toInt()
            )
        }
    }


}
