package com.melsatra.insta360.album.analytics.umeng;

import com.melsatra.insta360.album.Album;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Common entries of the album's analytics events.
 */
public class AlbumUmengUtils {

    private static final String KEY_LOCAL = "local";

    /**
     * The "local" entry from the dependency; "Unknown" when it gives none.
     */
    public static Map.Entry<String, String> getLocal() {
        String local = Album.getInstance().getDependency().getAnalyticsLocal();
        return new AbstractMap.SimpleEntry<>(KEY_LOCAL, local != null ? local : "Unknown");
    }
}
