/* Stand-in for the render SDK's asset helper: copies an asset into the cache dir once and returns
 * the cached file's path (the path also when the asset is missing). */
package com.melsatra.arvbmg.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetAssetsUtil {
    public static String getAssetsCacheFile(Context context, String name, int bufferSize) {
        File cached = new File(context.getCacheDir(), name);
        if (cached.exists()) return cached.getAbsolutePath();
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(cached)) {
            byte[] buf = new byte[Math.max(1, bufferSize)];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } catch (IOException e) {
            cached.delete();
        }
        return cached.getAbsolutePath();
    }
}
