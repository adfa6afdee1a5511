/* Stand-in for the render engine's video file: bitrate, duration, frame rate and audio presence are
 * read with Android's MediaMetadataRetriever. */
package com.melsatra.graphicpath.render.source;

import android.media.MediaMetadataRetriever;

public class VideoAsset extends Asset {
    public VideoAsset(String path) {
        super(path);
    }

    private String meta(int key) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            return r.extractMetadata(key);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    public long bitrate() { return parseLong(meta(MediaMetadataRetriever.METADATA_KEY_BITRATE)); }
    public double videoDurationS() { return parseLong(meta(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0; }
    public boolean hasAudio() { return "yes".equals(meta(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)); }

    public double videoFramerate() {
        String fps = meta(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
        try {
            return fps == null ? 30.0 : Double.parseDouble(fps);
        } catch (NumberFormatException e) {
            return 30.0;
        }
    }
}
