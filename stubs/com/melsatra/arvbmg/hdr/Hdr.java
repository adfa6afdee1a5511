/* Stand-in for the render SDK's HDR merge (one class for both imports the code uses). No merging
 * here: the output is the middle exposure of the inputs. */
package com.melsatra.arvbmg.hdr;

import com.melsatra.algorithm.FileCopy;

public class Hdr {
    private volatile boolean cancelled;

    public static boolean doHdr(String[] paths, String outputPath) {
        return paths != null && paths.length > 0 && FileCopy.copy(paths[paths.length / 2], outputPath);
    }

    public boolean doHdr(String path1, String path2, String path3, String outputPath, boolean isPano) {
        return !cancelled && doHdr(new String[]{path1, path2, path3}, outputPath);
    }

    public void cancel() {
        cancelled = true;
    }
}
