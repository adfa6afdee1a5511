/*
 * Builds the list of works stored on the primary active camera and deletes works from it.
 * searchCamera blocks its caller: it pages through the non-raw file names, asks the camera for
 * file info, and then, on a worker thread, turns each entry into a work. Grouped photo types are
 * collected by group identify before any work is created; other files are expanded through
 * getCameraUrlsFromRepresentativeFileUrl; photos then get raw files matched by bare name. A
 * CountDownLatch holds the caller until that thread ends, after which duplicates are dropped and
 * the camera state is checked again. deleteCamera removes works locally first, then has the camera
 * delete one file at a time through a Handler chain.
 */
package com.melsatra.insta360.frameworks.repository

import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import com.melsatra.graphicpath.render.source.Asset
import com.melsatra.insta360.frameworks.asset.AssetConstants
import com.melsatra.insta360.frameworks.asset.AssetUtils
import com.melsatra.insta360.frameworks.camera.BaseCamera
import com.melsatra.insta360.frameworks.camera.BaseCameraController
import com.melsatra.insta360.frameworks.camera.CameraManager
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.repository.model.UrlAsset
import com.melsatra.insta360.frameworks.util.ExtraInfoUtils
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import com.melsatra.onecamera.cameraresponse.FileInfo
import java.util.concurrent.CountDownLatch

object IWorkRemoteRepository {

    private val sLogger = Logger.getLogger(IWorkRemoteRepository::class.java)

