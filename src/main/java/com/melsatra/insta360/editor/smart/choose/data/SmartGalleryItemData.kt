/*
 * Wraps one IWork as an entry in the smart-selection gallery and lazily builds and caches what the
 * entry needs: player params, 256x256 thumbnail export params and the clip's time range.
 * getExportParams calls getMediaParams, so asking for a thumbnail also fills the media-params
 * cache. timeRange is filled either by getDuration, which reads the stored work status, or by
 * defUsefulPlayerSaveData, which restores the record; whichever runs first wins. getGlideLoadKey
 * hashes only the caches that already exist. The open methods let subclasses change params, the
 * enable rule and grouping.
 */
package com.melsatra.insta360.editor.smart.choose.data

import android.annotation.SuppressLint
import android.util.Range
import com.melsatra.graphicpath.render.engine.Transform
import com.melsatra.insta360.editor.R
import com.melsatra.insta360.editor.single.model.WorkStatusController
import com.melsatra.insta360.editor.single.player.newPlayer.RecordConvertUtils
import com.melsatra.insta360.editor.single.player.newPlayer.RecordUtils
import com.melsatra.insta360.editor.single.player.newPlayer.data.PlayerSaveData
import com.melsatra.insta360.editor.single.utils.EditorParamUtils
import com.melsatra.insta360.editor.smart.choose.ai.isVR360
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils
import com.melsatra.insta360.frameworks.export.task.single.params.image.IExportImageParams
import com.melsatra.insta360.frameworks.export.task.single.params.image.SimpleExportImageParams
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.ui.player.IMediaParams
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams
import com.melsatra.insta360.frameworks.util.FovDistanceUtils
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import com.melsatra.insta360.frameworks.util.MD5Util
import java.util.Calendar

open class SmartGalleryItemData(val iWork: IWork) {

    /**
     * Stays null until getExportParams first runs; after that it is never rebuilt.
     */
    var iExportParams: IExportImageParams? = null
        private set
    var iMediaParams: IMediaParams? = null
        private set
    var sortNodeIndex: Int = 0

    val isShowSortIndex: Boolean
        get() = sortNodeIndex > 0

    fun isVideo() = iWork.isVideo()

    //总时长
    private var timeRange: Range<Long>? = null
    /**
     * Parses the saved player data from the work status only when timeRange is still empty, then
     * returns upper minus lower, so a range of 2000..7000 gives 5000.
     */
    open fun getDuration(): Long {
        if (timeRange == null) {
            val sData = RecordConvertUtils.string2PlayerSaveData(
                WorkStatusController.getInstance().queryWorkStatus(iWork).playerSaveDataString, false
            )
            timeRange = sData.getTimeRange(iWork)
        }
        return timeRange!!.upper - timeRange!!.lower
    }

    var defPlayerSaveData: PlayerSaveData? = null

    /**
     * On first access this restores the record and overwrites timeRange from it, so later
     * getDuration calls use this record's range and skip parsing the work status.
     */
    val defUsefulPlayerSaveData: PlayerSaveData
        get() {
            if (defPlayerSaveData == null) {
                defPlayerSaveData = RecordUtils.resumeRecord(iWork)
                timeRange = defPlayerSaveData!!.getTimeRange(iWork)
            }
            return defPlayerSaveData!!
        }

    /**
     * Builds once through the overridable getMediaParamsInternal; later calls return the cached
     * instance.
     */
    fun getMediaParams(): IMediaParams {
        if (iMediaParams == null) {
            iMediaParams = getMediaParamsInternal()
        }
        return iMediaParams!!
    }

    /**
     * Chooses video or image params from iWork.isVideo; both are built from the restored record.
     */
    open fun getMediaParamsInternal(): IMediaParams {
        return if (iWork.isVideo) {
            EditorParamUtils.buildVideoParams(iWork, defUsefulPlayerSaveData)
        } else {
            EditorParamUtils.buildImageParams(iWork, defUsefulPlayerSaveData)
        }
    }

    fun getExportParams(): IExportImageParams {
        if (iExportParams == null) {
            iExportParams = getExportParamsInternal()
        }
        return iExportParams!!
    }

    /**
     * Fixed 256x256 output with no watermark. VR360 works get a fixed view: converted distance
     * 1440 and a 75-degree field of view given in radians. All other works use no transform.
     */
    open fun getExportParamsInternal(): IExportImageParams {
        val params = SimpleExportImageParams()
        params.height = 256
        params.width = 256
        params.applyWatermark = false
        if (iWork.isVR360()) {
            params.transform =
                Transform(0f, 0f, FovDistanceUtils.convertRajawaliDistanceToBmgDistance(1440f), Math.toRadians(75.0).toFloat())
            params.setUseTransform(true)
        } else {
            params.setUseTransform(false)
        }
        // The path is set last because genSmartThumbPath receives the already filled size and
        // transform settings, plus the media params.
        params.path = genSmartThumbPath(iWork, getMediaParams(), params)
        return params
    }

    /**
     * The default rule passes the clip duration to isMeetTemplateFillIn, so the first call may
     * load the time range.
     */
    open fun isItemEnable(info: GalleryEditInfo): Boolean {
        return isMeetTemplateFillIn(getDuration(), iWork, info)
    }

    @SuppressLint("SimpleDateFormat")
    open fun getGroupContent(): String {
        val creationTime = iWork.creationTime
        val createCalendar = Calendar.getInstance()
        createCalendar.timeInMillis = creationTime
        val today = FrameworksSystemUtils.today()
        val yesterday = FrameworksSystemUtils.yesterday()
        return when {
            FrameworksSystemUtils.isSameDay(createCalendar, today) -> {
                FrameworksStringUtils.getInstance().getString(R.string.editor_project_create_time_today)
            }
            FrameworksSystemUtils.isSameDay(createCalendar, yesterday) -> {
                FrameworksStringUtils.getInstance().getString(R.string.editor_project_create_time_yesterday)
            }
            else -> {
                getTimeTitle(iWork.creationTime)
            }
        }
    }

    open fun getCreateType(): Int {
        return 0
    }

    /**
     * Concatenates name, extra, the media identicalKey and the export identicalKey, then hashes
     * the result with MD5. Parts whose cache has not been built yet are left out, so the key
     * changes once getMediaParams or getExportParams has run.
     */
    open fun getGlideLoadKey(extra: String): String {
        val sb = StringBuilder()
        sb.append(iWork.name)
        sb.append(extra)
        if (iMediaParams is IVideoParams) {
            val key = (iMediaParams as IVideoParams).identicalKey
            sb.append(key)
        }
        if (iMediaParams is IImageParams) {
            val key = (iMediaParams as IImageParams).identicalKey
            sb.append(key)
        }
        if (iExportParams != null) {
            sb.append(iExportParams!!.identicalKey)
        }
        return MD5Util.getMD5String(sb.toString())
    }

}
