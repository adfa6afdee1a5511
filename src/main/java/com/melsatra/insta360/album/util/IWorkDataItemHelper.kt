/*
 * Caches thumbnail export settings and media parameters for each work, with one cache for edited
 * renderings and one for unedited renderings, and builds entries lazily off the main thread.
 * getWorkEditorData looks in the chosen cache. On a miss it asks the Album dependency for media
 * parameters, derives 256x256 export parameters and a thumbnail path, stores the result and
 * notifies registered listeners. The object subscribes to the default EventBus when it is first
 * accessed. A background WorkUpdateEvent for a work already in the edited cache, matched by name,
 * rebuilds both of that work's entries. Both maps are guarded by locking on the edited map.
 */
package com.melsatra.insta360.album.util

import android.os.Looper
import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.album.Album
import com.melsatra.insta360.frameworks.event.WorkUpdateEvent
import com.melsatra.insta360.frameworks.export.ThumbnailNameUtils
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal
import com.melsatra.insta360.frameworks.ui.player.IMediaParams
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.util.FovDistanceUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object IWorkDataItemHelper {

    /**
     * isBigBoomSelect is true only for a video whose segment is selected while trim download is
     * supported, and only then is videoParams the per-segment list; otherwise videoParams is null.
     */
    data class WorkEditorData(val isBigBoomSelect: Boolean,
                              val exportParams: SimpleExportImageParams,
                              val mediaParams: IMediaParams,
                              val videoParams: List<IVideoParams>? = null)

    /**
     * Holds entries built with edits applied (useEdit true); its monitor also guards
     * mapWithoutEdit.
     */
    private val map: HashMap<IWork, WorkEditorData> = hashMapOf()

    /**
     * Holds entries built from parameters whose style and beauty filters are reset.
     */
    private val mapWithoutEdit: HashMap<IWork, WorkEditorData> = hashMapOf()

    /**
     * Listeners are called after getWorkEditorData stores a new entry with needNotify set, or
     * after an update event rebuilds an edited entry.
     */
    private val listeners = arrayListOf<IUpdateListener>()

    interface IUpdateListener {
        fun onUpdate()
    }

    fun register(listener: IUpdateListener) {
        listeners.add(listener)
    }

    fun unRegister(listener: IUpdateListener) {
        listeners.remove(listener)
    }

    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Returns the cached entry when present, or otherwise builds one. A miss on the main thread
     * returns null and stores nothing, so callers must handle null. Passing needNotify as false
     * fills the cache without calling listeners.
     */
    fun getWorkEditorData(work: IWork, useEdit: Boolean, needNotify: Boolean = true): WorkEditorData? {
        val workEditorData = synchronized(map) { getMap(useEdit)[work] }
        if (workEditorData != null) {
            return workEditorData
        }
        val data = createNewData(work, useEdit)
        if (data != null) {
            synchronized(map) { getMap(useEdit)[work] = data }
            if (needNotify) {
                listeners.forEach {
                    it.onUpdate()
                }
            }
        }
        return data
    }

    private fun getMap(useEdit: Boolean): HashMap<IWork, WorkEditorData> {
        return if (useEdit) {
            map
        } else {
            mapWithoutEdit
        }
    }

    private fun createNewData(work: IWork, useEdit: Boolean): WorkEditorData? {
        // data is never built on the main thread
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            return null
        }
        val start = System.currentTimeMillis()
        if (work.isVideo()) {
        }

        // For unedited entries, this returned object is itself altered below before it is cached.
        var mediaParams = Album.getInstance().dependency.getMediaParam(work, useEdit)

        val isBigBoomSelect: Boolean
        val exportParams: SimpleExportImageParams
        val path: String
        val videoParams: List<IVideoParams>?

        if (!useEdit) {
            // Unedited entries get the original style filter, intensity 0 and beauty level 0;
            // media params of any other type pass through unchanged.
            if (mediaParams is IVideoParams) {
                mediaParams.let {
                    it.styleFilter = StyleFilterOriginal.getInstance()
                    it.styleFilterIntensity = 0.0f
                    it.beautyFilterLevel = 0
                }
            } else if (mediaParams is IImageParams) {
                mediaParams.let {
                    it.styleFilter = StyleFilterOriginal.getInstance()
                    it.styleFilterIntensity = 0.0f
                    it.beautyFilterLevel = 0
                }
            }
        }

        // The segment-aware branch runs only for videos when trim download is supported; every
        // other case yields isBigBoomSelect false and no video list.
        val resultData = if (Album.getInstance().dependency.supportTrimDownload()) {
            if (work.isVideo()) {
                isBigBoomSelect = Album.getInstance().dependency.isWorkSegmentSelected(work)
                videoParams = getVideoParamsList(work, useEdit, isBigBoomSelect)
                exportParams = getExportParams(work, isBigBoomSelect)
                // With a segment selection, the thumbnail name is built from the whole segment
                // list; otherwise the single media params name it.
                if (videoParams != null) {
                    path = getAlbumthumbnailPath(work, videoParams, exportParams)
                    // The path is written back so the cached export params hold the thumbnail
                    // path.
                    exportParams.path = path
                } else {
                    path = getAlbumthumbnailPath(work, mediaParams, exportParams)
                    exportParams.path = path
                }
                WorkEditorData(isBigBoomSelect, exportParams, mediaParams, videoParams)
            } else {
                exportParams = getExportParams(work, false)
                path = getAlbumthumbnailPath(work, mediaParams, exportParams)
                exportParams.path = path
                WorkEditorData(false, exportParams, mediaParams, null)
            }
        } else {
            exportParams = getExportParams(work, false)
            path = getAlbumthumbnailPath(work, mediaParams, exportParams)
            exportParams.path = path
            WorkEditorData(false, exportParams, mediaParams, null)
        }

        val end = System.currentTimeMillis()
        // Logs the build time in milliseconds.
        Logger.getLogger("IWorkDataItemHelper").i("ldh resumeTrimData:${end - start}")
        return resultData
    }

    /**
     * Every thumbnail is 256 by 256 with no watermark. Only non-segment VR360 works use a fixed
     * transform, whose field of view Math.toRadians turns from 75 degrees into about 1.309
     * radians.
     */
    private fun getExportParams(work: IWork, isBigBoom: Boolean): SimpleExportImageParams {
        return SimpleExportImageParams().also {
            it.width = 256
            it.height = 256
            it.applyWatermark = false
            if (isBigBoom) {
                it.useTransform = false
            } else {
                // VR360 thumbnails use a fixed view transform
                if (work.fileType == FileType.VR360) {
                    it.transform = Transform(0f, 0f, FovDistanceUtils.convertRajawaliDistanceToBmgDistance(1440f), Math.toRadians(75.0).toFloat())
                    it.useTransform = true
                } else {
                    it.useTransform = false
                }
            }
        }
    }

    /**
     * Returns null unless a segment is selected. Otherwise each entry the dependency returns is
     * cast to IVideoParams, and any entry of another type throws ClassCastException.
     */
    private fun getVideoParamsList(work: IWork, useEdit: Boolean, isBigBoomSelect: Boolean): List<IVideoParams>? {
        if (!isBigBoomSelect) {
            return null
        }

        val videoParams = Album.getInstance().dependency.getMediaParams(work, useEdit)
        return videoParams.map { it as IVideoParams }
    }

    /**
     * The thumbnail name comes from the media params plus the export settings, and the dependency
     * turns it into a path for this work.
     */
    private fun getAlbumthumbnailPath(work: IWork, mediaParams: IMediaParams, exportParams: SimpleExportImageParams): String {
        return Album.getInstance().dependency.getAlbumThumbnailPath(work, ThumbnailNameUtils.getMediaParamsThumbnailName(mediaParams, exportParams))
    }

    private fun getAlbumthumbnailPath(work: IWork, videoParams: List<IVideoParams>, exportParams: SimpleExportImageParams): String {
        return Album.getInstance().dependency.getAlbumThumbnailPath(work, ThumbnailNameUtils.getVideoParamsListThumbnailName(videoParams, exportParams))
    }

    /**
     * Delivered on an EventBus background thread, so createNewData does not hit its main-thread
     * early return here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onWorkUpdateEvent(workUpdateEvent: WorkUpdateEvent) {
        // Ignores events that have no work or an invalid work.
        val valid = (workUpdateEvent.work?.isValid() ?: return)
        if (!valid) {
            return
        }

        // Inner changes cause a refresh only for photos.
        if (workUpdateEvent.isWorkInnerChanged && !workUpdateEvent.work.isPhoto()) {
            return
        }

        // Matching is by name, not key equality, and the existing key is reused. Only works
        // already in the edited cache are refreshed.
        val find = synchronized(map) { map.keys.find { it.name == workUpdateEvent.work.name } }
        find?.let {
            val data = createNewData(find, true)
            if (data != null) {
                synchronized(map) { map.put(find, data) }
                listeners.forEach {
                    it.onUpdate()
                }
            }
            // The unedited entry is rebuilt without notifying listeners. It is stored even if that
            // work had no unedited entry before.
            val dataWithoutEdit = createNewData(find, false)
            if (dataWithoutEdit != null) {
                synchronized(map) { mapWithoutEdit.put(find, dataWithoutEdit) }
            }
        }
    }

}
