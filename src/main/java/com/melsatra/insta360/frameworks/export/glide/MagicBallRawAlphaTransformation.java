/*
 * Glide transformation that first gives every pixel of the source alpha 0xA8, then builds the same
 * picture as MagicBallAlphaTransformation from that result: the centre quarter enlarged twice at
 * alpha 0x54, with the 0xA8 image inside a central circle. Every instance is equal and shares one
 * cache key.
 */
package com.melsatra.insta360.frameworks.export.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class MagicBallRawAlphaTransformation extends BitmapTransformation {

    private final String ID = "MagicBallRawAlphaTransformation";
    private final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {

        // give every pixel a fixed alpha of 0xA8
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0x00FFFFFF;
            pixels[i] |= 0x7F000000;
            // After masking, OR sets alpha 0x7F and adding 0x29 lifts it to 0xA8; the low 24 bits
            // of both constants are zero, so colour is untouched, and the sum passing the int sign
            // bit still gives the right bits.
            pixels[i] += 0x29000000;
        }
        Bitmap bitmapArgb = Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        // take the centre quarter and give it a fixed alpha of 0x54
        pixels = new int[bitmapArgb.getWidth() / 2 * bitmapArgb.getHeight() / 2];
        // Reads the centre quarter of the 0xA8 image with the half width as stride, e.g. the
        // 200x150 block at (100, 75) of a 400x300 bitmap.
        bitmapArgb.getPixels(pixels, 0, bitmapArgb.getWidth() / 2, bitmapArgb.getWidth() / 4, bitmapArgb.getHeight() / 4, bitmapArgb.getWidth() / 2, bitmapArgb.getHeight() / 2);
        for (int i = 0; i < pixels.length; i++) {
            int value = pixels[i];
            value = value & 0x00FFFFFF;
            // The 0xA8 alpha is dropped here; the quarter gets 0x54.
            value = value | 0x54000000;
            pixels[i] = value;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(2, 2);
        Bitmap alphaArgb = Bitmap.createBitmap(pixels, bitmapArgb.getWidth() / 2, bitmapArgb.getHeight() / 2, Bitmap.Config.ARGB_8888);
        Bitmap alphaBitmap = Bitmap.createBitmap(alphaArgb, 0, 0, bitmapArgb.getWidth() / 2, bitmapArgb.getHeight() / 2, matrix, false);
        if (!alphaArgb.isRecycled()) {
            alphaArgb.recycle();
        }

        Bitmap output = Bitmap.createBitmap(alphaBitmap.getWidth(), alphaBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int margin = FrameworksSystemUtils.dp2px(8);
        // Opaque disc of radius half the width minus 8 dp, which limits the SRC_IN draw of the
        // 0xA8 image to the middle.
        canvas.drawCircle(alphaBitmap.getWidth() / 2, alphaBitmap.getHeight() / 2, alphaBitmap.getWidth() / 2 - margin, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmapArgb, 0, 0, paint);

        canvas.setBitmap(alphaBitmap);
        Paint dstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(alphaBitmap, 0, 0, dstPaint);
        // The result is the faint enlarged quarter outside the disc and the 0xA8 image inside it.
        canvas.drawBitmap(output, 0, 0, dstPaint);

        if (!output.isRecycled()) {
            output.recycle();
        }
        return alphaBitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MagicBallRawAlphaTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The class id alone keys the disk cache, in line with equals and hashCode.
        messageDigest.update(ID_BYTES);
    }


}
