/*
 * Builds absolute directory paths for share export caches and the camera folder, and makes sure
 * each one exists. Every method joins FrameworksSystemUtils.getInternalRootPath() with a relative
 * directory and returns whatever FileUtils.createDirectoryIfNeeded gives back. Because of that,
 * the directory is checked and created on every call, and the methods may run in any order.
 */
package com.melsatra.insta360.share.util;

import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class SharePathUtils {

    // 普通录制的单视图导出之后的缓存路径
    public static String getSimpleExportSingleCoverCachePath() {
        // Uses DIR_MAIN_CACHE plus cover/, not the share/cover/ directory of the next method, so
        // the two cover caches stay separate.
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getInternalRootPath()
                + FrameworksAppConstants.Constants.DIR_MAIN_CACHE + "cover/");
    }

    public static String getAkikoExportSingleCoverCachePath() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getInternalRootPath()
                + ShareAppConstants.Constants.DIR_MAIN_CACHE_SHARE_COVER);
    }

    public static String getAkikoExportSingleThumbCachePath() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getInternalRootPath()
                + ShareAppConstants.Constants.DIR_MAIN_CACHE_SHARE_THUMB);
    }

    public static String getAkikoExportSingleFrameCachePath() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getInternalRootPath()
                + ShareAppConstants.Constants.DIR_MAIN_CHCHE_SHARE_FRAME);
    }

    public static String getDCIMFolder() {
        // The only path written as a literal. Its leading slash is joined straight onto the root
        // path.
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getInternalRootPath() + "/DCIM/Camera/");
    }

    public static String getAkikoTranscodeCachePath() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getInternalRootPath()
                + ShareAppConstants.Constants.DIR_MAIN_CHCHE_SHARE_TRANS_CACHE);
    }
}
