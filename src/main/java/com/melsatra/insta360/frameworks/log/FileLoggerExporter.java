/*
 * Cuts a clock-time window out of one day's log file into a separate export file, dumps the system
 * logcat to a file, and prunes old log files in the log directory on external storage. export
 * turns a day of the current month into that day's midnight and asks FileLogger for the source
 * file. It then creates or reuses an export file named from the date and the range, and
 * exportToFile copies the lines in the window, along with the untimestamped lines that follow
 * them. isValid and isDataBetweenHours both work through the one static TIME_MATCHER calendar.
 * Each call resets it before reading from it. deleteOldLogFiles removes prefixed files whose
 * yyyy_MM_dd name date is before yesterday or cannot be read.
 */
package com.melsatra.insta360.frameworks.log;

import android.os.Environment;
import android.util.Log;

import androidx.annotation.Nullable;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileLoggerExporter {

    /**
     * Uses the f-prefixed Logger methods, so the exporter's own messages also reach
     * FileLogger.INSTANCE and not only logcat or Crashlytics.
     */
    static Logger sLogger = Logger.getLogger("FileLoggerExporter");

    //日志时间对应的正则pattern
    public static Pattern DATE_PATTERN = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

    private static FileLoggerExporter instance = new FileLoggerExporter();

    public FileLoggerExporter getInstance() {
        return instance;
    }

    /**
     * Read once, when the class is initialized, so FrameworksApplication and its config must
     * already exist by then; shouldDelete also treats names with this prefix as deletable logs.
     */
    private static final String EXPORT_PREFIX = FrameworksApplication.getInstance().getFrameworksConfig().getAppName();

    /**
     * 从开始/结束时间获取导出的日志文件
     */
    @Nullable
    public static File export(int day, int startHour, int startM, int endHour, int endM) {
        //获取源文件
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Year and month stay those of today, so with today the 10th of a month and day 3, the 3rd
        // of the same month is used; the calendar is lenient, so day 0 rolls to the last day of
        // the previous month.
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date date = calendar.getTime();
        Log.i("FileLoggerExporter", FileLogger.FORMATTER.format(date));
        File timeFile = FileLogger.INSTANCE.findFile(date);
        if (timeFile == null || !timeFile.exists()) {
            sLogger.fe("源日志文件不存在");
            return null;
        }
        //新建导出文件
        File logFile = createExportFile(date, startHour, startM, endHour, endM);
        if (logFile == null) {
            sLogger.fe("创建导出日志文件失败:");
            return null;
        }
        return exportToFile(timeFile, logFile, startHour, startM, endHour, endM);
    }


    private FileLoggerExporter() {
    }

    /**
     * Shared by isValid and isDataBetweenHours; each call sets every field it relies on before
     * reading the time.
     */
    static Calendar TIME_MATCHER = Calendar.getInstance();

    /**
     * 判断时间是否有效 开始24时、分 结束时间 24时、分
     */
    public static boolean isValid(int StartHour, int StartM, int EndHour, int EndM) {
        boolean timeValid = StartHour >= 0 && StartHour < 24
                && StartM >= 0 && StartM <= 59
                && EndHour >= 0 && EndHour < 24
                && EndM >= 0 && EndM <= 59;

        // Both times are placed on today's date, so only the clock times are compared; 9:30 to
        // 9:30 fails because the end must be strictly later, and 23:00 to 01:00 fails because a
        // window cannot cross midnight.
        TIME_MATCHER.setTime(new Date());
        TIME_MATCHER.set(Calendar.HOUR_OF_DAY, StartHour);
        TIME_MATCHER.set(Calendar.MINUTE, StartM);
        TIME_MATCHER.set(Calendar.SECOND, 0);
        long startTime = TIME_MATCHER.getTimeInMillis();
        TIME_MATCHER.set(Calendar.HOUR_OF_DAY, EndHour);
        TIME_MATCHER.set(Calendar.MINUTE, EndM);
        long endTime = TIME_MATCHER.getTimeInMillis();

        return timeValid && endTime > startTime;
    }

    @Nullable
    private static File createExportFile(Date date, int startHour, int startM, int endHour, int endM) {
        String fileNameFormat = "yyyy_MM_dd";
        String fileName = new SimpleDateFormat(fileNameFormat).format(date);
        // With start 9:05 and end 18:30 the name ends in "[yyyy_MM_dd]9_5--18_30.log.txt", since
        // the numbers are not zero-padded; the underscore date lets FILE_DATE_PATTERN find it, so
        // deleteOldLogFiles ages export files too.
        String exportName = EXPORT_PREFIX + "[" + fileName + "]" + startHour + "_" + startM + "--" + endHour + "" + "_" + endM + ".log.txt";
        File logFile = FileLogger.INSTANCE.findFile(exportName);
        if (logFile == null) {
            sLogger.fi("[createExportFile] : file=null");
            return null;
        } else if (logFile.exists()) {
            sLogger.fi("[createExportFile]: file exists,just return");
            return logFile;
        }
        //创建新日志文件
        try {
            logFile.createNewFile();
            return logFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    private static File exportToFile(File timeFile, File logFile, int startHour, int startM, int endHour, int endM) {
        //时间文件
        FileInputStream fis = null;
        BufferedReader br = null; //日志buffer
        //导出文件
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        //开始导出
        try {
            sLogger.fi("[exportToFile] from=" + timeFile.getName() + ",to=" + logFile.getName());
            fis = new FileInputStream(timeFile);
            br = new BufferedReader(new InputStreamReader(fis));
            fos = new FileOutputStream(logFile, false);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            //将离指定时间最近的且大于该时间的数据进行展示
            int infoLineNum = 0;
            String line;
            while ((line = br.readLine()) != null) {
                Date infoDate = parseDateInfos(line);
                // A line with no timestamp, such as a stack trace line, is kept only while a
                // window is open; before the first match it is dropped.
                if (infoDate == null) {
                    if (infoLineNum > 0) {
                        bw.write(line);
                        bw.newLine();
                        infoLineNum++;
                    }
                    continue;
                }
                //判断日期是否在指定时间段内
                boolean isDateHourEquals = isDataBetweenHours(infoDate, startHour, startM, endHour, endM);
                if (isDateHourEquals) {
                    //保存这条数据
                    bw.write(line);
                    bw.newLine();
                    infoLineNum++;
                } else if (infoLineNum > 0) { //不满足时间条件 退出
                    sLogger.fi("导出结束，信息不在指定时间段:" + line);
                    break;
                }
            }
            // Also returned when no line matched, in which case the export file is empty; the
            // finally block still closes the writer before the caller gets the file.
            return logFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            sLogger.fi("[exportToFile]: FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            sLogger.fi("[exportToFile]: IOException");
        } finally {
            // Closing bw flushes the buffered text and also closes the wrapped fos, so fos is
            // already closed by the time its own close is called.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Reached only after an I/O exception, and the export file may then hold part of the
        // output.
        return null;
    }

    public static boolean isDataBetweenHours(Date data, int startHour, int startM, int endHour, int endM) {
        TIME_MATCHER.setTime(data);
        long inTime = TIME_MATCHER.getTimeInMillis();
        // The window is built on the log line's own date, so only the clock time decides. With a
        // window of 14:00 to 14:20, a line at 14:20:15 is excluded, because the end is 14:20:00:
        // the seconds were zeroed for the start time and stay zeroed.
        TIME_MATCHER.setTime(data);
        TIME_MATCHER.set(Calendar.HOUR_OF_DAY, startHour);
        TIME_MATCHER.set(Calendar.MINUTE, startM);
        TIME_MATCHER.set(Calendar.SECOND, 0);
        long startTime = TIME_MATCHER.getTimeInMillis();
        TIME_MATCHER.set(Calendar.HOUR_OF_DAY, endHour);
        TIME_MATCHER.set(Calendar.MINUTE, endM);
        long endTime = TIME_MATCHER.getTimeInMillis();
        return inTime >= startTime && inTime <= endTime;
    }

    /**
     * Returns null when the line has no timestamp or the match fails to parse, and exportToFile
     * treats such a line as a continuation line.
     */
    public static Date parseDateInfos(String allInfo) {
        //DATE_PATTERN
        Matcher matcher = DATE_PATTERN.matcher(allInfo);
        if (matcher.find()) {
            String dateStr = matcher.group();
            try {
                return FileLogger.FORMATTER.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 清空日志文件内容
     */
    public static void cleanLogs() {
        FileLogger.INSTANCE.cleanLogs();
    }

    /**
     * 删除过期的日志文件
     */
    public static void deleteOldLogFiles() {
        boolean hasExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (hasExternalStorage) {
            // FileLogger.PATH is appended directly to the storage root, so it must begin with a
            // path separator.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + FileLogger.PATH;
            File logDir = new File(path);
            if (logDir.exists()) {
                File[] all = logDir.listFiles();
                // listFiles returns null on an I/O error or when the path is not a directory.
                if (all == null) {
                    return;
                }

                int deleteCount = 0;
                for (File file : all) {
                    if (shouldDelete(file)) {
                        // Counts the files chosen for deletion, whether or not delete() succeeds.
                        deleteCount++;
                        sLogger.fi("[deleteOldLogFiles] delete file: " + file.getName());
                        file.delete();
                    }
                }
                sLogger.fi("[deleteOldLogFiles] total delete file count: " + deleteCount);
            }
        }
    }

    /**
     * Whole calendar dates are compared. With today as the 10th, a file from the 8th is two days
     * old and is deleted, while one from the 9th is one day old and is kept.
     */
    private static boolean logDateTooOld(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The cutoff is midnight at the start of yesterday; a date that is exactly that midnight
        // is not before it, so it is kept.
        calendar.add(Calendar.DAY_OF_MONTH, -1);

        return date.before(calendar.getTime());
    }

    /**
     * Takes the first yyyy_MM_dd in the name and parses it with FileLogger.FILE_DATE_FORMATTER;
     * returns null if there is none or it does not parse.
     */
    private static Date getFileDate(String fileName) {
        Matcher matcher = FILE_DATE_PATTERN.matcher(fileName);
        if (matcher.find()) {
            String dateStr = matcher.group();
            try {
                return FileLogger.FILE_DATE_FORMATTER.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Pattern FILE_DATE_PATTERN = Pattern.compile("\\d{4}_\\d{2}_\\d{2}");

    /**
     * Only visible regular files whose names start with either prefix are considered, and such a
     * file is deleted when it has no readable date.
     */
    private static boolean shouldDelete(File file) {
        if (!file.isFile()) {
            return false;
        }
        if (file.isHidden()) {
            return false;
        }
        String fileName = file.getName();
        if (!fileName.startsWith(FileLogger.LOG_PREFIX) && !fileName.startsWith(EXPORT_PREFIX)) {
            return false;
        }
        Date date = getFileDate(fileName);
        return date == null || logDateTooOld(date);
    }

    /**
     * Returns null when external storage is not mounted or an I/O error occurs; otherwise it
     * returns the written file.
     */
    public static File dumpADBLogCat() {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Log.e("FileLogger", "SD卡未装载");
            return null;
        }

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + FileLogger.PATH;
        File pathFile = new File(path);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }

        String logFileName = "ADBlog.txt";
        // The name is fixed and the stream opens with append false, so each call overwrites the
        // previous dump.
        File logFile = new File(pathFile, logFileName);

        ArrayList<String> commandLine = new ArrayList<String>();
        commandLine.add("logcat");
        commandLine.add("-d");
        commandLine.add("-v");
        commandLine.add("time");

        ArrayList<String> clearLog = new ArrayList<String>();
        clearLog.add("logcat");
        clearLog.add("-c");

        Process process = null;
        BufferedReader bufferedReader = null;
        FileOutputStream fileOutputStream = null;
        BufferedWriter bufferedWriter = null;
        try {
            // With -d, logcat prints the current buffer and exits, so readLine reaches the end of
            // the stream; "-v time" puts a timestamp on each line.
            process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            int counter = 0;
            String line;
            fileOutputStream = new FileOutputStream(logFile, false);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
            while ((line = bufferedReader.readLine()) != null) {
                bufferedWriter.write(line);
                bufferedWriter.newLine();
                counter++;
                // The counter is checked after each write, so at most 100001 lines are written.
                if (counter > 100000) {
                    break;
                }
            }

            return logFile;

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (process != null) {
                // Ends the logcat process even when the loop stopped early at the line limit.
                process.destroy();
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
