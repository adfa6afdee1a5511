/*
 * Moves extra-frame data between an Asset and an ExtraInfoAsset: one convert copies the asset's
 * extra frame into a byte array, and the other wraps a byte array in a direct buffer and parses
 * it.
 */
package com.melsatra.insta360.frameworks.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melsatra.graphicpath.render.source.Asset;
import com.melsatra.graphicpath.render.source.ExtraInfoAsset;
import com.melsatra.insbase.nativeref.NativeBuffer;

import java.nio.ByteBuffer;

public class ExtraInfoUtils {

    @Nullable
    public static byte[] convert(@NonNull Asset asset) {
        NativeBuffer nativeBuffer = asset.copyExtraFrame(1);
        // Returns null when the asset yields no extra-frame buffer.
        if (null != nativeBuffer) {
            byte[] buffer = new byte[(int) nativeBuffer.size()];
            return nativeBuffer.get(0, (int) nativeBuffer.size(), buffer, 0 );
        }
        return null;
    }

    @NonNull
    public static ExtraInfoAsset convert(byte[] buffer) {
        ByteBuffer byteBuffer;
        // ExtraInfoAsset receives a direct buffer sized exactly to the input bytes.
        byteBuffer = ByteBuffer.allocateDirect(buffer.length);
        byteBuffer.clear();
        byteBuffer.put(buffer);

        ExtraInfoAsset asset = new ExtraInfoAsset(byteBuffer);
        asset.parse(1);
        return asset;
    }

}
