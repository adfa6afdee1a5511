/*
 * Builds JPEG thumbnail paths by joining a folder with a name from ThumbnailNameUtils and ".jpg".
 * When videoParams is set, the name comes from videoParams and exportImageParams. Otherwise it
 * comes from the work's width, height, fov and distance, with a fixed 0f in between. The explode,
 * screenshot and time-shift paths also insert "_" and the export timestamp before the suffix.
 * generateProjectThumbPathParms prepares the params that generateProjectThumbPath turns into a
 * path.
 */
package com.melsatra.insta360.editor.thumb

import com.melsatra.insta360.editor.ThumbPathParams
import com.melsatra.insta360.editor.model.ProjectConst
import com.melsatra.insta360.editor.model.data.ProjectData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.frameworks.export.ThumbnailNameUtils
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils

/**
 * 用来生成缩略图的路径
 */
object AppThumbPathGenerator {

    /**
     * Added in both name branches, because the closing parenthesis ends the if/else before this
     * suffix is appended.
     */
    private const val JPG_SUFFIX = ".jpg"

    /**
     * 用来生成指定缩略图的路径
     */
    fun generatePath(thumbPathParams: ThumbPathParams): String =
            (EditorPathUtils.getProjectItemThumbFolder(thumbPathParams.work) +
                    if (thumbPathParams.videoParams != null)
                        ThumbnailNameUtils.getMediaParamsThumbnailName(thumbPathParams.videoParams, thumbPathParams.exportImageParams)
                    else
                        ThumbnailNameUtils.getWorkThumbnailName(thumbPathParams.work, thumbPathParams.width, thumbPathParams.height, 0f, thumbPathParams.fov.toFloat(), thumbPathParams.distance.toFloat())) + JPG_SUFFIX

    /**
     * 生成项目缩略图
     */
    fun generateProjectThumbPathParms(projectData: ProjectData, simpleExportImageParams: SimpleExportImageParams): ThumbPathParams {
        // Reads node 0, so an empty projectNodeDataList throws IndexOutOfBoundsException. The size
        // comes from ProjectConst, and the name source comes from buildVideoParams on that node.
        return ThumbPathParams(projectData.projectNodeDataList[0].iWork,
                90,
                0,
                ProjectConst.HEIGHT_PROJECT_THUMB,
                ProjectConst.WIDTH_PROJECT_THUMB,
                EditorParamUtils.buildVideoParams(projectData.projectNodeDataList[0]),
                simpleExportImageParams)
    }

    /**
     * Uses the same name rule as generatePath but the project thumb folder, so equal params give
     * different paths here and there.
     */
    fun generateProjectThumbPath(thumbPathParams: ThumbPathParams): String =
            (EditorPathUtils.getProjectThumbFolder(thumbPathParams.work) +
                    if (thumbPathParams.videoParams != null)
                        ThumbnailNameUtils.getMediaParamsThumbnailName(thumbPathParams.videoParams, thumbPathParams.exportImageParams)
                    else
                        ThumbnailNameUtils.getWorkThumbnailName(thumbPathParams.work, thumbPathParams.width, thumbPathParams.height, 0f, thumbPathParams.fov.toFloat(), thumbPathParams.distance.toFloat())) + JPG_SUFFIX

    /**
     * Uses the same name rule, under the smart album thumb folder.
     */
    fun generateAlbumThumbPath(thumbPathParams: ThumbPathParams): String =
            (EditorPathUtils.getSmartAlbumThumbFolder(thumbPathParams.work) +
                    if (thumbPathParams.videoParams != null)
                        ThumbnailNameUtils.getMediaParamsThumbnailName(thumbPathParams.videoParams, thumbPathParams.exportImageParams)
                    else
                        ThumbnailNameUtils.getWorkThumbnailName(thumbPathParams.work, thumbPathParams.width, thumbPathParams.height, 0f, thumbPathParams.fov.toFloat(), thumbPathParams.distance.toFloat())) + JPG_SUFFIX

    /**
     * 爆炸模式生成的路径
     */
    fun generateExplodeThumbPath(thumbPathParams: ThumbPathParams): String =
            EditorPathUtils.getExplodeThumbDir(thumbPathParams.work) +
                    generateName(thumbPathParams) + "_" +
                    thumbPathParams.exportImageParams?.exportTimestamp + JPG_SUFFIX

    /**
     * 原相机影像
     */
    fun generateScreenShootPath(thumbPathParams: ThumbPathParams): String =
            FrameworksPathUtils.getDCIMFolder() +
                    generateName(thumbPathParams) + "_" +
                    thumbPathParams.exportImageParams?.exportTimestamp + JPG_SUFFIX


    /**
     * When exportImageParams is null, the safe call yields null and concatenation writes the text
     * "null", giving "name_null.jpg" instead of e.g. "name_12345.jpg".
     */
    fun generateTimeShiftThumbPath(thumbPathParams: ThumbPathParams): String =
            EditorPathUtils.getTimeShiftThumbDir(thumbPathParams.work) +
                    generateName(thumbPathParams) + "_" +
                    thumbPathParams.exportImageParams?.exportTimestamp + JPG_SUFFIX

    /**
     * Returns the name only, with no folder or suffix. generatePath, generateProjectThumbPath and
     * generateAlbumThumbPath repeat this expression inline, so a rule change must be made in all
     * four.
     */
    fun generateName(thumbPathParams: ThumbPathParams): String =
            if (thumbPathParams.videoParams != null)
                /**
                 * This branch ignores width, height, fov and distance.
                 */
                ThumbnailNameUtils.getMediaParamsThumbnailName(thumbPathParams.videoParams, thumbPathParams.exportImageParams)
            else
                ThumbnailNameUtils.getWorkThumbnailName(thumbPathParams.work, thumbPathParams.width, thumbPathParams.height, 0f, thumbPathParams.fov.toFloat(), thumbPathParams.distance.toFloat())
}
