/* Stand-in for the render SDK's frame reader. No decoder runs here: it checks that the source file
 * exists and hands out blank frames from the time sought, 30 a second with a key frame each whole
 * second, until the video's length (as the media reader answers it) is passed. */
package com.melsatra.arvbmg.exporter;

import android.graphics.Bitmap;

import com.melsatra.graphicpath.render.source.VideoAsset;

import java.io.File;

public class FrameExporter {
    private final String[] urls;
    private boolean prepared;
    private double position;
    private long durationMs;

    public FrameExporter(String[] urls, long extraInfoPos) {
        this.urls = urls;
    }

    /** 0 when the first source file can be read, -1 otherwise. */
    public int prepare(boolean useHardware, boolean keepRatio, int threads) {
        prepared = urls != null && urls.length > 0 && urls[0] != null && new File(urls[0]).isFile();
        if (prepared) {
            durationMs = Math.round(new VideoAsset(urls[0]).videoDurationS() * 1000);
        }
        return prepared ? 0 : -1;
    }

    public void seek(double timeMs, boolean accurate) {
        position = Math.max(0, timeMs);
    }

    public void seek(float timeMs, boolean accurate) {
        seek((double) timeMs, accurate);
    }

    public FrameExporterSample nextVideoFrame() {
        if (!prepared || position > durationMs) return null;
        FrameExporterSample sample = new FrameExporterSample(position, position, Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        position += 1000.0 / 30;
        return sample;
    }

    public FrameExporterSample nextVideoKeyFrame() {
        position = Math.ceil(position / 1000) * 1000;
        return nextVideoFrame();
    }

    public void release() {
        prepared = false;
    }
}
