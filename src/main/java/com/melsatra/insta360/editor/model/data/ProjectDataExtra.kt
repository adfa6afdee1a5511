/*
 * Holds extra project data, the original background music; copy() copies it, keeping null as null.
 */
package com.melsatra.insta360.editor.model.data

/**
 * 项目额外数据
 */
class ProjectDataExtra {
    /**
     * 原始bgm数据
     */
    var originalBgmData: BgmData? = null

    fun copy(): ProjectDataExtra {
        return ProjectDataExtra().also { newOne ->
            newOne.originalBgmData = this.originalBgmData?.copy()
        }
    }
}
