package com.melsatra.insta360.frameworks.model.work;

import com.melsatra.graphicpath.render.source.Asset;
import com.melsatra.insta360.frameworks.model.work.utils.WorkKeyParseUtil;

/**
 * A work whose files are on the camera. Its urls are the camera's file paths; the prefix is the
 * camera's HTTP address ("http://host:port"), so prefix + path is where a file is served.
 */
class CameraWork extends Work {

    private final String mPrefix;

    CameraWork(String prefix, String[] urls, String[] lrvUrls) {
        this(prefix, urls, lrvUrls, null);
    }

    CameraWork(String prefix, String[] urls, String[] lrvUrls, Asset asset) {
        super(urls, lrvUrls, asset);
        mPrefix = prefix;
    }

    /**
     * The files' full addresses on the camera's HTTP server: the downloaders open these (the camera paths
     * alone serve delete, see getUrlsForDelete).
     */
    @Override
    String[] getUrls() {
        String[] urls = new String[mUrls.length];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = toPlayUrl(mUrls[i]);
        }
        return urls;
    }

    @Override
    String getUrlForParse(int index) {
        return toPlayUrl(mUrls[Math.max(0, Math.min(index, mUrls.length - 1))]);
    }

    @Override
    String toPlayUrl(String url) {
        return mPrefix + url;
    }

    @Override
    String getSerializedKey() {
        return WorkKeyParseUtil.generateWorkKey(new WorkKeyParseUtil.WorkInfo(mPrefix, mUrls, mLrvUrls));
    }

    /** The camera's file list carries no sizes. */
    @Override
    long getTotalSize() {
        return 0;
    }

    @Override
    long getFallbackCreationTime(int index) {
        return 0;
    }
}
