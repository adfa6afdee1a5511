/*
 * Scans a folder tree on local storage for camera media and groups the files that belong to one
 * shot into IWork objects built by WorkManager. searchLocal times and logs searchLocalInner, which
 * collects files through the recursive searchFiles and then drops hidden and empty files. It keys
 * each file by the segments of its underscore-split name, so LRV and VID files, and photo series,
 * land in one group. DNG files are matched to photo works by base name. deleteLocal removes a
 * work's files from disk, then calls the callback and WorkManager in a fixed order.
 */
package com.melsatra.insta360.frameworks.repository

import android.os.SystemClock
import com.melsatra.insta360.frameworks.asset.AssetConstants.SubMediaType
import com.melsatra.insta360.frameworks.asset.AssetUtils
import com.melsatra.insta360.frameworks.camera.CameraType
import com.melsatra.insta360.frameworks.log.Logger
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.model.work.WorkManager
import com.melsatra.insta360.frameworks.repository.model.UrlAsset
import com.melsatra.insta360.frameworks.util.FileUtils
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils
import com.melsatra.insta360.frameworks.util.StringUtils
import java.io.File

/**
 * 本地内容仓库
 * 负责本地内容的检索，以及将获取到的到所有关于本地文件的数据封装成业务Work
 */
object IWorkLocalRepository {

    private val sLogger = Logger.getLogger(IWorkLocalRepository::class.java)

    /**
     * Folder names that are never scanned, checked both for the starting folder and for every
     * subfolder; matching is exact and case-sensitive.
     */
    private val EXCLUDE_DIR_NAMES = listOf("Android", "insta360atom", "album_share", "MicroMsg", "download", "cameraWorkThumb", "seamless", "sample", "sampleThumb")

    /**
     * Returns a fresh list that the caller may change; the timing and logging do not affect the
     * result.
     */
    fun searchLocal(folderPath: String, eventId: Int): ArrayList<IWork> {
        val searchStart = SystemClock.uptimeMillis()
        sLogger.d("search task start")
        val searchLocalResult = ArrayList<IWork>()
        searchLocalResult.addAll(searchLocalInner(eventId, folderPath))

        sLogger.d("searchLocalResult: ")
        for (aSearchLocalResult in searchLocalResult) {
            sLogger.d("searchLocalResult: $aSearchLocalResult")
        }

        val searchEnd = SystemClock.uptimeMillis()
        sLogger.d("search local cost time: " + (searchEnd - searchStart) + " + ms")

        return searchLocalResult
    }

