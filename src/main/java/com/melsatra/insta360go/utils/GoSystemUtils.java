/*
 * Small system helpers: expanding a representative media URL into the URLs of its paired files,
 * taking a file's base name from a URL, formatting an int IPv4 address, and clearing the app
 * cache. clearCache deletes the folder given by GoPathUtils.getCacheDir and then clears Glide's
 * disk and memory caches, printing any exception instead of throwing it.
 */
package com.melsatra.insta360go.utils;

import android.os.Looper;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.bumptech.glide.Glide;

import java.io.File;

public class GoSystemUtils {

    /**
     * Requires a base name with exactly five '_'-separated parts, otherwise only the input URL is
     * returned. When the fourth part is "11" or "10", a sibling URL with that part replaced by
     * "01" or "00" is put first, e.g. "d/A_B_C_11_X.mp4" gives ["d/A_B_C_01_X.mp4", original]; any
     * other value returns just the input.
     */
    public static String[] getUrlsFromRepresentativeFileUrl(String url) {
        String fileUrlName = getFileUrlName(url);
        String[] nameRemarks = fileUrlName.split("_");
        if (nameRemarks.length != 5) {
            return new String[]{url};
        }
        String commonPrefix = null;
        if (url.lastIndexOf(File.separator) >= 0) {
            commonPrefix = url.substring(0, url.lastIndexOf(File.separator) + 1) + nameRemarks[0] + "_" + nameRemarks[1] + "_" + nameRemarks[2];
        } else {
            commonPrefix = nameRemarks[0] + "_" + nameRemarks[1] + "_" + nameRemarks[2];
        }
        String commonFormatSuffix = null;
        // The extension comes from the last dot in the whole URL, while the base name ends at the
        // first dot of the last segment.
        if (url.lastIndexOf(".") >= 0) {
            commonFormatSuffix = nameRemarks[4] + url.substring(url.lastIndexOf("."));
        } else {
            commonFormatSuffix = nameRemarks[4];
        }
        switch (nameRemarks[3]) {
            case "11":
                return new String[]{commonPrefix + "_01_" + commonFormatSuffix, url};
            case "10":
                return new String[]{commonPrefix + "_00_" + commonFormatSuffix, url};
            case "01":
                return new String[]{url};
            case "00":
                return new String[]{url};
            default:
                return new String[]{url};
        }
    }

    /**
     * Returns the last path segment cut at its first dot, e.g. "a/b/c.tar.gz" gives "c"; an input
     * made only of slashes yields "".
     */
    public static String getFileUrlName(String fileUrl) {
        String[] array = fileUrl.split("/");
        if (array.length == 0) {
            return "";
        }
        array = array[array.length - 1].split("\\.");
        if (array.length == 0) {
            return "";
        }
        return array[0];
    }

    /**
     * Int to ip
     */
    public static String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }

    public static void clearCache() {
        try {
            FileUtils.fullDelete(new File(GoPathUtils.getCacheDir()));
            clearGlideCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void clearGlideCache() {
        // Glide requires clearDiskCache to run off the main thread, so on the main thread it moves
        // to a new thread that is not awaited; clearMemory then runs on the caller's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(FrameworksApplication.getInstance()).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(FrameworksApplication.getInstance()).clearDiskCache();
        }
        Glide.get(FrameworksApplication.getInstance()).clearMemory();
    }

}
