/*
 * Builds the paths where optimized versions of a work are stored, based on which photo options are
 * on, and checks whether those files exist. getFileName packs the options into a bit flag plus the
 * offset states, and getOptimizedFilePath puts that name in the work's optimized folder. When
 * checking options, HDR wins over seamless, and seamless wins over super night. With none of them
 * on, the work's own play URLs come back unchanged. isOptimizedFileExist checks every returned
 * path on disk.
 */
package com.melsatra.insta360.editor.single.optimize

import com.melsatra.insta360.editor.single.utils.EditorPathUtils
import com.melsatra.insta360.frameworks.asset.AssetConstants
import com.melsatra.insta360.frameworks.model.IWork
import com.melsatra.insta360.frameworks.util.FileUtils
import java.io.File

/**
 * Each flag is its own bit, so every mix of options gives a distinct number. This bit is set
 * whenever at least one offset state is passed.
 */
private const val FLAG_SETTING_OFFSET_OPTIMIZED = 1

private const val FLAG_SETTING_PHOTO_SEAMLESS = 1 shl 1

private const val FLAG_SETTING_PHOTO_HDR = 1 shl 2

private const val FLAG_SETTING_PHOTO_SUPER_NIGHT = 1 shl 3

fun isOptimizedFileExist(
    work: IWork,
    isSeamlessOn: Boolean = false,
    isHDROn: Boolean = false,
    isSuperNightOn: Boolean = false,
    offsetConvertStates: List<AssetConstants.OffsetConvertState> = mutableListOf()
): Boolean {
    // Stops at the first missing file and returns false. An empty array returns true.
    getOptimizedFilePath(
        work, isSeamlessOn, isHDROn,
        isSuperNightOn, offsetConvertStates
    ).forEach { if (!File(it).exists()) return false }
    return true
}

fun getOptimizedFilePath(
    work: IWork,
    isSeamlessOn: Boolean = false,
    isHDROn: Boolean = false,
    isSuperNightOn: Boolean = false,
    offsetConvertStates: List<AssetConstants.OffsetConvertState> = mutableListOf()
): Array<String> {
    val fileName = getFileName(
        work, isSeamlessOn, isHDROn,
        isSuperNightOn, offsetConvertStates
    )
    // This is read even on the fallback branch. It throws ArrayIndexOutOfBoundsException if
    // urlsForPlay is empty.
    val fileExtension: String = FileUtils.getFileExtension(work.urlsForPlay[0])
    return when {
        isHDROn -> {
            arrayOf(
                File(
                    EditorPathUtils.getWorkOptimizedFileFolder(work.name),
                    "${fileName}.${fileExtension}"
                ).absolutePath
            )
        }
        // Only reached with HDR off. The result always ends in .jpg, whatever the source extension
        // is.
        isSeamlessOn -> {
            arrayOf(
                File(
                    EditorPathUtils.getWorkOptimizedFileFolder(work.name),
                    "${fileName}.jpg"
                ).absolutePath
            )
        }
        isSuperNightOn -> {
            arrayOf(
                File(
                    EditorPathUtils.getWorkOptimizedFileFolder(work.name),
                    "${fileName}.${fileExtension}"
                ).absolutePath
            )
        }
        else -> {
            // No option is on, so the paths checked are the original play files, even when offset
            // states were passed.
            work.urlsForPlay
        }
    }
}

private fun getFileName(
    work: IWork,
    isSeamlessOn: Boolean,
    isHDROn: Boolean,
    isSuperNightOn: Boolean,
    offsetConvertStates: List<AssetConstants.OffsetConvertState>
): String {
    var flag = 0
    if (isSeamlessOn) {
        flag = flag or FLAG_SETTING_PHOTO_SEAMLESS
    }
    if (isHDROn) {
        flag = flag or FLAG_SETTING_PHOTO_HDR
    }
    if (isSuperNightOn) {
        flag = flag or FLAG_SETTING_PHOTO_SUPER_NIGHT
    }
    if (offsetConvertStates.isNotEmpty()) {
        flag = flag or FLAG_SETTING_OFFSET_OPTIMIZED
    }
    // Example: seamless and HDR on with two states whose values print as 3 and 5. The flag is
    // 2|4|1 = 7 and the suffix is "7~3-5". A work named "a.insp" then gives "a#7~3-5".
    var suffix = flag.toString() + "~"
    offsetConvertStates.forEachIndexed { index, offsetConvertState ->
        if (index != 0) {
            suffix += "-"
        }
        suffix += offsetConvertState.value
    }
    return FileUtils.removeFileExtension(work.name) + "#${suffix}"
}

/**
 * Fills the result from the work's current offset and urls, not from any optimized file.
 */
fun createOptimizeData(work: IWork): OptimizeData {
    return OptimizeData().also {
        it.finalOffset = work.offset
        it.finalFilePaths = work.urls
    }
}
