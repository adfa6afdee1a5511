/*
 * Value record pairing a URL with a creation time; equals and hashCode both use exactly these two
 * fields, so equal records hash alike and duplicate entries compare equal.
 */
package com.melsatra.insta360go.model.work;

import androidx.annotation.Nullable;

public class RecycleBinWork {
    public String url;
    public long createTime;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof RecycleBinWork) {
            return this.url.equals(((RecycleBinWork) obj).url) && this.createTime == ((RecycleBinWork) obj).createTime;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = url == null ? 0 : url.hashCode();
        return 31 * result + (int) (createTime ^ (createTime >>> 32));
    }
}
