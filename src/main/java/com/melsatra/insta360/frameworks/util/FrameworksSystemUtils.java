/*
 * Static helpers that mostly reach the Android framework through the application instance that
 * context() returns, so calls without a Context argument depend on that instance being available.
 * Screen metrics, package info, permissions, memory, connectivity and storage figures are read
 * fresh on each call. The only state kept is the generated device id in shared preferences.
 * Storage sizes are bytes, turned into readable text by picking a StorageUnit. File names are made
 * by stripping folder and extension from a path, then probing a folder for a name not yet taken.
 */
package com.melsatra.insta360.frameworks.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, screen, storage, network, time and file-name helpers.
 */
public class FrameworksSystemUtils {

    /**
     * Each constant holds its size in bytes as a power of two (1 KB = 1024 B); getFormattedSize
     * relies on the constants being declared smallest first, because it keeps the last one that
     * fits.
     */
    public enum StorageUnit {
        B(1L),
        KB(1L << 10),
        MB(1L << 20),
        GB(1L << 30);

        private final long mBytes;

        StorageUnit(long bytes) {
            mBytes = bytes;
        }
    }

    /**
     * Every helper here that takes no Context parameter goes through this call.
     */
    private static Context context() {
        return FrameworksApplication.getInstance();
    }

    // ---- screen ----

