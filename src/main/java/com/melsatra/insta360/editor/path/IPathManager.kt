/*
 * Contract for the directories that hold editor pictures, project thumbnails and smart album
 * thumbnails, and for the cache file path of a smart template video keyed by its URL.
 */
package com.melsatra.insta360.editor.path

import com.melsatra.insta360.frameworks.model.IWork

interface IPathManager {

    fun getEditorProjectSolidPicturePath(): String

    /**
     * 代表素材的缩略图 存放路径
     */
    fun getEditorProjectThumbDirPath(iWork: IWork): String

    /**
     * 代表单个素材的缩略图 存放路径
     */
    fun getEditorProjectItemThumbDirPath(iWork: IWork): String

    fun getSmartTemplateVideoCachePath(url: String): String

    /**
     * 智能相册代表素材的缩略图 存放路径
     */
    fun getEditorSmartAlbumDirPath(iWork: IWork): String
}
