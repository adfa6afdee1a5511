/*
 * Holds the options for an ORIGINAL thumbnail. ThumbDispatcher passes width, height, pitch, fov
 * and distance to the generator, but not useTransform. By default fov is 90, and pitch and
 * distance are 0.
 */
package com.melsatra.insta360.frameworks.export.thumb

data class ThumbOriginalRequestOptions(
    val height : Int,
    val width : Int,
    val useTransform : Boolean = true,
    val pitch : Float = 0F,
    val fov : Float = 90F,
    val distance : Float = 0F) : IThumbRequestOptions {

    override fun getType(): ThumbRequestOptionsEnum {
        return ThumbRequestOptionsEnum.ORIGINAL;
    }

    override fun toString(): String {
        return "ThumbRequestOptions(height=$height, width=$width, useTransform=$useTransform, pitch=$pitch, fov=$fov, distance=$distance)"
    }

}
