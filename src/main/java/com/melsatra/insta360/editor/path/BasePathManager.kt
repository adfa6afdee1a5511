/*
 * Builds the disk locations the editor uses for project pictures, thumbnails and smart template
 * video caches, all under the external storage root. Each thumbnail path joins the root, a shared
 * thumb directory constant, a category folder and a folder named after the work. Every directory
 * path goes through FileUtils.createDirectoryIfNeeded, and its result is returned.
 */
package com.melsatra.insta360.editor.path

import android.os.Environment

import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants
import com.melsatra.insta360.frameworks.util.MD5Util

import java.io.File

object BasePathManager : IPathManager {

    /**
     * Read once when the object is first used, so a later change of the storage root is not picked
     * up.
     */
    private val ROOT_PATH = Environment.getExternalStorageDirectory().absolutePath

    private val rootPath: String
        get() = ROOT_PATH

    override fun getEditorProjectSolidPicturePath(): String = FileUtils.createDirectoryIfNeeded(
        rootPath + FrameworksAppConstants.Constants.DIR_MAIN_EDITOR_PROJECT_SOLID
    )

    override fun getEditorSmartAlbumDirPath(iWork: IWork): String {
        return FileUtils.createDirectoryIfNeeded(
            rootPath + FrameworksAppConstants.Constants.DIR_MAIN_EDITOR_PROJECT_THUMB + "smart_album_thumb" + File.separator + getWorkNameWithoutSuffix(
                iWork
            ) + File.separator
        )
    }

    override fun getEditorProjectThumbDirPath(iWork: IWork): String {
        return FileUtils.createDirectoryIfNeeded(
            rootPath + FrameworksAppConstants.Constants.DIR_MAIN_EDITOR_PROJECT_THUMB + "project_thumb" + File.separator + getWorkNameWithoutSuffix(
                iWork
            ) + File.separator
        )
    }

    override fun getEditorProjectItemThumbDirPath(iWork: IWork): String {
        return FileUtils.createDirectoryIfNeeded(
            rootPath + FrameworksAppConstants.Constants.DIR_MAIN_EDITOR_PROJECT_THUMB + "project_item_thumb" + File.separator + getWorkNameWithoutSuffix(
                iWork
            ) + File.separator
        )
    }

    /**
     * Only the cache directory goes through createDirectoryIfNeeded, not the .mp4 file. The file
     * name is the MD5 of the URL, so the same URL always maps to the same file.
     */
    override fun getSmartTemplateVideoCachePath(url: String): String {
        return FileUtils.createDirectoryIfNeeded(
            rootPath + FrameworksAppConstants.Constants.DIR_MAIN_EDITOR_SMART_PROJECT_CACHE
        ) + File.separator + MD5Util.getMD5String(url) + ".mp4"
    }

    /**
     * The name is cut at its first dot, so "clip.mp4" gives "clip" and "a.b.mp4" gives "a". A name
     * without a dot gives unknown2, and a null name gives unknown1.
     */
    private fun getWorkNameWithoutSuffix(work: IWork): String {
        val workName = work.name
        return if (workName != null) {
            val suffixPosition = workName.indexOf(".")
            val nameWithoutSuffix = if (suffixPosition < 0) "unknown2" else workName.substring(
                0,
                suffixPosition
            )
            nameWithoutSuffix
        } else "unknown1"
    }

}
