/* Stand-in for the render engine's media file: size and kind come from the file (Android's
 * BitmapFactory for images, MediaMetadataRetriever for videos); the vendor metadata blocks (gyro,
 * thumbnails, gps, extra frames) are not present in plain files, so they read as empty. */
package com.melsatra.graphicpath.render.source;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.melsatra.insbase.nativeref.NativeBuffer;

import java.util.HashMap;
import java.util.Map;

public class Asset {
    protected final String path;
    protected int width, height;
    protected boolean video;
    protected long extraInfoPos;
    /** Named values of the file's metadata block (empty for plain files); see ExtraInfoAsset for their byte form. */
    protected final Map<String, byte[]> metadata = new HashMap<>();

    public Asset(String path) {
        this.path = path;
    }

    /** Reads the file's basic info; true when it could be read. */
    public boolean parse(int options) {
        if (path == null) return false;
        String lower = path.toLowerCase();
        video = lower.endsWith(".mp4") || lower.endsWith(".insv") || lower.endsWith(".mov") || lower.endsWith(".lrv");
        if (video) {
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(path);
                width = (int) parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = (int) parseLong(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                return true;
            } catch (RuntimeException e) {
                return false;
            } finally {
                try {
                    r.release();
                } catch (Exception ignored) {
                }
            }
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        width = Math.max(0, o.outWidth);
        height = Math.max(0, o.outHeight);
        return o.outWidth > 0;
    }

    static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isVideo() { return video; }
    public long getExtraInfoPos() { return extraInfoPos; }
    public long getGyroDataSize() { return 0; }

    public byte[] getMetadata(String key) { return metadata.get(key); }

    public void setMetadata(String key, byte[] value) {
        if (value == null) metadata.remove(key);
        else metadata.put(key, value);
    }

    public void getAssetInfo(AssetInfo info) {
        byte[] offset = metadata.get("offset");
        info.offset = offset == null ? "" : new String(offset, java.nio.charset.StandardCharsets.UTF_8);
    }

    public NativeBuffer copyExtraFrame(int index) { return null; }
    public NativeBuffer copyGpsData() { return null; }
    public NativeBuffer copyThumbnailData() { return null; }
    public NativeBuffer copyThumbnailExtData() { return null; }
}
