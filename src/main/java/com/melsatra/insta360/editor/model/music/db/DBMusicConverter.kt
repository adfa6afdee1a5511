/*
 * Maps music items and categories between the network result types and the Realm-stored DB types
 * in both directions. Each field is copied one to one, and the category converters call the item
 * converters for their nested items.
 */
package com.melsatra.insta360.editor.model.music.db

import com.melsatra.insta360.editor.model.music.api.MusicCategoryResult
import com.melsatra.insta360.editor.model.music.api.MusicItemResult

import io.realm.RealmList

object DBMusicConverter {

    fun convert(item: DBMusicItem): MusicItemResult {
        return MusicItemResult().apply {
            id = item.id
            name = item.name
            categoryId = item.categoryId
            cover = item.cover
            duration = item.duration
            orderIndex = item.orderIndex
            author = item.author
            url = item.url
        }
    }

    fun convert(item: MusicItemResult): DBMusicItem {
        return DBMusicItem().apply {
            id = item.id
            name = item.name
            categoryId = item.categoryId
            cover = item.cover
            duration = item.duration
            orderIndex = item.orderIndex
            author = item.author
            url = item.url
        }
    }

    fun convert(item: DBMusicCategory): MusicCategoryResult {
        return MusicCategoryResult().apply {
            id = item.id
            name = item.name
            cover = item.cover
            orderIndex = item.orderIndex
            language = item.language
            // Nested items go through the item converter, which yields a new Kotlin list of result
            // objects built from the Realm list.
            items = item.items.map { convert(it) }
        }
    }

    fun convert(item: MusicCategoryResult): DBMusicCategory {
        return DBMusicCategory().apply {
            id = item.id
            name = item.name
            cover = item.cover
            orderIndex = item.orderIndex
            language = item.language
            // A fresh RealmList is filled in the source order, so the DB category holds its own
            // newly built item objects rather than the result objects.
            items = RealmList<DBMusicItem>().apply {
                item.items.forEach { add(DBMusicConverter.convert(it)) }
            }
        }
    }

}
