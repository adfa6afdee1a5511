/*
 * Makes files that the platform's media reader, as shadowed by Robolectric, reports as video of a
 * given size. The shadow answers by path, so the file body is only 4096 zero bytes and its
 * metadata is registered separately under the same path. readable can also be used on its own for
 * files that other code wrote.
 */
package com.melsatra.insta360.share;

import android.media.MediaMetadataRetriever;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Video files as the platform's media reader tells of them: 5 s at 30 fps and 40 Mbit/s, of a given size. */
public final class TestVideos {

    private TestVideos() { }

    public static File video(File folder, String name, int width, int height) throws IOException {
        File file = new File(folder, name);
        // The content is never parsed; the file only has to exist and have a non-zero length.
        Files.write(file.toPath(), new byte[4096]);
        readable(file.getPath(), width, height);
        return file;
    }

    public static void readable(String path, int width, int height) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        // Duration is in milliseconds: 5000 is 5 s.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // 40 << 20 is 40 × 1,048,576 = 41,943,040 bit/s. The editor tests expect this to come out
        // as a bitrate of 40 in the preset list.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_BITRATE, String.valueOf(40 << 20));
    }
}
