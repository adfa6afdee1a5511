/*
 * Computes MD5 digests of UTF-8 text or of a stream's bytes with MessageDigest and renders them as
 * lowercase hex through a nibble lookup table.
 */
package com.melsatra.insta360.frameworks.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex characters.
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String getMD5String(String text) {
        MessageDigest digest = newDigest();
        digest.update(text.getBytes(StandardCharsets.UTF_8));
        return toHex(digest.digest());
    }

    public static String getFileMD5String(File file) throws IOException {
        // The FileInputStream opened here is closed by the stream overload, even when reading
        // fails.
        return getFileMD5String(new FileInputStream(file));
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static String getFileMD5String(InputStream in) throws IOException {
        MessageDigest digest = newDigest();
        try {
            // Reads in 8 KB chunks and feeds the digest only the bytes actually read, so a short
            // last chunk adds no leftover buffer data.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift removes sign extension: byte 0xA5 is -91, shifting gives
            // -6, masking gives 10, so 'a'; the low nibble gives '5'.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            chars[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(chars);
    }
}
