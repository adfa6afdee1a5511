/*
 * Writes log lines to one append-mode text file per calendar day on external storage, and does all
 * file work on its own background thread. Callers on any thread use v/d/i/w/e, which wrap the
 * message, level and caller's thread name in a LogItem and post it to mHandler. The handler thread
 * then builds a prefixed line and appends it to the file. Before each write the stream is checked
 * against the date of the last write, and a delayed marker message limits that date check to about
 * once a day. init() must run before INSTANCE is used, and after destroy() later calls are
 * dropped.
 */
package com.melsatra.insta360.frameworks.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.DateUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** 写日志到文件, 每天一个文件 */
public class FileLogger extends HandlerThread {

    /**
     * Null until init() runs; each init() call replaces it with a new logger thread.
     */
    public static FileLogger INSTANCE;

    /**
     * mHandler is created during construction and binds to this logger thread's Looper, so
     * messages are handled on the logger thread.
     */
    public static void init() {
        INSTANCE = new FileLogger("file_logger_thread");
    }

    private FileLogger(String threadName) {
        this(threadName, android.os.Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Field initializers run after super() and before this body, so mHandler's initializer has
     * already started the thread. The start() call here returns at once, and cleanLogs() can post
     * safely.
     */
    private FileLogger(String name, int priority) {
        super(name, priority);
        start();

        // 清理旧日志
        cleanLogs();
    }

    /**
     * Guarded so the second call from the constructor does not reach Thread.start() on an already
     * started thread, which would throw IllegalThreadStateException.
     */
    @Override
    public synchronized void start() {
        if (isStarted) {
            return;
        }

        isStarted = true;
        super.start();
    }

    /**
     * getLooper() blocks until the new thread has prepared its Looper, so the handler built from
     * it is bound to this logger thread.
     */
    private Looper startAndGetLooper() {
        start();
        return getLooper();
    }

    protected void cleanLogs() {
        mHandler.sendEmptyMessage(MSG_DELETE_OLD_LOGS);
    }

    /**
     * Runs only on the logger thread, so the shared sb needs no lock. A failed write closes and
     * nulls fos, so the next call reopens today's file; the line that failed is lost.
     */
    private void writeToFile(String tag, String clazz, String str, String thread) {
        checkDataAndUpdateFile();
        if(fos == null){
            Log.e("FileLogger", "日志创建输出流失败");
            return;
        }
        sb.setLength(0);
        // Yields e.g. "pid_1234_main yyyy-MM-dd HH:mm:ss <package> I/Foo:" followed by the message
        // and a newline.
        genPrefix(tag, clazz, thread);
        sb.append(str).append("\n");

        try {
            fos.write(sb.toString().getBytes());
        } catch (IOException e) {
            try {
                fos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            fos = null;
        }
    }

    /**
     * Looper.quit() discards queued messages, so lines not yet written are lost. Setting destroy
     * first makes later log calls return without posting.
     */
    public void destroy() {
        destroy = true;

        try {
            getLooper().quit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pw.close();

        try {
            if (fos != null) {
                fos.close();
                fos = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void genPrefix(String tag, String clazz, String thread) {
        // After this, mDate holds the time of the latest line, which isFileExpire compares against
        // on the next write.
        mDate.setTime(System.currentTimeMillis());
        int pid = android.os.Process.myPid();
        sb.append("pid_").append(pid).append("_").append(thread).append(" ");
        sb.append(FORMATTER.format(mDate));
        sb.append(" ").append(mPackageName);
        sb.append(" ").append(tag).append("/").append(clazz).append(":");
    }

    /**
     * Opens the day's file on first use or after a failure, and switches files when isFileExpire
     * reports a new day. mDate is then set to now as the reference for the next check.
     */
    private void checkDataAndUpdateFile() {
        Date now = new Date(System.currentTimeMillis());
        if (fos == null) {
            createOutputStream(now);
        } else if (isFileExpire(now)) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            createOutputStream(now);
        }
        mDate = now;
    }

    /**
     * While a MSG_FILE_EXPIRE is pending the day is taken as unchanged, so the Calendar comparison
     * runs about once per day. The handler ignores that message; it only acts as a timer, and its
     * delivery at midnight re-enables the check.
     */
    private boolean isFileExpire(Date now) {
        if (mHandler.hasMessages(MSG_FILE_EXPIRE)) {
            return false;
        }
        boolean result = !sameDate(now, mDate);
        if(!result){ // 延时到明天零点再重新判断是否过期
            long nextTomorrowDistanceTime = distanceToTomorrow(now);
            Message msg = Message.obtain();
            msg.what = MSG_FILE_EXPIRE;
            mHandler.sendMessageDelayed(msg, nextTomorrowDistanceTime);
        }
        return result;
    }

    /**
     * Compares year, month and day of month in the default time zone. Time of day is ignored, so
     * 23:59 and 00:01 on consecutive days differ.
     */
    private static boolean sameDate(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public static long distanceToTomorrow(Date now) {
        // Subtracts the day fragment from DateUtils from the 86,400,000 ms in a day. If that
        // fragment is the time elapsed since midnight, then at 22:00 it is 79,200,000 and the
        // delay is 7,200,000 ms.
        return 24L * 60L * 60L * 1000L - DateUtils.getFragmentInMilliseconds(now, Calendar.DAY_OF_MONTH);
    }

    public File findFile(Date date) {
        // The name is LOG_PREFIX, the date as yyyy_MM_dd and ".log.txt", e.g.
        // "<appName>_yyyy_MM_dd.log.txt".
        String fileName = FILE_DATE_FORMATTER.format(date);
        return findFile(LOG_PREFIX + fileName + LOG_ENDFIX);
    }

    public File findFile(String name) {
        String state = Environment.getExternalStorageState();
        // Returns null when external storage is not mounted, and createOutputStream then leaves
        // fos null.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + FileLogger.PATH;
            File path = new File(dir);
            if (!path.exists()) {
                path.mkdirs();
            }
            return new File(path, name);
        }
        Log.e("FileLogger","SD卡未装载");
        return null;
    }

    /**
     * Both branches open in append mode, so restarting the app on the same day adds to the
     * existing file instead of truncating it.
     */
    private void createOutputStream(Date date) {
        File file = findFile(date);
        if(file == null){
            fos = null;
            return;
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
                fos = new FileOutputStream(file, true);
            } catch (IOException e) {
                e.printStackTrace();
                fos = null;
            }
        } else {
            try {
                fos = new FileOutputStream(file, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fos = null;
            }
        }
    }

    /**
     * The level is an index into TAGS: 0 V, 1 D, 2 I, 3 W, 4 E.
     */
    public void v(String clazz, String message) {
        Message msg = Message.obtain();
        msg.what = MSG_WRITE;
        msg.obj = new LogItem(0, clazz, message);
        sendMsg(msg);
    }

    public void d(String clazz, String message) {
        Message msg = Message.obtain();
        msg.what = MSG_WRITE;
        msg.obj = new LogItem(1, clazz, message);
        sendMsg(msg);
    }

    public void i(String clazz, String message) {
        Message msg = Message.obtain();
        msg.what = MSG_WRITE;
        msg.obj = new LogItem(2, clazz, message);
        sendMsg(msg);
    }

    public void w(String clazz, String message) {
        Message msg = Message.obtain();
        msg.what = MSG_WRITE;
        msg.obj = new LogItem(3, clazz, message);
        sendMsg(msg);
    }

    public void e(String clazz, String message) {
        Message msg = Message.obtain();
        msg.what = MSG_WRITE;
        msg.obj = new LogItem(4, clazz, message);
        sendMsg(msg);
    }

    /**
     * All callers share sw and pw, so the lock stops one thread from clearing the buffer while
     * another prints its trace. The trace also goes to logcat at once, even after destroy().
     */
    public void e(String tag, Throwable e) {
        Message msg = Message.obtain();
        msg.what = MSG_WRITE;
        String log;
        synchronized (sw) {
            sw.getBuffer().setLength(0);
            sw.flush();
            pw.flush();
            e.printStackTrace(pw);
            log = sw.toString();
        }
        msg.obj = new LogItem(4, tag, log);
        Log.e(tag, "Caught:" + log);
        sendMsg(msg);
    }

    /**
     * After destroy(), messages are dropped instead of being posted to the quit looper.
     */
    private void sendMsg(Message msg) {
        if (destroy) {
            return;
        }
        mHandler.sendMessage(msg);
    }

    Handler mHandler = new Handler(startAndGetLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WRITE:
                    LogItem item = (LogItem) msg.obj;
                    // TAGS[item.level] turns the level into its letter, and item.tag fills the
                    // slot genPrefix calls clazz.
                    writeToFile(TAGS[item.level], item.tag, item.str, item.threadName);
                    break;
                case MSG_DELETE_OLD_LOGS:
                    FileLoggerExporter.deleteOldLogFiles();
                    break;
            }
        }

    };

    private static final int MSG_WRITE = 1;
    /**
     * Has no case in handleMessage; only its presence in the queue is checked.
     */
    private static final int MSG_FILE_EXPIRE = 2;
    private static final int MSG_DELETE_OLD_LOGS = 3;

    private static final String[] TAGS = new String[]{"V", "D", "I", "W", "E"};

    static class LogItem {
        public LogItem(int level, String tag, String str) {
            super();
            this.level = level;
            this.tag = tag;
            this.str = str;
            // Captured here, on the caller's thread, because writeToFile runs on the logger thread
            // and would otherwise always record the logger thread's own name.
            this.threadName = Thread.currentThread().getName();
        }

        int level;
        String tag;
        String str;
        String threadName;
    }

    /**
     * Null until the first write opens the day's file, and null again after a failed open or
     * write.
     */
    FileOutputStream fos;
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    Date mDate = new Date(System.currentTimeMillis());
    StringBuilder sb = new StringBuilder();
    // No initializer: mHandler's initializer has already started the thread when this runs.
    private boolean isStarted;
    private boolean destroy = false;

    /**
     * Read during construction, and LOG_PREFIX when the class is initialized, so
     * FrameworksApplication.getInstance() must already return the application before init() runs.
     */
    String mPackageName = FrameworksApplication.getInstance().getPackageName();

    public static final String PATH = FrameworksAppConstants.Constants.DIR_MAIN_CRASHLOG_LOG;
    public static SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat FILE_DATE_FORMATTER = new SimpleDateFormat("yyyy_MM_dd");
    public static final String LOG_ENDFIX = ".log.txt";
    public static final String LOG_PREFIX = FrameworksApplication.getInstance().getFrameworksConfig().getAppName() + "_";

}
