/*
 * Copies a file to a new path in chunks, reporting progress, completion, cancellation or errors to
 * an optional listener, and asks the media scanner to index the result. A static volatile flag is
 * shared by copyFile, stopCopying and isCopying. copyFile sets it to 1 when the byte loop starts,
 * and stopCopying clears it from another thread to end the loop early. A cancelled or failed copy
 * deletes the partial target.
 */
package com.melsatra.insta360.share.util;

import android.media.MediaScannerConnection;
import android.os.Environment;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件复制工具类
 */
public class CopyFileUtils {

    private static Logger sLogger = Logger.getLogger(CopyFileUtils.class);

    /**
     * Set to 1 only while copyFile's byte loop is running and reset to 0 on completion, on failure
     * or by stopCopying; being static, it is shared by every call.
     */
    private static volatile int shouldCopying = 0;

    /**
     * @param oldFile 原文件
     * @param newPath 复制后路径
     * @param l       复制进度监听，可为空
     * @return 是否执行了复制（复制完成或被取消）
     */
    public static boolean copyFile(File oldFile, String newPath, IShareApi.ICopyListener l) {
        long byteSum = 0;
        int byteRead;
        InputStream inStream = null;
        FileOutputStream fOutStream = null;

        try {
            File newFile = new File(newPath);
            // An existing target is treated as already copied: the listener gets onComplete and
            // the file is rescanned, but false is returned because no copy ran.
            if (newFile.exists()) {
                if (l != null) {
                    l.onComplete();
                }
                MediaScannerConnection.scanFile(FrameworksApplication.getInstance(), new String[]{newPath}, null, null);
                return false;
            }
            if (oldFile.exists()) {
                long size = FrameworksSystemUtils.getAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
                // Requires more than 100 MB of free space to remain after the copy; for example,
                // 500 MB free with a 450 MB source leaves 50 MB, so the copy is refused with code
                // 998.
                if (size - oldFile.length() <= 100 * 1024 * 1024) {
                    if (l != null) {
                        l.onError(998, "not enough memory");
                    }
                    return false;
                }
                inStream = new FileInputStream(oldFile); // 读入原文件
                fOutStream = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                shouldCopying = 1;
                // The flag is checked after each read, so after stopCopying the chunk just read is
                // dropped and the loop ends.
                while ((byteRead = inStream.read(buffer)) != -1 && shouldCopying == 1) {
                    byteSum += byteRead; // 字节数 文件大小
                    fOutStream.write(buffer, 0, byteRead);
                    if (l != null) {
                        // Progress is the fraction of source bytes written so far, from just above
                        // 0 up to 1.0 on the last chunk.
                        l.onCopyProgress(((float) byteSum) / oldFile.length());
                        sLogger.d("copyFile progress:" + ((float)byteSum) / oldFile.length());
                    }
                }
                inStream.close();
                // A flag still at 1 means the loop ended at end of file rather than by
                // cancellation.
                if (shouldCopying == 1) {
                    shouldCopying = 0;
                    if (l != null) {
                        l.onComplete();
                        sLogger.d("copy completed");
                    }
                    MediaScannerConnection.scanFile(FrameworksApplication.getInstance(), new String[]{newPath}, null, null);
                } else {
                    // A cancelled copy removes the partial target so no incomplete file is left
                    // behind.
                    FileUtils.fullDelete(new File(newPath));
                    if (l != null) {
                        l.onCancel();
                    }
                }
                // True covers both a finished copy and a cancelled one, since the copy did run in
                // both cases.
                return true;
            } else {
                if (l != null) {
                    sLogger.d("oldFilePath;" + oldFile.getPath());
                    l.onError(-12040, "file does not exist");
                }
            }
        } catch (Exception e) {
            shouldCopying = 0;
            // The target is deleted only if its output stream was opened, meaning a partial file
            // may exist.
            if (fOutStream != null) {
                FileUtils.fullDelete(new File(newPath));
            }
            sLogger.e("copyFile fail, oldPath: " + oldFile.getAbsolutePath() + "  newPath: " + newPath);
            if (l != null) {
                l.onError(-12040, e.getMessage());
            }
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns, so both streams are closed
            // even after the explicit close above.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fOutStream != null) {
                try {
                    fOutStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return false;
    }

    public static void stopCopying() {
        shouldCopying = 0;
    }

    public static boolean isCopying() {
        return shouldCopying == 1;
    }

}
