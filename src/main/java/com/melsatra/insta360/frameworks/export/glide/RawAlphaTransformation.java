/*
 * Glide transformation that keeps each pixel's colour and sets its alpha to 0xA8, returning a new
 * bitmap the size of the source; all instances are equal and share one cache key.
 */
package com.melsatra.insta360.frameworks.export.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RawAlphaTransformation extends BitmapTransformation {
    private final String ID = "RawAlphaTransformation";
    private final byte[] ID_BYTES = ID.getBytes(CHARSET);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {

        // give every pixel a fixed alpha of 0xA8
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0x00FFFFFF;
            pixels[i] |= 0x7F000000;
            // Alpha 0 becomes 0x7F, then 0x7F + 0x29 = 0xA8; the add touches only the top byte
            // because the lower 24 bits of the constant are zero.
            pixels[i] += 0x29000000;
        }
        return Bitmap.createBitmap(pixels, source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        return o instanceof RawAlphaTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class id bytes alone form the disk cache key.
        messageDigest.update(ID_BYTES);
    }
}
