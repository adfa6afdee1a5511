/*
 * Loads raw bytes from raw resources, files and app assets, checks whether a Facepp license is
 * still valid, keeps a per-install identifier in shared preferences, and converts bitmaps into
 * RGBA or BGR byte arrays. checkAuth reads the license through getFileBytes before asking the SDK
 * for its expiry. decodeSampledBitmapPath relies on calculateInSampleSize to shrink large images
 * before their pixels are converted. API_KEY and API_SECRET are shared mutable state that
 * isReadKey overwrites every time it runs.
 */
package com.cyvenor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.megvii.facepp.sdk.Facepp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

public class FaceAuthUtil {
    public static String CN_LICENSE_URL = "https://api-cn.faceplusplus.com/sdk/v3/auth";
    public static String US_LICENSE_URL = "https://api-us.faceplusplus.com/sdk/v3/auth";

    /**
     * isReadKey overwrites these, setting API_SECRET to null when the key asset is missing or has
     * no ';' separator.
     */
    public static String API_KEY = "YOUR_API_KEY";
    public static String API_SECRET = "YOUR_API_SECRET";

    /**
     * Reads the whole raw resource in 1024-byte chunks and returns null if a read throws; the
     * input stream is closed in finally on both paths.
     */
    public static byte[] getFileContent(Context context, int raw) {
        ByteArrayOutputStream FEC = new ByteArrayOutputStream();
        InputStream is = context.getResources().openRawResource(raw);
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                FEC.write(buffer, 0, len);
            }
            FEC.close();
            return FEC.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null if opening or reading throws, but returns an empty array when the file does not
     * exist, so callers get zero bytes rather than null for a missing path.
     */
    public static byte[] getFileBytes(String PATH) {
        File file = new File(PATH);
        ByteArrayOutputStream FEC = new ByteArrayOutputStream();
        if (file.exists()) {
            InputStream is = null;
            try {
                byte[] buffer = new byte[1024];
                int len;
                is = new FileInputStream(file);
                while ((len = is.read(buffer)) != -1) {
                    FEC.write(buffer, 0, len);
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return FEC.toByteArray();
    }

    /**
     * Copies the asset "model/<fileName>" into the cache directory on first use. If a cached file
     * of that name already exists, its path is returned without checking its contents. On an
     * IOException any partial file is deleted and the path is still returned, even though the file
     * is absent.
     */
    public static String getAssetsCacheFile(Context context, String fileName, int buffer_size) {
        File cacheFile = new File(context.getCacheDir(), fileName);
        if (cacheFile.exists()) {
            return cacheFile.getAbsolutePath();
        }
        try {
            InputStream is = context.getAssets().open("model/" + fileName);
            try {
                FileOutputStream fos = new FileOutputStream(cacheFile);
                try {
                    // buffer_size must be positive: with 0, read returns 0 at once and the loop
                    // leaves an empty cache file, which later calls then reuse; a negative size
                    // throws an exception that the IOException catch does not handle.
                    byte[] buffer = new byte[buffer_size];
                    int len = 0;
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    fos.close();
                }
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            cacheFile.delete();
        }
        return cacheFile.getAbsolutePath();
    }

    /**
     * Returns true only when the VM heap limit is at least 10 MB (10485760 bytes) and the license
     * expiry lies in the future.
     */
    public static boolean checkAuth(Context context, String licensePath) {

        long memory = Runtime.getRuntime().maxMemory();
        Log.i("face","memory" + memory + ",memery = " + 10 * 1024 * 1024);
        // Refuse when the heap limit is below 10 MB
        if (memory < 10 * 1024 * 1024) {
            return false;
        }

        byte[] licence = FaceAuthUtil.getFileBytes(licensePath);
        // An auth type of 2 is logged as offline and any other value as online; it is only logged
        // and does not affect the result.
        int mIsOfflineAuth = Facepp.getSDKAuthType(licence);
        String abilitys = Facepp.getAbilitiesString(licence);
        String version = Facepp.getVersion();
        String packNo = Facepp.getJenkinsNumber();
        long million = Facepp.getApiExpirationMillis(context, licence);

        Log.d("megvii", "megvii model info abilitys=" + abilitys);
        Log.d("megvii", "megvii model info version=" + version);
        Log.d("megvii", "megvii model info packNo=" + packNo);
        Log.d("megvii", "megvii model info ExpirationMillis=" + million);
        Log.d("megvii", "megvii model info auth=" + (mIsOfflineAuth == 2 ? "offline" : "online"));

        // Any expiry even 1 ms in the future gives true; an expiry equal to the current time gives
        // false.
        return million - System.currentTimeMillis() > 0;
    }

    /**
     * Generates the identifier once and returns the stored value on later calls; a blank stored
     * value is treated as missing and replaced.
     */
    public static String getUUIDString(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("megvii", Context.MODE_PRIVATE);
        String uuid = preferences.getString("key_uuid", null);
        if (uuid == null || uuid.trim().length() == 0) {
            UUID uuid2 = UUID.randomUUID();
            String uuidstr = uuid2.toString();
            // Base64.DEFAULT wraps its output, so the stored identifier ends with a newline
            // character.
            uuid = Base64.encodeToString(uuidstr.getBytes(), Base64.DEFAULT);
            preferences.edit().putString("key_uuid", uuid).apply();
            return uuid;
        }
        return uuid;
    }

    /**
     * Expects the asset "key" to hold "key;secret" text and returns true only when both parts were
     * extracted.
     */
    public static boolean isReadKey(Context context) {
        String key = null;
        String secret = null;
        ByteArrayOutputStream FEC = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            byte[] buffer = new byte[1024];
            int len;
            is = context.getAssets().open("key");
            while ((len = is.read(buffer)) != -1) {
                FEC.write(buffer, 0, len);
            }
            FEC.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The bytes are decoded with the platform default charset; if the asset could not be read,
        // this is an empty string.
        String temp = new String(FEC.toByteArray());
        // Text without ';' yields a single element, so split[1] throws and the exception is
        // swallowed. For example, "abc" sets API_KEY to "abc", leaves API_SECRET null and returns
        // false.
        try {
            String[] split = temp.split(";");
            key = split[0].trim();
            secret = split[1].trim();
        } catch (Exception mE) {
        }
        API_KEY = key;
        API_SECRET = secret;
        return API_KEY != null && API_SECRET != null;
    }

    /**
     * copyPixelsToBuffer writes bytes in the bitmap's own config layout; for ARGB_8888 that is R,
     * G, B, A per pixel, so 608x608 pixels give 1478656 bytes.
     */
    public static byte[] getPixelsRGBA(Bitmap image) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(image.getByteCount());
        image.copyPixelsToBuffer(byteBuffer);
        byte[] byteArray = byteBuffer.array();
        byte[] resByteArray = new byte[byteArray.length];
        for (int i = 0; i < byteArray.length / 4; i++) {
            resByteArray[i * 4 + 0] = byteArray[i * 4 + 0];    //R
            resByteArray[i * 4 + 1] = byteArray[i * 4 + 1];    //G
            resByteArray[i * 4 + 2] = byteArray[i * 4 + 2];    //B
            resByteArray[i * 4 + 3] = byteArray[i * 4 + 3];    //A
        }
        return resByteArray;
    }

    /**
     * getPixels yields packed ARGB ints; each one becomes three bytes in B, G, R order with alpha
     * dropped. For example, 0xFF102030 becomes 0x30, 0x20, 0x10.
     */
    public static byte[] bitmap2BGR(Bitmap bitmap) {
        int bitmap_w = bitmap.getWidth();
        int bitmap_h = bitmap.getHeight();
        int[] res = new int[bitmap_h * bitmap_w];
        int size = res.length;
        byte[] data2 = new byte[size * 3];
        int i = 0, j = 0;
        bitmap.getPixels(res, 0, bitmap_w, 0, 0, bitmap_w, bitmap_h);
        for (int row = 0; row < bitmap_h; row++) {
            for (int col = 0; col < bitmap_w; col++) {
                int r = (res[j] & 0xff0000) >> 16;
                int g = (res[j] & 0x00ff00) >> 8;
                int b = res[j] & 0x0000ff;

                data2[i++] = (byte) (b < 0 ? 0 : (b > 255 ? 255 : b));
                data2[i++] = (byte) (g < 0 ? 0 : (g > 255 ? 255 : g));
                data2[i++] = (byte) (r < 0 ? 0 : (r > 255 ? 255 : r));
                j++;
            }
        }
        return data2;
    }

    /**
     * Decodes twice: the first pass fills only outWidth and outHeight, and the second decodes
     * pixels at the chosen sample size; it returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapPath(String filePath, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Uses the smaller of the rounded ratios so that neither side shrinks far below the request.
     * For example, a 1216-wide, 2432-tall image with a 608x608 request gives height ratio 4 and
     * width ratio 2, so the result is 2. BitmapFactory rounds values that are not powers of two
     * down to a power of two.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);

            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
