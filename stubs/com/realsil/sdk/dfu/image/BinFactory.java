/* Stand-in for the Realtek DFU library's image loader: reads a firmware file's description for a target device. */
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.utils.DfuUtils;

public class BinFactory {
    public static BinInfo loadImageBinInfo(String path, OtaDeviceInfo deviceInfo, int imageIndex) throws DfuException {
        return DfuUtils.loadFileInfo(path);
    }
}
