/*
 * Chooses the player title by screen orientation. In portrait, the title is the work's creation
 * time, formatted by the current app language. In any other orientation, it is the work name.
 */
package com.melsatra.insta360.editor.utils

import android.content.Context
import android.content.res.Configuration
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.Language
import com.melsatra.insta360.frameworks.model.manager.LanguageManager
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object GoPlayerHelper {

    /**
     * 获取播放器的标题
     *
     * @param context
     * @param work
     */
    fun getPlayerTitle(context: Context, work: IWork): String {
        // Landscape and undefined orientations both fall through to the work name.
        return if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏：根据语言，展示创建时间

            val date = Date(work.creationTime)

            if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                // 简体中文：yyyy/MM/dd HH:mm:ss
                SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA).format(date)
            } else {
                // 其他语言：英文的中等长度日期时间格式
                DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.MEDIUM,
                    Locale.ENGLISH
                ).format(date)
            }
        } else {
            // 横屏：展示作品名称
            work.name
        }
    }
}
