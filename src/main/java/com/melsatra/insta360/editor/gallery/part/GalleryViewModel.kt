/*
 * Loads the works of one location and type through a lazily created SmartGalleryRepository. It
 * runs any pre-notify callbacks from GalleryInitProperty, then publishes the result on liveData.
 * isLoading drops load calls made while a load runs; modCount and isLoaded record a finished load,
 * which enables reload and the skip check. Registered GalleryViewModelObservers receive forwarded
 * UI events until onCleared empties the set.
 */
package com.melsatra.insta360.editor.gallery.part

import android.os.Looper

import androidx.collection.ArraySet
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.melsatra.insta360.editor.smart.choose.data.SmartGalleryItemData
import com.melsatra.insta360.editor.smart.choose.view.ProjectNodeDataProxy
import com.melsatra.insta360.frameworks.repository.IWorkRepository

class GalleryViewModel(
    private val type: Pair<IWorkRepository.Location, IWorkRepository.Type>,
    private val initProperty: GalleryInitProperty
) : ViewModel() {

    private val repository : SmartGalleryRepository by lazy{
        SmartGalleryRepository(type, initProperty)
    }
    private val viewModelObservers: ArraySet<GalleryViewModelObserver> by lazy {ArraySet()}

    @Volatile
    private var isLoaded: Boolean = false

    internal var isLoading: Boolean = false

    // 表明数据是否发生刷新
    @Volatile
    private var modCount = 0

    val liveData = MutableLiveData<ArrayList<SmartGalleryItemData>>()

    /**
     * 加载数据
     */
    fun load(isForce : Boolean = false) {
        // A call made while a load is running is dropped, not queued, so its isForce value is
        // lost.
        if (isLoading){
            return
        }
        liveData.value?.let {
            // Skips the load when a completed load already shows the works the repository holds.
            // isForce bypasses this check.
            if (it.map { data -> data.iWork } == repository.getWorkList() && isLoaded && !isForce){
                return
            }
        }
        isLoading = true
        repository.loadData {
            modCount++
            isLoaded = true
            var beforeNotify : ArrayList<SmartGalleryItemData>? = null
            if (initProperty.partDataHandleBeforeMap.isNotEmpty()){
                // Callbacks get a shallow copy, so they can remove items without changing the list
                // passed in; each callback sees the changes made by earlier ones.
                beforeNotify = it.clone() as ArrayList<SmartGalleryItemData>
                for (entry in initProperty.partDataHandleBeforeMap.entries){
                    entry.value.invoke(type, beforeNotify!!)
                }
            }
            // isLoading is cleared before publishing, so an observer that reacts to the new value
            // may start another load.
            isLoading = false
            if (Looper.getMainLooper().thread != Thread.currentThread()){
                // postValue is used off the main thread because setting value must happen on it.
                // If the callbacks empty the copy, the unfiltered list is published instead.
                liveData.postValue(if (beforeNotify.isNullOrEmpty()) it else beforeNotify)
            }else{
                liveData.value = if (beforeNotify.isNullOrEmpty()) it else beforeNotify
            }
        }
    }

    fun reload(){
        // Does nothing until a load has finished at least once; after that it forces a load unless
        // one is already running.
        if (modCount == 0){
            return
        }
        load(true)
    }

    fun isLoading():Boolean{
        return isLoading
    }

    fun addViewModelObservers(observer: GalleryViewModelObserver){
        viewModelObservers.add(observer)
    }

    fun removeViewModelObserver(it: GalleryViewModelObserver) {
        viewModelObservers.remove(it)
    }

    override fun onCleared() {
        super.onCleared()
        viewModelObservers.clear()
    }

    fun responseGlobalPreview() {
        viewModelObservers.forEach {
            it.responseGlobalPreview()
        }
    }

    fun onFillContentItemSelected(dataProxy: ProjectNodeDataProxy?) {
        viewModelObservers.forEach {
            it.onFillContentItemSelected(dataProxy)
        }
    }

    fun onFillInComplete() {
        viewModelObservers.forEach {
            it.onFillInComplete()
        }
    }

    fun onDestroy() {
        // Stops the repository before notifying observers; unlike onCleared, this keeps the
        // observer set.
        repository.onDestroy()
        viewModelObservers.forEach {
            it.onDestroy()
        }
    }

    fun onTabSelected(position: Int) {
        viewModelObservers.forEach {
            it.onTabSelected(position)
        }
    }

    fun onPause() {
        viewModelObservers.forEach {
            it.onPause()
        }
    }
}
