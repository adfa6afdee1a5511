/* Stand-in for the render SDK's frame reader. No decoder runs here: it checks that the source file
 * exists and hands out a blank frame at the time sought. */
package com.melsatra.arvbmg.exporter;

import android.graphics.Bitmap;

import java.io.File;

public class FrameExporter {
    private final String[] urls;
    private boolean prepared;
    private double position;

    public FrameExporter(String[] urls, long extraInfoPos) {
        this.urls = urls;
    }

    /** 0 when the first source file can be read, -1 otherwise. */
    public int prepare(boolean useHardware, boolean keepRatio, int threads) {
        prepared = urls != null && urls.length > 0 && urls[0] != null && new File(urls[0]).isFile();
        return prepared ? 0 : -1;
    }

    public void seek(double timeMs, boolean accurate) {
        position = Math.max(0, timeMs);
    }

    public void seek(float timeMs, boolean accurate) {
        seek((double) timeMs, accurate);
    }

    public FrameExporterSample nextVideoFrame() {
        if (!prepared) return null;
        return new FrameExporterSample(position, position, Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
    }

    public FrameExporterSample nextVideoKeyFrame() {
        return nextVideoFrame();
    }

    public void release() {
        prepared = false;
    }
}
