/*
 * Handles uncaught exceptions by building a report of local time, device build fields and the
 * stack trace. It logs the report, writes it to a crash-log file on external storage and then
 * kills the app through FrameworksApplication. It takes effect only once registered as a thread's
 * uncaught-exception handler.
 */
package com.melsatra.insta360.frameworks.app;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 捕获异常并保存
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = "CrashHandler";

    private static Logger sLogger = Logger.getLogger(CrashHandler.class.getSimpleName());

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter sw = new StringWriter();
        // printStackTrace includes the cause chain, so the report holds the full trace text.
        ex.printStackTrace(new PrintWriter(sw));
        String stacktrace = sw.toString();

        long timestamp = System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));

        String deviceInfo = "Build.MANUFACTURER " + Build.MANUFACTURER + "\n"
                + "Build.PRODUCT " + Build.PRODUCT + "\n"
                + "Build.DEVICE " + Build.DEVICE + "\n"
                + "Build.MODEL " + Build.MODEL + "\n"
                + "Build.TYPE " + Build.TYPE + "\n"
                + "Build.SDK_INT " + Build.VERSION.SDK_INT + "\n"
                + "Build.RELEASE " + Build.VERSION.RELEASE;

        String crashInfo = time + "\n" + deviceInfo + "\n\n" + stacktrace;
        sLogger.fe("CRASH:\n" + crashInfo);

        // Only the file gets the thread name. filename is null when storage is unavailable or the
        // write fails.
        String filename = saveCrashInfo2File(crashInfo + "Thread:" + thread.getName());

        Log.e(TAG, "uncaughtException: filename = " + filename);
        Log.e(TAG, crashInfo);

        // 退出App
        FrameworksApplication.getInstance().killApp();
    }

    /**
     * 保存错误信息到文件中
     *
     * @param crashInfo 错误信息
     * @return 返回文件名称
     */
    private String saveCrashInfo2File(String crashInfo) {
        // The file name pairs a second-resolution stamp with the millisecond timestamp, which
        // keeps crashes within the same second apart.
        long timestamp = System.currentTimeMillis();
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
        String filename = "crash-" + time + "-" + timestamp + ".log";
        // Nothing is written unless external storage is mounted; the method then returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileOutputStream fos = null;
            try {
                // The directory is the external storage root plus the crash-log constant, and it
                // is created if absent.
                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FrameworksAppConstants.Constants.DIR_MAIN_CRASHLOG);
                FileUtils.createNoMediaFileIfNeeded(dir.getAbsolutePath());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                fos = new FileOutputStream(new File(dir, filename));
                // getBytes() encodes with the platform default charset.
                fos.write(crashInfo.getBytes());
                // The finally block still closes the stream after this return.
                return filename;
            } catch (IOException e) {
                // A write failure is only printed and falls through to return null.
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

}
