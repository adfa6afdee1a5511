/*
 * Compresses strings or byte arrays into GZIP bytes, and expands GZIP data from byte arrays or
 * streams into byte arrays, all in memory. Streams are closed in finally blocks through
 * closeQuietly, which swallows IOException from close. Only errors from writing or reading are
 * passed on to the caller.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {

    private static final String UTF_8 = "UTF-8";

    /**
     * Encodes the string as UTF-8 before compressing. Closing the GZIP stream writes the trailer,
     * so the bytes are complete only after the finally block.
     */
    public static final byte[] compress(String content) throws IOException {
        ByteArrayOutputStream out           = new ByteArrayOutputStream();
        GZIPOutputStream      gzipOutStream = new GZIPOutputStream(out);

        try {
            gzipOutStream.write(content.getBytes(UTF_8));
        } finally {
            closeQuietly(gzipOutStream);
        }

        return out.toByteArray();
    }

    public static final byte[] compress(byte[] content) throws IOException {
        ByteArrayOutputStream out           = new ByteArrayOutputStream();
        GZIPOutputStream      gzipOutStream = new GZIPOutputStream(out);

        try {
            gzipOutStream.write(content);
        } finally {
            closeQuietly(gzipOutStream);
        }

        return out.toByteArray();
    }

    public static final byte[] decompress(byte[] content) throws IOException {
        ByteArrayOutputStream out          = null;
        GZIPInputStream       gzipInStream = null;

        try {
            out = new ByteArrayOutputStream();

            gzipInStream = new GZIPInputStream(new ByteArrayInputStream(content));

            // Reads in 12 KB chunks until read returns -1; the output buffer grows as needed and
            // ends up holding the full decompressed data.
            byte[] buffer = new byte[12 * 1024];
            int    length;
            while (-1 != (length = gzipInStream.read(buffer))) {
                out.write(buffer, 0, length);
            }

            return out.toByteArray();
        } finally {
            closeQuietly(gzipInStream);
            closeQuietly(out);
        }
    }

    /**
     * The caller's stream is closed as well, because closing a GZIPInputStream closes the stream
     * it wraps.
     */
    public static final byte[] decompress(InputStream in) throws IOException {
        ByteArrayOutputStream out          = null;
        GZIPInputStream       gzipInStream = null;

        try {
            out = new ByteArrayOutputStream();

            gzipInStream = new GZIPInputStream(in);

            byte[] buffer = new byte[12 * 1024];
            int    length;
            while (-1 != (length = gzipInStream.read(buffer))) {
                out.write(buffer, 0, length);
            }

            return out.toByteArray();
        } finally {
            closeQuietly(gzipInStream);
            closeQuietly(out);
        }
    }

    /**
     * Accepts null so that finally blocks can call it when a constructor threw before the variable
     * was assigned.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            // do nothing
        }
    }

}