    public static int dp2px(float dp) {
        // applyDimension scales dp by the display density, then Math.round picks the nearest
        // pixel: at density 2.625, 24 dp gives 63 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context().getResources().getDisplayMetrics()));
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int sp2px(float sp) {
        // Same as dp2px but with the scaled density, which also follows the user's font size
        // setting.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context().getResources().getDisplayMetrics()));
    }

    /**
     * {width, height} of the display in pixels.
     */
    public static int[] getScreenSize() {
        return getScreenSize(context());
    }

    public static int[] getScreenSize(Context context) {
        // getRealMetrics fills in the full display size, including system decorations; the
        // resources' metrics used when there is no window manager may leave those out, so the two
        // branches can differ on one device.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getStatusBarHeight() {
        // Looks up the platform's own status_bar_height dimension by name; when it is absent (id
        // 0) the height falls back to 24 dp.
        int id = context().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context().getResources().getDimensionPixelSize(id) : dp2px(24);
    }

    /**
     * Height of the HeaderBar view.
     */
    public static int getHeaderBarHeight() {
        return dp2px(44);
    }

    // ---- app and device ----

    public static String getAppVersionName() {
        // An empty name here and a version code of 0 below both stand for a failed package lookup.
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID when the platform gives one; a null result falls back to the id generated and
        // stored by getCustomizedDeviceID.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? getCustomizedDeviceID() : id;
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public static String getCustomizedDeviceID() {
        SharedPreferences sp = context().getSharedPreferences("frameworks_device", Context.MODE_PRIVATE);
        String id = sp.getString("customized_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply() writes to disk asynchronously, but the in-memory preferences already hold
            // the id, so later calls in the same process read the same value.
            sp.edit().putString("customized_device_id", id).apply();
        }
        return id;
    }

    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        // Language and country joined by an underscore, e.g. "en_US"; a locale with no country
        // gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static boolean checkPermissions(String[] permissions) {
        // True only if every permission is granted; an empty array gives true.
        for (String permission : permissions) {
            if (context().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPackageAvailable(Context context, String packageName) {
        try {
            // Any installed package with that name counts, whether or not it has a launchable
            // activity.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(Activity activity, String packageName) {
        // Null when the package is not installed or has no launcher activity, and then nothing is
        // started.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the url in the system browser; newTask starts it in a task of its own.
     */
    public static void openBrowser(Context context, boolean newTask, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an Activity cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added then whatever newTask says.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // startActivity throws ActivityNotFoundException, a RuntimeException, when nothing handles
        // the intent; the catch swallows that and any other runtime error.
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // no browser on the device
        }
    }

    public static long getTotalMemory() {
        // Shifting right by 20 divides by 1,048,576, so the result is whole megabytes rounded
        // down: 3,900,000,000 bytes gives 3719.
        return getMemoryInfo().totalMem >> 20;
    }

    public static long getAvailMemory() {
        return getMemoryInfo().availMem >> 20;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // Without the activity manager the MemoryInfo keeps its zero defaults, so both memory
        // getters then return 0.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    // ---- network ----

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which every network check
        // below treats as unavailable.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetWorkAvailable() {
        NetworkInfo info = getActiveNetwork(context());
        // A connected mobile network gives false here; only a connected network of the Wi-Fi type
        // gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetWorkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // ---- storage ----

    public static String getInternalRootPath() {
        // Path of the primary shared storage; getCurrentStoragePath returns the same path, so the
        // current and primary size getters below agree.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getCurrentStoragePath() {
        return getInternalRootPath();
    }

    public static long getAvailableSize(String path) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot read;
            // File.getUsableSpace answers instead and gives 0 for a path that does not exist.
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return new File(path).getUsableSpace();
        }
    }

    public static long getCurrentStorageAvailableSize() {
        return getAvailableSize(getCurrentStoragePath());
    }

    public static long getPrimaryStorageAvailableSize() {
        return getAvailableSize(getInternalRootPath());
    }

    public static long getPrimaryStorageTotalSize() {
        try {
            return new StatFs(getInternalRootPath()).getTotalBytes();
        } catch (IllegalArgumentException e) {
            return new File(getInternalRootPath()).getTotalSpace();
        }
    }

    public static float convertStorageUnit(long bytes, StorageUnit unit) {
        // Float division, so 1536 bytes in KB gives 1.5.
        return bytes / (float) unit.mBytes;
    }

    /**
     * The size in the largest unit that keeps it at 1 or more, e.g. (1536, 2) gives "1.50 KB".
     */
    public static String getFormattedSize(long bytes, int decimals) {
        StorageUnit unit = StorageUnit.B;
        // Walks the units in declaration order and keeps the last one not larger than bytes: 1536
        // is at least B and KB but below MB, so KB is kept. Values below 1, including 0 and
        // negatives, stay in B.
        for (StorageUnit u : StorageUnit.values()) {
            if (bytes >= u.mBytes) {
                unit = u;
            }
        }
        // Locale.US keeps the decimal separator a dot whatever the device language; decimals goes
        // into the pattern, so 2 builds "%.2f %s".
        return String.format(Locale.US, "%." + decimals + "f %s", convertStorageUnit(bytes, unit), unit.name());
    }

    public static String formatFileSize(long bytes) {
        return getFormattedSize(bytes, 2);
    }

    public static void mediaCenterScanFile(String path) {
        // Asks the media scanner to index the file so galleries can list it; the null mime types
        // and null callback leave the type to the scanner and ignore the result.
        MediaScannerConnection.scanFile(context(), new String[]{path}, null, null);
    }

    // ---- files ----

    public static boolean isJpegOrPng(String path) {
        // Lowercasing with Locale.US makes "IMG.JPG" match as well as "img.jpg".
        String ext = FileUtils.getFileExtension(path).toLowerCase(Locale.US);
        return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png");
    }

    public static boolean isJpegOrInspOrPng(String path) {
        return isJpegOrPng(path) || FileUtils.getFileExtension(path).equalsIgnoreCase("insp");
    }

    public static boolean isMp4OrInsv(String path) {
        String ext = FileUtils.getFileExtension(path).toLowerCase(Locale.US);
        return ext.equals("mp4") || ext.equals("insv");
    }

    /**
     * The file name of a path or url without folder and extension: "a/b/VID_1.mp4" gives "VID_1".
     */
    public static String getFileUrlName(String url) {
        if (url == null) {
            return null;
        }
        // lastIndexOf gives -1 when there is no slash, so adding 1 keeps the whole string; only
        // the last dot is cut, so "a.b.mp4" gives "a.b" and a name without a dot stays whole.
        String name = url.substring(url.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * A name (with extension) for the url's file that is free in folder: "IMG", then "IMG_1",
     * "IMG_2"…
     */
    public static String getIncreasingFileName(String url, String folder, String extension) {
        String base = getFileUrlName(url);
        String name = base + extension;
        int index = 1;
        // Tries the plain name first, then base_1, base_2 and so on until no file of that name
        // exists in folder: with IMG.jpg and IMG_1.jpg present the result is IMG_2.jpg. extension
        // is appended as given, so it should carry its own dot.
        while (new File(folder, name).exists()) {
            name = base + "_" + index++ + extension;
        }
        return name;
    }

    public static String getFileNameDateFormat() {
        // Fixed-width digits down to the millisecond, with Locale.US so the digits are ASCII; two
        // calls in the same millisecond give the same text.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    // ---- time ----

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String getFormattedTime(long seconds) {
        // 3725 seconds gives h = 1, m = 2, s = 5, so "1:02:05"; 125 seconds gives "02:05". h is 0
        // only below 3600, so the minutes shown without hours stay under 60.
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Play position and length as "current/total", each as getFormattedTime(long) gives it.
     */
    public static String getFormattedTime(long currentSeconds, long totalSeconds) {
        return getFormattedTime(currentSeconds) + "/" + getFormattedTime(totalSeconds);
    }

    public static String getDefaultTimeFormat(long timestamp) {
        // Uses the device's default locale and time zone, unlike the fixed Locale.US formats
        // above.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    public static Calendar today() {
        // Current date and time, not midnight; isSameDay compares only year and day of year, so
        // the time part does not matter there.
        return Calendar.getInstance();
    }

    public static Calendar yesterday() {
        Calendar calendar = Calendar.getInstance();
        // Adding -1 to DAY_OF_YEAR rolls over month and year boundaries, so 1 January gives 31
        // December of the year before.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar;
    }

    public static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static int getGreatestCommonDivisor(int a, int b) {
        // Euclid's algorithm by recursion: (1920, 1080) goes to (1080, 840), (840, 240), (240,
        // 120), (120, 0) and gives 120. Math.abs keeps results for negative inputs positive; (0,
        // 0) gives 0.
        return b == 0 ? Math.abs(a) : getGreatestCommonDivisor(b, a % b);
    }
}
