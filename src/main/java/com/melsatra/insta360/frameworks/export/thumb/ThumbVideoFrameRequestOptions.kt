/*
 * Requests a thumbnail taken from a video frame; getType reports VIDEO_FRAME and equality looks
 * only at the export image parameters.
 */
package com.melsatra.insta360.frameworks.export.thumb

import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.ui.player.IMediaParams

/**
 * 视频缩略图请求options
 */

data class ThumbVideoFrameRequestOptions(
        val videoParams: IMediaParams,
        val exportImageParams: IExportImageParams) :
        IThumbRequestOptions {

    override fun getType(): ThumbRequestOptionsEnum {
        return ThumbRequestOptionsEnum.VIDEO_FRAME
    }

    /**
     * Matches when height, width and path of exportImageParams are all equal; videoParams is not
     * compared, so options with differing video parameters still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ThumbVideoFrameRequestOptions) {
            return false
        }
        return if (this.exportImageParams.height != other.exportImageParams.height) {
            false
        } else if (this.exportImageParams.width != other.exportImageParams.width) {
            false
        } else {
            //判断其path是否相等
            this.exportImageParams.path == other.exportImageParams.path;
        }
    }
}
