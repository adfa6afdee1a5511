/* Stand-in for the render SDK's panorama-metadata remuxer: writes the output as a copy of the input
 * (no metadata box is added). Returns 0 on success. */
package com.melsatra.arvbmg.util;

import com.melsatra.algorithm.FileCopy;

public class VideoFileMetaUtil {
    public static int remuxPanoInfo(String src, String dst) {
        return FileCopy.copy(src, dst) ? 0 : -1;
    }
}
