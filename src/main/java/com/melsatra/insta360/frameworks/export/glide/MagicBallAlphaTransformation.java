/*
 * Glide transformation that returns a bitmap showing the source's centre quarter, enlarged twice
 * and made translucent, with the source itself drawn at its own alpha inside a circle cut into the
 * middle. Every instance is equal and shares one cache key.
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

public class MagicBallAlphaTransformation extends BitmapTransformation {

    private final String ID = "MagicBallAlphaTransformation";
    private final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // take the centre quarter of the source and give it a fixed alpha of 0x54
        int[] pixels = new int[source.getWidth() / 2 * source.getHeight() / 2];
        // Reads the centre quarter with the half width as stride; a 400x300 source gives the
        // 200x150 region starting at (100, 75).
        source.getPixels(pixels, 0, source.getWidth() / 2, source.getWidth() / 4, source.getHeight() / 4, source.getWidth() / 2, source.getHeight() / 2);
        for (int i = 0; i < pixels.length; i++) {
            int value = pixels[i];
            value = value & 0x00FFFFFF;
            // Keeps each pixel's colour and replaces its alpha with 0x54.
            value = value | 0x54000000;
            pixels[i] = value;
        }
        
        Matrix matrix = new Matrix();
        matrix.postScale(2, 2);
        Bitmap alphaArgb = Bitmap.createBitmap(pixels, source.getWidth() / 2, source.getHeight() / 2, Bitmap.Config.ARGB_8888);
        // Scaling by 2 brings the quarter back to about source size: 200x150 becomes 400x300,
        // while an odd 401-pixel width halves to 200 and returns as 400.
        Bitmap alphaBitmap = Bitmap.createBitmap(alphaArgb, 0, 0, source.getWidth() / 2, source.getHeight() / 2, matrix, false);
        if (!alphaArgb.isRecycled()) {
            alphaArgb.recycle();
        }

        Bitmap output = Bitmap.createBitmap(alphaBitmap.getWidth(), alphaBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int margin = FrameworksSystemUtils.dp2px(8);
        // Opaque disc centred in the enlarged image with radius half its width minus 8 dp; with
        // SRC_IN the source then shows only inside this disc.
        canvas.drawCircle(alphaBitmap.getWidth() / 2, alphaBitmap.getHeight() / 2, alphaBitmap.getWidth() / 2 - margin, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(source, 0, 0, paint);

        canvas.setBitmap(alphaBitmap);
        Paint dstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(alphaBitmap, 0, 0, dstPaint);
        // Overlays the circled source on the translucent enlarged quarter, so the returned bitmap
        // is the quarter outside the disc and the source inside it.
        canvas.drawBitmap(output, 0, 0, dstPaint);

        if (!output.isRecycled()) {
            // Its pixels now live in alphaBitmap, so it can be freed.
            output.recycle();
        }
        return alphaBitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MagicBallAlphaTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only the class id feeds the disk cache key, matching equals and hashCode, as the
        // transformation takes no parameters.
        messageDigest.update(ID_BYTES);
    }


}