    /**
     * Returns an empty list when there is no primary camera, when it is not ready, or when
     * storageCardState is 1. The same test is made again after the search, so a camera lost
     * mid-search also gives an empty list.
     */
    fun searchCamera(): ArrayList<IWork> {
        val beginSearchTimeMs = SystemClock.uptimeMillis()
        val camera = CameraManager.getInstance().getPrimaryActiveCamera(false) ?: return ArrayList()
        if (!camera.isReady || camera.storageCardState == 1) {
            return ArrayList()
        }

        // The port is appended straight after the host with nothing added in between, and
        // cameraHost!! throws if the host is null.
        val httpPrefix = "${camera.cameraHost!!}${camera.port}"
        val workList = ArrayList<IWork>()
        // 拉取所有文件名，用于判断一些特殊情况文件是否存在
        val fileList = getAllFileList(camera, false)
        sLogger.i("ldh allFileList:${fileList.joinToString("\n")}")
        // The latch count is 1 and is released by exec or by the thread's finally block, so an
        // exception inside exec still wakes the waiting caller.
        val countDownLatch = CountDownLatch(1)
        camera.getFileInfoList(object : BaseCameraController.IGetFileInfoListCallback {
            override fun onGetFileInfoListResult(errorCode: Int, fileInfoList: MutableList<FileInfo>?) {
                fun exec() {
                    // The result is copied so that a null list from the callback is handled as
                    // empty.
                    val fileInfos = ArrayList<FileInfo>()
                    if (null != fileInfoList) {
                        fileInfos.addAll(fileInfoList)
                    }

                    sLogger.d("getFileInfoList finish, errorCode: $errorCode, fileInfos.size(): ${fileInfos.size}")

                    // An errorCode of -500 skips all processing, so workList stays empty and the
                    // search returns nothing.
                    if (errorCode != -500) {

                        val fileGroupMap = HashMap<String, Array<UrlAsset?>>()

                        for (fileInfo in fileInfos) {
                            val url = fileInfo.mUrl
                            // Raw entries never become works themselves; they are attached to
                            // photo works later from a separate listing.
                            if (url.endsWith(".raw")) {
                                continue
                            }

                            val asset: Asset = ExtraInfoUtils.convert(fileInfo.extraData)
                            val subMediaType = AssetUtils.getSubMediaType(asset)
                            val identify = AssetUtils.getFileGroupIdentify(asset)
                            val fileGroupIndex = AssetUtils.getFileGroupIndex(asset)
                            // For these subtypes, UrlAsset.fillFiles places each file into its
                            // group's array using the subtype, the underscore segments of the name
                            // and the group index. A group seen for the first time starts from an
                            // empty array.
                            if (subMediaType == AssetConstants.SubMediaType.PHOTO_HDR.value
                                    || subMediaType == AssetConstants.SubMediaType.PHOTO_INTERVALSHOOTING.value
                                    || subMediaType == AssetConstants.SubMediaType.PHOTO_BURST.value
                                    || subMediaType == AssetConstants.SubMediaType.PHOTO_AEB_NIGHT_MODE.value) {
                                // 这些类型按文件组收集，全部收集后再创建作品
                                val urlAssets = fileGroupMap[identify] ?: arrayOfNulls(0)
                                val fileUrlName = FrameworksSystemUtils.getFileUrlName(url)
                                val nameSegments = fileUrlName.split("_".toRegex()).toTypedArray()
                                fileGroupMap[identify] = UrlAsset.fillFiles(subMediaType, urlAssets, UrlAsset(url, asset), nameSegments, fileGroupIndex)
                            } else {
                                // 还原其它URL
                                val cameraUrls = getCameraUrlsFromRepresentativeFileUrl(fileList, fileInfo)
                                // An empty URL set, for example a multi-part video whose parts are
                                // missing from fileList, is only logged and produces no work.
                                if (cameraUrls.urls.isNotEmpty()) {
                                    val work = WorkManager.getInstance().createByUrl(
                                        httpPrefix,
                                        cameraUrls.urls,
                                        cameraUrls.lrvUrls,
                                        true,
                                        asset
                                    )
                                    workList.add(work)
                                } else {
                                    sLogger.i("ldh urls null $url")
                                }
                            }
                        }

                        // Each group becomes one work: null slots and entries with empty URLs are
                        // dropped, the first remaining asset supplies the Asset, and no LRV URLs
                        // are passed.
                        for (entry in fileGroupMap) {
                            val fileUrlList = entry.value
                            val tmpArray = ArrayList<UrlAsset>()
                            for (urlAsset in fileUrlList) {
                                if (urlAsset != null) {
                                    tmpArray.add(urlAsset)
                                }
                            }
                            val iterator = tmpArray.iterator()
                            try {
                                while (iterator.hasNext()) {
                                    val next = iterator.next()
                                    if (TextUtils.isEmpty(next.url)) {
                                        iterator.remove()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                throw e
                            }

                            // A group with no usable URL left produces no work.
                            if (tmpArray.isNotEmpty()) {
                                val firstUrlAsset = tmpArray[0]
                                val work = WorkManager.getInstance().createByUrl(
                                    httpPrefix,
                                    tmpArray.map { it.url }.toTypedArray(),
                                    null,
                                    true,
                                    firstUrlAsset.asset
                                )
                                workList.add(work)
                            }
                        }

                        // 为照片作品填充同名的RAW文件
                        val rawFileList = getAllFileList(camera, true)
                        for (work in workList) {
                            if (work.isPhoto) {
                                val rawUrlList = ArrayList<String>()
                                for (workUri in work.urls) {
                                    for (rawUri in rawFileList) {
                                        if (getFileUrlName(workUri) == getFileUrlName(rawUri)) {
                                            rawUrlList.add(rawUri)
                                        }
                                    }
                                }
                                if (rawUrlList.isEmpty()) {
                                    // When nothing matches, rawUrls is set to null rather than to
                                    // an empty array.
                                    work.rawUrls = null
                                } else {
                                    work.rawUrls = rawUrlList.toTypedArray()
                                }
                            }
                        }

                    }

                    // The finally block counts down again; on a latch that is already at zero this
                    // has no effect.
                    countDownLatch.countDown()
                }

                Thread {
                    try {
                        exec()
                    } finally {
                        countDownLatch.countDown()
                    }
                }.start()
            }
        })

        try {
            // If interrupted, the method logs the error and continues with whatever workList holds
            // at that moment.
            countDownLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // 去重
        val filterWorkList = ArrayList<IWork>()
        // contains relies on IWork equality. The first occurrence is kept and the original order
        // is preserved.
        for (work in workList) {
            if (!filterWorkList.contains(work)) {
                filterWorkList.add(work)
            }
        }

        // 最后再检查一次相机状态
        val currentCamera = CameraManager.getInstance().getPrimaryActiveCamera(false)
        val result: ArrayList<IWork> = if (null != currentCamera
                && currentCamera.isReady
                && currentCamera.storageCardState != 1) {
            filterWorkList
        } else {
            arrayListOf()
        }

        val endSearchTimeMs = SystemClock.uptimeMillis()
        sLogger.d("search camera cost time: ${endSearchTimeMs - beginSearchTimeMs}ms")

        return result
    }

    /** 分页拉取相机中的全部文件列表 */
    internal fun getAllFileList(camera: BaseCamera, isDNG: Boolean): MutableList<String> {
        val allFileUriList = ArrayList<String>()
        var start = 0
        val limit = 100
        while (start >= 0) {
            val fileListInner = getFileListInner(camera, isDNG, start, limit)
            allFileUriList.addAll(fileListInner)

            if (fileListInner.size == limit) {
                // 还有更多，需要继续拉取
                start += limit
            } else {
                // 拉取结束了，退出
                start = -1
            }
        }
        return allFileUriList
    }

    /**
     * The list type code is 3 for isDNG and 2 otherwise. The call blocks until the callback fires,
     * a non-zero errorCode gives an empty list, and on success fileUriList!! throws if the list is
     * null.
     */
    private fun getFileListInner(camera: BaseCamera, isDNG: Boolean, start: Int, limit: Int): MutableList<String> {
        val countDownLatch = CountDownLatch(1)
        val fileList = ArrayList<String>()
        camera.getFileList(if (isDNG) 3 else 2, start, limit, object : BaseCameraController.IGetFileListCallback {
            override fun onGetFileListResult(errorCode: Int, fileUriList: MutableList<String>?) {
                if (errorCode != 0) {
                    sLogger.i("getFileList error start:$start , limit:$limit ,errorCode: $errorCode")
                } else {
                    sLogger.i("getFileList success start:$start , limit:$limit ,errorCode: $errorCode")
                    fileList.addAll(fileUriList!!)
                }
                countDownLatch.countDown()
            }
        })

        try {
            countDownLatch.await()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return fileList
    }

    /**
     * Uses the same readiness test as searchCamera and returns an empty string when the test
     * fails.
     */
    fun getHttpPrefix(): String {
        val primaryActiveCamera = CameraManager.getInstance().getPrimaryActiveCamera(false)

        if (primaryActiveCamera != null && primaryActiveCamera.isReady
                && primaryActiveCamera.storageCardState != 1) {
            return "${primaryActiveCamera.cameraHost!!}${primaryActiveCamera.port}"
        }

        return ""
    }

    fun deleteCamera(list: List<IWork>, deleteListener: IWorkRepository.IWorksDeleteListener?,
            handler: Handler, callback: IDeleteCallback) {
        // With no primary camera the method returns without removing anything locally or calling
        // deleteListener.
        CameraManager.getInstance().getPrimaryActiveCamera(false) ?: return

        if (list.isNotEmpty()) {
            val toDeleteCameraWorkUriList = ArrayList<String>()
            for (work in list) {
                // Only works that have a wrapped camera work add URLs to delete on the camera:
                // their main, LRV and raw URLs. Works without one are still removed locally below.
                if (work.wrappedCameraWork != null) {
                    // 分别删除
                    val wrappedCameraWork = work.wrappedCameraWork
                    toDeleteCameraWorkUriList.addAll(wrappedCameraWork.urlsForDelete)
                    val lrvUrlsForDelete = wrappedCameraWork.lrvUrlsForDelete
                    if (lrvUrlsForDelete != null && lrvUrlsForDelete.isNotEmpty()) {
                        toDeleteCameraWorkUriList.addAll(lrvUrlsForDelete)
                    }
                    val rawUrlsForDelete = wrappedCameraWork.rawUrlsForDelete
                    if (rawUrlsForDelete != null && rawUrlsForDelete.isNotEmpty()) {
                        toDeleteCameraWorkUriList.addAll(rawUrlsForDelete)
                    }
                }
            }

            // Every work is removed locally and reported through callback before any camera
            // deletion starts, whatever the camera later returns.
            for (work in list) {
                // 先从本地移除作品并回调
                WorkManager.getInstance().deleteWork(work, false, true)
                callback.onDelete(work)
            }

            deleteCameraWorksInner(toDeleteCameraWorkUriList, 0, deleteListener, handler)
        } else {
            deleteListener?.onIWorksDeleteFinish()
        }

    }

    /**
     * Deletes one URL per deleteFileList call and schedules the next index 150 ms after each
     * result, whatever its errorCode. For three URLs it runs indexes 0, 1 and 2, and index 3 calls
     * onIWorksDeleteFinish. An empty list finishes at once, since 0 equals size 0. If the camera
     * is gone mid-chain, the listener is told the deletion finished and the rest is skipped.
     */
    internal fun deleteCameraWorksInner(toDeleteCameraWorkUriList: List<String>?, index: Int, deleteListener: IWorkRepository.IWorksDeleteListener?, handler: Handler) {
        if (toDeleteCameraWorkUriList == null || index < 0) {
            return
        }

        if (index == toDeleteCameraWorkUriList.size) {
            deleteListener?.onIWorksDeleteFinish()
            return
        }

        val fileToDeleteArray = ArrayList<String>()
        fileToDeleteArray.add(toDeleteCameraWorkUriList[index])

        val camera = CameraManager.getInstance().getPrimaryActiveCamera(false)
        if (camera != null) {
            camera.deleteFileList(fileToDeleteArray, object : BaseCameraController.IDeleteFileCallback {
                override fun onDeleteFileResult(errorCode: Int) {
                    sLogger.i("deleteCameraWork errorCode:$errorCode,index:$index,name:${toDeleteCameraWorkUriList[index]}")

                    handler.postDelayed({
                        deleteCameraWorksInner(toDeleteCameraWorkUriList, index + 1, deleteListener, handler)
                    }, 150)
                }
            })
        } else {
            deleteListener?.onIWorksDeleteFinish()
        }

    }

    /**
     * Called once for each work, right after its local removal.
     */
    interface IDeleteCallback {
        fun onDelete(work: IWork)
    }

    /**
     * 根据代表文件还原出对应的全部文件URL
     */
    internal fun getCameraUrlsFromRepresentativeFileUrl(allFileList: MutableList<String>, fileInfo: FileInfo): CameraUrls {
        var urls: Array<String>
        var lrvUrls: Array<String>? = null
        val file = fileInfo.mUrl
        val fileUrlName = FrameworksSystemUtils.getFileUrlName(file)
        val isLapseVideo = file.endsWith(".mp4") || file.endsWith(".insv")
        val nameSegments = fileUrlName.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        if (nameSegments.size != 5 || !isLapseVideo) {
            // 当前文件不是lapse视频，原样返回
            urls = arrayOf(file)
        } else {
            val fileKey = getFileKey(file)
            val tmpEntryFileList = allFileList.filter {
                fileKey == getFileKey(it)
            }

            val videoFileList = tmpEntryFileList.filter {
                getFileUrlName(it).startsWith("VID")
            }.sortedWith(Comparator { o1, o2 ->
                Integer.parseInt(getSplit3(o1)) - Integer.parseInt(getSplit3(o2))
            }).toTypedArray()
            urls = videoFileList

            val lrvFileList = tmpEntryFileList.filter {
                getFileUrlName(it).startsWith("LRV")
            }.sortedWith(Comparator { o1, o2 ->
                Integer.parseInt(getSplit3(o1)) - Integer.parseInt(getSplit3(o2))
            }).toTypedArray()
            lrvUrls = lrvFileList
        }

        return CameraUrls(urls, lrvUrls)
    }

    /**
     * The first segment has LRV replaced by VID, so LRV and VID files of one recording get the
     * same key; for example "LRV_a_b_2_c" gives "VIDabc".
     */
    private fun getFileKey(url: String): String {
        val fileUrlName = getFileUrlName(url)
        val nameSegments = fileUrlName.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Names with fewer than five segments get an empty key; otherwise the fourth is left out
        // so split parts of one recording share a key.
        if (nameSegments.size < 5) {
            return ""
        }
        return nameSegments[0].replace("LRV", "VID") + nameSegments[1] + nameSegments[2] + nameSegments[4]
    }

    /**
     * lrvUrls is null when the file was returned as it stands without expansion.
     */
    data class CameraUrls(
            val urls: Array<String>,
            val lrvUrls: Array<String>?
    )

    /**
     * Throws an index error for names with fewer than four segments. Here it is only called on
     * names whose key matched that of a five-segment name.
     */
    internal fun getSplit3(url: String): String {
        val fileUrlName = getFileUrlName(url)
        val nameSegments = fileUrlName.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return nameSegments[3]
    }

    /**
     * Takes the last path segment and keeps the part before its first dot, so "/DCIM/VID_1.insv"
     * gives "VID_1" and "a.b.c" gives "a". A trailing slash is dropped before the last segment is
     * taken.
     */
    internal fun getFileUrlName(url: String): String {
        var fileUrlName = url
        val fileSegments = fileUrlName.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (fileSegments.isNotEmpty()) {
            fileUrlName = fileSegments[fileSegments.size - 1]
        }
        // Kotlin's split with a String argument is literal, so this splits on the dot character
        // rather than on a regex wildcard.
        val tempFileSegments = fileUrlName.split(".")
        if (tempFileSegments.isNotEmpty()) {
            fileUrlName = tempFileSegments[0]
        }
        return fileUrlName
    }

}
