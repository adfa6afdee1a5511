/*
 * Fetches music categories through MusicRepository and converts each one into a BGMCategory
 * holding BGMData items. The repository's code is passed to the callback unchanged.
 */
package com.melsatra.insta360.editor.widget.bgm.data

import com.melsatra.insta360.editor.model.music.MusicRepository
import com.melsatra.insta360.editor.model.music.api.MusicCategoryResult

/**
 * 默认配乐字符串服务器解析
 */
class DefaultBGMResolver : BGMResolver {

    override fun resolve(callback: BGMResolver.Callback) {
        MusicRepository.queryMusics { code: Int, result: List<MusicCategoryResult>? -> callback.onResult(code, convertMusicResult(result)) }
    }

    private fun convertMusicResult(result: List<MusicCategoryResult>?): List<BGMCategory> {
        if (result != null) {
            val list = mutableListOf<BGMCategory>()
            result.forEach {
                list.add(BGMCategory(it.id, it.name, it.items.map { data ->
                    BGMData(
                            data.id,
                            data.categoryId,
                            data.cover,
                            data.duration * 1000,
                            data.name,
                            data.url
                    )
                }))
            }
            return list
        }
        // A null result becomes an empty list, so the callback never receives null.
        return listOf()
    }

}
