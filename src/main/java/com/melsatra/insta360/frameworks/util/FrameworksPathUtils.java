package com.melsatra.insta360.frameworks.util;

/**
 * Folders and files of the frameworks module under the storage root. Folder getters create the
 * folder and end with "/".
 */
public class FrameworksPathUtils {

    private static String root() {
        return FrameworksSystemUtils.getCurrentStoragePath();
    }

    public static String getDCIMFolder() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getInternalRootPath() + "/DCIM/Camera/");
    }

    public static String getDownloadFolderPath() {
        return FileUtils.createDirectoryIfNeeded(root() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "download/");
    }

    /**
     * Where the app's asset folder "config" is copied at start.
     */
    public static String getConfigCopyFolder() {
        return root() + FrameworksAppConstants.Constants.DIR_MAIN_APP + "config/";
    }

    public static String getConfigFilePath(String fileName) {
        return getConfigCopyFolder() + fileName;
    }

    public static String getCacheCutSceneVideoPath() {
        return FileUtils.createDirectoryIfNeeded(root() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "cutScene/video/");
    }

    public static String getCacheCutSceneProjectPath() {
        return FileUtils.createDirectoryIfNeeded(root() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "cutScene/project/");
    }

    /**
     * Folder of the proxy files of one video (no trailing "/").
     */
    public static String getCacheVideoProxyPath(String workName) {
        return FileUtils.createDirectoryIfNeeded(root() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "videoProxy/" + workName);
    }

    /**
     * File of the stabilizer data of one work.
     */
    public static String getStabilizerCachePath(String workName) {
        return FileUtils.createDirectoryIfNeeded(root() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "stabilizer/") + workName + ".stab";
    }

    /**
     * Thumbnail file of one work and index: ".h264" for a video's thumbnail stream, else ".jpg".
     */
    public static String getCacheWorkThumbnailPath(String workName, String index, boolean isVideo) {
        String folder = FileUtils.createDirectoryIfNeeded(root() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "workThumbnail/" + workName + "/");
        return folder + index + (isVideo ? ".h264" : ".jpg");
    }
}