    private fun searchLocalInner(eventId: Int, recursiveFolderPath: String): ArrayList<IWork> {
        sLogger.i("searchFile $recursiveFolderPath")

        var dir = File(recursiveFolderPath)
        if (!dir.isDirectory) {
            return arrayListOf()
        }

        dir = File(recursiveFolderPath)
        // This check covers the folder passed in; searchFiles skips subfolders with excluded or
        // dotted names.
        if (EXCLUDE_DIR_NAMES.contains(dir.name) || dir.name[0] == '.') {
            // 缓存文件夹不扫描，含有.开头的隐藏文件夹不扫描
            return arrayListOf()
        }

        // 遍历文件
        val fileList = searchFiles(File(recursiveFolderPath))
        // 过滤后的源文件
        val sourceFiles = fileList.filter { file -> file.length() != 0L && file.name.isNotEmpty() && file.name[0] != '.' &&
                (StringUtils.endsWithIgnoreCase(file.name, "insp") || StringUtils.endsWithIgnoreCase(file.name, "insv") || StringUtils.endsWithIgnoreCase(file.name, "mp4") || StringUtils.endsWithIgnoreCase(file.name, "jpg")) }
        // DNG files never form their own works; they are only attached to photo works as raw files
        // further down.
        val rawFiles = fileList.filter { file -> file.length() != 0L && file.name.isNotEmpty() && file.name[0] != '.' &&
                StringUtils.endsWithIgnoreCase(file.name, "dng") }
        // 为了合并lrv和mp4，记录同文件名下包含的所有文件
        val map = HashMap<String, Array<UrlAsset?>>()
        for (sourceFile in sourceFiles) {
            val urlAsset = UrlAsset(sourceFile.absolutePath)
            val fileNameWithoutExtension = FileUtils.removeFileExtension(sourceFile.name)
            // dropLastWhile removes empty trailing segments left by a trailing underscore, so
            // "A_b_c_d_e_" still gives five segments.
            val fileNameSplit = fileNameWithoutExtension.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Names with five segments, or four for a NANOS camera type, take part in grouping;
            // any other name becomes a single-file work.
            val identity = AssetUtils.getCameraType(urlAsset.asset) == CameraType.NANOS.type && fileNameSplit.size == 4 // atom 4个
            if (fileNameSplit.size == 5 || identity) {
                val groupIdentify = AssetUtils.getFileGroupIdentify(urlAsset.asset)
                val groupIndex = AssetUtils.getFileGroupIndex(urlAsset.asset)
                val sourceSubMediaType = AssetUtils.getSubMediaType(urlAsset.asset)
                // HDR/间隔拍摄/连拍/夜景照片按文件组标识的文件名生成分组key
                val groupIdentifyFileNameSplit = groupIdentify?.let {
                    val fileNameWithoutExtension = FrameworksSystemUtils.getFileUrlName(it)
                    fileNameWithoutExtension.split("_".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                }
                // Key example: "VID_a_b_c_d" and "LRV_a_b_c_d" both give "VIDabd", so the pair
                // merges into one group.
                var key = when (sourceSubMediaType) {
                    // For photo series, the key comes from the group identity file: with five
                    // segments, segment 3 is left out; with four, all are joined; without a usable
                    // identity, the file's own segments 0, 1, 2 and the last one are used.
                    SubMediaType.PHOTO_HDR.value, SubMediaType.PHOTO_INTERVALSHOOTING.value, SubMediaType.PHOTO_BURST.value, SubMediaType.PHOTO_AEB_NIGHT_MODE.value -> {
                        if (groupIdentifyFileNameSplit != null && groupIdentifyFileNameSplit.size == 5) {
                            groupIdentifyFileNameSplit[0] + groupIdentifyFileNameSplit[1] + groupIdentifyFileNameSplit[2] + groupIdentifyFileNameSplit[4]
                        } else if (groupIdentifyFileNameSplit != null && groupIdentifyFileNameSplit.size == 4) {
                            groupIdentifyFileNameSplit[0] + groupIdentifyFileNameSplit[1] + groupIdentifyFileNameSplit[2] + groupIdentifyFileNameSplit[3]
                        } else {
                            fileNameSplit[0] + fileNameSplit[1] + fileNameSplit[2] + fileNameSplit.last()
                        }
                    }

                    else -> { // LRV 与 VID 使用相同的key
                        fileNameSplit[0].replace("LRV", "VID") + fileNameSplit[1] + fileNameSplit[2] + fileNameSplit.last()
                    }
                }
                // fillFiles receives the slots gathered so far for this key and returns the array
                // to store, which may hold null slots.
                val cache = map[key] ?: arrayOf()
                map[key] = UrlAsset.fillFiles(sourceSubMediaType, cache, urlAsset, fileNameSplit, groupIndex)
            } else {
                // 文件名不符合分段规则，单独成组
                map[fileNameWithoutExtension] = arrayOf(urlAsset)
            }
        }
        val result = ArrayList<IWork>()
        if (map.isNotEmpty()) {
            val localWorks = ArrayList<IWork>()
            for (entry in map) {
                val urlAssets = entry.value
                // Empty slots left by fillFiles are skipped, and a group with no files yields no
                // work.
                val validUrlAssets = urlAssets.filterNotNull()
                if (validUrlAssets.isEmpty()) {
                    continue
                }
                val fileList = ArrayList<String>()
                var lrvList: ArrayList<String>? = null
                for (urlAsset in validUrlAssets) {
                    // The test looks for "LRV" anywhere in the full path and is case-sensitive.
                    if (urlAsset.url.contains("LRV")) {
                        lrvList = lrvList ?: ArrayList()
                        lrvList.add(urlAsset.url)
                    } else {
                        fileList.add(urlAsset.url)
                    }
                }
                // A group made only of LRV files uses them as its main URLs. Otherwise the LRV
                // list goes in as the second argument. The result is asserted non-null, so a null
                // return throws.
                val work = if (fileList.isEmpty() && lrvList != null && lrvList.isNotEmpty()) {
                    WorkManager.getInstance().createByUrl(
                        "",
                        lrvList.toTypedArray(),
                        null,
                        false,
                        null
                    )!!
                } else {
                    WorkManager.getInstance().createByUrl(
                        "",
                        fileList.toTypedArray(),
                        lrvList?.toTypedArray(),
                        true,
                        null
                    )!!
                }
                // Each URL of a photo work is compared with every DNG base name. Non-photo works
                // keep whatever rawUrls they had.
                if (work.isPhoto && rawFiles.isNotEmpty()) {
                    val rawFilePaths = ArrayList<String>()
                    for (work in work.urls) {
                        for (raw in rawFiles) {
                            if (FrameworksSystemUtils.getFileUrlName(work) == FrameworksSystemUtils.getFileUrlName(raw.name)) {
                                rawFilePaths.add(raw.absolutePath)
                            }
                        }
                    }
                    // rawUrls is reset to null when nothing matches, so a photo work never keeps
                    // an empty array.
                    if (rawFilePaths.isNotEmpty()) {
                        work.rawUrls = rawFilePaths.toTypedArray()
                    } else {
                        work.rawUrls = null
                    }
                }
                localWorks.add(work)
            }
            result.addAll(localWorks)
        }

        return result
    }

    /**
     * 搜索文件
     */
    private fun searchFiles(folder: File): ArrayList<File> {
        // Depth-first recursion. A null from listFiles, as for an unreadable folder, counts as
        // empty, and file order follows what listFiles returns.
        val result = ArrayList<File>()

        folder.listFiles()?.let { files ->
            files.forEach {
                if (it.isDirectory) {
                    // Hidden and excluded subfolders are pruned here, so nothing under them is
                    // listed.
                    if (!EXCLUDE_DIR_NAMES.contains(it.name) && !it.name.startsWith(".")) {
                        result.addAll(searchFiles(it))
                    }
                } else {
                    result.add(it)
                }
            }
        }

        return result
    }

    /**
     * 删除本地作品
     */
    fun deleteLocal(workList: List<IWork>, callback: IDeleteCallback) {
        // Runs on the caller's thread. Missing files are skipped, and the result of each delete is
        // not checked, so a failed delete does not stop the loop.
        for (work in workList) {
            work.urlsForDelete.forEach {
                val file = File(it)
                if (file.exists()) {
                    file.delete()
                }
            }
            work.lrvUrlsForDelete?.let {
                // LRV files are removed together with the work.
                for (url in it) {
                    val file = File(url)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
            work.rawUrlsForDelete?.let {
                it.forEach {
                    val file = File(it)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
            // Order for each work: files on disk first, then deleteRecords, then
            // WorkManager.deleteWork, then onDelete.
            callback.deleteRecords(work)
            WorkManager.getInstance().deleteWork(work, true, false)
            callback.onDelete(work)
        }
    }
    /**
     * Hooks called once for each deleted work: deleteRecords before WorkManager drops the work,
     * and onDelete after it.
     */
    interface IDeleteCallback {
        fun deleteRecords(work: IWork)
        fun onDelete(work: IWork)
    }
}
