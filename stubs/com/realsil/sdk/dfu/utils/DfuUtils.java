/* Stand-in for the Realtek DFU library's image helpers: reads a firmware file's description. */
package com.realsil.sdk.dfu.utils;

import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.model.BinInfo;

import java.io.File;

public class DfuUtils {
    public static BinInfo loadFileInfo(String path) throws DfuException {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || file.length() == 0) {
            throw new DfuException("no firmware image at " + path, 4097);
        }
        return new BinInfo(path, file.length());
    }
}
