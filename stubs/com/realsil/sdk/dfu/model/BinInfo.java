/* Stand-in for the Realtek DFU library's firmware image description: file path and size. */
package com.realsil.sdk.dfu.model;

public class BinInfo {
    public final String path;
    public final long fileSize;

    public BinInfo(String path, long fileSize) {
        this.path = path;
        this.fileSize = fileSize;
    }
}
