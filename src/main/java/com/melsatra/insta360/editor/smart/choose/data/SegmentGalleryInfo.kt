/*
 * Represents one selectable gallery segment: a time range of a work, tagged with a SegmentKey and
 * carrying the detection data it came from. getRecordList turns that data into player records
 * according to its runtime type. Media params, export params and the Glide cache key all build on
 * those records. The lazily built editWork is shared by record conversion for TrackerData and by
 * media params for the BIGBOOM keys. Every media param is trimmed to timeRange.
 */
package com.melsatra.insta360.editor.smart.choose.data

import android.util.Range

import androidx.collection.ArrayMap

import com.melsatra.arvbmg.bigboom.TrackerData
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.data.DefaultResourceEditor
import com.melsatra.insta360.editor.abseditor.data.NormalData
import com.melsatra.insta360.editor.abseditor.explode.toPoints
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.smart.choose.ai.getCameraFaceRecord
import com.melsatra.insta360.editor.smart.choose.ai.getCaptureViewType
import com.melsatra.insta360.editor.smart.choose.ai.getDirRecord
import com.melsatra.insta360.editor.smart.choose.ai.getRecord
import com.melsatra.insta360.editor.tinyprogram.base.commonstep.AutoDetectResult
import com.melsatra.insta360.editor.tinyprogram.time_shift.task.DirectTrackSegment
import com.melsatra.insta360.editor.utils.kotlind.utils.arrayXMapOf
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.IMediaParams
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams
import com.melsatra.insta360.frameworks.ui.player.params.Record
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.util.MD5Util

/**
 * originalData's runtime type decides how records are built. targetId is matched against an AI
 * snippet's videoUniqueId in belongToOther.
 */
