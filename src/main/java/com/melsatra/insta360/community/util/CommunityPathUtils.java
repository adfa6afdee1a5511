/*
 * Turns the community cache folder constants into absolute paths under the current storage root
 * and makes sure each folder exists before returning it.
 */
package com.melsatra.insta360.community.util;

import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class CommunityPathUtils {

    /**
     * 获取社区使用的资源的文件夹，用于读写
     */
    public static String getCommunityResourcesDownloadFolder() {
        // Each call resolves the storage path again and returns whatever FileUtils gives back
        // after creating the folder if it is absent.
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getCurrentStoragePath()
                + CommunityAppConstants.Constants.DIR_MAIN_CACHE_COMMUNITY_RESOURCES);
    }

    /**
     * Appends the key CommunitySystemUtils derives from the url, plus .jpg, to the folder, relying
     * on the folder constant's trailing slash as the separator.
     */
    public static String getCommunityResourcesDownloadPath(String url) {
        // 资源文件地址
        return getCommunityResourcesDownloadFolder() + CommunitySystemUtils.generateKeyByUrl(url) + ".jpg";
    }

    public static String getUserAvatarCacheFolder() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getCurrentStoragePath()
                + CommunityAppConstants.Constants.DIR_MAIN_CACHE_COMMUNITY_AVATAR);
    }

    public static String getSharePostThumbnailPath() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getCurrentStoragePath()
                + CommunityAppConstants.Constants.DIR_MAIN_CACHE_COMMUNITY_SHARETHUMB);
    }

}
