/*
 * Checks whether free external storage exceeds the combined size of the given works.
 */
package com.melsatra.insta360.album.util;

import android.os.Environment;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.List;

public class AlbumSystemUtils {

    /**
     * 检查本地存储空间是否足够
     */
    public static boolean isWorksSpaceEnough(List<IWork> works) {
        long totalSize = 0;
        for (IWork work : works) {
            totalSize += work.getTotalSize();
        }
        long blockSize = FrameworksSystemUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Requires strictly more free space than the total, with no extra margin.
        return blockSize > totalSize;
    }

}
