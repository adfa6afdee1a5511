/*
 * Builds and caches the SmartGalleryItemData list for one location and type of works. loadData
 * takes the filtered works from getWorkList and reuses the cache if nothing changed. Otherwise it
 * maps each work through GalleryCoreRepository, either at once or later from a load observer.
 * Every callback gets the same mutable list instance.
 */
package com.melsatra.insta360.editor.gallery.part

import com.melsatra.insta360.editor.gallery.part.item.GalleryCoreRepository
import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.repository.IWorkRepository

class SmartGalleryRepository(
    private val type: Pair<IWorkRepository.Location, IWorkRepository.Type>,
    private val initProperty: GalleryInitProperty
) {
    private val data by lazy { ArrayList<SmartGalleryItemData>() }
    private val loadedWorkList = ArrayList<IWork>()
    private val logger = Logger.getLogger(this.javaClass)

    fun loadData(dataCallback: (ArrayList<SmartGalleryItemData>) -> Unit) {
        val workList = getWorkList()
        // The cache is reused only when the work list matches the one last loaded and every
        // work has data.
        if (data.size != workList.size || loadedWorkList != workList) {
            logger.d("loadData reload data")
            data.clear()
            loadedWorkList.clear()
            loadedWorkList.addAll(workList)
            if (GalleryCoreRepository.isDataReady()) {
                // Works whose getWorkData returns null are skipped, so data can be shorter than
                // workList, which forces a reload on the next call.
                workList.forEach { work ->
                    GalleryCoreRepository.getWorkData(work)?.let {
                        data.add(it)
                    }
                }
                dataCallback.invoke(data)
            } else {
                // The observer rebuilds from the workList captured at this call.
                GalleryCoreRepository.addDataLoadObserver {
                    data.clear()
                    workList.forEach { work ->
                        GalleryCoreRepository.getWorkData(work)?.let {
                            data.add(it)
                        }
                    }
                    dataCallback.invoke(data)
                }
            }
        } else {
            logger.d("loadData use cache")
            dataCallback.invoke(data)
        }
    }

    fun getWorkList(): List<IWork> {
        return IWorkRepository.getWorkList(type.first, type.second)
            .filter { !it.isIntervalShooting }.let {
                initProperty.dataFilter?.let { f ->
                    it.filter { work -> f.invoke(type, work) }
                } ?: it
            }
    }

    /**
     * loadedWorkList keeps its contents, but the emptied data fails the size check on the next
     * loadData unless the work list is empty.
     */
    fun onDestroy() {
        data.clear()
    }

}