class SegmentGalleryInfo(
        val work: IWork,
        val key: SegmentKey,
        val timeRange: Range<Long>,
        val targetId: Long,
        val originalData: Any
) : SmartGalleryItemData(work) {
    /**
     * Duration is upper minus lower, so a range of 2000..5000 gives 3000.
     */
    override fun getDuration(): Long = timeRange.upper - timeRange.lower

    /**
     * The item is enabled when its duration equals or exceeds the minimum, so a duration of
     * exactly minDuration passes.
     */
    override fun isItemEnable(info: GalleryEditInfo): Boolean {
        return getDuration() >= info.minDuration
    }

    /**
     * Icon lookup runs in order: the per-key static map first, then the TrackerData object name,
     * then the generic bigbang icon.
     */
    val imgId: Int
        get() {
            // Keys present in sIconMap return here whatever originalData holds, so only BIGBOOM
            // and BIGBOOMSAVED reach the object-name lookup.
            sIconMap[key]?.let {
                return it
            }
            (originalData as? TrackerData)?.run {
                return when (key) {
                    SegmentKey.BIGBOOMSAVED -> {
                        arrayXMapOf(
                                "person" to R.drawable.pro_ic_human_a,
                                "car" to R.drawable.pro_ic_bigbangcar_a,
                                "dog" to R.drawable.pro_ic_dog_a)
                    }
                    else -> {
                        arrayXMapOf(
                                "person" to R.drawable.pro_ic_human,
                                "car" to R.drawable.pro_ic_bigbangcar,
                                "dog" to R.drawable.pro_ic_dog)
                    }
                }.let {
                    // An objectName missing from the map falls back to the generic icon. The map
                    // is built fresh on each read, which is why it is cleared after use.
                    val resId = it.getOrDefault(objectName, R.drawable.pro_ic_bigbang)
                    it.clear()
                    resId
                }
            }
            return R.drawable.pro_ic_bigbang
        }

    private val editWork: EditableWork by lazy {
        EditableWork(work, DefaultResourceEditor())
    }

    /**
     * A null screenRatio falls back to the default player save data's ratio. Data of an
     * unrecognised type yields an empty list.
     */
    fun getRecordList(screenRatio: IntArray? = null): List<Record> {
        return originalData.run {
            when (this) {
                is TrackerData -> {
                    editWork.freeCaptureDataHelper.convertToRecordsForCurrentConstraint(
                            toPoints(), Record.Type.VIEWFINDER, true)
                }

                is AutoDetectResult -> {
                    // With AutoDetectResult data, the DIRECTION key gives direction records and
                    // every other key gives camera-face records.
                    if (key == SegmentKey.DIRECTION) {
                        getDirRecord(work, screenRatio
                                ?: defUsefulPlayerSaveData.screenRatio)
                    } else {
                        getCameraFaceRecord(work, screenRatio
                                ?: defUsefulPlayerSaveData.screenRatio)
                    }
                }

                is DirectTrackSegment -> {
                    getRecord(work, screenRatio
                            ?: defUsefulPlayerSaveData.screenRatio)
                }

                else -> {
                    emptyList<Record>()
                }
            }
        }
    }

    override fun getMediaParamsInternal(): IMediaParams {
        // This when covers every SegmentKey, so a new enum value needs a branch here.
        val params = when (key) {
            SegmentKey.BIGBOOMSAVED,
            SegmentKey.BIGBOOM -> {
                (editWork.edit().persistenceData as NormalData).run {
                    EditorParamUtils.buildVideoParams(work, playSaveData, getCreateType())
                            .also {
                                it.recordList = getRecordList()
                            }
                }
            }
            SegmentKey.DIRECTION,
            SegmentKey.CAMERAFACE,
            SegmentKey.DIRECT_TRACK,
            SegmentKey.DIRECT_TRACK_SAVED -> {
                EditorParamUtils.buildVideoParams(work, defUsefulPlayerSaveData, getCreateType())
                        .also {
                            it.recordList = getRecordList()
                        }
            }
            // Left and right camera segments get no record list.
            SegmentKey.CAMERA_LEFT,
            SegmentKey.CAMERA_RIGHT -> {
                EditorParamUtils.buildVideoParams(work, defUsefulPlayerSaveData, getCreateType())
            }
        }
        // Trimming runs after the branch, so params of every key span exactly timeRange.
        params.trimStart = timeRange.lower
        params.trimEnd = timeRange.upper
        return params
    }

    /**
     * The key joins the work name, segment key, extra, and the identical keys of the media and
     * export params, then MD5-hashes the result. A change in any of these parts gives a new cache
     * entry.
     */
    override fun getGlideLoadKey(extra: String): String {
        return StringBuilder().apply {
            append(iWork.name)
            append(key.name)
            append(extra)
            (iMediaParams as? IVideoParams)?.let {
                append(it.identicalKey)
            }
            (iMediaParams as? IImageParams)?.let {
                append(it.identicalKey)
            }
            iExportParams?.let {
                append(it.identicalKey)
            }
        }.run {
            MD5Util.getMD5String(toString())
        }
    }

    /**
     * Builds a 256x256 thumbnail request with render model type 0 and no watermark.
     */
    override fun getExportParamsInternal(): IExportImageParams {
        return SimpleExportImageParams().apply {
            height = 256
            width = 256
            renderModelType = 0
            isApplyWatermark = false // 缩略图无需加水印
            if (key in arrayOf(SegmentKey.BIGBOOM, SegmentKey.BIGBOOMSAVED)) {
                // Takes the time of the third point of the first record, or of the last point when
                // there are fewer. With 2 points, index 1 is used. With no points, lastIndex is
                // -1, getOrNull returns null and exportTimestamp keeps its default.
                getRecordList().firstOrNull()?.run {
                    pointList?.let { it.getOrNull(2.coerceAtMost(it.lastIndex)) }?.time
                }?.let {
                    exportTimestamp = it
                }
            }
            if (key in arrayOf(SegmentKey.DIRECT_TRACK, SegmentKey.DIRECT_TRACK_SAVED)){
                getRecordList().firstOrNull()?.run {
                    pointList?.let { it.getOrNull(2.coerceAtMost(it.lastIndex)) }?.time
                }?.let {
                    exportTimestamp = it
                }
            }
            // The path is set last so that it is derived from the size and timestamp set above.
            path = genSmartThumbPath(work, getMediaParams(), this)
        }
    }

    /**
     * BIGBOOM and BIGBOOMSAVED share create type 5, and both DIRECT_TRACK keys share 6.
     */
    override fun getCreateType(): Int = key.nodeDataCreateType

    /**
     * Another SegmentGalleryInfo matches by ==. AI content matches when its first snippet is from
     * the same work name, has this key's capture type and has a targetId equal to this one
     * narrowed to Int.
     */
    fun belongToOther(data: SmartGalleryItemData?): Boolean {
        return when (data) {
            null -> false
            is SegmentGalleryInfo -> {
                this == data
            }
            is AIContentData -> {
                val info = data.snippetsList.firstOrNull()
                data.work.name == work.name
                        && info != null
                        && info.getCaptureViewType() == key.captureType
                        && info.videoUniqueId != null
                        && info.videoUniqueId.targetId == targetId.toInt()
            }
            else -> {
                false
            }
        }
    }

    companion object {
        /**
         * Created once on first use and shared by all instances. It is read only by imgId.
         */
        val sIconMap: ArrayMap<SegmentKey, Int> by lazy {
            arrayXMapOf(
                    SegmentKey.CAMERA_RIGHT to R.drawable.ic_editor_right,
                    SegmentKey.CAMERA_LEFT to R.drawable.ic_editor_left,
                    SegmentKey.DIRECTION to R.drawable.pro_ic_forward,
                    SegmentKey.CAMERAFACE to R.drawable.pro_ic_protagonist,
                    SegmentKey.DIRECT_TRACK to R.drawable.pro_ic_building,
                    SegmentKey.DIRECT_TRACK_SAVED to R.drawable.pro_ic_building_a
            )
        }
    }
}
