/*
 * Builds a JSON report about a batch of works together with phone, app, account, camera and
 * storage details, and posts it as a network request. collect turns each work into a file entry
 * with getFileInfo, wraps the array in device details with getItemParams, then passes the result
 * to collectData. collectData subscribes to the request and only logs the outcome. If building the
 * report throws, the exception is printed and the batch is dropped without sending.
 */
package com.melsatra.insta360.frameworks.repository

import android.os.Build
import android.text.TextUtils
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.melsatra.insta360.frameworks.app.FrameworksApplication
import com.melsatra.insta360.frameworks.camera.CameraManager
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.FileType
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.manager.LanguageManager
import com.melsatra.insta360.frameworks.model.network.InstaApiError
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper
import com.melsatra.insta360.frameworks.request.FrameworkRequest
import com.melsatra.insta360.frameworks.request.model.CollectResultData
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils

object IWorkCollectRepository {
    private val sLogger = Logger.getLogger("IWorkCollectRepository")
    fun collect(works: List<IWork>?) {
        // A null or empty list sends nothing.
        if (works == null || works.isEmpty()) {
            return
        }
        try {
            val array = JSONArray()
            for (work in works) {
                array.add(getFileInfo(work))
            }
            collectData(getItemParams(array))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one entry per work. file_type is set only when the work is not UNPANORAMA and one of
     * the branches below matches, so a 4K video at 60 fps or a photo with another suffix has no
     * file_type key.
     */
    private fun getFileInfo(work: IWork): JSONObject {
        val result = JSONObject()
        result["file_name"] = work.name
        //长宽
        if (work.fileType !== FileType.UNPANORAMA) {
            //视频
            if (work.isVideo) {
                // Branches are tried in order, so bullet time wins over the HDR and timelapse
                // flags, and the first matching width and frame-rate band wins. For example, width
                // 5760 at 30 fps gives "5.7K30video", and width 3840 at 30 fps fails every width >
                // 5000 test and gives "4K30video".
                if (work.isBulletTime) {
                    result["file_type"] = "3K100bullettime"
                } else if (work.isHDRPhoto) {
                    result["file_type"] = "HDRvideo"
                } else if (work.isTimeLapse) {
                    result["file_type"] = "HDRvideo"
                } else if (work.width > 5000 && work.fps >= 29 && work.fps <= 31) {
                    result["file_type"] = "5.7K30video"
                } else if (work.width > 5000 && work.fps >= 24.5 && work.fps <= 26) {
                    result["file_type"] = "5.7K25video"
                } else if (work.width > 5000 && work.fps >= 23 && work.fps <= 24.5) {
                    result["file_type"] = "5.7K24video"
                } else if (work.width > 3800 && work.fps >= 49 && work.fps <= 51) {
                    result["file_type"] = "4K50video"
                } else if (work.width > 3800 && work.fps >= 29 && work.fps <= 31) {
                    result["file_type"] = "4K30video"
                } else if (work.width > 2999 && work.fps >= 99 && work.fps <= 101) {
                    result["file_type"] = "3K100video"
                }
            } else if (work.isRaw) {
                result["file_type"] = "Raw"
            } else {
                val name = work.name
                // The suffix test is case-sensitive, so a name ending in ".JPG" gets no file_type.
                if (name.endsWith(".jpg")) {
                    result["file_type"] = "jpg"
                } else if (name.endsWith(".insp")) {
                    result["file_type"] = "photo"
                }
            }
        }

        //时长
        if (work.isVideo) {
            // Duration is written only for videos; photo entries have no duration key.
            result["duration"] = work.durationInS
        }

        //拍摄时间
        result["capture_time"] = work.creationTime

        //地理信息
        var gpsJson: JSONObject? = null
        // The gps object is attached only when the work has a location, so receivers must treat
        // gps as optional.
        if (work.gps != null) {
            gpsJson = JSONObject()
            val gpsOption = work.gps
            gpsJson["lat"] = gpsOption.latitude
            gpsJson["lng"] = gpsOption.longitude
        }
        if (gpsJson != null) {
            result["gps"] = gpsJson
        }

        //定时拍摄附加信息
        if (work.isIntervalShooting) {
            // Sends the number of the work's URLs as a string, so 12 URLs give "12".
            result["size"] = "" + work.urls.size
        }

        // log文件
        result["log"] = work.isLog
        return result
    }

    /**
     * Wraps the file array with user, camera, app, device, network, locale, disk and memory
     * details read from the config and system utilities.
     */
    private fun getItemParams(files: JSONArray): JSONObject {
        val result = JSONObject()
        val frameworksConfig = FrameworksApplication.getInstance().frameworksConfig
        val cameraManager = CameraManager.getInstance()
        // This camera may be null. In that case the "camera" field below is reported as false.
        val primaryActiveCamera = cameraManager.getPrimaryActiveCamera(true)
        //用户
        val uid = frameworksConfig.appLocalId
        // The uid is omitted when it is null or empty.
        if (!TextUtils.isEmpty(uid)) {
            result["uid"] = uid
        }
        //serial
        result["serial"] = frameworksConfig.cameraLastConnectSerial

        //相机固件版本
        result["firmware_version"] = frameworksConfig.cameraLastConnectedFirmwareVersion

        //用户 id
        val account = frameworksConfig.userAccount
        // An account of 0 counts as having no user, and the key is left out.
        if (account != 0L) {
            result["account"] = account
        }
        //手机id
        result["phone_identifier"] = FrameworksSystemUtils.getDeviceId(FrameworksApplication.getInstance())
        //app名称
        result["app"] = frameworksConfig.appNameForRequest
        //app版本
        result["app_version"] = FrameworksSystemUtils.getAppVersionName()
        //camera
        result["camera"] = primaryActiveCamera != null && primaryActiveCamera.isReady
        //手机型号
        result["phone_model"] = Build.MODEL
        //手机系统版本
        result["phone_system_version"] = Build.VERSION.RELEASE
        //网络类型
        result["network"] = if (FrameworksSystemUtils.isWifiNetWorkAvailable()) "wifi" else "4g"

        //语言
        result["language"] = LanguageManager.getInstance().currentLanguage.abbreviation
        result["country"] = FrameworksApplication.getInstance().mCountry
        //硬盘
        val diskInfo = JSONObject()
        // Disk sizes are converted to MB. "used" re-reads total and available, so its sizes come
        // from separate calls from the two fields above.
        diskInfo["total"] = FrameworksSystemUtils.convertStorageUnit(FrameworksSystemUtils.getPrimaryStorageTotalSize(), FrameworksSystemUtils.StorageUnit.MB)
        diskInfo["available"] = FrameworksSystemUtils.convertStorageUnit(FrameworksSystemUtils.getPrimaryStorageAvailableSize(), FrameworksSystemUtils.StorageUnit.MB)
        diskInfo["used"] = FrameworksSystemUtils.convertStorageUnit(FrameworksSystemUtils.getPrimaryStorageTotalSize() - FrameworksSystemUtils.getPrimaryStorageAvailableSize(), FrameworksSystemUtils.StorageUnit.MB)
        result["disk_info"] = diskInfo
        //内存
        val memoryInfo = JSONObject()
        // Memory values are stored as returned, with no unit conversion. "used" is total minus
        // available, each read again.
        memoryInfo["total"] = FrameworksSystemUtils.getTotalMemory()
        memoryInfo["available"] = FrameworksSystemUtils.getAvailMemory()
        memoryInfo["used"] = FrameworksSystemUtils.getTotalMemory() - FrameworksSystemUtils.getAvailMemory()
        result["memory_info"] = memoryInfo
        //文件数据
        result["files"] = files
        if (frameworksConfig.cameraLastConnectSerial != null) {
            result["serial"] = frameworksConfig.cameraLastConnectSerial
        }
        sLogger.i("jsonObject: $result")
        return result
    }

    /**
     * Success, API errors and plain errors are all only logged. The caller gets no result back and
     * nothing is retried.
     */
    private fun collectData(jsonObject: JSONObject) {
        sLogger.d("Collect repository jsonObj: $jsonObject")
        RxNetworkHelper.pack(FrameworkRequest.recordCaptureItems(jsonObject), CollectResultData::class.java).subscribe(object : InstaApiSubscriber<CollectResultData?>() {
            override fun onApiSuccess(collectResultData: CollectResultData?) {
                sLogger.d("Collect onApiSuccess")
            }

            override fun onApiError(instaApiError: InstaApiError) {
                sLogger.d("Collect onApiError$instaApiError")
            }

            override fun onPlainError(e: Throwable) {
                e.printStackTrace()
                sLogger.d("Collect onPlainError")
            }
        })
    }
}
