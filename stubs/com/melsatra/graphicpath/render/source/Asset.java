/* Stand-in for the render engine's media file: size and kind come from the file (Android's
 * BitmapFactory for images, MediaMetadataRetriever for videos). A camera file's named metadata
 * values (camera type, sub media type, offset, ...) are read from a block at its end in this
 * stand-in's own form: the entries (see ExtraInfoAsset), their byte count (i32, big-endian) and
 * the 8 ASCII bytes "XTRAINFO"; that block is also the file's extra-info frame (index 1). Plain
 * files have none; gyro, thumbnail, gps and other extra-frame blocks are not read, so they read as empty. */
package com.melsatra.graphicpath.render.source;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.melsatra.insbase.nativeref.NativeBuffer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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

    private static final byte[] TRAILER = "XTRAINFO".getBytes(StandardCharsets.US_ASCII);
    /** The metadata block's bytes, null for a plain file. */
    private byte[] extraInfo;

    /** Reads the file's basic info and metadata block; true when it could be read. */
    public boolean parse(int options) {
        if (path == null) return false;
        readMetadataBlock();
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

    private void readMetadataBlock() {
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            long end = in.length() - TRAILER.length - 4;
            if (end < 0) return;
            in.seek(end);
            int size = in.readInt();
            byte[] marker = new byte[TRAILER.length];
            in.readFully(marker);
            if (!Arrays.equals(marker, TRAILER) || size < 0 || size > end) return;
            byte[] block = new byte[size];
            in.seek(end - size);
            in.readFully(block);
            extraInfoPos = end - size;
            readEntries(ByteBuffer.wrap(block), metadata);
            extraInfo = block;
        } catch (IOException e) {
            // no readable block
        }
    }

    /** Entries of [u16 key length][key UTF-8][i32 value length][value] up to the buffer's limit; none when malformed. */
    static void readEntries(ByteBuffer b, Map<String, byte[]> into) {
        try {
            while (b.remaining() >= 2) {
                byte[] key = new byte[b.getShort() & 0xffff];
                b.get(key);
                byte[] value = new byte[b.getInt()];
                b.get(value);
                into.put(new String(key, StandardCharsets.UTF_8), value);
            }
        } catch (BufferUnderflowException | IllegalArgumentException | NegativeArraySizeException e) {
            into.clear();
        }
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
        info.offset = offset == null ? "" : new String(offset, StandardCharsets.UTF_8);
    }

    public NativeBuffer copyExtraFrame(int index) { return index == 1 && extraInfo != null ? new NativeBuffer(extraInfo) : null; }
    public NativeBuffer copyGpsData() { return null; }
    public NativeBuffer copyThumbnailData() { return null; }
    public NativeBuffer copyThumbnailExtData() { return null; }
}
