/*
 * Reads a work straight from files on the phone: stored paths are used unchanged for parsing and
 * playing, while the size and fallback time come from the file system.
 */
package com.melsatra.insta360.frameworks.model.work;

import com.melsatra.graphicpath.render.source.Asset;
import com.melsatra.insta360.frameworks.model.work.utils.WorkKeyParseUtil;

import java.io.File;

/**
 * A work whose files are on the phone; its urls are file paths.
 */
class LocalWork extends Work {

    LocalWork(String[] urls, String[] lrvUrls) {
        this(urls, lrvUrls, null);
    }

    LocalWork(String[] urls, String[] lrvUrls, Asset asset) {
        super(urls, lrvUrls, asset);
    }

    @Override
    String getUrlForParse(int index) {
        return mUrls[Math.max(0, Math.min(index, mUrls.length - 1))];
    }

    @Override
    String toPlayUrl(String url) {
        return url;
    }

    @Override
    String getSerializedKey() {
        // The key is built from the paths alone, with no prefix.
        return WorkKeyParseUtil.generateWorkKey(new WorkKeyParseUtil.WorkInfo(null, mUrls, mLrvUrls));
    }

    /** Bytes of all the work's files. */
    @Override
    long getTotalSize() {
        long size = 0;
        for (String url : mUrls) {
            // File.length gives 0 for a missing file, so such a file adds nothing.
            size += new File(url).length();
        }
        return size;
    }

    @Override
    long getFallbackCreationTime(int index) {
        // lastModified is 0 when the file is missing.
        return new File(getUrlForParse(index)).lastModified();
    }
}
