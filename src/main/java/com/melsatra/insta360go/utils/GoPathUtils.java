/*
 * Builds the absolute paths the app reads and writes under external storage: gallery originals,
 * downloaded firmware, apps and samples, background music, logo and splash assets, and thumbnail
 * and export caches. Every path starts from getRootPath, which caches the external storage
 * directory. Most getters pass the joined path through FileUtils.createDirectoryIfNeeded so the
 * folder exists before it is returned. File paths are formed by appending a name to such a folder.
 * Thumbnails get one folder per work, and a file is named by an MD5 hash wherever its name comes
 * from a color or an identical key. The three copy-folder getters only join strings and create
 * nothing.
 */
package com.melsatra.insta360go.utils;

import android.os.Environment;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.MD5Util;

import java.io.File;

public class GoPathUtils {

    /**
     * Used only by getWorkNameWithoutSuffix, to record names that cannot be split.
     */
    private static final Logger logger = Logger.getLogger(GoPathUtils.class);

    /**
     * Resolved once when the class loads; the field is not final, so getRootPath re-reads external
     * storage if it is ever null.
     */
    private static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Camera original file folder
     */
    public static String getGalleryOriginalFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL);
    }

    /**
     * Get the bgm folder
     */
    public static String getBgmFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_APP_BGM);
    }

    /**
     * Get the work thumbnail path, ".h264" when isInitThumbs is set, else ".jpg"
     */
    public static String getWorkThumbnailPath(String workName, String color, boolean isInitThumbs) {
        // Hashing the color maps any color value to a fixed-length file name inside the work's own
        // thumbnail folder, and the same work and color always give the same path.
        String basePath = getWorkThumbnailFolder(workName) + MD5Util.getMD5String(color);
        // The flag picks only the extension, so the .h264 and .jpg variants share one base name in
        // the same folder.
        if (isInitThumbs) {
            return basePath + ".h264";
        }
        return basePath + ".jpg";
    }

    private static String getCaptureThumbnailRootFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_CACHE_CAPTURE_THUMBNAIL);
    }

    private static String getAlbumThumbnailRootFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_CACHE_ALBUM_THUMBNAIL);
    }

    /**
     * The work name is appended straight after the cache constant with no separator added here,
     * which gives one folder per work name.
     */
    private static String getWorkThumbnailFolder(String workName) {
        return FileUtils.createDirectoryIfNeeded(getRootPath()
                + GoAppConstants.Constants.DIR_MAIN_CACHE_WORK_THUMB + workName);
    }

    /**
     * Get the album thumbnail path
     */
    public static String getAlbumThumbnailPath(IWork work, String type) {
        // The per-work folder is created first, then a separator and the type are added, so each
        // type of album thumbnail for a work maps to one fixed .jpg path.
        return FileUtils.createDirectoryIfNeeded(getAlbumThumbnailRootFolder() + getWorkNameWithoutSuffix(work))
                + File.separator + type + ".jpg";
    }

    /**
     * Get the capture thumbnail path
     */
    public static String getCaptureThumbnailPath(IWork work) {
        // Uses the same per-work folder layout as album thumbnails, but names the file by the MD5
        // of the work's identical key, so works whose names share a prefix before the first dot
        // still get distinct files.
        return FileUtils.createDirectoryIfNeeded(getCaptureThumbnailRootFolder() + getWorkNameWithoutSuffix(work))
                + File.separator + MD5Util.getMD5String(work.getIdenticalKey()) + ".jpg";
    }

    /**
     * Returns the part of the name before its first dot, e.g. "VID_0001.mp4" gives "VID_0001" and
     * "a.b.c" gives "a". A null name or a name with no dot is logged and mapped to a fixed
     * placeholder, so all such works share one thumbnail folder.
     */
    private static String getWorkNameWithoutSuffix(IWork work) {
        String workName = work.getName();
        if (workName == null) {
            logger.e("getWorkNameWithoutSuffix, but name is null");
            return "unknown1";
        }
        int commaIndex = workName.indexOf(".");
        if (commaIndex < 0) {
            logger.e("getWorkNameWithoutSuffix, but name do not contains (.)");
            return "unknown2";
        }
        return workName.substring(0, commaIndex);
    }

    /**
     * The App that needs to be downloaded
     */
    public static String getAppDownloadFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_APP_APP);
    }

    /**
     * The firmware that needs to be downloaded
     */
    public static String getFirmwareDownloadFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_APP_FIRMWARE);
    }

    /**
     * Takes the last '/'-separated segment of the URL as the local file name, e.g. "fw/v2/go.bin"
     * gives "go.bin"; String.split drops trailing empty segments, so a trailing slash yields the
     * segment before it.
     */
    private static String getFirmwareFileName(String remoteUrl) {
        String[] array = remoteUrl.split("/");
        return remoteUrl.split("/")[array.length - 1];
    }

    /**
     * The firmware that needs to be downloaded
     */
    public static String getFirmwarePath(String remoteUrl) {
        // Folder and file name are joined directly, with no separator inserted here.
        return getFirmwareDownloadFolder() + getFirmwareFileName(remoteUrl);
    }

    /**
     * Unlike most getters here, returns the joined path without creating the folder, so callers
     * that write into it must create it themselves.
     */
    public static String getWatermarkCopyFolder() {
        return getRootPath() + GoAppConstants.Constants.DIR_MAIN_APP_WATERMARK;
    }

    public static String getLogoCopyFolder() {
        return getRootPath() + GoAppConstants.Constants.DIR_MAIN_APP_LOGO;
    }

    public static String getLogoBackgroundCopyFolder() {
        return getRootPath() + GoAppConstants.Constants.DIR_MAIN_APP_LOGO_BACKGROUND;
    }

    /**
     * The samples that need to be downloaded
     */
    public static String getSampleDownloadFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_APP_SAMPLE);
    }

    public static String getLogoOriginImgCacheFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_CACHE_LOGO_ORIGINAL_IMG);
    }

    public static String getLogoCacheFolder() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_APP_CUSTOMIZED_LOGO);
    }

    /**
     * isForStitching selects the with-serial or the without-serial splash zip folder; the temp and
     * data getters below make the same choice, so passing one flag keeps all three on the same
     * variant.
     */
    public static String getDirMainAppSplashZipPath(boolean isForStitching) {
        return FileUtils.createDirectoryIfNeeded(
                getRootPath() + (isForStitching ?
                        GoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITH_SERIAL_ZIP
                        : GoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_ZIP));
    }

    public static String getDirMainAppSplashTempPath(boolean isForStitching) {
        return FileUtils.createDirectoryIfNeeded(
                getRootPath() + (isForStitching ?
                        GoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITH_SERIAL_TEMP
                        : GoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_TEMP));
    }

    public static String getDirMainAppSplashDataPath(boolean isForStitching) {
        return FileUtils.createDirectoryIfNeeded(
                getRootPath() + (isForStitching ?
                        GoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITH_SERIAL_DATA
                        : GoAppConstants.Constants.DIR_MAIN_APP_SPLASH_WITHOUT_SERIAL_DATA));
    }

    /**
     * Get the cache folder
     */
    public static String getCacheDir() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE);
    }

    public static String getAlbumTrimDownloadCacheDir() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_CACHE_ALBUM_TRIM_DOWNLOAD);
    }

    /**
     * Get the root disk directory path
     */
    private static String getRootPath() {
        // Lazy fallback for the case where the static initializer left the field null.
        if (ROOT_PATH == null) {
            ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return ROOT_PATH;
    }

    public static String getNoMediaFilePath() {
        // Only the main app folder is created; the ".nomedia" file name is appended to its path
        // but the file itself is not created here.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + FrameworksAppConstants.Constants.DIR_MAIN) + ".nomedia";
    }

    /**
     * Get the export cache directory
     */
    public static String getCacheExportDir() {
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_CACHE_EXPORT);
    }

    /**
     * Same last-segment rule as getFirmwareFileName, used for BLE remote firmware.
     */
    private static String getBleRemoteFileName(String remoteUrl) {
        String[] array = remoteUrl.split("/");
        return remoteUrl.split("/")[array.length - 1];
    }

    /**
     * Get the ble remote firmware path
     */
    public static String getBleRemoteFirmwarePath(String remoteUrl) {
        // The BLE remote firmware folder is created first, then the file name is appended with no
        // separator added here.
        return FileUtils.createDirectoryIfNeeded(getRootPath() + GoAppConstants.Constants.DIR_MAIN_CACHE_BLE_REMOTE_FIRMWARE)
                + getBleRemoteFileName(remoteUrl);
    }

}
