package com.melsatra.insta360.community.util;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the downloaded post media under a size limit: files are added by key (least recently
 * added or read first), and the oldest are deleted once the total passes the limit. On creation
 * it takes in the files already in the download folder, oldest first.
 */
public class CommunityDiskLruCache {

    private static final long MAX_SIZE = 500L * 1024 * 1024;

    private static CommunityDiskLruCache sInstance;

    private final LinkedHashMap<String, File> mFiles = new LinkedHashMap<>(16, 0.75F, true);
    private long mSize;

    public static synchronized CommunityDiskLruCache getInstance() {
        if (sInstance == null) {
            sInstance = new CommunityDiskLruCache();
        }
        return sInstance;
    }

    private CommunityDiskLruCache() {
        File[] files = new File(CommunityPathUtils.getCommunityResourcesDownloadFolder()).listFiles();
        if (files != null) {
            java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
            for (File file : files) {
                if (file.isFile()) {
                    add(file.getName(), file);
                }
            }
        }
    }

    public synchronized void add(String key, File file) {
        File old = mFiles.remove(key);
        if (old != null) {
            mSize -= old.length();
        }
        mFiles.put(key, file);
        mSize += file.length();
        trim();
    }

    public synchronized File get(String key) {
        File file = mFiles.get(key);
        return file != null && file.exists() ? file : null;
    }

    private void trim() {
        Iterator<Map.Entry<String, File>> iterator = mFiles.entrySet().iterator();
        while (mSize > MAX_SIZE && mFiles.size() > 1 && iterator.hasNext()) {
            File file = iterator.next().getValue();
            mSize -= file.length();
            file.delete();
            iterator.remove();
        }
    }
}
