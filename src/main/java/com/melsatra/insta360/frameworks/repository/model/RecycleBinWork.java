/*
 * Plain value object pairing a URL with a creation time, equal to another only when both fields
 * match.
 */
package com.melsatra.insta360.frameworks.repository.model;

import androidx.annotation.Nullable;

public class RecycleBinWork {
    public String url;
    public long createTime;

    @Override
    public boolean equals(@Nullable Object obj) {
        return obj instanceof RecycleBinWork
                && url.equals(((RecycleBinWork)obj).url)
                && createTime == ((RecycleBinWork)obj).createTime;
    }

    @Override
    public int hashCode() {
        int result = url == null ? 0 : url.hashCode();
        // Folds the 64-bit time into 32 bits by XORing its high and low halves, the same mix
        // Long.hashCode uses, then combines it with the URL hash using the factor 31.
        return 31 * result + (int) (createTime ^ (createTime >>> 32));
    }
}
