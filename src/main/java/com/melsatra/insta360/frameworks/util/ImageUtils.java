/*
 * Bitmap helpers that fit JPEG output under a size cap by lowering quality, scale a bitmap down to
 * exact dimensions, join two bitmaps side by side or stacked on a new ARGB_8888 bitmap, and encode
 * a bitmap as PNG bytes. The methods share no state, and only scaleSquareImage writes to the class
 * logger, when asked to enlarge.
 */
package com.melsatra.insta360.frameworks.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.melsatra.insta360.frameworks.log.Logger;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    private static Logger sLogger = Logger.getLogger(ImageUtils.class);

    /**
     * Encodes at quality 100, then re-encodes 6 lower while the size in whole KB exceeds the
     * limit. Integer division means 1023 bytes counts as 0 KB. Quality steps 100, 94, ... down to
     * 4 and stops there, so the result can still exceed the limit.
     */
    public static ByteArrayOutputStream compressImageSize(Bitmap bitmap, int limitSizeKB) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // Loop decrease quality to limit size
        while (baos.toByteArray().length / 1024 > limitSizeKB && quality > 6) {
            // Without the reset, each new encoding would be appended after the previous one.
            baos.reset();
            quality -= 6;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        return baos;
    }

    /**
     * Returns null unless both targets are no larger than the source. Each axis scales on its own,
     * so the aspect ratio may change: 400x200 to 100x100 uses 0.25 and 0.5.
     */
    public static Bitmap scaleSquareImage(int targetWidth, int targetHeight, Bitmap bitmap) {
        if (targetWidth > bitmap.getWidth()) {
            sLogger.e("targetWidth > originalWidth!");
            return null;
        }
        if (targetHeight > bitmap.getHeight()) {
            sLogger.e("targetHeight > originalHeight!");
            return null;
        }
        float scaleWidth = ((float) targetWidth) / bitmap.getWidth();
        float scaleHeight = ((float) targetHeight) / bitmap.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap stitchBitmapLeftRight(Bitmap leftBitmap, Bitmap rightBitmap) {
        // The width is the sum of both widths and the height is the taller of the two, so the area
        // under the shorter image is left undrawn.
        Bitmap bitmap = Bitmap.createBitmap(leftBitmap.getWidth() + rightBitmap.getWidth(), Math.max(leftBitmap.getHeight(), rightBitmap.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(leftBitmap, 0, 0, null);
        canvas.drawBitmap(rightBitmap, leftBitmap.getWidth(), 0, null);
        return bitmap;
    }

    public static Bitmap stitchBitmapTopBottom(Bitmap topBitmap, Bitmap bottomBitmap) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(topBitmap.getWidth(), bottomBitmap.getWidth()), topBitmap.getHeight() + bottomBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(topBitmap, 0, 0, null);
        // The bottom image starts at a y offset equal to the top image's height.
        canvas.drawBitmap(bottomBitmap, 0, topBitmap.getHeight(), null);
        return bitmap;
    }

    /**
     * With needRecycle true, the bitmap is recycled only after its pixels are compressed into the
     * stream, and the caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, and result has already been copied
            // out.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
