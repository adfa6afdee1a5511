/*
 * Collects the settings a gallery part is built with: an optional filter over works per location
 * and type, choose versus list mode, empty-state resources per location and type, and callbacks
 * that run on loaded data before it is published. GalleryViewModel runs the entries of
 * partDataHandleBeforeMap after each load. setSingleGalleryShow rebuilds the list of shown types
 * in place.
 */
package com.melsatra.insta360.editor.gallery.part

import android.graphics.Point

import androidx.collection.ArrayMap

import com.melsatra.insta360.editor.smart.choose.data.GalleryEditInfo
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.IWorkRepository

class GalleryInitProperty {
    var dataFilter : ((Pair<IWorkRepository.Location, IWorkRepository.Type>, IWork)-> Boolean)? = null
    // 是选择模式还是列表模式
    var isChooseModel = false
    val extraWhatEverMap : ArrayMap<String, Any> = ArrayMap()

    val galleryEmptyStatusConfig: ArrayMap<IWorkRepository.Location, ArrayMap<IWorkRepository.Type, Pair<Int, Int>> /*图片和文字id*/> = ArrayMap()
    // 数据通知前的处理回调，key 为 action
    val partDataHandleBeforeMap by lazy {ArrayMap<Int, (typeAndLocation: Pair<IWorkRepository.Location, IWorkRepository.Type>, removeWork: ArrayList<SmartGalleryItemData>) -> Unit>()}

    // 是否可以响应item选择框变化
    var isEnableChoose = true

    var galleryEditInfo: GalleryEditInfo? = null

    var gallerySegmentDialogOffset: (() -> Point?)? = null

    /**
     * Defaults to all four types. setSingleGalleryShow refills this same list instance, so
     * anything holding a reference to it sees the change.
     */
    val singleGalleryShowItem = arrayListOf(IWorkRepository.Type.REMAIN, IWorkRepository.Type.PHOTO, IWorkRepository.Type.VIDEO, IWorkRepository.Type.STAR)

    fun setSingleGalleryShow(all : Boolean = true, photo : Boolean = true, video: Boolean = true, star : Boolean = true){
        // show and type are matched by index, so their orders must agree; for example, all=false
        // and star=false leave [PHOTO, VIDEO].
        val show = arrayListOf(all, photo, video, star)
        val type = arrayListOf(IWorkRepository.Type.REMAIN, IWorkRepository.Type.PHOTO, IWorkRepository.Type.VIDEO, IWorkRepository.Type.STAR)
        singleGalleryShowItem.clear()
        singleGalleryShowItem.addAll(type.filterIndexed { index, type ->
            show[index]
        })
    }

    fun filterData(fi: (Pair<IWorkRepository.Location, IWorkRepository.Type>, IWork)-> Boolean){
        dataFilter = fi
    }

    fun putPartDataHandleBeforeNotify(action : Int, beforeNotify : (typeAndLocation: Pair<IWorkRepository.Location, IWorkRepository.Type>, removeWork: ArrayList<SmartGalleryItemData>) -> Unit){
        // A second call with the same action replaces the earlier callback.
        partDataHandleBeforeMap.put(action, beforeNotify)
    }
}
