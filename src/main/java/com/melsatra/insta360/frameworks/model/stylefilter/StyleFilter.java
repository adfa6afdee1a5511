/*
 * Base for colour filters: each supplies its asset path and key, and this class lazily loads the
 * lookup table from the asset. It also stores when the filter was last used in shared preferences,
 * under the simple class name plus "_" plus the key, and orders filters by that time.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public abstract class StyleFilter implements Comparable<StyleFilter> {
    private float[] mDimensions;
    private byte[] mData;

    public byte[] getData() {
        if (mData == null) {
            // With an empty asset path or a read error nothing is stored, so this returns null and
            // tries again on every call.
            resolveLutFile();
        }
        return mData;
    }

    public float[] getDimensions() {
        if (mDimensions == null) {
            resolveLutFile();
        }
        return mDimensions;
    }

    private void resolveLutFile() {
        String assertPath = getAssetPath();
        if (TextUtils.isEmpty(assertPath)) {
            return;
        }

        try {
            InputStream inputStream = FrameworksApplication.getInstance().getAssets().open(assertPath);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // The first four header bytes are read little-endian; bytes 33,0,0,0 give 33 and
            // dimensions {33,33,33}.
            int dataSize = buffer[0] + (buffer[1] << 8) + (buffer[2] << 16) + (buffer[3] << 24);

            // LUT data follows an 8-byte header
            mData = Arrays.copyOfRange(buffer, 8, buffer.length);
            mDimensions = new float[]{dataSize, dataSize, dataSize};
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public abstract int getImageResId();

    public abstract String getJsonName();

    public abstract String getText();

    public abstract String getFilterName();

    public abstract String getAssetPath();

    public abstract String getKey();

    public long getLastUsedTime() {
        // Defaults to 0 for a filter never used, which sorts it after any used one.
        return SharedPreferenceUtils.getLong(getClass().getSimpleName() + "_" + getKey(), 0L);
    }

    public void setLastUsedTime(long lastUsedTime) {
        SharedPreferenceUtils.setLong(getClass().getSimpleName() + "_" + getKey(), lastUsedTime);
    }

    @Override
    public int compareTo(StyleFilter another) {
        long mine = this.getLastUsedTime();
        long theirs = another.getLastUsedTime();
        // Descending by time: this at 100 and another at 200 returns 1, so the most recent filter
        // comes first.
        return theirs > mine ? 1 : (theirs < mine ? -1 : 0);
    }
}
