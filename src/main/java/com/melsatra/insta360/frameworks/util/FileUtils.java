package com.melsatra.insta360.frameworks.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers: folders, names and extensions, reading, writing, copying, moving and deleting.
 */
public class FileUtils {

    /**
     * Creates the folder and its parents when missing and returns the path as given.
     */
    public static String createDirectoryIfNeeded(String path) {
        if (path != null) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return path;
    }

    public static void createNoMediaFileIfNeeded(String dirPath) {
        File noMedia = new File(createDirectoryIfNeeded(dirPath), ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException ignored) {
                // the folder is only scanned by the gallery then
            }
        }
    }

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * "a/b/c.mp4" gives "mp4"; a name without a dot gives "".
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * Drops the extension of the last path segment: "a/b/c.mp4" gives "a/b/c".
     */
    public static String removeFileExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash ? path.substring(0, dot) : path;
    }

    /**
     * The extension may be given with or without its dot: ("c.insp", ".jpg") and ("c.insp", "jpg")
     * both give "c.jpg".
     */
    public static String replaceFileExtension(String path, String extension) {
        String ext = extension.startsWith(".") ? extension : "." + extension;
        return removeFileExtension(path) + ext;
    }

    /**
     * Size in bytes of a file, or of everything under a folder.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : getFileSize(new File(path));
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean fullDelete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    fullDelete(child);
                }
            }
        }
        return file.delete();
    }

    public static void fullDeleteAllFiles(String[] paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path != null) {
                fullDelete(new File(path));
            }
        }
    }

    public static boolean saveToFile(File file, byte[] data) {
        if (file == null || data == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveToFile(File file, String content) {
        return content != null && saveToFile(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String readFromFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Moves by rename, or by copy and delete across file systems. An existing target is replaced
     * only when overwrite is set.
     */
    public static boolean move(File src, File dest, boolean overwrite) {
        if (src == null || !src.exists()) {
            return false;
        }
        if (dest.exists()) {
            if (!overwrite) {
                return false;
            }
            fullDelete(dest);
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (src.renameTo(dest)) {
            return true;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
        } catch (IOException e) {
            return false;
        }
        return src.delete();
    }

    /**
     * Moves each srcPaths[i] to destPaths[i]; false when one of them fails.
     */
    public static boolean cutFilesTo(String[] srcPaths, String[] destPaths) {
        if (srcPaths == null || destPaths == null || srcPaths.length != destPaths.length) {
            return false;
        }
        boolean result = true;
        for (int i = 0; i < srcPaths.length; i++) {
            result &= move(new File(srcPaths[i]), new File(destPaths[i]), true);
        }
        return result;
    }

    /**
     * Copies one asset file to destPath.
     */
    public static boolean copyFileFromAsset(Context context, String assetPath, String destPath) {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies an asset folder (recursively) into the folder destPath.
     */
    public static void copyFileFromAssets(Context context, String assetDir, String destPath) {
        try {
            String[] names = context.getAssets().list(assetDir);
            if (names == null || names.length == 0) {
                copyFileFromAsset(context, assetDir, destPath);
                return;
            }
            createDirectoryIfNeeded(destPath);
            for (String name : names) {
                copyFileFromAssets(context, assetDir + "/" + name, new File(destPath, name).getAbsolutePath());
            }
        } catch (IOException e) {
            // nothing to copy
        }
    }

    /**
     * Scales the bitmap so that its longer side is at most maxSide pixels.
     */
    public static Bitmap saleImage(int maxSide, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSide) {
            return bitmap;
        }
        float scale = maxSide / (float) longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
