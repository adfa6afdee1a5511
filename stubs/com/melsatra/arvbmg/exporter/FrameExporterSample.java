/* Stand-in for the render SDK's exported video frame: its times and its picture. */
package com.melsatra.arvbmg.exporter;

import android.graphics.Bitmap;

public class FrameExporterSample {
    /** Time of the frame in the source file, ms. */
    public double srcTsMs;
    /** Time of the frame on the media timeline, ms. */
    public double mediaTimeMs;
    public Bitmap bitmap;

    public FrameExporterSample(double srcTsMs, double mediaTimeMs, Bitmap bitmap) {
        this.srcTsMs = srcTsMs;
        this.mediaTimeMs = mediaTimeMs;
        this.bitmap = bitmap;
    }

    public void free() {
        if (bitmap != null) bitmap.recycle();
        bitmap = null;
    }
}
