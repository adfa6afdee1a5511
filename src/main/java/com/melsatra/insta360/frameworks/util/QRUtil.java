/*
 * Renders text into black-and-white ARGB_8888 bitmaps with ZXing. createQRImage always produces a
 * QR code with a UTF-8 character-set hint at the requested size. encodeAsBitmap takes any barcode
 * format, passes no hints, and sizes the bitmap from the returned matrix. Both return null instead
 * of throwing when encoding fails.
 */
package com.melsatra.insta360.frameworks.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRUtil {

    /**
     * 创建二维码图片
     */
    public static Bitmap createQRImage(String url, final int width, final int height) {
        // Null or empty text returns null before encoding, and a WriterException is printed before
        // falling through to null.
        try {
            // 判断URL合法性
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 生成二维码矩阵信息
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hst);
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息

            int[] pixels = new int[width * height];

            // Reads only the requested width by height cells into a row-major array: with width
            // 200, cell (3,2) lands at index 403.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // A set cell becomes opaque black and an unset one opaque white.
                    if (matrix.get(x, y)) {
                        // 记录黑块信息
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return mBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The bitmap takes the matrix's own width and height, which may differ from those requested.
     */
    protected static Bitmap encodeAsBitmap(String url, BarcodeFormat format, int width, int height) {
        BitMatrix result = null;
        try {
            result = new MultiFormatWriter().encode(url, format, width, height, null);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // result is still null only when encode threw.
        if (result == null) {
            return null;
        }

        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

}
