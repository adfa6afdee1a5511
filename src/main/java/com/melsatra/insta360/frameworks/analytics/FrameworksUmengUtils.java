/*
 * Static helpers that build analytics key/value strings: a language entry, a work-type label and a
 * serial-plus-name identifier. The label and the identifier each have two overloads, one for
 * player media params (image or video) and one for an IWork, and both overloads apply the same
 * precedence rules. addEntryToMap() adds an entry to a parameter map only when every part is
 * non-null.
 */
package com.melsatra.insta360.frameworks.analytics;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.AbstractMap;
import java.util.Map;

public class FrameworksUmengUtils {

    private static final String KEY_LANGUAGE = "language";

    /**
     * A null map, entry, key or value makes this a no-op; an existing key is overwritten.
     */
    public static void addEntryToMap(Map<String, String> map, Map.Entry<String, String> entry) {
        if (map == null || entry == null || entry.getKey() == null || entry.getValue() == null) {
            return;
        }
        map.put(entry.getKey(), entry.getValue());
    }

    public static Map.Entry<String, String> getLanguage() {
        // The value is name() of the current language from LanguageManager.
        return new AbstractMap.SimpleEntry<String, String>(KEY_LANGUAGE, LanguageManager.getInstance().getCurrentLanguage().name());
    }

    /**
     * Anything that is not IImageParams is treated as IVideoParams, so a null argument fails on
     * the method call below. The first matching flag wins: a video that is both HDR and slow
     * motion yields "HDRVideo", and static time lapse is checked before time lapse.
     */
    public static String getWorkType(final IMediaParams mediaParams) {
        String workType;
        if (mediaParams instanceof IImageParams) {
            IImageParams imageParams = (IImageParams) mediaParams;
            workType = imageParams.isHDRPhoto() ? "HDRPhoto"
                    : imageParams.isIntervalShooting() ? "IntervalShooting" : "NormalPhoto";
        } else {
            IVideoParams videoParams = (IVideoParams) mediaParams;
            workType = videoParams.isHDRVideo() ? "HDRVideo"
                    : videoParams.isStaticTimeLapse() ? "StaticTimeLapse"
                    : videoParams.isTimeLapse() ? "TimeLapse"
                    : videoParams.isSlowMo() ? "SlowMo" : "NormalVideo";
        }
        return workType;
    }

    /**
     * Keeps the last six serial characters. "ABC123456789" with name "v.mp4" gives "456789+v.mp4",
     * "XY12" gives "XY12+v.mp4", and an empty or null serial gives just the name.
     */
    public static String getSNLast6WordsAndFileName(final IMediaParams mediaParams) {
        if (mediaParams instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) mediaParams;
            String sn = videoParams.getSerial();
            if (TextUtils.isEmpty(sn)) {
                return videoParams.getName();
            } else {
                if (sn.length() <= 6) {
                    return sn + "+" + videoParams.getName();
                } else {
                    int len = sn.length();
                    return sn.substring(len - 6, len) + "+" + videoParams.getName();
                }
            }
        } else {
            IImageParams imageParams = (IImageParams) mediaParams;
            String sn = imageParams.getSerial();
            if (TextUtils.isEmpty(sn)) {
                return imageParams.getName();
            } else {
                if (sn.length() <= 6) {
                    return sn + "+" + imageParams.getName();
                } else {
                    int len = sn.length();
                    return sn.substring(len - 6, len) + "+" + imageParams.getName();
                }
            }
        }
    }

    /**
     * Same precedence as the params overload, but branches on isVideo() instead of the parameter
     * type.
     */
    public static String getWorkType(final IWork work) {
        String workType;
        if (work.isVideo()) {
            workType = work.isHDRVideo() ? "HDRVideo"
                    : work.isStaticTimeLapse() ? "StaticTimeLapse"
                    : work.isTimeLapse() ? "TimeLapse"
                    : work.isSlowMo() ? "SlowMo" : "NormalVideo";
        } else {
            workType = work.isHDRPhoto() ? "HDRPhoto"
                    : work.isIntervalShooting() ? "IntervalShooting" : "NormalPhoto";
        }
        return workType;
    }

    public static String getSNLast6WordsAndFileName(final IWork work) {
        String sn = work.getSerial();
        if (TextUtils.isEmpty(sn)) {
            return work.getName();
        } else {
            if (sn.length() <= 6) {
                return sn + "+" + work.getName();
            } else {
                int len = sn.length();
                return sn.substring(len - 6, len) + "+" + work.getName();
            }
        }
    }

}
