/* Stand-in for the render SDK's image export settings: sources, output size and frame times. */
package com.melsatra.arvbmg.exporter;

public class ImageExportInfo {
    public final String[] urls;
    public final int width, height;
    public final long[] timestamps;

    public ImageExportInfo(String[] urls, int width, int height, boolean b1, boolean b2, boolean b3, int i1, boolean b4, boolean b5,
                           long[] timestamps, int i2, int i3) {
        this.urls = urls;
        this.width = width;
        this.height = height;
        this.timestamps = timestamps == null ? new long[0] : timestamps;
    }
}
